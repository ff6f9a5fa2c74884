/*
 * Runs a group sport measurement: lists a measure's members, moves it through statuses "1", "2"
 * and "3" on the server, and turns wristband BLE advertisements into per-user heart-rate, distance
 * and calorie charts. onLeScan throttles advertisements and hands them to handler4 on a private
 * HandlerThread. There they are parsed into steps and heart rate and matched by address to
 * bandDevices; chart updates are posted to the main thread and BandDetail rows are collected for a
 * self-repeating upload message. The first measure response starts polling in subscribeMeasure,
 * and each reload refreshes header and list. onDestroyView ends an unpublished measure and quits
 * the thread.
 */
package cn.soldalix.architecture.sport_measure;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandApi;
import cn.soldalix.groups.logic.MeasureLogic;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.BandDeviceList;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.SportMeasure;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.BleScanner;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.objects.ValueUtils;
import cn.soldalix.groups.utils.objects.Wrapped;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.soldalix.SimpleAutowire;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Rows are SportMeasure.MeasureMember items. As a ConditionChecker its check() decides whether
 * leaving needs confirmation. As a LeScanCallback it receives raw advertisements in onLeScan,
 * which only filters them and forwards the work to handler4.
 */
@FragmentName("PublishSportMeasureFragment")
@SuppressLint("NewApi")
public class PublishSportMeasureFragment extends SimpleListFragment<SportMeasure.MeasureMember> implements ConditionChecker, BluetoothAdapter.LeScanCallback {
    /**
     * 重新开始扫描的间隔
     */
    public static final long SCAN_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5);

    /**
     * Message codes handled by messageCallback on the scan thread: parse one advertisement, run
     * the upload loop, start scanning, stop scanning, and restart scanning.
     */
    private static final int LE_SCAN_MSG = 1;
    private static final int LE_SET_STEP_MSG = 2;
    private static final int LE_START_SCAN_MSG = 3;
    private static final int LE_STOP_SCAN_MSG = 4;
    private static final int LE_RESTART_SCAN_MSG = 5;
    /**
     * Filled from the "group_id" extra that launch puts on the intent; sent with band device loads
     * and with every upload request.
     */
    @SimpleAutowire("group_id")
    private String mGroupId;

    /**
     * Filled from the "id" extra set by launch and passed to loadSportMeasure.
     */
    @SimpleAutowire("id")
    protected Long mBoxID;

    protected MeasureLogic measureLogic;

    protected TextView keyTextView;

    private TextView timeTextView;

    private Button startButton;

    protected TextView readyTextView;

    /**
     * Mirrors the last status given to setButtonStatus. The scan thread reads it and records
     * readings only while it is "1" or "2", so the initial "4" ignores every advertisement until a
     * status arrives.
     */
    private String status = "4";

    /**
     * Latest measure info, set by the first measure response and replaced by each poll; while it
     * is null, onClick and publishing do nothing.
     */
    protected SportMeasure.MeasureInfo measureInfo;

    protected Disposable refreshDisposable;

    /**
     * Set once a response with request id 1026 arrives; when true, onDestroyView does not send the
     * end request.
     */
    private boolean published;

    /**
     * Devices of the group, replaced on the main thread by the band device response and read by
     * the scan thread to map an advertising address to a user. While it is null or empty,
     * advertisements are only logged.
     */
    private List<BandDeviceList.BandDevice> bandDevices;
    /**
     * Time of the last advertisement forwarded by onLeScan, used for its 5000 ms throttle.
     */
    private long lastScanTime;

    //-------------------------------Scan read data--------------------------------------------------
    private HandlerThread scanThread;
    /**
     * Handler bound to scanThread's looper, so every scan, parse and upload message runs one after
     * another on that single thread instead of the main thread.
     */
    private Handler handler4;
    private Handler.Callback messageCallback;
    /**
     * One BandDetail per device address, kept as a list for uploading and as a map for lookup;
     * both are changed only inside synchronized (details).
     */
    private List<BandRequest.BandDetail> details = new ArrayList<>();
    private Map<String, BandRequest.BandDetail> detailMap = new HashMap<>();
    /**
     * Upload period in seconds, 5 by default, replaced in subscribeMeasure by the measure's
     * interval; the poll period there is one second shorter.
     */
    private Long intervalSeconds = 5L;

    /**
     * Cancels the running duration timer of status "2", leaving its last text on screen.
     */
    private void disposeEndTimer() {
        if (endDisposable != null && !endDisposable.isDisposed()) {
            endDisposable.dispose();
        }
    }

    /**
     * Must run before handler4 is created in onActivityCreated, because the Handler takes the
     * callback reference at construction; building it later would leave handler4 without this
     * callback.
     */
    @SuppressWarnings("all")
    private void initHandlerCallback() {
        messageCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages still queued after the fragment is detached are dropped here.
                if (!isAdded()) {
                    return true;
                }
                int what = msg.what;
                switch (what) {
                    case LE_SCAN_MSG: {
                        Object[] arg = (Object[]) msg.obj;
                        String name = (String) arg[0];
                        String address = (String) arg[1];
                        // The array is built in onLeScan in the order name, address, raw scan
                        // record.
                        byte[] payload = (byte[]) arg[2];
                        String s = bytesToHexPayload(payload);
                        int steps = 0, heartRate = 0;
                        if (s != null) {
                            // bytesToHexPayload returns null, "" or exactly 18 chars, so this test
                            // passes only for a full payload, and then the heart-rate length test
                            // below passes too; otherwise both values stay 0.
                            if (s.length() > 8) {
                                String step = s.substring(4, 8);
                                // The two step bytes are swapped before parsing, e.g. "e803" at
                                // positions 4 to 8 becomes "03e8", which gives 1000 steps.
                                String bandStep = step.substring(2, 4) + step.substring(0, 2);
                                steps = Integer.parseInt(bandStep, 16);
                                if (s.length() > 10) {
                                    // Two hex chars give the heart rate, e.g. "48" gives 72.
                                    heartRate = Integer.parseInt(s.substring(8, 10), 16);
                                    // Values 0 and 1 count as no reading. The chart then draws 70
                                    // and the detail below keeps its previous heart rate.
                                    if (heartRate <= 0x1) {
                                        heartRate = 0;
                                    }
                                }
                            }
                        }
                        // Logged for every parsed advertisement, whether or not it belongs to a
                        // known device or the status records it.
                        String format = String.format("%s(%s) step(%s) heartRate(%s)", name, address, steps, heartRate);
                        LogUtils.debug("TAG_BLE", format);

                        if (Utility.isNotEmpty(bandDevices)) {
                            for (BandDeviceList.BandDevice bandDevice : bandDevices) {
                                // Entries without an address are skipped; address matching ignores
                                // case.
                                if (bandDevice == null || StringUtils.isEmpty(bandDevice.getAddress())) {
                                    continue;
                                }
                                String deviceAddress = bandDevice.getAddress();
                                if (deviceAddress.equalsIgnoreCase(address)) {
                                    // Only statuses "1" and "2" record data; any other status
                                    // matches no case and leaves charts and details untouched.
                                    switch (status) {
                                        case "1": // 开始
                                        case "2": { // 结束
                                            final Long userId = bandDevice.getUserId();
                                            final int hr = heartRate;
                                            final int st = steps;
                                            // Stride is 0.7 for gender 1 and 0.5 otherwise;
                                            // addStepEntry multiplies it by the raw step count.
                                            final float strid = bandDevice.getGender() == 1 ? 0.7f : 0.5f; // 步幅
                                            final Integer weight = bandDevice.weight;
                                            // Chart maps are only touched on the main thread, so
                                            // the values are copied into finals and posted there;
                                            // the isAdded check drops the post if the fragment
                                            // left in between.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isAdded()) {
                                                        return;
                                                    }
                                                    // heartrates
                                                    addHeartRateEntry(hr, userId);
                                                    // steps
                                                    addStepEntry(strid, st, userId, weight);
                                                }
                                            });

                                            // 更新detail
                                            BandRequest.BandDetail detail;
                                            // The lock makes lookup-or-insert atomic against the
                                            // copy taken by the upload message; a new detail is
                                            // keyed by address and created with the device's
                                            // userId.
                                            synchronized (details) {
                                                detail = detailMap.get(deviceAddress);
                                                if (detail == null) {
                                                    detail = new BandRequest.BandDetail();
                                                    detail.userId = bandDevice.getUserId();
                                                    details.add(detail);
                                                    detailMap.put(deviceAddress, detail);
                                                }
                                            }

                                            // Steps are overwritten each time, so a detail holds
                                            // the latest reading for its band.
                                            detail.step = steps;
                                            if (heartRate > 1) {
                                                detail.heartRate = String.valueOf(heartRate);
                                            }
                                        }
                                        break;
                                    }

                                }
                            }
                        }
                    }
                    break;
                    // Self-repeating upload: sends a snapshot of all details with the group id,
                    // then queues itself again after intervalSeconds, e.g. 5 gives 5000 ms. It
                    // keeps going until setButtonStatus("3") removes it or the thread quits.
                    case LE_SET_STEP_MSG: {
                        if (Utility.isNotEmpty(details)) {
                            BandRequest request = new BandRequest();
                            request.groupId = mGroupId;
                            // Copying under the lock lets the parser keep adding details while the
                            // request holds its own list.
                            synchronized (details) {
                                request.details = new ArrayList<>(details);
                            }
                            // Skipped while detached, but the loop below still reschedules.
                            if (isAdded()) {
                                new BandApi(getAppContext()).uploadBandData(request, null, new WeakRefResponseListener(PublishSportMeasureFragment.this));
                            }
                        }
                        // The loop continues even when there was nothing to upload.
                        if (handler4 != null) {
                            handler4.sendEmptyMessageDelayed(LE_SET_STEP_MSG, intervalSeconds * 1000);
                        }
                    }
                    break;
                    // Queued from onPermissionsGranted; after starting, it schedules one restart
                    // SCAN_INTERVAL_MILLIS (5 minutes) later.
                    case LE_START_SCAN_MSG: {
                        BleScanner bleScanner = BleScanner.getInstance();
                        bleScanner.startScan(PublishSportMeasureFragment.this);
                        scanning = true;
                        handler4.sendEmptyMessageDelayed(LE_RESTART_SCAN_MSG, SCAN_INTERVAL_MILLIS);
                    }
                    break;
                    case LE_STOP_SCAN_MSG: {
                        BleScanner bleScanner = BleScanner.getInstance();
                        bleScanner.stopScan(PublishSportMeasureFragment.this);
                        scanning = false;
                    }
                    break;
                    // Stops the scan and starts it again with a one-second gap. It queues no
                    // further restart, so each start message is followed by one restart.
                    case LE_RESTART_SCAN_MSG: {
                        BleScanner bleScanner = BleScanner.getInstance();
                        bleScanner.stopScan(PublishSportMeasureFragment.this);
                        scanning = false;

                        // The sleep blocks this thread, so any advertisement or upload message
                        // queued meanwhile waits the extra second.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // do nothing
                        }

                        bleScanner.startScan(PublishSportMeasureFragment.this);
                        scanning = true;
                    }
                    break;
                }
                return true;
            }
        };
    }

    /**
     * Scan permissions are requested right away only when ensureBluetoothEnabled reports success;
     * onActivityResult for request code 1111 also requests them once bluetooth reports enabled.
     */
    private void requestBluetooth() {
        if (PermissionHelper.ensureBluetoothEnabled(getActivity(), this, false)) {
            PermissionHelper.requestScanPermissions(getActivity(), this, false);
        }
    }

    /**
     * Returns null only for null or empty input, and "" when there is no "ff" or too few bytes
     * after it. Otherwise it returns 18 hex chars (9 bytes) starting 14 chars after the first
     * byte-aligned "ff" in the hex text. Example: "ff" found at index 4 gives start 18 and end 36, so the hex text
     * must be at least 36 chars.
     */
    public static String bytesToHexPayload(byte[] bArray) {
        StringBuilder sb = new StringBuilder();
        if (bArray != null && bArray.length > 0) {

            for (byte aBArray : bArray) {
                // Each byte is masked to 0..255 and printed as two lowercase hex digits, e.g. byte
                // -1 becomes "ff" and 10 becomes "0a" through the padding zero.
                String sTemp = Integer.toHexString(0xFF & aBArray);
                if (sTemp.length() < 2) {
                    sb.append(0);
                }
                sb.append(sTemp);
            }

            int len = sb.length();
            if (len == 0) {
                return "";
            }

            int flag = sb.indexOf("ff");
            // indexOf works on chars, so a hit at an odd index straddles two bytes, e.g. "0ff0"
            // finds "ff" at index 1; the loop keeps searching until it finds an even index or
            // none.
            while (flag != -1 && flag % 2 != 0) {
                flag = sb.indexOf("ff", flag + 1);
            }
            if (flag == -1) {
                return "";
            }

            // The payload starts 7 bytes after the marker byte and is 9 bytes long; a record too
            // short for that returns "" rather than throwing.
            int start = flag + 14;
            int end = start + 18;
            return len < end ? "" : sb.substring(start, end);
        }

        return null;
    }

    /**
     * Hook that, when overridden to return false, skips the scan thread, the keep-screen flag, the
     * header view and the initial loads.
     */
    protected boolean supportsBluetooth() {
        return true;
    }

    /**
     * Hook that decides whether onDestroyView sends the end request for an unpublished measure.
     */
    protected boolean shouldSendEndOnDestroy() {
        return true;
    }

    /**
     * 检查是否改变了相关数据
     *
     * @return 是否改变了相关数据
     */
    @Override
    public boolean check() {
        // No header yet or no status yet means nothing to confirm; any status other than "1" makes
        // the back button ask before leaving.
        if (startButton == null) {
            return false;
        }
        Object tag = startButton.getTag();
        if (tag == null) {
            return false;
        }
        return !ValueUtils.isEqual((String) tag, "1");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Scanning never starts without the permissions, so a toast is all that follows.
        super.onPermissionsDenied(requestCode, perms);
        ToastUtils.show(getActivity(), R.string.ble_toast);
    }

    /**
     * Convert a item data to view data.
     *
     * @param helperWrapper The wrapper for a helperWrapper object.
     * @param item          The item data.
     */
    @Override
    public void convertItem(BaseRVHolderWrapper helperWrapper, SportMeasure.MeasureMember item) {
        super.convertItem(helperWrapper, item);
        ImageView headIcon = helperWrapper.getView(R.id.userAvatarImageview);
        String t = item.getAvatar();
        ImageLoader.loadAvatar(getActivity(), t, headIcon);
        String name = item.getName();
        helperWrapper.setText(R.id.userNameTextView, name);

        // Live charts show only for a member with status "1" while the measure is known and not in
        // status "1". For example, member "1" with measure "2" shows charts, while member "1" with
        // measure "1" shows the ready text.
        boolean bool1 = "1".equals(item.getStatus());
        boolean bool2 = measureInfo != null && !"1".equals(measureInfo.getStatus());
        boolean bool = bool1 && bool2;
        helperWrapper.setGone(R.id.contentView, bool);
        helperWrapper.setGone(R.id.statusTextView, !bool);

        if (bool) {
            // 心跳
            LineData lineData = heartRateDataSets.get(item.getUserId());
            // Chart data exists only after a reading for that user has arrived; until then the
            // chart view is left as it is.
            if (lineData != null) {
                HeartRateChartView chartView = helperWrapper.getView(R.id.heartRateChart);
                chartView.setUpData(lineData);
            }

            LineData stepLineData = stepDataSets.get(item.getUserId());
            if (stepLineData != null) {
                DistanceView chartView = helperWrapper.getView(R.id.step_chart);
                chartView.setUpData(stepLineData);
            }

            // Missing values fall back to 0 distance, 70 heart rate and 0 calories.
            helperWrapper.setText(R.id.distancetTextView, ResourceUtils.getString(R.string.sport_measure_distancet, NumberUtils.nonNullFloat(distances.get(item.getUserId()), 0f)));
            helperWrapper.setText(R.id.heartRateTextView, ResourceUtils.getString(R.string.sport_measure_heart_rate, NumberUtils.nonNullInt(heartRates.get(item.getUserId()), 70)));
            helperWrapper.setText(R.id.sport_calorie, ResourceUtils.getString(R.string.calories_fmt, NumberUtils.nonNullFloat(calories.get(item.getUserId()), 0f)));
            ProgressBar progressBar = helperWrapper.getView(R.id.calorie_value);
            Float cal = calories.get(item.getUserId());
            // Progress takes the integer part of the calories, e.g. 0.4 gives 0.
            progressBar.setProgress(cal != null && cal != 0f ? cal.intValue() : 0);
        } else {
            int s;
            // Here bool1 true means the measure is null or in status "1", so the member counts as
            // ready.
            if (bool1) {
                s = R.string.sport_measure_person_ready;
            } else {
                // Members who are not ready read as not measured once the measure status is "4",
                // otherwise as not ready.
                if (measureInfo != null && "4".equals(measureInfo.getStatus())) {
                    s = R.string.sport_measure_person_un_measure;
                } else {
                    s = R.string.sport_measure_person_un_ready;
                }
            }
            helperWrapper.setText(R.id.statusTextView, s);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        BleScanner bleScanner = BleScanner.getInstance();
        // enable() is called before the delay is chosen: if the adapter already reports enabled,
        // the scan starts after 1 s, otherwise after 2 s. Without handler4 no scan is queued.
        bleScanner.enable();
        if (handler4 != null) {
            handler4.sendEmptyMessageDelayed(LE_START_SCAN_MSG, bleScanner.isEnabled() ? 1000 : 2000);
        }
    }

    @Override
    protected void onResponseError(Response response) {
        // 开始活动失败直接返回列表
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 20481: {
                showResponseError(response);
                closeSelf();
            }
            break;
            // For request 20737, whose success carries the band device list, the load is retried
            // after 3 s on the scan thread; each failure schedules another retry.
            case 20737: {
                if (handler4 != null) {
                    handler4.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (measureLogic != null) {
                                measureLogic.loadBandDevices(mGroupId, new WeakRefResponseListener(PublishSportMeasureFragment.this));
                            }
                        }
                    }, 3 * 1000);
                }
                break;
            }
            // Errors for 20482, whose success carries the polled measure, are dropped without a
            // message, so a failing poll stays silent.
            case 20482:
                break;
            default:
                super.onResponseError(response);
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Responses arriving after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        Object data = response.getData();
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 20484:
                break;
            case 1026: {
                // Marks the measure published so leaving does not end it, then returns an empty
                // result Intent.
                published = true;
                dismissLoadingDialog();
                returnResult(new Intent());
            }
            break;
            case 20481: {
                dismissLoadingDialog();
                // The first measure response sets up the header, button and polling through
                // subscribeMeasure.
                SportMeasure startedMeasure = (SportMeasure) data;
                subscribeMeasure(startedMeasure);
                break;
            }
            case 20482: {
                SportMeasure reloadedMeasure = (SportMeasure) data;
                // Each poll replaces measureInfo, which convertItem reads. The new members, or
                // null, then go to the adapter.
                measureInfo = reloadedMeasure.getInfo();
                if (measureInfo != null) {
                    readyTextView.setText(ResourceUtils.getString(R.string.sport_measure_person_ready_fmt, measureInfo.getReadyCount()));
                    keyTextView.setText(StringUtils.emptyIfNull(measureInfo.getTitle()));
                }
                adapter.setNewData(measureInfo != null ? measureInfo.getMembers() : null);
            }
            break;
            case 20483: {
                SportMeasure changedMeasure = (SportMeasure) data;
                // This local shadows the field, so a status change updates the button without
                // replacing measureInfo; rows are redrawn with the last polled info.
                SportMeasure.MeasureInfo measureInfo = changedMeasure.getInfo();
                if (measureInfo != null) {
                    String status = measureInfo.getStatus();
                    setButtonStatus(status);
                }
                adapter.notifyDataSetChanged();
                break;
            }
            case 20737: {
                BandDeviceList bandDeviceList = (BandDeviceList) data;
                // Used by the scan thread from the next advertisement on.
                bandDevices = bandDeviceList.getDevices();
            }
            break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    /**
     * Add to right View click.
     *
     * @param v              the view to be clicked
     * @param viewActionType the add to right view action type id
     */
    @Override
    protected void onRightImageClick(View v, int viewActionType) {
        super.onRightImageClick(v, viewActionType);
        // Publishing needs a measure id and a button in status "3"; any other status only shows a
        // tip.
        if (measureInfo == null || measureInfo.getId() == null) {
            return;
        }
        Object tag = startButton.getTag();
        if (tag == null) {
            return;
        }
        String status = (String) tag;
        if (!ValueUtils.isEqual(status, "3")) {
            ToastUtils.show(getContext(), R.string.sport_measure_publish_not_tips);
            return;
        }
        // 开始发布
        showLoadingMessage(R.string.loading_data);
        // The publish message carries the measure id as its extension, a new ref id, this client's
        // id, the measure's group and the current user as sender.
        cn.soldalix.groups.logic.transport.data.Message msg = new cn.soldalix.groups.logic.transport.data.Message();
        msg.setType("125201");
        msg.setRefId(MessageService.newRefId());
        msg.setExtension(String.valueOf(measureInfo.getId()));
        msg.setFromClientId(MGApp.getClientId(getContext()));
        msg.setGroupId(measureInfo.getGroupId());
        msg.setFromUserId(Long.valueOf(getCurrentUserId()));
        MessageService.getInstance(getAppContext()).sendMessage(msg, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    /**
     * Requires measureLogic, which onActivityCreated creates.
     */
    protected void loadMeasure(Long id) {
        measureLogic.loadMeasureDetail(id, new WeakRefResponseListener(this));
    }

    /**
     * X position for the next heart-rate point. It is shared by all users, so every user's reading
     * advances the same counter; it steps by 10 and resets when a chart exceeds 50 points.
     */
    private int heartRateX = 10;
    /**
     * Constant y for step points; the distance travels in each entry's data instead.
     */
    private int stepY = 10;
    /**
     * X position for step points, also shared by all users and incremented on every step reading.
     */
    private int stepCount = 0;
    /**
     * Per-user chart data and latest values keyed by userId; written in the main-thread runnable
     * and read in convertItem.
     */
    private Map<Long, LineData> heartRateDataSets = new HashMap<>();
    private Map<Long, Float> distances = new HashMap<>();
    private Map<Long, Integer> heartRates = new HashMap<>();
    private Map<Long, Float> calories = new HashMap<>();

    private Map<Long, LineData> stepDataSets = new HashMap<>();

    // 添加心跳数据
    private void addHeartRateEntry(int heartRate, Long userId) {
        // The raw reading is stored even when 0, so convertItem then shows 0; only a missing value
        // falls back to 70.
        heartRates.put(userId, heartRate);
        LineData data = heartRateDataSets.get(userId);
        if (data == null) {
            ArrayList<Entry> values = new ArrayList<>();
            LineDataSet set = new LineDataSet(values, "label 1");
            set.setLineWidth(1f);
            set.setColor(Color.RED);
            set.setDrawCircles(false);
            set.setDrawValues(false);
            data = new LineData(set);
            heartRateDataSets.put(userId, data);
        }

        // Once a user's chart has more than 50 points, it is emptied and the shared x restarts, so
        // the next point lands at x 10.
        if (data.getDataSetByIndex(0).getEntryCount() > 50) { // 屏幕显示个数
            ((DataSet) data.getDataSetByIndex(0)).getValues().clear();
            heartRateX = 0;
        }

        // A reading of 0 is drawn as 70; with the start value of 10, the very first point lands at
        // x 20.
        data.addEntry(new Entry(heartRateX += 10, heartRate == 0 ? 70 : heartRate), 0);
    }

    // 添加步幅数据
    private void addStepEntry(float strid, int step, Long userId, Integer weight) {
        stepCount++;
        LineData data = stepDataSets.get(userId);
        if (data == null) {
            ArrayList<Entry> values = new ArrayList<>();
            LineDataSet set = new LineDataSet(values, "label 1");
            set.setLineWidth(1f);
            set.setColor(Color.GREEN);
            set.setCircleColor(getResources().getColor(R.color.link_text));
            set.setCircleHoleColor(Color.WHITE);
            set.setCircleHoleRadius(2f);
            set.setCircleRadius(2.5f);
            set.setDrawCircles(true);
            set.setDrawValues(false);
            data = new LineData(set);
            stepDataSets.put(userId, data);
        }

        // Distance p is stride times steps over 1000, e.g. stride 0.7 and 1000 steps gives 0.7.
        float p = (strid * step) / 1000;
        // Calories are stored only when a non-zero weight is known. The value is stride times p
        // times steps over 1217, e.g. 0.7 × 0.7 × 1000 / 1217 ≈ 0.40.
        int kw = NumberUtils.nonNullInt(weight, 0);
        if (kw != 0) {
            calories.put(userId, (strid * p * step) / 1217);
        }
        distances.put(userId, p);

        // A new point is appended when the chart is empty, or when the last point's distance is
        // non-zero and at least p. For example, if the first point stored 0, no later point is
        // added to that chart.
        int count = data.getDataSetByIndex(0).getEntryCount();
        if (count != 0) {
            Entry entry = data.getDataSetByIndex(0).getEntryForIndex(count - 1);
            if (entry != null && ((((Float) entry.getData()).floatValue() == 0) || ((Float) entry.getData() < p))) {
                return;
            }
        }

        // x is the shared stepCount, y the constant stepY, and p is kept as the entry's data for
        // the comparison above.
        data.addEntry(new Entry(stepCount, stepY, p), 0);
    }

    public static void launch(Context context, Long id, String groupId) {
        Intent intent = BaseFragment.newIntent(context, PublishSportMeasureFragment.class);
        intent.putExtra("id", id);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    private void subscribeMeasure(SportMeasure response) {
        measureInfo = response.getInfo();
        addDisposable(Observable.just(Wrapped.of(measureInfo))
                .filter(new io.reactivex.functions.Predicate<Wrapped<SportMeasure.MeasureInfo>>() {
                    @Override
                    public boolean test(Wrapped<SportMeasure.MeasureInfo> wrapped) {
                        return wrapped.isPresent();
                    }
                })
                .filter(new io.reactivex.functions.Predicate<Wrapped<SportMeasure.MeasureInfo>>() {
                    @Override
                    public boolean test(Wrapped<SportMeasure.MeasureInfo> infoWrapped) {
                        // Info that is absent or has an interval of 3 or less, e.g. exactly 3,
                        // stops here, so no header, button or polling is set up.
                        return infoWrapped.get().getInterval() > 3;
                    }
                }).map(new io.reactivex.functions.Function<Wrapped<SportMeasure.MeasureInfo>, SportMeasure.MeasureInfo>() {
                    @Override
                    public SportMeasure.MeasureInfo apply(Wrapped<SportMeasure.MeasureInfo> measureInfoWrapped) {
                        return measureInfoWrapped.get();
                    }
                }).subscribe(new io.reactivex.functions.Consumer<SportMeasure.MeasureInfo>() {
                    @Override
                    public void accept(final SportMeasure.MeasureInfo info) {
                        keyTextView.setText(StringUtils.emptyIfNull(info.getTitle()));
                        readyTextView.setText(ResourceUtils.getString(R.string.sport_measure_person_ready_fmt, info.getReadyCount()));
                        String status = info.getStatus();
                        setButtonStatus(status);
                        // Reloads once now, once after 3 s, and then every intervalSeconds minus 1
                        // s, e.g. an interval of 5 polls every 4 s; all of these stop when the
                        // view is destroyed.
                        loadMeasure(info.getId());
                        // The previous repeating poll is disposed before new ones are created, so
                        // a second call does not double the polling; the one-shot timer is not
                        // kept in refreshDisposable.
                        Disposable disposable = refreshDisposable;
                        if (disposable != null) {
                            disposable.dispose();
                        }
                        disposable = Observable
                                .timer(3L, TimeUnit.SECONDS)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(PublishSportMeasureFragment.this.bindLifecycle(RxFragmentLifeCycle.DESTROY_VIEW))
                                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                                    @Override
                                    public void accept(Long aBoolean) {
                                        loadMeasure(info.getId());
                                    }
                                });
                        addDisposable(disposable);

                        Long timeSpace = info.getInterval();
                        // The filter already requires more than 3, so here the interval always
                        // replaces intervalSeconds, which also sets the upload period.
                        if (timeSpace >= 3) {
                            intervalSeconds = timeSpace;
                        }
                        // The first interval tick comes after one full period; the 3 s timer above
                        // covers the gap before it.
                        disposable = Observable.interval(intervalSeconds - 1, TimeUnit.SECONDS)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(PublishSportMeasureFragment.this.bindLifecycle(RxFragmentLifeCycle.DESTROY_VIEW))
                                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                                    @Override
                                    public void accept(Long integer) {
                                        loadMeasure(info.getId());
                                    }
                                });
                        refreshDisposable = disposable;
                        addDisposable(refreshDisposable);

                    }
                }));
    }

    /**
     * Disposable of the status "2" duration timer.
     */
    private Disposable endDisposable;
    /**
     * Set on the scan thread as scans start and stop.
     */
    private boolean scanning;

    private void setButtonStatus(String status) {
        if (status == null) {
            return;
        }
        // status feeds the scan thread's recording switch, while the button tag feeds onClick,
        // check and onRightImageClick.
        this.status = status;
        startButton.setTag(status);
        switch (status) {
            case "1":
                startButton.setText(R.string.sport_measure_start);
                timeTextView.setText(DateUtils.formatDuration(0L));
                if (handler4 == null) {
                    return;
                }
                // Starts the upload loop 100 ms from now.
                handler4.sendEmptyMessageDelayed(LE_SET_STEP_MSG, 100);
                break;
            case "2":
                startButton.setText(R.string.sport_measure_end);
                // Cancels any earlier timer so that only one updates the time view.
                disposeEndTimer();
                // Ticks every 10 ms starting from 0. The tick count goes into the time view's tag,
                // which onClick sends as the duration when moving to "3", and is also formatted
                // into the view's text.
                endDisposable = Observable.interval(10L, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindLifecycle(RxFragmentLifeCycle.DESTROY_VIEW))
                        .subscribe(new io.reactivex.functions.Consumer<Long>() {
                            @Override
                            public void accept(Long aBoolean) {
                                timeTextView.setTag(aBoolean);
                                timeTextView.setText(DateUtils.formatDuration(aBoolean));
                            }
                        });

                addDisposable(endDisposable);
                // In "2" the pending upload is brought forward only when the loop is already pending.
                if (handler4 == null || !handler4.hasMessages(LE_SET_STEP_MSG)) {
                    return;
                }
                handler4.removeMessages(LE_SET_STEP_MSG);
                handler4.sendEmptyMessageDelayed(LE_SET_STEP_MSG, 100);
                break;
            case "3":
                startButton.setText(R.string.sport_measure_reset);
                // Stopping the timer keeps the final tick in the tag. Removing the queued upload
                // ends the loop, because it only reschedules itself when it runs.
                disposeEndTimer();

                if (handler4 != null && handler4.hasMessages(LE_SET_STEP_MSG)) {
                    handler4.removeMessages(LE_SET_STEP_MSG);
                }
                // 再来一次
                synchronized (details) {
                    // Cleared so the next round starts without the previous readings.
                    details.clear();
                    detailMap.clear();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new Random();

        if (supportsBluetooth()) {
            // Keeps the screen on while measuring; onDestroyView clears the flag.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            scanThread = new HandlerThread("mScanHandlerThread");
            scanThread.start();
            initHandlerCallback();
            // The thread must be started before getLooper() is used for handler4.
            handler4 = new Handler(scanThread.getLooper(), messageCallback);
            // Requested only after handler4 exists, because granted permissions queue the scan
            // start on it.
            requestBluetooth();
        }
        measureLogic = new MeasureLogic(getAppContext());
        setupList();
        showLoadingMessage(R.string.loading_data);
        if (supportsBluetooth()) {
            // Band devices and the measure load side by side; advertisements are matched to users
            // only after the device list arrives.
            measureLogic.loadBandDevices(mGroupId, new WeakRefResponseListener(this));
            measureLogic.loadSportMeasure(mBoxID, mGroupId, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1111:
                // Result for request code 1111: continue to scan permissions if bluetooth is now
                // on, otherwise explain with a toast.
                if (PermissionHelper.isBluetoothEnabled(getActivity())) {
                    PermissionHelper.requestScanPermissions(getActivity(), this, false);
                } else {
                    ToastUtils.show(getActivity(), R.string.ble_toast);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_btn) {
            Object tag = startButton.getTag();
            if (tag == null) {
                return;
            }
            if (measureInfo == null || measureInfo.getId() == null) {
                return;
            }
            String currentStatus = (String) tag;
            String status;
            // The next status follows the cycle "1" → "2" → "3" → "1", and any other value is sent
            // unchanged. The button itself is not updated here; only setButtonStatus changes it.
            switch (currentStatus) {
                case "1": // 开始
                    status = "2"; // 结束（离开结束页面时，需要发送end）
                    break;
                case "2": // 结束
                    status = "3"; // 发布
                    break;
                case "3": // 发布 => 再来一次
                    status = "1";
                    break;
                default:
                    status = currentStatus;

            }

            SportMeasure setting = new SportMeasure();
            SportMeasure.MeasureInfo info = setting.new MeasureInfo();
            info.setId(measureInfo.getId());
            info.setStatus(status);
            // The duration is the tick count that the status "2" timer left in the time view's
            // tag.
            if ("3".equals(status)) { // 开始结束时需要传递时间
                info.setDuration((Long) timeTextView.getTag());
            }
            setting.setInfo(info);

            // Sends only the measure id and the new status, plus the duration when moving to "3".
            measureLogic.updateMeasureStatus(setting, new WeakRefResponseListener(this));
        } else if (id == R.id.title_left_img_btn && check()) {
            // The leave dialog is created once and reused; it opens only when check() reports a
            // status past "1".
            if (actionDialog == null) {
                actionDialog = UIAction.createLeaveConfirmDialog(getActivity(), this);
            }
            if (!actionDialog.isShowing()) {
                actionDialog.show();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Leave confirmation dialog, created lazily in onClick and dismissed in onDestroyView.
     */
    private LoadingDialog actionDialog;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the view goes away, an unpublished measure gets an end request that carries only
        // its id.
        if (measureInfo != null && !published) {
            if (shouldSendEndOnDestroy()) {
                SportMeasure setting = new SportMeasure();
                SportMeasure.MeasureInfo info = setting.new MeasureInfo();
                info.setId(measureInfo.getId());
                setting.setInfo(info);

                measureLogic.endMeasure(setting, new WeakRefResponseListener(this));
            }
        }
        ViewUtil.dismiss(actionDialog);
        if (supportsBluetooth()) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Scanning is stopped before the thread quits. quit() discards queued messages, so the
            // upload loop and any pending restart end with it.
            BleScanner bleScanner = BleScanner.getInstance();
            if (bleScanner != null) {
                bleScanner.stopScan(this);
            }
            if (scanThread != null) {
                scanThread.quit();
            }
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String name = device.getName();
        long current = System.currentTimeMillis();
        // The throttle is global: at most one advertisement, from any band, is forwarded per 5000
        // ms, so with several bands each one is read less often.
        if (current - lastScanTime <= 5000) {
            return;
        }
        // Only devices advertising the fixed band name pass; a null name fails the comparison.
        if (!("VBand".equalsIgnoreCase(name))) {
            return;
        }

        if (handler4 == null) {
            return;
        }

        // The raw record is handed over with the name and address and parsed on the scan thread 30
        // ms later.
        Object[] data = new Object[]{name, device.getAddress(), scanRecord};
        Message msg = Message.obtain();
        msg.what = LE_SCAN_MSG;
        msg.obj = data;
        handler4.sendMessageDelayed(msg, 30);
        // Updated only after a message is queued, so filtered devices do not reset the throttle.
        lastScanTime = current;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without bluetooth support the header is never built, so its views stay null.
        if (!supportsBluetooth()) {
            return;
        }
        setTitle(R.string.sport_measure_title);
        UIAction.setTitleRightImage(view, R.drawable.ic_ok, this);
        // Add head view
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.header_create_sport_measure, recyclerView, false);
        View item = headView.findViewById(R.id.item);
        keyTextView = item.findViewById(R.id.key);
        timeTextView = headView.findViewById(R.id.timeTextView);
        // The tag starts at 0 and is replaced by timer ticks in status "2".
        timeTextView.setTag(0);
        timeTextView.setText(DateUtils.formatDuration(0L));
        startButton = headView.findViewById(R.id.start_btn);
        startButton.setOnClickListener(this);
        readyTextView = headView.findViewById(R.id.section_title);
        // The header puts the title, time, start button and ready count above the member rows.
        adapter.addHeaderView(headView);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_sport_measure;
    }


}
