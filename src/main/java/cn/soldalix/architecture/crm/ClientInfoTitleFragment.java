/*
 * Saves a client's address as group metadata. updateField wraps the typed text in an AddressInfo,
 * stores it as a one-element MetaData list in the field result and sends it with updateMetaData.
 * dispatchResponse then waits for request 3843 and returns that same list as JSON under "text".
 * The list is kept in a field because the reply only reports success, so result must be set before
 * the request is sent.
 */
package cn.soldalix.architecture.crm;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.transport.data.AddressInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.SupportBaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * CRMEditClientInfoField 类型 3：客户（"group_number"）的地址，标题 "title"。输入的地址作为
 * m_client_address 元数据（AddressInfo 的 place）保存（请求 3843），客户详情页显示 place。
 */
@FragmentName("ClientInfoTitleFragment")
public class ClientInfoTitleFragment extends SupportBaseFragment {

    private List<MetaData> result;

    @Override
    protected void updateField(String value) {
        String groupNumber = getArguments() == null ? null : getArguments().getString("group_number");
        AddressInfo info = new AddressInfo();
        // Surrounding blanks are dropped before storing, so "  Room 5 " is saved as "Room 5".
        info.place = value.trim();
        result = new ArrayList<MetaData>(1);
        result.add(new MetaData().setMetaType("m_client_address").setObj(info.toJson()).setGroupNumber(groupNumber));
        ensureHandler();
        showLoadingMessage(R.string.submitting_data);
        new GroupRequestSender(getAppContext()).updateMetaData(result, groupNumber, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Responses to any other request go to the base class handling unchanged.
        if (response.getRequestInfo().getRequestId() != 3843) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        // A missing body or any code other than 1 counts as failure; the screen stays open and no
        // result is returned.
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        android.content.Intent data = createResultIntent();
        data.putExtra("text", JsonUtils.getGson().toJson(result));
        returnResult(data);
    }
}
