/*
 * Builds on the single-text editor: newIntent fills both this screen's extras and the editor's
 * options, onCreate reads the member's identifiers back, and the inherited OK path ends in
 * submitText. There the trimmed number is compared with the one given and, when it differs, sent
 * as one member row; dispatchResponse returns that number once request 2055 reports code 1.
 * newPhone is the state shared between sending and the reply.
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
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Edits the phone number a member's card shows (the card's phone menu, for a manager or the
 * member): the member row of the group, the person and the number picked. The new number is saved
 * as the member's mobile (ClassRequest.updateMembers, request 2055) and returned under "text".
 */
@FragmentName("TimeTableEditFragment")
public class TimeTableEditFragment extends SupportBaseFragment {

    private String groupNumber;
    private String memberId;
    private String personId;
    private String phone;
    private String newPhone;

    /** The editor of the number phone of member memberId (person personId) in the group numbered groupNumber. */
    public static Intent newIntent(Context context, String groupNumber, String memberId, String personId, String phone) {
        Intent intent = NormalActivity.createIntent(context, TimeTableEditFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("member_id", memberId)
                .putExtra("person_id", personId)
                .putExtra("phone", phone);
        // The same hint text is passed for both hint places, so an empty required field shows it
        // again.
        String hint = context.getString(R.string.register_input_mobile_hint_mobile_num);
        EditSingleText.putOptions(intent, context.getString(R.string.group_edit_mobile_title), phone, hint, 0, hint, 1,
                true, 20);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The base onCreate reads the editor's own options first; the fields below come from the
        // extras newIntent added.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        groupNumber = args.getString("group_number");
        memberId = args.getString("member_id");
        personId = args.getString("person_id");
        phone = args.getString("phone");
    }

    @Override
    protected void submitText(String value) {
        // Example: a given number "123" and a typed "123 " trim to equal values, so the page
        // closes without a request; it also closes when there is no member row to update.
        value = value.trim();
        if (StringUtils.isEqual(value, phone) || StringUtils.isEmpty(memberId)) {
            closeSelf();
            return;
        }
        // The number sent is kept because the reply is returned with this value, not with anything
        // read from the reply.
        newPhone = value;
        MemberInfo info = new MemberInfo();
        info.setId(memberId);
        info.setUserId(personId);
        // The group number goes in as the member's group id, and the update is sent with no group
        // type.
        info.setGroupId(groupNumber);
        info.setMobile(value);
        ArrayList<MemberInfo> members = new ArrayList<>(1);
        members.add(info);
        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        new ClassRequest(getActivity().getApplicationContext()).updateMembers(members, null, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Replies other than the member update go to the base handler.
        if (response.getRequestInfo().getRequestId() != 2055) {
            super.dispatchResponse(response);
            return;
        }
        // The dialog is dismissed before the code check, so a failure clears it too, and the
        // editor stays open for another try.
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", newPhone);
        returnResult(intent);
    }
}
