/*
 * Shows a staff attendance screen where the user punches in by one of three methods (Bluetooth
 * device, Wi-Fi access point or GPS position), above a list of recent attendance records. Once
 * permissions are granted, location tracking starts and two server queries go out. The roll-type
 * answer marks each method enabled or disabled and stores its rules; WiFi matching, BLE scanning
 * and the GPS range check then enable an item when one of its rules matches. Each item keeps its
 * state in view tags: the server flag on the default tag, current availability under custom_id and
 * the matched rule under tag. Tapping an available item selects it, and tapping the container
 * checks that choice and sends a punch request built from the matched rule.
 */
package cn.soldalix.oem;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceApi;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.location.LocationCallback;
import cn.soldalix.groups.logic.location.LocationHelper;
import cn.soldalix.groups.logic.location.LocationResult;
import cn.soldalix.groups.logic.transport.data.AttendanceData;
import cn.soldalix.groups.logic.transport.data.PunchRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.BackgroundHelper;
import cn.soldalix.groups.utils.BleScanner;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GeoUtils;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@FragmentName("PublishStaffAttendanceNoGroupFragment")
public class PublishStaffAttendanceNoGroupFragment extends SimpleListFragment<AttendanceData.AttendanceRecord> {


    /**
     * Set only by selectItem, and read by checkAndSubmit and submitAttendance to decide which
     * method and which matched rule the punch uses.
     */
    protected ViewGroup selectedItem;
    /**
     * Number of roll types the server did not mark disabled; when it is 0, hideHolderView turns
     * the submit area into a contact-manager notice.
     */
    protected int enabledTypeCount;
    /**
     * SSID of the matched access point with its quotes stripped, sent as the punch address for
     * WiFi punches.
     */
    protected String wifiName;

    protected LocationHelper locationHelper;
    private BleScanner bleScanner;

    /**
     * Each of the three items carries a Boolean server flag as its default tag, a Boolean
     * availability flag under custom_id, and the matched RollRule under tag.
     */
    protected LinearLayout gpsItem;
    protected LinearLayout bleItem;
    protected LinearLayout wifiItem;
    protected TextView immTextView;
    protected View holderView;
    protected RelativeLayout containerLayout;
    protected BackgroundHelper.BackgroundBuilder itemBackground;
    protected BackgroundHelper.BackgroundBuilder holderBackground;
    protected AttendanceApi attendanceApi;
    /**
     * Last location delivered by the success branch of the LocationHelper callback; stays null
     * until the first fix.
     */
    protected LocationResult location;
    /**
     * Name of the matched BLE rule, not the scanned device's name; a non-empty value is what lets
     * a BLE punch pass checkAndSubmit.
     */
    protected String bleDeviceName;

    protected List<AttendanceData.RollRule> wifiRules;
    protected List<AttendanceData.RollRule> gpsRules;
    private List<AttendanceData.RollRule> bleRules;
    protected boolean wifiConnected;
    /**
     * True when the last GPS check found a rule in range; refreshGpsState keeps the previous value
     * when it cannot check.
     */
    protected boolean inRange;

    /**
     * Scan callback that enables the BLE item once a scanned device address matches a BLE rule.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            String address = bluetoothDevice.getAddress();
            // Scans are ignored until the roll-type response has filled bleRules.
            if (StringUtils.isNotEmpty(address) && Utility.isNotEmpty((Collection<?>) bleRules)) {
                Iterator<AttendanceData.RollRule> it = bleRules.iterator();
                while (it.hasNext()) {
                    AttendanceData.RollRule next = it.next();
                    if (!StringUtils.isNotEmpty(next.addr)) {
                        continue;
                    }
                    // Addresses are compared with exact, case-sensitive equals, and the first
                    // matching rule wins.
                    if (next.addr.equals(address)) {
                        // Stops the scan on the first match; this callback is the same object
                        // passed to startScan, so it can be removed.
                        bleScanner.stopScan(this);
                        TextView valueTextView = (TextView) UIAction.getChild(bleItem, 1);
                        bleDeviceName = next.name;
                        // The text shows the device's advertised name, while the punch address
                        // later uses the rule's name stored just above.
                        valueTextView.setText(bluetoothDevice.getName());
                        bleItem.setTag(R.id.tag, next);
                        // A msgId of 0 keeps the device name that was just written into the text
                        // view.
                        enableItem(bleItem, R.drawable.ic_ble_enable, 0);
                        break;
                    }
                }
            }
        }
    };

    @Override
    protected int popBackStackSelf() {
        // Returns the layout resource id public_staff_layout to the base class.
        return R.layout.public_staff_layout;
    }


    /**
     * Called only after the roll-type response shows BLE enabled, so bleRules is already set when
     * results arrive.
     */
    private void initBleScan() {
        bleScanner = BleScanner.getInstance();
        bleScanner.startScan(leScanCallback);
    }


