package cn.soldalix.groups.extend.school.ui.apply;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ext.api.request.ClassRequest;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.school.data.MemberInfo;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * Applies to join a group (a class, or a school's class being set up): the user gives the name to
 * join under, and the application goes to the server as one member (request 2057) carrying the
 * group of the intent: "group_number", "group_name", "group_type", and for a school's class
 * "school_id", "campusId", "schoolType", "year", "avatar". A successful application closes the
 * page with an OK result.
 */
@FragmentName("JoinSchoolFragment")
public class JoinSchoolFragment extends BaseFragment implements View.OnClickListener {

    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    protected String schoolId;
    protected String campusId;
    protected String schoolType;
    protected String year;
    protected String avatar;

    protected EditText nameEdit;

    @Override
    protected int popBackStackSelf() {
        return R.layout.join_school;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
            schoolId = args.getString("school_id");
            campusId = args.getString("campusId");
            schoolType = args.getString("schoolType");
            year = args.getString("year");
            avatar = args.getString("avatar");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.join_school_title);
        ((TextView) view.findViewById(R.id.join_group_name)).setText(StringUtils.nullToEmpty(groupName));
        nameEdit = (EditText) view.findViewById(R.id.join_name_edit);
        nameEdit.setText(StringUtils.nullToEmpty(UserInfo.getInstance().getName()));
        view.findViewById(R.id.join_submit_btn).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkUserInfo();
    }

    /** A join is applied for by a logged-in user: without one the login screen opens and this page closes. */
    protected void checkUserInfo() {
        if (!UserInfo.getInstance().loggedIn && getActivity() != null) {
            showShortToastRes(R.string.join_school_login_first);
            startActivity(new Intent(getActivity(), Login.class));
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.join_submit_btn) {
            submit();
            return;
        }
        super.onClick(v);
    }

    /** Checks the name and hands the member to onSubmitMembers. */
    protected void submit() {
        String name = nameEdit.getText().toString().trim();
        if (validateNotEmpty(name, 0, R.string.join_school_name_title)) {
            return;
        }
        MemberInfo member = new MemberInfo();
        member.setName(name);
        member.setUserId(getCurrentUserId());
        member.setGroupNumber(groupNumber);
        MemberInfo.MemberGroupInfo group = new MemberInfo.MemberGroupInfo();
        group.setName(groupName);
        group.setType(groupType);
        group.setLogo(avatar);
        group.setCampusId(campusId);
        group.setSchoolType(schoolType);
        group.setYear(year);
        if (StringUtils.isNotEmpty(schoolId)) {
            try {
                group.setSchoolId(Long.valueOf(schoolId));
            } catch (NumberFormatException e) {
                // a school id that is not a number is not sent
            }
        }
        member.setGroup(group);
        ArrayList<MemberInfo> members = new ArrayList<>(1);
        members.add(member);
        onSubmitMembers(members);
    }

    /** Sends the application (request 2057). */
    protected void onSubmitMembers(ArrayList<MemberInfo> memberItems) {
        showLoadingById(R.string.submitting_data, true);
        new ClassRequest(getActivity().getApplicationContext()).submitMembers(memberItems, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response r) {
        if (r.getRequestInfo().getRequestId() != 2057) {
            super.dispatchResponse(r);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) r.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), r, 0);
            return;
        }
        showShortToastRes(R.string.join_school_applied);
        returnResult(createResultIntent());
    }
}
