/*
 * Shows one application to join a half-open group and, in audit mode, lets a manager decide it.
 * onViewCreated hides the buttons and asks for the application. Agree and refuse each build a
 * GroupResp around a relation and send it. Both replies pass through dispatchResponse to
 * showApply, which fills the texts and shows the buttons only for a waiting application in audit
 * mode. The request, the decision, the title and the reply check are protected methods that a
 * subclass can replace.
 */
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
 * An application to join a half-open group (NormalActivity.createSemiOpenApplyIntent from the
 * group's "semiOpenApply" notice): who applies and what they wrote (GroupManager.getApplyDetail,
 * request 330); in audit mode a manager agrees or refuses a waiting one (approveSemiOpen, request
 * 302) and the state the platform answers shows.
 */
@FragmentName("SemiOpenApplyFragment")
public class SemiOpenApplyFragment extends BaseFragment {

    /**
     * Request ids of the two replies this screen handles; isApplyReply accepts both.
     */
    private static final int REQUEST_DETAIL = 330;
    private static final int REQUEST_APPROVE = 302;

    /**
     * Filled from the arguments group_number, apply_id and audit; audit is false when it is
     * missing.
     */
    protected String groupNumber;
    protected String applyId;
    protected boolean audit;
    protected GroupManager groupManager;

    private TextView nameView;
    private TextView remarkView;
    private TextView stateView;
    private View actionsView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            applyId = args.getString("apply_id");
            audit = args.getBoolean("audit");
        }
        // One manager is kept for both the detail request and the decision.
        groupManager = new GroupManager(getAppContext());
    }

    @Override
    protected int popBackStackSelf() {
        // Supplies the semi_open_apply layout to the base class.
        return R.layout.semi_open_apply;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(titleId());
        nameView = (TextView) view.findViewById(R.id.apply_name);
        remarkView = (TextView) view.findViewById(R.id.apply_remark);
        stateView = (TextView) view.findViewById(R.id.apply_state);
        actionsView = view.findViewById(R.id.apply_actions);
        view.findViewById(R.id.agree).setOnClickListener(this);
        view.findViewById(R.id.refuse).setOnClickListener(this);
        // The buttons stay hidden until a reply shows a waiting application while audit is set.
        actionsView.setVisibility(View.GONE);
        // The loading dialog stays up until dispatchResponse dismisses it, on success or on error.
        showLoadingById(R.string.please_wait, false);
        ensureHandler();
        requestApply();
    }

    protected int titleId() {
        return R.string.semi_open_apply_title;
    }

    /** Asks for the application; its reply carries it as the relation. */
    protected void requestApply() {
        groupManager.getApplyDetail(applyId, createResponseListener());
    }

    /** Sends the decision (the relation's action "1" agree, "2" refuse); its reply carries the application. */
    protected void sendDecision(GroupResp resp) {
        groupManager.approveSemiOpen(resp, createResponseListener());
    }

    /**
     * A subclass that sends other requests overrides this to accept its own reply ids.
     */
    protected boolean isApplyReply(int requestId) {
        return requestId == REQUEST_DETAIL || requestId == REQUEST_APPROVE;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agree || id == R.id.refuse) {
            // The decision carries only the application id, the group number and the action. For
            // example, refuse sends action "2".
            GroupRelationInfo relation = new GroupRelationInfo();
            relation.setId(applyId);
            relation.setGroupId(groupNumber);
            relation.setAction(id == R.id.agree ? "1" : "2");
            GroupResp resp = new GroupResp();
            resp.setRelation(relation);
            showLoadingById(R.string.please_wait, false);
            ensureHandler();
            sendDecision(resp);
            return;
        }
        // Clicks on any other view go to the base class.
        super.onClick(v);
    }

    @Override
    protected void dispatchResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Replies to other requests are dropped, and the loading dialog stays up.
        if (!isApplyReply(requestId)) {
            return;
        }
        dismissLoadingDialog();
        GroupResp resp = (GroupResp) response.getData();
        // A reply counts only with code 1 and a relation. Otherwise the shared error handling
        // runs, and the texts keep what they showed.
        if (resp != null && resp.getCode() == 1 && resp.getRelation() != null) {
            showApply(resp.getRelation());
            return;
        }
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }

    /** The applicant, their words and the application's state ("0" waiting, "1" agreed, "2" refused). */
    private void showApply(GroupRelationInfo apply) {
        nameView.setText(StringUtils.emptyIfNull(apply.getName()));
        remarkView.setText(StringUtils.emptyIfNull(apply.getRemark()));
        String state = apply.getApproveStatus();
        // Any state other than "1" or "2", including "0" and null, shows the group_auth text.
        stateView.setText("1".equals(state) ? R.string.holder_approval_agreed
                : "2".equals(state) ? R.string.holder_approval_refused : R.string.group_auth);
        // For example, audit with state "0" shows the buttons; an agree reply with state "1" hides
        // them again.
        actionsView.setVisibility(audit && "0".equals(state) ? View.VISIBLE : View.GONE);
    }
}
