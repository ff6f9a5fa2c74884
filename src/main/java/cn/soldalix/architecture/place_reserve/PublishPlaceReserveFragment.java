/*
 * Builds and sends a place reservation message from a form. The user picks who it is for, a place
 * type, a date in an embedded picker, time periods in SelectUsePlaceTimeFragment, and a place in
 * SelectTargetPlaceFragment. Each choice comes back through a result callback that stores it in a
 * field and updates its label. Order matters: the time screen opens only after a type and date are
 * set, and the place screen lists places taken from the period JSON that the time screen returned.
 * buildMessage checks the four required choices and puts one subscription per chosen period into
 * the message extension as JSON.
 */
package cn.soldalix.architecture.place_reserve;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PlaceReserveData;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GroupSelectIntents;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("PublishPlaceReserverFragment")
public class PublishPlaceReserveFragment extends PublishMessageFragment implements PickerBase.PickerListener {

    private TextView userPersonView;
    private TextView placeTypeView;
    private TextView placeView;
    private TextView useDateView;
    private TextView timeView;
    private DatePicker datePicker;

    /**
     * selectedDate and formattedDate are always set together in onConfirm; the formatted string is
     * what the time screen receives and what every subscription carries.
     */
    private Date selectedDate;
    private String formattedDate;
    private String placeType;
    private String placeTypeName;
    /**
     * Period returned by the time screen; its selectTimes list holds the chosen periods and sets
     * how many subscriptions buildMessage creates.
     */
    private PlaceReserveData.Period selectedPeriod;
    /**
     * Raw JSON of that same period, kept so the place screen can read the places it should list.
     */
    private String selectedPeriodJson;
    private PlaceReserveData.Place selectedPlace;
    /**
     * Null means the current user, which the label shows from the start and buildMessage falls
     * back to.
     */
    private GroupRelationInfo selectedUser;

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected String getTitle() {
        return getFormattedString(R.string.add_option_fmt, R.string.place_reservation);
    }

