/*
 * Takes the typed name from the base class through submitText and sends it to the server as a
 * one-member update. On a successful reply to request 2055 it writes the name into the locally
 * stored relation row before returning it. newName carries the value from the request to
 * dispatchResponse; responses to other requests go to the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ext.api.request.ClassRequest;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.school.data.MemberInfo;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Edits the user's nickname in a group (the member row "member_id" of group "group_number"; the
 * row's "member_type" and the group's "group_type" go with the change). The new name is saved on
 * the server (request 2055), then in the stored member row, and returned under "text".
 */
@FragmentName("EditNameFragment")
public class EditNameFragment extends SupportBaseFragment {

    private String memberId;
    private String groupNumber;
    private String memberType;
    private String groupType;
    private String nickname;
    /**
     * Set in submitText and read again when the reply is handled.
     */
    private String newName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every id stays null, so submitText closes at once because memberId is
        // empty.
        if (args == null) {
            return;
        }
        memberId = args.getString("member_id");
        groupNumber = args.getString("group_number");
        memberType = args.getString("member_type");
        groupType = args.getString("group_type");
        nickname = args.getString("nickname");
    }

    @Override
    protected void submitText(String value) {
        // An unchanged name closes the screen without a request.
        if (StringUtils.isEqual(value, nickname) || StringUtils.isEmpty(memberId)) {
            // An empty member id also closes without a request, as there is no row to update.
            closeSelf();
            return;
        }
        newName = value;
        // One MemberInfo carries the ids and the new name; updateMembers takes it as a list.
        MemberInfo info = new MemberInfo();
        info.setId(memberId);
        info.setUserId(getCurrentUserId());
        info.setGroupNumber(groupNumber);
        info.setMemberType(memberType);
        info.setName(value);
        ArrayList<MemberInfo> members = new ArrayList<>(1);
        members.add(info);
        ensureHandler();
        // The loading dialog stays up until the reply, and dispatchResponse dismisses it.
        showLoadingById(R.string.submitting_data, false);
        new ClassRequest(getActivity().getApplicationContext()).updateMembers(members, groupType, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A reply that comes after the fragment is detached is dropped, since getActivity would be
        // null below.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 2055) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        // Code 1 means success; a missing reply or any other code shows the error, leaves the
        // stored name unchanged and keeps the screen open.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("nickname", newName);
        // The stored row is matched by the member id and the current user, so only this user's
        // copy of the row changes.
        getActivity().getContentResolver().update(ContentUris2.Relation.CONTENT_URI, values, "rId=? AND userId=?",
                new String[]{memberId, getCurrentUserId()});
        Intent intent = new Intent();
        intent.putExtra("text", newName);
        returnResult(intent);
    }
}
