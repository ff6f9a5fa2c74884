/*
 * Edits one group field and saves it through one of two update paths, chosen by useNewApi. The new
 * path puts the value into a GroupUpdateRequest2 item, picking name, notice or introduction by
 * type, and sends it through addCourseGroup. The old path passes the value to updateGroupDetail as
 * either the group name or the class name. handleResponse closes the loading dialog for request
 * ids 256 and 263, returns a result on success and shows an error otherwise. type, groupId and
 * groupNumber come from the arguments in onActivityCreated.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupUpdateRequest2;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("EditGroupInfoFieldFragment")
public class EditGroupInfoFieldFragment extends SupportBaseFragment {

    private String groupNumber;
    private String groupId;
    /**
     * Selects which field is edited; it stays 0 when the arguments do not carry it.
     */
    private int type = 0;

    @Override
    protected void updateField(String value) {
        if (useNewApi) {
            GroupUpdateRequest2.Item item = new GroupUpdateRequest2.Item();
            item.setGroupNumber(groupNumber);
            // groupId is optional on this path, but a non-empty value must be numeric, or
            // Long.valueOf throws.
            if (!StringUtils.isEmpty(groupId)) {
                item.setGroupId(Long.valueOf(groupId));
            }

            // Types 2, 3 and 4 fill name, notice and introduction; any other type sends an item
            // carrying only the group identifiers.
            if (type == 2) {
                item.setName(value);
            } else if (type == 3) {
                item.setNotice(value);
            } else if (type == 4) {
                item.setIntroduction(value);
            }

            GroupUpdateRequest2 groupUpdateRequest2 = new GroupUpdateRequest2();
            groupUpdateRequest2.setItem(item);
            showProgress();
            showLoadingById(R.string.submitting_data, false);
            new GroupManager(getActivity().getApplicationContext()).addCourseGroup(groupUpdateRequest2, getCurrentUserId(), new WeakRefResponseListener(this));
        } else {
            try {
                // Type 1 sends the value as the group name and leaves the class name null; every
                // other type does the reverse.
                String className = type == 1 ? null : value;
                String groupName = type == 1 ? value : null;
                // A missing or non-numeric groupId throws here, before showProgress, so the error
                // is only logged and no request is sent.
                long id = Long.parseLong(groupId);
                showProgress();
                new GroupManager(getActivity().getApplicationContext()).
                        updateGroupDetail(id, className, groupName,
                                getCurrentUserId(), new WeakRefResponseListener(this));
                showLoadingById(R.string.submitting_data, false);
            } catch (Exception e) {
                LogUtils.error("EditGroupInfoFieldFrokokagment", "updateGroupInfo error" ,e);
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        if (requestId == 256) {
            dismissLoadingDialog();
            GroupResp r = (GroupResp) response.getData();
            if (r != null && r.getCode() == 1) {
                Intent intent = null;
                // On success, returns the base class's result intent carrying the group number and
                // the current field value.
                intent = createResultIntent();
                intent.putExtra("group_number", groupNumber);
                intent.putExtra("group_name", getFieldValue());
                returnResult(intent);
                return;
            }
        } else if (requestId == 263) {
            dismissLoadingDialog();
            GroupResp r = (GroupResp) response.getData();
            if (r != null && r.getCode() == 1) {
                Intent intent = null;
                intent = new Intent("com.cmcc.smartschool.action.EDIT_GROUP_NAME");
                // Only type 0 announces the new name through a local broadcast; other types finish
                // with a null result intent.
                if (type == 0) {
                    intent.putExtra("group_number", groupNumber);
                    intent.putExtra("group_name", getFieldValue());
                    GroupManager.sendLocalBroadcast(getActivity(), intent);
                }
                if (type != 0) {
                    intent = null;
                }
                returnResult(intent);
                return;
            }
        } else {
            super.handleResponse(response);
            return;
        }
        // Reached only when request 256 or 263 came back without data or with a code other than 1.
        UIAction.showResponseError(this, getActivity(), response, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the defaults remain: type 0 and null group identifiers.
        if (bundle == null) {
            return;
        }
        type = bundle.getInt("type", 0);
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
    }

}