    private void checkAndSubmit() {
        // When validateNotEmpty returns true, nothing is submitted.
        if (validateNotEmpty(selectedItem, 1, R.string.choose_attendance_type_hint))
            return;
        // Stays -1 when no check fails; each branch picks the first failing check for the selected
        // method.
        int toastId = -1;
        // A missing location is checked before range, so GPS with no fix reports a locate error
        // rather than out of range.
        if (selectedItem == gpsItem && location == null) {
            toastId = R.string.location_locate_err;
        } else if (selectedItem == wifiItem && !wifiConnected) {
            toastId = R.string.not_connect_wifi;
        } else if (selectedItem == bleItem && StringUtils.isEmpty(bleDeviceName)) {
            toastId = R.string.ble_devices_none;
        } else if (selectedItem == gpsItem && !inRange) {
            toastId = R.string.dont_in_range;
        }


        if (toastId != -1) {
            showShortToastResAlt(toastId);
            return;
        }

        // Reaching here means the selected item has a matched rule under tag, which
        // submitAttendance reads.
        submitAttendance();
    }

    public static Intent newIntent(Context context) {
        // Builds an Intent through IntentUtils that opens this fragment class.
        return IntentUtils.createIntent(context, PublishStaffAttendanceNoGroupFragment.class);
    }

    /**
     * Selection needs both the server flag (default tag) and current availability (custom_id); an
     * item with no default tag is ignored.
     */
    private void selectItem(ViewGroup item, int iconResId) {
        Object enabled = item.getTag();
        if (enabled == null) {
            return;
        }
        boolean isEnable = (Boolean) enabled;
        // The unboxing relies on custom_id having been set, which onActivityCreated does for all
        // three items through disableItem.
        boolean isSelect = (Boolean) item.getTag(R.id.custom_id);
        if (isEnable && isSelect) {
            item.setSelected(true);
            ImageView child = (ImageView) item.getChildAt(0);
            child.setImageResource(iconResId);
            TextView textView = (TextView) item.getChildAt(1);
            textView.setTextColor(getResources().getColor(R.color.white));
            // Previously selected items are not touched here; onClick deselects the other two
            // first.
            selectedItem = item;
        }
    }

    /**
     * Enables the GPS item when the current location lies within range of some GPS rule, and tags
     * that rule.
     */
    protected void refreshGpsState() {
        // Runs from both the location callback and the roll-type response, and only checks once
        // both location and rules are present; until then the item just redraws from the last
        // inRange value.
        if (location == null || !Utility.isNotEmpty((Collection<?>) gpsRules)) {
            if (!inRange) {
                disableItem(gpsItem, R.drawable.ic_gps_disable, R.string.disable);
            } else {
                enableItem(gpsItem, R.drawable.ic_gps_enable, 0);
            }

            return;
        }

        inRange = false;
        for (AttendanceData.RollRule rollRule : gpsRules) {
            // A rule whose latitude or longitude is null or not a number makes the parse throw.
            double distance = GeoUtils.distance(Double.parseDouble(rollRule.latitude),
                    Double.parseDouble(rollRule.longitude),
                    location.getLatitude(),
                    location.getLongitude());
            int limitScope = rollRule.limitScope;
            // A limitScope of 0 accepts any distance; otherwise, for example, a limit of 200
            // accepts a distance of 150 but not 200.
            if (distance < limitScope || limitScope == 0) {
                inRange = true;
                gpsItem.setTag(R.id.tag, rollRule);
                break;
            }
        }


        if (!inRange) {
            disableItem(gpsItem, R.drawable.ic_gps_disable, R.string.disable);
        } else {
            enableItem(gpsItem, R.drawable.ic_gps_enable, 0);
            TextView valueTextView = (TextView) UIAction.getChild(gpsItem, 1);
            // Shows the located address as the item's value text.
            valueTextView.setText(location.getAddress());
        }
    }

