/*
 * Publishes a venue reservation message built from the date, time range and place passed in the
 * arguments. buildMessage extends the base message with type "121201" and a JSON payload that
 * holds those reservation details plus the typed content. When request 1026 succeeds, a
 * CLOSE_FRAGMENT broadcast is sent and the hosting activity finishes. Every other response goes to
 * the base class. The view shows the place and time as selection rows and hides the visibility
 * range and tag controls.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ReservationMessageData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * 发布 场馆预约消息
 */

@FragmentName("PublishReserveMessage")
public class PublishReservationFragment extends PublishMessageFragment {
    private String startTime;
    private String endTime;
    /**
     * Used only as the hint of the time row, never copied into the message.
     */
    private String showTime;
    private String selectDate;
    /**
     * Read with getLong, so a missing argument gives 0, which is then sent as the string "0".
     */
    private long placeId;
    private String placeName;

    @Override
    protected int getTitleResId() {
        return R.string.place_reservation;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.reservation_desc_none_toast;
    }

    @Override
    protected int getHintResId() {
        return R.string.reservation_desc;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_reservation_message, null);
    }


    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Only request 1026 is handled here; all other responses keep the base behaviour.
        if (response.getRequestInfo().getRequestId() != 1026) {
            super.dispatchResponse(response);
        } else {
            dismissLoadingDialog();

            BaseResp resp = (MessageListResp) response.getData();
            // A null body or any code other than 1 is reported through the shared error handler,
            // and the screen stays open.
            if (resp == null || resp.getCode() != 1) {
                UIAction.handleResponseError(this, getActivity(), response, 0);
                return;
            }

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            // Broadcasting before finish() lets other screens listening for this action close as
            // well.
            Intent intent = new Intent("com.cmcc.smartschool.action.CLOSE_FRAGMENT");
            localBroadcastManager.sendBroadcast(intent);
            getActivity().finish();
        }
    }

    @Override
    protected Message buildMessage(boolean checkText) {
        // The base message is built first, so its content (validated according to checkText) can
        // be copied into the reservation payload.
        Message message = super.buildMessage(checkText);

        message.setType("121201");

        ReservationMessageData vm = new ReservationMessageData();
        vm.setDate(selectDate);
        vm.setStartTime(startTime);
        vm.setEndTime(endTime);

        vm.setPlaceId(String.valueOf(placeId));
        vm.setPlaceName(placeName);
        // The text is placed inside the JSON too, so the payload carries both the reservation
        // fields and the description.
        vm.setContent(message.getContent());

        message.setMsgJson(vm.toJson());

        return message;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // Arguments are assumed non-null here.
        startTime = arg.getString("start_time");
        endTime = arg.getString("end_time");
        selectDate = arg.getString("select_date");
        placeId = arg.getLong("place_id");
        placeName = arg.getString("place_name");
        showTime = arg.getString("show_time");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The place row shows the name as text, while the time row shows showTime only as a hint.
        TextView name = UIAction.initSelectItem(view, R.id.item_select_place, R.string.reservation_place, this, false);
        name.setText(placeName);
        TextView time = UIAction.initSelectItem(view, R.id.item_select_time, R.string.reservation_time, this, false);
        time.setHint(showTime);
        // The visibility range controls and the tag button from the base publish screen do not
        // apply to reservations, so they are hidden.
        visualRangeView.setVisibility(View.GONE);
        visualRangeIcon.setVisibility(View.GONE);
        visualRangeDesc.setVisibility(View.GONE);
        tagButton.setVisibility(View.GONE);
    }
}
