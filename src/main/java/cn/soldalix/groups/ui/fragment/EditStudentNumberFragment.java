/*
 * Reads the member and group identifiers from the arguments in onCreate and puts the current
 * number into the base class's edit field in onViewCreated. On submit it builds a list holding one
 * MemberInfo, which holds one metadata item, and sends it to the server. The trimmed value is kept
 * in newNumber before the request, because the reply handler gets only the response and must still
 * hand the value back. Replies for other request ids go to the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ext.api.request.ClassRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.school.data.MemberInfo;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Edits a student's number in a class (NormalActivity.newEditIntent: the member row "member_id" of
 * group "group_number", the student "person_id", the current number under "nickname", the row's
 * "member_type" and the group's "group_type"). The number is saved as the member's m_student_no
 * item (ClassRequest.modifyMemberInfo, request 2055) and returned under "text".
 */
@FragmentName("EditStudentNumberFragment")
public class EditStudentNumberFragment extends SupportBaseFragment {

    private String memberId;
    private String groupNumber;
    private String personId;
    private String memberType;
    private String groupType;
    /**
     * The number shown on entry, used both to fill the field and to spot a submit that changes
     * nothing.
     */
    private String number;
    /**
     * Set just before the request is sent and read only when the 2055 reply succeeds, so a value
     * is returned only once it is saved.
     */
    private String newNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments every field stays null.
        if (args == null) {
            return;
        }
        memberId = args.getString("member_id");
        groupNumber = args.getString("group_number");
        personId = args.getString("person_id");
        memberType = args.getString("member_type");
        groupType = args.getString("group_type");
        number = args.getString("nickname");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // The default title is set only when no "title" argument was given.
        if (args == null || StringUtils.isEmpty(args.getString("title"))) {
            UIAction.setTitle(this, R.string.student_number);
        }
        // Only an empty field is filled, so text already in it is not overwritten; the cursor is
        // then moved to the end.
        if (editText != null && editText.length() == 0 && !StringUtils.isEmpty(number)) {
            editText.setText(number);
            editText.setSelection(editText.length());
        }
    }

    @Override
    protected void submitText(String value) {
        // Trimmed first so that " 12 " counts as the same as a stored "12" and closes without a
        // request.
        value = value.trim();
        // An unchanged number closes the screen without a request.
        if (StringUtils.isEqual(value, number) || StringUtils.isEmpty(memberId)) {
            closeSelf();
            return;
        }
        newNumber = value;
        // The member is named by its row id, user, group and member type, and carries one item
        // whose key and meta type are both m_student_no and whose value is the new number.
        MemberInfo info = new MemberInfo();
        info.setId(memberId);
        info.setUserId(personId);
        info.setGroupId(groupNumber);
        info.setUserType(memberType);
        MemberInfo.MetaDataItem item = new MemberInfo.MetaDataItem();
        item.setKey("m_student_no");
        item.setMetaType("m_student_no");
        item.setUserId(personId);
        item.setObj(value);
        ArrayList<MemberInfo.MetaDataItem> items = new ArrayList<>(1);
        items.add(item);
        info.setMetaDatas(items);
        ArrayList<MemberInfo> members = new ArrayList<>(1);
        members.add(info);
        ensureHandler();
        // The loading dialog shown here is dismissed in dispatchResponse when the 2055 reply comes
        // in.
        showLoadingById(R.string.submitting_data, false);
        new ClassRequest(getActivity().getApplicationContext()).modifyMemberInfo(members, groupType, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A reply that arrives once the fragment is no longer added is dropped.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 2055) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        // Only code 1 counts as success; a null body or any other code shows the error and keeps
        // the screen open with the typed number.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", newNumber);
        returnResult(intent);
    }
}
