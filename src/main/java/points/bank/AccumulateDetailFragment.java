/*
 * Message detail screen built on SummaryFragment: createIntent packs the message id, group number
 * and message type, onCreate reads them back into the inherited fields, and loadSummary uses them
 * to request the detail. Only the reply with request id 10501 is handled here, by storing it as
 * summaryData and binding its detail sheet; any other reply goes to the superclass. Footer
 * loading, history requests and app manager items are switched off by empty overrides.
 */
package points.bank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CrmPlanDetailData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SummaryFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("AccumluateDetailFragmetn")
public class AccumulateDetailFragment extends SummaryFragment {

    public static Intent createIntent(Context context, String msgId, String groupNumber, String messageType) {
        Intent intent = NormalActivity.buildIntent(context, AccumulateDetailFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    @Override
    protected void setupTitleBar(View toolbar) {
        UIAction.setTitle(this, R.string.view_message_title);
        UIAction.setLeftButton(toolbar, R.drawable.ic_back, this);
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 10501) {
            super.dispatchResponse(response);
            return;
        }

        CrmPlanDetailData bankDetailData = (CrmPlanDetailData) response.getData();
        // A null body or any code other than 1 goes to the shared error handler and leaves
        // summaryData untouched.
        if (bankDetailData == null || bankDetailData.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }

        this.summaryData = bankDetailData;
        bindSheetData(bankDetailData.getDetail());
    }

    @Override
    protected boolean isFooterRequestType() {
        return false;
    }

    @Override
    protected void loadSummary() {
        // The reply arrives back in dispatchResponse through the WeakRefResponseListener that
        // wraps this fragment.
        getAttendanceRequest().loadDetail(groupNumber, messageType, msgId, new WeakRefResponseListener(this));
    }

    @Override
    public void requestHistoryList(String attr, String value) {
    }

    @Override
    protected synchronized void updateFooter(boolean refreshStarted) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden after the superclass step, so the detail page shows no settings block.
        settingRootView.setVisibility(View.GONE);
    }

    @Override
    protected void showAppManagerItem(int position) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Keys match those written by createIntent; getArguments must not be null here.
        msgId = arguments.getString("msg_id");
        gradeName = arguments.getString("group_name");
        groupNumber = arguments.getString("group_number");
        messageType = arguments.getString("message_type");
    }
}
