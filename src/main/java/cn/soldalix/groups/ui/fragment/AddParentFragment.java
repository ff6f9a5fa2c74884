/*
 * Builds and sends a request that adds one parent, identified by the typed mobile number, to one
 * student in one group, and returns that number to the caller once the server accepts it.
 * newIntent packs the group number and student id with the single-text editor options. onCreate
 * reads those two values back into fields, and submitText builds the member from the entered value
 * and sends it. dispatchResponse then handles the 2057 reply. The mobile field links the last two,
 * so the number returned is exactly the trimmed one that was sent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ext.api.request.ClassRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.school.data.MemberInfo;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * Adds a parent to a student of a class (the student's card): the parent's mobile number is sent as
 * a new member of type "3" (parent) related to the student (ClassRequest.submitMembers, request
 * 2057); the number goes back under "text".
 */
@FragmentName("AddParentFragment")
public class AddParentFragment extends SupportBaseFragment {

    /**
     * Filled from the arguments in onCreate; if there are no arguments it stays null and goes out
     * as null in the request.
     */
    private String groupNumber;
    private String studentId;
    /**
     * Set in submitText and read in dispatchResponse, so the result carries the trimmed value that
     * was sent rather than the raw input.
     */
    private String mobile;

    /** Adds a parent to student studentId in the group numbered groupNumber. */
    public static Intent newIntent(Context context, String groupNumber, String studentId) {
        // These extra keys must match the ones onCreate reads back.
        Intent intent = NormalActivity.createIntent(context, AddParentFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("student_id", studentId);
        String hint = context.getString(R.string.register_input_mobile_hint_mobile_num);
        // The same mobile-number hint string is passed twice in the editor options, together with
        // the add-parent title.
        EditSingleText.putOptions(intent, context.getString(R.string.group_add_parent_title), null, hint, 0, hint, 1,
                true, 20);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both ids stay null, and submitText still sends a request with them.
        if (args == null) {
            return;
        }
        groupNumber = args.getString("group_number");
        studentId = args.getString("student_id");
    }

    @Override
    protected void submitText(String value) {
        // Whitespace is trimmed before sending; a null value would throw here.
        mobile = value.trim();
        MemberInfo.RelatedUserInfo student = new MemberInfo.RelatedUserInfo();
        student.userId = studentId;
        // Exactly one relation, so the new parent is linked to this student only.
        ArrayList<MemberInfo.RelatedUserInfo> relations = new ArrayList<>(1);
        relations.add(student);
        MemberInfo parent = new MemberInfo();
        parent.setGroupId(groupNumber);
        parent.setUserType("3");
        parent.setMobile(mobile);
        parent.setUserRelations(relations);
        ArrayList<MemberInfo> members = new ArrayList<>(1);
        members.add(parent);
        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        // getActivity() must be non-null here, so this call only works while the fragment is
        // attached.
        new ClassRequest(getActivity().getApplicationContext()).submitMembers(members, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies that arrive after the fragment has been detached are dropped, so no dialog or
        // result is touched.
        if (!isAdded()) {
            return;
        }
        // Replies to other requests are left to the base class.
        if (response.getRequestInfo().getRequestId() != 2057) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        // A missing body or any code other than 1 counts as a failure; no result is returned in
        // that case.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        // The result carries only the submitted mobile number.
        Intent intent = new Intent();
        intent.putExtra("text", mobile);
        returnResult(intent);
    }
}