    @Override
    protected int getHintResId() {
        return R.string.input_content_please;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_place_reserve_layout;
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    protected Message buildMessage(boolean isTemp) {
        // Each check returns true when its value is missing, so the first missing field in the
        // order type, date, period, place ends the build with null before any loading dialog is
        // shown.
        if (validateNotEmpty(placeType, 1, R.string.teacher_leave_type_title)
                || validateNotEmpty(selectedDate, 1, R.string.crux_date_title)
                || validateNotEmpty(selectedPeriod, 1, R.string.work_time_type)
                || validateNotEmpty(selectedPlace, 1, R.string.reservation_place)) {
            return null;
        }
        // The dialog is dismissed here only when the base message cannot be built; on success it
        // is left open.
        showLoadingMessage(R.string.please_wait);
        Message message = super.buildMessage(isTemp);
        if (message == null) {
            dismissLoadingDialog();
            return null;
        }
        // one subscription per selected period at the chosen place
        List<PlaceReserveData.Place> subscribes = new ArrayList<>();
        // One Place per chosen period, all sharing the selected place and date; for example,
        // periods 08:00–09:00 and 10:00–11:00 at one place yield two subscriptions that differ
        // only in start and end time.
        for (PlaceReserveData.Period data : selectedPeriod.selectTimes) {
            PlaceReserveData.Place place = new PlaceReserveData.Place();
            place.placeId = selectedPlace.placeId;
            place.placeName = selectedPlace.placeName;
            place.date = formattedDate;
            place.startTime = data.start;
            place.endTime = data.end;
            subscribes.add(place);
        }
        PlaceReserveData data = new PlaceReserveData();
        data.subscribes = subscribes;
        message.setExtension(JsonUtils.getGson().toJson(data));
        message.setSubType(placeType);
        // Without an explicit pick, the logged-in user's id string is parsed to a long and used as
        // the recipient.
        message.setToUserId(selectedUser == null ? Long.parseLong(UserInfo.getInstance().getUserId()): selectedUser.getUserIdAsLong());
        message.setMessageType("121201");
        return message;
    }

    @Override
    public void onConfirm() {
        // A date before the current moment is refused with a toast and the picker stays open;
        // otherwise the label and the formatted string are updated before the picker is hidden.
        Date d = datePicker.getDate();
        if (d == null) return;
        if (d.before(new Date())) {
            toast(getFormattedString(R.string.time_fmt_toast, R.string.crux_date_title));
            return;
        }
        selectedDate = d;
        useDateView.setText(DateUtils.toDisplayDate(selectedDate));
        formattedDate = DateUtils.toDateString(getActivity(), selectedDate);
        datePicker.hide();
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int requestCode;
        BaseResponseFragment.ActivityResultCallback callback;

        int id = view.getId();
        // Any open picker is closed first so it is not left showing behind the screen or item that
        // this tap opens.
        if (datePicker.isPickerShowing()) {
            datePicker.hide();
        }
        // Each branch sets an intent, request code and callback for the shared launch at the end;
        // the date branch and the fallback to the base class return early instead.
        if (id == R.id.user_person_item) {
            intent = GroupSelectIntents.createSelectIntent(getActivity(), groupId, groupNumber, groupName, false, false, 0, null, null);
            requestCode = 4107;
            callback = new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // An empty result, such as backing out of the selection screen, leaves the
                    // current choice and label unchanged.
                    String bean = Utility.getResultText(data);
                    if (StringUtils.isEmpty(bean)) {
                        return;
                    }
                    selectedUser = GroupRelationInfo.fromJson(bean);
                    if (selectedUser == null) {
                        return;
                    }
                    userPersonView.setText(selectedUser.getName());
                }
            };
        } else if (id == R.id.place_type_item) {
            intent = NormalActivity.createPlaceTypeIntent(getActivity());
            requestCode = 36867;
            callback = new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    placeTypeName = data.getStringExtra("name");
                    placeType = data.getStringExtra("type");
                    placeTypeView.setText(placeTypeName);
                }
            };
        } else if (id == R.id.use_date_item) {
            datePicker.show();
            return;
        } else if (id == R.id.time_item) {
            // Available periods depend on both type and date, so the time screen opens only once
            // both are set.
            if (validateNotEmpty(placeType, 1, R.string.teacher_leave_type_title))
                return;
            if (validateNotEmpty(selectedDate, 1, R.string.crux_date_title)) {
                return;
            }

            // Passes the shown date text, the place type, the formatted date and, when one exists,
            // the earlier period as JSON so the time screen can restore its checked rows.
            intent = SelectUsePlaceTimeFragment.newIntent(getActivity(), useDateView.getText().toString(), placeType, formattedDate, selectedPeriod == null ? null: JsonUtils.getGson().toJson(selectedPeriod));
            requestCode = 4108;
            callback = new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    selectedPeriodJson = Utility.getResultText(data);
                    if (StringUtils.isEmpty(selectedPeriodJson)) {
                        return;
                    }
                    selectedPeriod = JsonUtils.getGson().fromJson(selectedPeriodJson, PlaceReserveData.Period.class);
                    if (selectedPeriod == null) {
                        return;
                    }
                    timeView.setText(selectedPeriod.period);
                }
            };
        } else if(id == R.id.place_item) {
            // The place list is read from the period JSON returned by the time screen; before a
            // time is chosen this is null and the place screen shows no entries.
            intent = SelectTargetPlaceFragment.newIntent(getActivity(), selectedPeriodJson);
            requestCode = 49152;
            callback = new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    String bean =  Utility.getResultText(data);
                    if (StringUtils.isEmpty(bean)) {
                        return;
                    }
                    selectedPlace = JsonUtils.getGson().fromJson(bean, PlaceReserveData.Place.class);
                    if (selectedPlace == null) {
                        return;
                    }
                    placeView.setText(selectedPlace.placeName);
                }
            };
        } else {
            super.onClick(view);
            return;
        }
        startActivityForResultWithCallback(intent, requestCode, callback);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts with the current user's name, matching the recipient that buildMessage uses when
        // no one else is picked.
        userPersonView = UIAction.initTextItem(view, R.id.user_person_item, R.string.user_person, this);
        userPersonView.setText(UserInfo.getInstance().getUserName());
        placeTypeView = UIAction.initPrefItem(view, R.id.place_type_item, R.string.teacher_leave_type_title, this, false);
        useDateView = UIAction.initPrefItem(view, R.id.use_date_item, R.string.crux_date_title, this, false);
        timeView = UIAction.initPrefItem(view, R.id.time_item, R.string.work_time_type, this, false);
        placeView = UIAction.initPrefItem(view, R.id.place_item, R.string.reservation_place, this, false);
        datePicker = view.findViewById(R.id.date_picker);

        datePicker.setPickerEventListener(this);
        // The picker starts at today and stays hidden until the date item is tapped.
        datePicker.setDate(new Date());
        datePicker.hide();

    }
}
