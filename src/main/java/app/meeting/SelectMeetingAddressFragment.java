/*
 * Lists the free meeting places of a group and returns the one tapped. onCreate reads the group
 * and the time range, and onActivityCreated sends the query, or shows the empty view when no group
 * number is given. dispatchResponse fills the list from request 1296, and onItemClick hands the
 * chosen address to finishWithItem. Each row shows the place name only, with the value column
 * blanked.
 */
package app.meeting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MeetingRequest;
import cn.soldalix.groups.logic.transport.data.MeetingAddressInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 选择会议地点: the meeting places of the group ("group_number") that are free from "start_time" to
 * "end_time" (server time strings; request 1296). The place tapped goes back as JSON under "text"
 * (a MeetingAddressInfo.Address: id and name).
 */
@FragmentName("SelectMeetingAddressFragment")
public class SelectMeetingAddressFragment extends SimpleListFragment<MeetingAddressInfo.Address> {

    private String groupNumber;
    /**
     * Passed to the query as given; both may be null when the arguments lack them.
     */
    private String startTime;
    private String endTime;

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument bundle is replaced by an empty one, so every field becomes null
        // instead of the call throwing.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupNumber = args.getString("group_number");
        startTime = args.getString("start_time");
        endTime = args.getString("end_time");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.meeting_address);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a group number nothing is requested, and the empty view shows at once.
        if (StringUtils.isEmpty(groupNumber)) {
            showEmptyView();
            return;
        }
        ensureHandler();
        showLoadingDialog();
        new MeetingRequest(getAppContext()).queryAddresses(groupNumber, startTime, endTime,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped without dismissing the
        // dialog.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 1296) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        MeetingAddressInfo resp = (MeetingAddressInfo) response.getData();
        // On failure the error is reported and the empty view is shown in place of the list.
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            showEmptyView();
            return;
        }
        // addresses is a public field read directly; setItems gets it even when null, and the
        // check below shows the empty view for null or empty.
        setItems(resp.addresses);
        if (resp.addresses == null || resp.addresses.isEmpty()) {
            showEmptyView();
        }
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, MeetingAddressInfo.Address item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
        // The value text is set to empty on every bind, so a reused row shows no leftover text.
        holder.setText(R.id.value, "");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        MeetingAddressInfo.Address item = (MeetingAddressInfo.Address) adapter.getItem(position);
        // A null item ends the click with no result.
        if (item == null) {
            return;
        }
        // The whole Address object goes to the base class to be returned.
        finishWithItem(item);
    }
}
