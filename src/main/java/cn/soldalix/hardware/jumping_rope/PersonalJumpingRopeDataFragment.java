/*
 * Lists one user's jump-rope history records as date and count rows. onActivityCreated requests
 * the data using the three injected arguments. handleResponse fills the adapter when the reply
 * with id 12041 carries records. convert renders each record into the pref_item layout.
 */
package cn.soldalix.hardware.jumping_rope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PersonalRopeDataRequester;
import cn.soldalix.groups.logic.transport.data.RopeSkippingData;
import cn.soldalix.groups.logic.transport.data.RopeSkippingData.RopeSkippingHistory;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.AbstractRecyclerFragment;
import cn.soldalix.groups.utils.DateFormatUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.Collection;
import java.util.List;

@FragmentName("PersonalJumpingRopeDataFragment")
public class PersonalJumpingRopeDataFragment extends AbstractRecyclerFragment<RopeSkippingHistory> {

    /**
     * These three fields come from the arguments that newIntent passes, in the order reportType,
     * userId, endDate.
     */
    @SimpleAutowire("reportType")
    String reportType;
    @SimpleAutowire("userId")
    String userId;
    @SimpleAutowire("endDate")
    String endDate;

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Other request ids are passed to the base class unchanged.
        if (requestId != 12041) {
            super.handleResponse(response);
            return;
        }
        // The progress indicator is hidden before the emptiness check, so an empty reply still
        // clears it.
        hideProgress();
        RopeSkippingData data = (RopeSkippingData) response.getData();
        List<RopeSkippingHistory> l = data.ropeSkippingHistories;
        // With a null or empty list the adapter keeps whatever data it already held.
        if (Utility.isEmpty((Collection<?>) l)) {
            return;
        }

        // setNewData replaces the adapter's contents rather than appending to them.
        adapter.setNewData(l);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The reply arrives through getResponseListener and ends up in handleResponse.
        PersonalRopeDataRequester requester = new PersonalRopeDataRequester(getAppContext());
        requester.requestPersonalData(reportType, userId, endDate, getResponseListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.detail);
    }

    public static Intent newIntent(Context context, String reportType, String userId, String endDate) {
        Intent i = IntentFactory.createIntentWithArgs(context, PersonalJumpingRopeDataFragment.class,
                reportType, userId, endDate);
        return i;
    }

    @Override
    public void convert(BaseRVHolderWrapper h, RopeSkippingHistory item) {
        super.convert(h, item);
        // createDate is parsed and then reformatted for display. The parse and format rules live
        // in DateFormatUtils.
        h.setText(R.id.key,
                DateFormatUtils
                        .formatDate(getActivity(),
                                DateFormatUtils.parseDate(getActivity(), item.createDate)));
        // The jump count is right-aligned in the value column.
        h.setText(R.id.value, String.valueOf(item.jumpCount));
        ((TextView) h.getView(R.id.value)).setGravity(Gravity.RIGHT);
    }

    @Override
    protected int getLayoutId() {
        // Each row uses the shared key/value layout, which supplies the key and value views.
        return R.layout.pref_item;
    }
}
