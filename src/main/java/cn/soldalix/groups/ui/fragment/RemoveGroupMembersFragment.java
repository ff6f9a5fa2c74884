/*
 * Member picker for removing the chosen members from a group. The title-bar button refuses an
 * empty selection and asks for confirmation in a dialog. OK copies selectedIds into an array and
 * calls quitGroups with request id 0x10c. That reply either sends a local DELETE_PERSON broadcast
 * carrying the group number and closes with a result, or passes the failure to the shared handler.
 * updateOkButton keeps the bottom button's text showing how many entries selectedIds2 holds.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 移除群成员 选择成员界面
 *
 */
@FragmentName("RemoveGroupMembersFragment")
public class RemoveGroupMembersFragment extends SelectGroupMembersFragment {

    /**
     * Created in onViewCreated. updateOkButton writes its text.
     */
    private Button okButton;
    private LoadingDialog confirmDialog;

    /**
     * Copies selectedIds into a long array in iteration order and shows a loading dialog. It then
     * issues quitGroups with request id 0x10c, which dispatchResponse matches.
     */
    private void initHeaderView() {
        ensureHandler();
        long[] ids = new long[selectedIds.size()];
        int i = 0;
        for (long id : selectedIds) {
            ids[i++] = id;
        }
        showLoadingById(R.string.submitting_data, false);
        new GroupManager(getActivity()).quitGroups(ids, groupNumber, 0x10c, new WeakRefResponseListener(this));
    }

    @Override
    protected void updateOkButton() {
        super.updateOkButton();
        String okText;
        // A null or empty selection shows plain OK. Three selected members, for example, format
        // ok_with_count with 3.
        if (selectedIds2 == null || selectedIds2.isEmpty()) {
            okText = getString(R.string.ok);
            okButton.setText(okText);
        } else {
            okText = getString(R.string.ok_with_count, selectedIds2.size());
            okButton.setText(okText);
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            case 0x10c:
                dismissLoadingDialog();
                GroupResp resp = (GroupResp) response.getData();
                // Removal counts as done only for a non-null reply with code 1.
                if (resp != null && resp.getCode() == 1) {
                    // The local broadcast lets receivers registered for this action learn which
                    // group lost members.
                    Intent intent = new Intent("com.cmcc.smartschool.action.DELETE_PERSON");
                    intent.putExtra("group_number", groupNumber);
                    GroupManager.sendLocalBroadcast(getActivity(), intent);
                    returnResult(new Intent());
                } else {
                    UIAction.handleResponse(this, getActivity(), response, 0);

                }
                break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    protected void updateTitle(@Nullable String groupName) {
        // Sets the fixed title resource, then the group name, with null shown as empty.
        UIAction.setTitleRes(this, R.string.remove_select_members_title);
        UIAction.setTitle(this, StringUtils.nullToEmpty(groupName));
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // An empty selection gets a toast and no dialog.
            if (selectedIds2 == null || selectedIds2.isEmpty()) {
                showShortToastResAlt(R.string.group_members_err_delete_empty_select);
                return;
            }

            confirmDialog = UIAction.createDialog(getActivity());
            confirmDialog.setMessage(R.string.group_members_delete_batch_confirm_msg);
            // Cancel has no listener attached. Only OK leads to initHeaderView and the removal
            // request.
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    initHeaderView();
                }
            });
            confirmDialog.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the title-bar image button and adds a bottom OK button wired to this fragment's
        // onClick.
        view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        okButton = UIAction.addButton(view, R.string.ok, this);
    }
}
