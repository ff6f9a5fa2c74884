/*
 * Lets the user rename a custom entry for a group, then returns to the caller once the server
 * accepts the change. onCreate reads the group number, optional category id and current text from
 * the arguments. submitText closes right away if the title is unchanged. Otherwise it sends a
 * single MetaData update and shows a loading dialog. dispatchResponse handles only request id 3843
 * itself and passes every other response to the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.MetaDataResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("AddClientActivityFragment")
public class AddClientFragment extends SupportBaseFragment{
    private String groupNumber;
    private String categoryId;
    private String text;

    @Override
    protected void dispatchResponse(Response response) {
        // Responses can arrive after the fragment is detached, when getActivity() would no longer
        // be usable, so they are dropped.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 3843) {
            super.dispatchResponse(response);
        } else {
            dismissLoadingDialog();

            BaseResp resp = (MetaDataResp) response.getData();
            // A null body or any code other than 1 counts as failure and goes to the shared error
            // handler.
            if (resp == null || resp.getCode() != 1) {
                UIAction.handleResponseError(this, getActivity().getApplicationContext(), response, 0);
                return;
            }

            Intent intent = new Intent();
            // The result intent carries no extras, so the caller only learns that the update
            // succeeded.
            returnResult(intent);
        }
    }

    @Override
    protected void submitText(String title) {
        // Submitting the same text as the one passed in closes the screen without any network
        // request.
        if (StringUtils.isEqual(title, text)) {
            closeSelf();
            return;
        }
        MetaData metaData = new MetaData();
        // With no category id the MetaData is sent without an id. A non-numeric id throws
        // NumberFormatException here.
        if (!StringUtils.isEmpty(categoryId)) {
            metaData.setId(Long.parseLong(categoryId));
        }
        metaData.setMetaType("m_custom");
        metaData.setExtension(groupNumber);
        metaData.setKey(title);
        ArrayList<MetaData> metaDatas = new ArrayList<MetaData>(1);
        metaDatas.add(metaData);

        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        GroupRequestSender sender = new GroupRequestSender(getActivity().getApplicationContext());
        sender.updateMetaData(metaDatas, groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are assumed present; a fragment created without them fails with a
        // NullPointerException here.
        Bundle data = getArguments();
        groupNumber = data.getString("group_number");
        categoryId = data.getString("category_id");
        text = data.getString("text");
    }

}
