package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * A course's application to be taught in a class (createCourseApplyIntent from the class's "approveCourse" notice:
 * "group_number" the class, "msg_id" the application; the "approveCourseResponse" notice adds
 * "view_course_detial_info_before_apply_success", only to view it): the course and what was written
 * (GroupManager.getGroupApplyDetail, request 295); a manager agrees or refuses a waiting one (approveGroupAndClass,
 * request 331) and the state the platform answers shows, as on the half-open group's application page.
 */
@FragmentName("CourseApplyFragment")
public class CourseApplyFragment extends BaseFragment {

    private String groupNumber;
    private String applyId;
    private boolean audit;
    private GroupManager groupManager;

    private TextView nameView;
    private TextView remarkView;
    private TextView stateView;
    private View actionsView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        applyId = args.getString("msg_id");
        audit = !args.getBoolean("view_course_detial_info_before_apply_success");
        groupManager = new GroupManager(getAppContext());
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.semi_open_apply;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.course_apply_title);
        nameView = (TextView) view.findViewById(R.id.apply_name);
        remarkView = (TextView) view.findViewById(R.id.apply_remark);
        stateView = (TextView) view.findViewById(R.id.apply_state);
        actionsView = view.findViewById(R.id.apply_actions);
        view.findViewById(R.id.agree).setOnClickListener(this);
        view.findViewById(R.id.refuse).setOnClickListener(this);
        actionsView.setVisibility(View.GONE);
        showLoadingById(R.string.please_wait, false);
        ensureHandler();
        groupManager.getGroupApplyDetail(getCurrentUserId(), groupNumber, applyId, null, false, createResponseListener());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agree || id == R.id.refuse) {
            GroupRelationInfo relation = new GroupRelationInfo();
            relation.setId(applyId);
            relation.setGroupId(groupNumber);
            relation.setAction(id == R.id.agree ? "1" : "2");
            GroupResp resp = new GroupResp();
            resp.setRelation(relation);
            showLoadingById(R.string.please_wait, false);
            ensureHandler();
            groupManager.approveGroupAndClass(resp, createResponseListener());
            return;
        }
        super.onClick(v);
    }

    @Override
    protected void dispatchResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 295 && requestId != 331) {
            return;
        }
        dismissLoadingDialog();
        GroupResp resp = (GroupResp) response.getData();
        if (resp == null || resp.getCode() != 1 || resp.getRelation() == null) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        // the course, its words, and the state ("0" waiting, "1" agreed, "2" refused)
        GroupRelationInfo apply = resp.getRelation();
        nameView.setText(StringUtils.emptyIfNull(apply.getName()));
        remarkView.setText(StringUtils.emptyIfNull(apply.getRemark()));
        String state = apply.getApproveStatus();
        stateView.setText("1".equals(state) ? R.string.holder_approval_agreed
                : "2".equals(state) ? R.string.holder_approval_refused : R.string.group_auth);
        actionsView.setVisibility(audit && "0".equals(state) ? View.VISIBLE : View.GONE);
    }
}