    protected void refreshWifiState() {
        isWifiConnected();
        // Matching alone decides availability; being connected to a WiFi network whose BSSID is
        // not in the rules counts as not connected.
        wifiConnected = matchWifiAttendance();
        if (!wifiConnected) {
            disableItem(wifiItem, R.drawable.ic_wifi_disable, R.string.ble_conn_dis);
        } else {
            enableItem(wifiItem, R.drawable.ic_wifi_enable, 0);
        }
    }

    protected void hideHolderView() {
        // Runs only when no method is enabled: it drops the container background and click
        // listener so no punch can start, and shows an oval placeholder with a contact-manager
        // hint.
        if (enabledTypeCount == 0) {
            containerLayout.setBackground(null);
            BackgroundHelper.BackgroundBuilder builder = holderBackground;
            // holderBackground is a shared builder, so its target is set on each use before apply.
            builder.setTarget(holderView);
            builder.apply();
            containerLayout.setOnClickListener(null);
            immTextView.setText(R.string.contact_manager);
            immTextView.setTextColor(getResources().getColor(R.color.second_text_color));
        }
    }

    public WifiInfo getWifiInfo() {
        // Returns null when the system provides no WifiManager.
        WifiManager wm = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            return wm.getConnectionInfo();
        } else {
            return null;
        }
    }


    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True only for an active, connected network of type WIFI.
        return activeNetwork != null && activeNetwork.isConnected() && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Returns true and fills the WiFi item's text and rule tag when the current BSSID matches a
     * WiFi rule; any missing piece returns false.
     */
    public boolean matchWifiAttendance() {
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo == null) return false;
        String bssid = wifiInfo.getBSSID();
        if (StringUtils.isEmpty(bssid)) {
            return false;
        }

        if (Utility.isEmpty((Collection<?>) wifiRules)) {
            return false;
        }

        // Both addresses are compared part by part, so rules with a different number of parts are
        // skipped.
        String[] arr1 = bssid.split(":");
        int length = arr1.length;
        // The first matching rule wins, for example rule a4:5e:6:... matches BSSID A4:5E:06:...
        // after padding and case-insensitive comparison.
        for (AttendanceData.RollRule rollRule : wifiRules) {
            String[] arr2 = rollRule.addr.split(":");
            if (arr2.length != length) continue;
            boolean result = true;
            for (int i = 0; i < arr2.length; i++) {
                // Pad single-digit parts so they compare against the two-digit BSSID parts
                if (arr2[i].length() == 1) {
                    arr2[i] = "0" + arr2[i];
                }
                if (!arr1[i].equalsIgnoreCase(arr2[i])) {
                    result = false;
                    break;
                }
            }

            if (result) {
                // getSSID wraps UTF-8 names in double quotes, which are removed before display and
                // before use as the punch address.
                wifiName = StringUtils.nullToEmpty(wifiInfo.getSSID());
                if (wifiName.contains("\"")) {
                    wifiName = wifiName.replace("\"", "");
                }
                TextView valueTextView = (TextView) wifiItem.getChildAt(1);
                valueTextView.setText(wifiName);
                wifiItem.setTag(R.id.tag, rollRule);
                return true;
            }
        }

        return false;
    }

    /**
     * Sends both queries; the answers come back through dispatchResponse, where the roll-type case
     * sets up the three items and the record case fills the list.
     */
    protected void startLocation() {
        attendanceApi.queryRollTypes(getUserId(), getResponseListener());
        attendanceApi.queryRecentRecords(getUserId(), getResponseListener());
    }


    /**
     * Expects selectedItem to carry a matched rule under tag, which checkAndSubmit makes sure of
     * before calling.
     */
    protected void submitAttendance() {
        showLoadingMessage(R.string.please_wait);
        AttendanceData.RollRule rollRule = (AttendanceData.RollRule) selectedItem.getTag(R.id.tag);

        PunchRequest request = new PunchRequest();
        request.groupId = rollRule.groupId;
        request.childMethod = rollRule.childType;
        request.method = "3";
        // The punch address depends on the method: SSID for WiFi, rule name for BLE, located
        // address plus coordinates for GPS.
        if (selectedItem == wifiItem) {
            request.punchAddress = wifiName;
        } else if (selectedItem == bleItem) {
            request.punchAddress = bleDeviceName;
        } else if (selectedItem == gpsItem) {
            request.punchAddress = location.getAddress();
            request.longitude = String.valueOf(location.getLongitude());
            request.latitude = String.valueOf(location.getLatitude());
        }
        // A user id that is not a decimal number makes parseLong throw.
        request.userId = Long.parseLong(getUserId());
        request.name = UserInfo.getInstance().getName();
        attendanceApi.punch(request, getResponseListener());
    }

    /**
     * Undoes selectItem's look for an item that is enabled and available; it does not change
     * selectedItem.
     */
    public void deselectItem(ViewGroup item, int iconResId) {
        Object enabled = item.getTag();
        if (enabled == null) {
            return;
        }
        boolean isEnable = (Boolean) enabled;
        boolean isSelect = (Boolean) item.getTag(R.id.custom_id);

        if (isEnable && isSelect) {
            item.setSelected(false);
            ImageView child = (ImageView) item.getChildAt(0);
            child.setImageResource(iconResId);
            TextView textView = (TextView) item.getChildAt(1);
            textView.setTextColor(getResources().getColor(R.color.second_text_color));
        }
    }

    /**
     * Greys the item out with a flat background and marks it unavailable; the server flag and any
     * tagged rule stay as they were.
     */
    protected void disableItem(ViewGroup item, int iconResId, int msgId) {
        ImageView child = (ImageView) item.getChildAt(0);
        child.setImageResource(iconResId);
        TextView textView = (TextView) item.getChildAt(1);
        textView.setText(msgId);
        item.setElevation(0f);
        // itemBackground is one shared builder, so it must be retargeted to this item before each
        // apply.
        BackgroundHelper.BackgroundBuilder builder = itemBackground;
        builder.setTarget(item);
        builder.apply();
        item.setTag(R.id.custom_id, false);
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holderWrapper, AttendanceData.AttendanceRecord item) {
        super.convertItem(holderWrapper, item);
        // Each record row shows its time and a description with the record's name.
        holderWrapper.setText(R.id.time, DateUtils.formatTime(getActivity(), item.modifyTime));
        String descriptionStr = null;
        int resId = 0;
        // Type "WIFI" and type "8" share the WiFi text and icon; any other unknown type leaves the
        // description null and the icon id 0.
        if ("WIFI".equals(item.type) || "8".equals(item.type)) {
            descriptionStr = getString(R.string.wifi_work);
            resId = R.drawable.ic_status_wifi;
        } else if ("GPS".equals(item.type)) {
            descriptionStr = getString(R.string.gps_attendance_hint);
            resId = R.drawable.ic_status_gps;
        } else if ("BLE".equals(item.type)) {
            descriptionStr = getString(R.string.ble_attendance_hint);
            resId = R.drawable.ic_status_ble;
        }

        holderWrapper.setText(R.id.attendance_detail, getString(R.string.praxis_fill_content_fmt, descriptionStr, item.name));
        holderWrapper.setImageResource(R.id.icon, resId);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // attendanceApi and location tracking are created here, so the queries that enable the
        // items only start after permissions are granted.
        locationHelper = new LocationHelper(getAppContext(), false, new LocationCallback() {
            @Override
            public void onLocationResult(int requestType, LocationResult result) {
                // A requestType other than 1 is treated as a failed fix and only shows a toast.
                if (requestType != 1) {
                    showShortToastResAlt(R.string.location_locate_err);
                } else {
                    location = result;
                    // Rechecks GPS range in case the roll-type response with the GPS rules has
                    // already arrived.
                    refreshGpsState();
                }
            }
        });
        locationHelper.prepare();
        locationHelper.start();
        attendanceApi = new AttendanceApi(getAppContext());
        startLocation();
    }

    @Override
    public void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        String action = intent.getAction();
        // Connectivity changes rerun WiFi matching so the WiFi item follows connects and
        // disconnects.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            refreshWifiState();
        }
    }

    /**
     * Marks the item available, raises it and gives it a background that changes colour when
     * selected; a msgId of 0 leaves the current text alone.
     */
    protected void enableItem(final ViewGroup item, int iconResId, int msgId) {
        ImageView child = (ImageView) item.getChildAt(0);
        child.setImageResource(iconResId);
        if (msgId != 0) {
            TextView textView = (TextView) item.getChildAt(1);
            textView.setText(msgId);
        }
        item.setTag(R.id.custom_id, true);
        item.setElevation((float) getResources().getDimensionPixelOffset(R.dimen.globar_elevation));
        // A drawable tagged under container is reused as the background in place of building a new
        // state list.
        Drawable container = (Drawable) item.getTag(R.id.container);
        if (container != null) {
            item.setBackground(container);
            return;
        }
        BackgroundHelper.BackgroundBuilder builder = BackgroundHelper.newBuilder();
        builder.setContext(getActivity());
        builder.useStateList();
        builder.setTarget(item);
        // The selected state gets a rounded rectangle in the select colour.
        builder.addState(new BackgroundHelper.StateDrawableProvider() {
            @Override
            public Drawable createDrawable() {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setCornerRadius(ResourceUtils.getDimension(R.dimen.dp_6));
                drawable.setColor(ResourceUtils.getColor(R.color.staff_select_color));

                return drawable;
            }
        }, new int[]{android.R.attr.state_selected});

        // An empty state array matches every state, so it is added after the selected state as the
        // fallback white background.
        builder.addState(new BackgroundHelper.StateDrawableProvider() {
            @Override
            public Drawable createDrawable() {
                return getResources().getDrawable(R.drawable.bg_white_radius);
            }
        }, new int[0]);
        builder.apply();

        // Keeps the applied background under del_container.
        item.setTag(R.id.del_container, item.getBackground());
    }

    @Override
    protected void dispatchResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 8462:
            case 1026:
                // A punch success shows a toast and closes the screen.
                dismissLoadingDialog();
                showShortToastResAlt(R.string.attendance_succ_hint);
                closeSelf();
                break;
            case 8460: {
                dismissLoadingDialog();
                List<AttendanceData.RollType> rollTypes = ((AttendanceData) response.getData()).workAttendanceRollTypes;
                // With no roll types at all, the items stay disabled and hideHolderView decides
                // whether to show the placeholder.
                if (Utility.isEmpty((Collection<?>) rollTypes)) {
                    hideHolderView();
                    return;
                }

                enabledTypeCount = 0;
                boolean isEnable;
                boolean bleUse = false;
                boolean wifiUse = false;
                for (AttendanceData.RollType rollType : rollTypes) {
                    String type = rollType.type;
                    // Any value of disable other than "1" counts as enabled.
                    isEnable = !"1".equals(rollType.disable);
                    if (isEnable) {
                        enabledTypeCount++;
                    }
                    if ("BLE".equals(type)) {
                        bleUse = isEnable;
                        // Every type first starts disabled; the message says the method is
                        // unavailable right now when enabled, or disabled otherwise.
                        disableItem(bleItem, R.drawable.ic_ble_disable, isEnable ? R.string.ble_conn_dis : R.string.disable);
                        bleRules = rollType.typeList;
                        // The Boolean default tag is the server flag that selectItem and onClick
                        // check.
                        bleItem.setTag(isEnable);
                    } else if ("WIFI".equals(type)) {
                        disableItem(wifiItem, R.drawable.ic_wifi_disable, isEnable ? R.string.ble_conn_dis : R.string.disable);
                        wifiUse = isEnable;
                        wifiRules = rollType.typeList;
                        wifiItem.setTag(isEnable);
                    } else if ("GPS".equals(type)) {
                        disableItem(gpsItem, R.drawable.ic_gps_disable, isEnable ? R.string.ble_conn_dis : R.string.disable);
                        gpsItem.setTag(isEnable);
                        gpsRules = rollType.typeList;
                        // GPS is checked right away because the location may already have arrived;
                        // otherwise the location callback performs the check later.
                        refreshGpsState();
                    }
                }

                // Runs after counting, so enabledTypeCount reflects this response.
                hideHolderView();

                // WiFi matching and BLE scanning start only for methods the server enabled, and
                // both need the rules stored above.
                if (wifiUse) {
                    refreshWifiState();
                }
                if (bleUse) {
                    initBleScan();
                }


                break;
            }
            case 8461: {
                List<AttendanceData.AttendanceRecord> data = ((AttendanceData) response.getData()).data;
                // The section header is added once, so repeated record responses do not stack
                // headers.
                if (adapter.getHeaderLayoutCount() == 0) {
                    View header = addHeader(R.layout.list_section_item);
                    String name = UserInfo.getInstance().getName();
                    String time = DateUtils.formatDate(new Date());
                    String suffix = getString(R.string.attendance_hist_fmt);
                    TextView title = (TextView) header.findViewById(R.id.section_title);
                    // The title joins the user name, today's date and the history suffix.
                    title.setText(name + time + suffix);
                    header.setBackgroundColor(getResources().getColor(R.color.white));
                }

                if (Utility.isNotEmpty((Collection<?>) data)) {
                    // The list is only made visible here, never hidden, and only when there is at
                    // least one record.
                    recyclerView.setVisibility(View.VISIBLE);
                }
                adapter.setNewData(data);
                break;
            }

            default:
                super.dispatchResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starting all three items disabled also sets custom_id, which select and deselect unbox.
        disableItem(bleItem, R.drawable.ic_ble_disable, R.string.ble_conn_dis);
        disableItem(wifiItem, R.drawable.ic_wifi_disable, R.string.ble_conn_dis);
        disableItem(gpsItem, R.drawable.ic_gps_disable, R.string.disable);
        if (PermissionHelper.shouldRequest(getActivity(), this, true)) {
            PermissionHelper.request(getActivity(), this, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // When request 1111 returns, permissions are requested again if Bluetooth is now on;
            // otherwise the user is told to turn it on.
            case 1111:
                if (PermissionHelper.isBluetoothEnabled(getActivity())) {
                    PermissionHelper.request(getActivity(), this, false);
                } else {
                    ToastUtils.show(getActivity(), R.string.ble_toast);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Tapping the container checks the chosen method and submits.
        if (viewId == R.id.container) {
            checkAndSubmit();
        } else if (R.id.ble_item == viewId) {
            deselectItem(wifiItem, R.drawable.ic_wifi_enable);
            deselectItem(gpsItem, R.drawable.ic_gps_enable);
            selectItem(bleItem, R.drawable.ic_ble_select);
        } else if (R.id.wifi_item == viewId) {
            deselectItem(bleItem, R.drawable.ic_ble_enable);
            deselectItem(gpsItem, R.drawable.ic_gps_enable);
            // The WiFi item is selected only if the server enabled it and a rule matched; an
            // enabled but unmatched item opens the system Wi-Fi picker.
            Object tag = v.getTag();
            if (tag == null) return;
            boolean enable = (boolean) tag;
            if (!enable) return;
            if (wifiConnected) {
                selectItem(wifiItem, R.drawable.ic_wifi_select);
            } else {
                Intent intent = new Intent();
                intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                startActivity(intent);
            }

        } else if (R.id.gps_item == viewId) {
            deselectItem(wifiItem, R.drawable.ic_wifi_enable);
            deselectItem(bleItem, R.drawable.ic_ble_enable);
            selectItem(gpsItem, R.drawable.ic_gps_select);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.staff_attendance_item;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops location updates and the BLE scan, since the scan callback writes to bleItem.
        if (locationHelper != null) {
            locationHelper.release();
        }

        if(bleScanner!=null){
            bleScanner.stopScan(leScanCallback);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.publish_work_child_title);
        bleItem = (LinearLayout) view.findViewById(R.id.ble_item);
        wifiItem = (LinearLayout) view.findViewById(R.id.wifi_item);
        gpsItem = (LinearLayout) view.findViewById(R.id.gps_item);

        bleItem.setOnClickListener(this);
        wifiItem.setOnClickListener(this);
        gpsItem.setOnClickListener(this);

        holderView = view.findViewById(R.id.holderView);
        containerLayout = (RelativeLayout) view.findViewById(R.id.container);
        Drawable blurDrawable = getResources().getDrawable(R.drawable.bg_staff_attendance);
        // An alpha of 51 out of 255 leaves the container background about 20% opaque.
        blurDrawable.setAlpha(51);
        containerLayout.setBackground(blurDrawable);
        containerLayout.setOnClickListener(this);
        immTextView = (TextView) view.findViewById(R.id.attendance_imm);


        // Flat rounded background that disableItem applies to unavailable items.
        BackgroundHelper.BackgroundBuilder builder = BackgroundHelper.newBuilder();
        builder.setContext(getActivity());
        builder.shape();
        builder.setColorRes(R.color.share_empty_color);
        builder.setCornerRadiusRes(R.dimen.dp_6);
        itemBackground = builder;
        // Connectivity broadcasts are delivered to onBroadcastReceived, which rechecks WiFi.
        registerGlobalReceiver(new String[]{ConnectivityManager.CONNECTIVITY_ACTION});

        // The placeholder oval is a square of dp_135 on each side, so it draws as a circle.
        int resId = getResources().getDimensionPixelOffset(R.dimen.dp_135);
        BackgroundHelper.BackgroundBuilder holderBuilder = BackgroundHelper.newBuilder();
        holderBuilder.setContext(getActivity());
        holderBuilder.shape();
        holderBuilder.setColorRes(R.color.share_empty_color);
        holderBuilder.setShape(GradientDrawable.OVAL);
        holderBuilder.setSize(resId, resId);
        holderBackground = holderBuilder;
    }
}
