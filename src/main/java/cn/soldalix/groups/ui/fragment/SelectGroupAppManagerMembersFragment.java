/*
 * Lets the user choose group members as app managers for one message type and submits them in a
 * single request. onCreate reads the message type from the arguments. finishSelection looks up the
 * locally stored app-type record for the group and current user, builds one entry per chosen
 * member with that record's group id and type, and sends them with the current user id.
 * dispatchResponse returns an empty result once the reply with request id 310 has code 1.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.AppInfos;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择班级应用管理员
 */
@FragmentName("SelectGroupAppManagerMembersFragment")
public class SelectGroupAppManagerMembersFragment extends SelectGroupMembersFragment {

    /**
     * Message type from the arguments, copied into every submitted entry.
     */
    private String messageType13;

    @Override
    protected void finishSelection(ArrayList<GroupRelationInfo> retList, boolean isAll) {
        // The record supplies the group id passed to the request as well as to each entry; with no
        // record both are null.
        ContentHelper.ContentRecord v = ContentHelper.ContentRecord.query(
                getActivity(), ContentUris2.AppType.CONTENT_URI, groupNumber, getCurrentUserId());
        String groupId = null;
        if (v != null) {
            groupId = v.getGroupId();
        }
        String userId = getCurrentUserId();
        List<AppInfos.AppInfo> appInfos = new ArrayList<>();
        // retList must be non-null; an empty list still sends a request, with no entries.
        for (GroupRelationInfo info : retList) {
            AppInfos.AppInfo appInfo = new AppInfos.AppInfo();
            appInfo.setMessageType(messageType13);
            appInfo.setGroupId(groupId);
            // Like groupId, the group type is left unset when no record exists.
            if (v != null) {
                appInfo.setGroupType(v.getGroupType());
            }
            appInfo.setUserId(info.getUserId());
            // Every entry is sent with status "1".
            appInfo.setStatus("1");

            appInfos.add(appInfo);
        }

        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        GroupManager mgr = new GroupManager(getActivity().getApplicationContext());
        // The entries are copied into a list typed by the base AppInfos.Item, which is the element
        // type setAppManager accepts.
        mgr.setAppManager(new ArrayList<AppInfos.Item>(appInfos), userId, groupId, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response resp) {
        // Replies after detach are ignored, so no result is returned then.
        if (!isAdded()) {
            return;
        }

        Request r = resp.getRequestInfo();
        int requestId = r.getRequestId();
        if (requestId == 310) {
            dismissLoadingDialog();
            GroupResp response = (GroupResp) resp.getData();
            // Only present data with code 1 closes with a result; otherwise the error handler runs
            // and the selection stays open.
            if (response != null && response.getCode() == 1) {
                Intent intent = new Intent();
                returnResult(intent);
            } else {
                UIAction.handleResponseError(this, getActivity(), resp, 0);
            }
        } else {
            super.dispatchResponse(resp);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        messageType13 = bundle.getString("message_type");
    }
}
