/*
 * Finds a smart band or badge over BLE, registers it with the server, and then hands off to the
 * RFID card step. It builds on ConnectVPENFragment, reusing its scanner, bindState, bindList and
 * runnables. onActivityCreated parses the device JSON and installs stateRunnable, which takes the
 * first device found, stops scanning, sets bindState to 2 and asks the user to confirm. Confirming
 * sends a BandRequest through BandApi. A successful reply in dispatchResponse uploads the device,
 * schedules a 15-second connection check, opens BindRFIDFragment and closes this page. When a MAC
 * address arrives in the intent, scanning is cancelled and the device is uploaded directly.
 */
package cn.soldalix.hardware.band;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandApi;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.PenBindInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.CustomDialog;
import cn.soldalix.groups.ui.view.EchoesGroups;
import cn.soldalix.groups.utils.BleScanner;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.timer.StatsReporter;
import cn.soldalix.groups.utils.timer.TimerJob;
import cn.soldalix.hardware.pen.ConnectVPENFragment;

import com.soldalix.SimpleAutowire;

import java.util.concurrent.TimeUnit;

/**
 * 智能手环连接页面
 */
@TargetApi(18)
@FragmentName("ConnectVBandFragment")
public class ConnectVBandFragment extends ConnectVPENFragment {

    /**
     * Created lazily from the application context by getBandService on the first bind request.
     */
    private BandApi bandService;
    /**
     * Device-info JSON, parsed into bindInfo in onActivityCreated and attached to every device
     * before upload.
     */
    @SimpleAutowire("text")
    private String mJson;
    private BandRequest.BandInfo bindInfo;
    @SimpleAutowire("address")
    private String mMac;
    @SimpleAutowire("userId")
    private String mUserId;
    @SimpleAutowire("school_id")
    private String mSchoolId;
    /**
     * Read from the "extension_json" extra and copied into the device's studenNumber before each
     * upload.
     */
    @SimpleAutowire("extension_json")
    private String mStudentNumber;
    private EchoesGroups echoesGroups;
    /**
     * Set by stateRunnable to the first entry of bindList. dispatchResponse reads it on success,
     * so it relies on stateRunnable having chosen a device first.
     */
    private PenBindInfo bandDevice;
    /**
     * Built once on the first confirming run of stateRunnable and only reshown on later runs.
     */
    private LoadingDialog dialog;
    /**
     * These three flags are read from the arguments in onCreate rather than autowired.
     * cancelBleConnect defaults to true when absent.
     */
    private boolean cancelBleConnect;
    private boolean fromEverySport;
    private boolean fromVBadge;
    /**
     * Set on a successful bind reply; while false, Skip shows a hint.
     */
    private boolean bindSuccess;
    /**
     * Server-assigned device id, passed to BindRFIDFragment as its card id extra.
     */
    private Long vdeviceId;

    /**
     * 创建一个意图对象
     *
     * @param context 上下文
     * @return 返回创建好的意图对象
     */
    public static Intent newIntent(Context context, String json, String userId, String schoolId, String macAddress,
                                   String studentNumber) {
        // putExtras receives json, macAddress, userId, schoolId and studentNumber in the
        // declaration order of the autowired fields, not in this method's parameter order.
        Intent intent = BaseFragment.newIntent(context, ConnectVBandFragment.class);
        IntentExtras.putExtras(intent, ConnectVBandFragment.class, json, macAddress, userId, schoolId, studentNumber);
        return intent;
    }

    private void uploadDevice(PenBindInfo device) {
        submitDevice(device);
    }

    private BandApi getBandService() {
        if (bandService == null) {
            bandService = new BandApi(getActivity().getApplicationContext());
        }
        return bandService;
    }

