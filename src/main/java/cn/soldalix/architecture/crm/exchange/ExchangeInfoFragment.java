/*
 * Fills the phone, area and address fields of an inherited form with a group's default exchange
 * receive info. When the group number is still empty, onActivityCreated loads the group data and
 * queries one metadata key for the group. handleResponse then takes the reply with request id
 * 7433, parses its first metadata value as JSON into ExpressData, and writes the express fields
 * into the three views. Responses with any other id go to the base form.
 */
package cn.soldalix.architecture.crm.exchange;

import android.os.Bundle;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.RequestManager2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.ExpressData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.BaseFormFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * 调换货信息
 */

@FragmentName("InputExChangeInfoFragment")
public class ExchangeInfoFragment extends BaseFormFragment {

    @Override
    protected boolean isLocalOnly() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 7433 is handled here; every other id falls through to the base form's
        // handling.
        switch (response.getRequestInfo().getRequestId()) {
            case 7433: {
                CategoryResp categoryResp = (CategoryResp) response.getData();
                List<MetaData> metaDatas = categoryResp.getMetaDatas();
                if (Utility.isNotEmpty(metaDatas)) {
                    // Only the first metadata entry is read; any further entries are ignored.
                    MetaData data = metaDatas.get(0);
                    String json = data.getValue();
                    if (StringUtils.isNotEmpty(json)) {
                        // Gson can return null, for example when the stored value is the JSON
                        // literal null, so the result is checked before use.
                        ExpressData expressData = JsonUtils.getGson().fromJson(json, ExpressData.class);
                        if (expressData != null) {
                            ExpressData.ExpressInfo express = expressData.express;
                            if (express != null) {
                                // Each field is written on its own, and a missing one becomes
                                // empty text rather than a null in the view.
                                phoneView.setText(StringUtils.emptyIfNull(express.phone));
                                areaView.setText(StringUtils.emptyIfNull(expressData.express.area));
                                addressView.setText(StringUtils.emptyIfNull(expressData.express.address));
                            }
                        }
                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The metadata query only runs when the group number is empty. The number sent with it is
        // looked up from groupId through the content records, and the listener passed wraps this
        // fragment.
        if (StringUtils.isEmpty(groupNumber)) {
            loadGroupData();
            new RequestManager2(getAppContext()).queryMetaData(
                    ContentHelper.ContentRecord.queryGroupNumber(getActivity(), groupId), new String[]{"m_exchange_default_receive_info"},
                    new WeakRefResponseListener(this));
        }
    }
}
