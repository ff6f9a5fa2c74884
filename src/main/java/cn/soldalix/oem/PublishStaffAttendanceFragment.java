/*
 * Publishes a staff check-in for a specific group. The group's number and name come from the
 * arguments. startLocation fetches the attendance devices for the group's school and the group's
 * attendance rules. submitAttendance sends a type "123701" message addressed to the group. The
 * inherited check-in method the user chose (Wi-Fi, BLE or GPS) sets the position address, the
 * body's device type and its hint text.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布员工考勤
 *
 */
@FragmentName("PublishStaffAttendanceFragment")
public class PublishStaffAttendanceFragment extends PublishStaffAttendanceNoGroupFragment {

    /**
     * The group number is the message's group id and also the key for looking up the school id and
     * the attendance rules.
     */
    private String groupNumber;
    private String groupName;

    /**
     * Puts five extras; onCreate reads all five but keeps only the group number and name in
     * fields.
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber,
                                      String groupName, String groupType, String messageType) {
        Intent intent = IntentUtils.createFragmentIntent(context, PublishStaffAttendanceFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    @Override
    protected void startLocation() {
        // The school id comes from the locally stored group info for groupNumber and is the key
        // for the device request.
        String ssid = Utility.getGroupInfo(getActivity(), getCurrentUserId(), groupNumber).getSchoolId();
        attendanceApi.getAttendanceDevices(ssid,createResponseListener());
        attendanceApi.getAttendanceRules(groupNumber,getCurrentUserId(),createResponseListener());
    }
    /**
     * 根据考勤类别提交考勤信息
     */
    @Override
    protected void submitAttendance() {
        Message message = new Message();
        Utility.initMessage(message);
        message.setType("123701");

        message.setGroupId(groupNumber);

        // Exactly one position is always added. If selectedItem matches none of the three items,
        // the position stays empty and the tips and device type stay null.
        List<Position> positions =  new ArrayList<Position>();
        Position position = new Position();

        String tips = null;
        String deviceId = null;
        // selectedItem is compared by reference against the inherited item views.
        if (selectedItem == wifiItem) {
            tips = getString(R.string.wifi_work);
            position.setAddress(wifiName);
            deviceId = "8";
        }
        else if (selectedItem == bleItem) {
            tips = getString(R.string.ble_attendance_hint);
            position.setAddress(bleDeviceName);
            deviceId = "BLE";
        } else if (selectedItem == gpsItem) {
            tips = getString(R.string.gps_attendance_hint);
            // Without a location, the GPS position is sent with no coordinates or address, but the
            // device type is still "GPS".
            if (location !=null) {
                position.setLatitude(String.valueOf(location .getLatitude()));
                position.setLongitude(String.valueOf(location.getLongitude()));
                position.setAddress(location.getAddress());
                position.setLocationType("1");
            }
            deviceId = "GPS";
        }
        positions.add(position);

        message.setPositions(positions);

        MessageContent body = new MessageContent();
        body.setType("1");
        body.setTitle(getString( R.string.attendance_fmt));

        body.setDeviceType(deviceId);
        body.setContent(tips);
        // The body is serialized to JSON and carried in the message's msgJson field.
        message.setMsgJson(body.toJson());

        message.setMsgType("1");
        // The loading indicator is shown before sending; the send result comes back through
        // createResponseListener to dispatchResponse.
        showLoadingById(R.string.submitting_data, false);
        MessageService.getInstance(getActivity().getApplicationContext())
                .sendMessage(message, getCurrentUserId(), createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        super.dispatchResponse(response);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        String groupId = arguments.getString("group_id");
        // Only the group number and name are kept; they feed startLocation, submitAttendance and
        // the subtitle.
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
        String groupType = arguments.getString("group_type");
        String messageType = arguments.getString("message_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.publish_work_child_title);
        // nullToEmpty gives an empty subtitle when no group name was passed.
        setSubTitle(StringUtils.nullToEmpty(groupName));
    }
}