    /**
     * The error payload is cast to BandRequest to read its message. The dialog cannot be
     * dismissed, so the user must choose Retry or Cancel, and Cancel returns an empty result
     * Intent.
     */
    @Override
    protected void onResponseError(Response response) {
        if (echoesGroups != null) {
            echoesGroups.stop();
        }
        BaseResp data = (BandRequest) response.getData();
        CustomDialog dialog = (CustomDialog) UIAction.createDialog(getActivity());
        dialog.setMessage(data.getMsg());
        dialog.setGravity(Gravity.CENTER);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE
                , this.getString(R.string.band_version_retry)
                , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        echoesGroups.start(2000);
                        // Setting bindState to 1 lets stateRunnable act again, since it returns
                        // early on 0 and 2.
                        bindState.set(1);
                        setScanning(false);
                        init();
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE
                , getString(R.string.cancel)
                , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        returnResult(new Intent());
                    }
                });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void initViews(View view) {
        UIAction.setTitle(this, fromVBadge ? R.string.bind_badge : R.string.bind_band);
        connectText = view.findViewById(R.id.conn_text);
        EchoesGroups group = echoesGroups = view.findViewById(R.id.echoes_groups);
        group.start(2000);
        View bg = view.findViewById(R.id.bg);
        // Badge mode hides the band background and shows the badge connecting text; band mode
        // hides the badge background instead.
        if (fromVBadge) {
            ViewUtil.hide(bg);
            connectText.setText(R.string.ble_vbadge_connectconnecting);
        } else {
            ViewUtil.hide(view.findViewById(R.id.vbadge_bg));
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies arriving after the fragment is detached are dropped, because the handling below
        // uses getActivity and string resources.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Both request ids count as a successful bind; the new server id is taken from the reply's
        // vdevice.
        if (requestId == 12032 || requestId == 12040) {
            showShortToastResAlt(R.string.smart_terminal_v_card_bind_success);
            bindSuccess = true;
            BandRequest bandRequest = (BandRequest) response.getData();
            vdeviceId = bandRequest.vdevice.id;
            Intent intent = new Intent("base_info_chang");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            // The chosen device is uploaded again, now flagged and carrying the user id and
            // student number.
            bandDevice.isNeedWriteVBand = true;
            bandDevice.userId = mUserId;
            bandDevice.studenNumber = mStudentNumber;
            uploadDevice(bandDevice);
            // Cancelling the tag first leaves only one pending check; onDestroyView cancels it as
            // well.
            StatsReporter.getInstance().cancelTask("tag_timer_check_vband");
            StatsReporter.TimerTask task = StatsReporter.getInstance().newTask();
            task.setTag("tag_timer_check_vband");
            task.setDelay(15, TimeUnit.SECONDS);
            task.schedule();
            task.setAction(new TimerJob.Action() {
                @Override
                public void run() {
                    // After 15 seconds, a timeout toast appears only if the fragment is still
                    // added and BleScanner reports no connection.
                    if (!isAdded()) {
                        return;
                    }
                    if (!BleScanner.getInstance().isConnected())
                        ToastUtils.showShort(getActivity(), fromVBadge ? R.string.badge_connect_timeout : R.string.band_connect_timeout);
                }
            });
            task.commit();

            // The device's info name is passed as the user name, and vdeviceId is passed as the
            // card id.
            startActivity(BindRFIDFragment.newIntent(getActivity(),
                    mUserId,
                    bandDevice.info.name,
                    mSchoolId,
                    bandDevice.mac,
                    cancelBleConnect,
                    fromEverySport,
                    fromVBadge,
                    vdeviceId));
            closeSelf();
        } else
            super.dispatchResponse(response);
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        super.onRightButtonClick(view, id);
        if (!bindSuccess)
            showMessage(getFormattedString(R.string.bind_device_hint, fromVBadge ? R.string.ble_badge_title : R.string.ble_title));
    }

    @Override
    public void setScanning(boolean scanning) {
        // The first timeout fires after 30 seconds. If bindState is then 2 the scan just stops;
        // otherwise it restarts and checks again every 15 seconds, so with no device found the
        // restarts come at 30, 45, 60 seconds and so on.
        if (scanning) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (bindState.get() == 2) {
                        scanner.stopScan(ConnectVBandFragment.this);
                    } else {
                        scanner.stopScan(ConnectVBandFragment.this);
                        scanner.startScan(ConnectVBandFragment.this);
                        postDelayed(timeoutRunnable, 15000L);
                    }
                }
            };
            postDelayed(timeoutRunnable, 30000L);
            scanner.startScan(this);
        } else {
            scanner.stopScan(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Parsed before both stateRunnable and the MAC branch below, since each attaches bindInfo
        // to a device.
        bindInfo = JsonUtils.getGson().fromJson(mJson, BandRequest.BandInfo.class);
        stateRunnable = new Runnable() {
            @Override
            public void run() {
                int state = bindState.get();
                // Nothing happens before a device is found or once one has been chosen (state 2).
                if (state == 0 || state == 2)
                    return;
                if (bindList.isEmpty())
                    return;
                // The whole list is uploaded, but only its first device goes on to be bound.
                // Setting state 2 makes later runs return early.
                uploadDevices(bindList);
                bandDevice = bindList.get(0);
                bandDevice.studenNumber = mStudentNumber;
                bandDevice.info = bindInfo;
                setScanning(false);
                bindState.set(2);
                if (dialog == null) {
                    dialog = UIAction.createDialog(getActivity());
                    dialog.setMessage(getString(R.string.confirm_device_hint, fromVBadge ? getString(R.string.ble_badge_title) : getString(R.string.ble_title)));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE
                            , getString(R.string.cancel)
                            , (DialogInterface.OnClickListener) null);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE
                            , getString(R.string.bind_imm)
                            , new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BandRequest bindMACRequest = new BandRequest();
                                    BandRequest.BindResult bindResult = new BandRequest.BindResult();
                                    bindResult.macAddress = bandDevice.mac;
                                    bindMACRequest.vdevice = bindResult;
                                    // The type code follows fromVBadge as in BindRFIDFragment;
                                    // parseLong throws NumberFormatException on a non-numeric user
                                    // or school id.
                                    bindResult.type = fromVBadge ? "13" : "9";
                                    bindResult.userId = Long.parseLong(mUserId);
                                    bindResult.schoolId = Long.parseLong(mSchoolId);
                                    ensureHandler();
                                    getBandService().send(bindMACRequest, createResponseListener());
                                }
                            });
                    dialog.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
                }
                dialog.show();
            }
        };
        // Given a MAC address, the scan is skipped and a type-2 device is uploaded directly;
        // canBind then returns false.
        if (!StringUtils.isEmpty(mMac)) {
            scanner.cancel();
            PenBindInfo device = new PenBindInfo();
            device.userId = mUserId;
            device.mac = mMac;
            device.type = 2;
            device.info = bindInfo;
            uploadDevice(device);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        cancelBleConnect = bundle.getBoolean("cancle_ble_connect", true);
        fromEverySport = bundle.getBoolean("extra_from_every_sport", false);
        fromVBadge = bundle.getBoolean("from_vbadge", false);
        Long.valueOf(bundle.getLong("id"));
        bundle.getString("card_id", "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the pending connection check and the animation along with the view.
        StatsReporter.getInstance().cancelTask("tag_timer_check_vband");
        if (echoesGroups != null) {
            echoesGroups.stop();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ble_devices;
    }

    @Override
    public String[] getStatNames() {
        return new String[]{fromVBadge ? "VBadge" : "VBand"};
    }

    @Override
    public boolean canBind() {
        // Binding from a scan is allowed only when no MAC address was passed in and the parent
        // agrees.
        return StringUtils.isEmpty(mMac) && super.canBind();
    }
}
