/*
 * Runs one bind of a pen on the main thread. onActivityCreated builds the dialog step and calls
 * init, which clears earlier results and starts a scan with a 30 s timeout. Each new address from
 * onLeScan is posted to the handler, added to bindList and shown, and the first one stops the scan
 * and opens the confirm dialog. Confirming sends a bind request through BandApi, and a successful
 * reply in dispatchResponse may connect the device, then returns a result. bindState, bindList and
 * penDevice are the state these steps share, and onDestroyView cancels whatever is still posted.
 */
package cn.soldalix.hardware.pen;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandApi;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.PenBindInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.BleScanner;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.hardware.pen.device.PenManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 智能笔连接页面: searches for BLE devices, offers the first one found for binding to the user (card
 * type "11"), and after the bind hands it to PenManager, unless the caller asked to drop the BLE
 * connection ("cancle_ble_connect"). ConnectVBandFragment builds on it for bands and badges.
 * bindState: 0 idle, 1 searching, 2 a device has been chosen.
 * Arguments are read in onCreate, not autowired, so subclasses keep their own SimpleAutowire order.
 */
@TargetApi(18)
@FragmentName("ConnectVPENFragment")
public class ConnectVPENFragment extends BaseFragment implements BluetoothAdapter.LeScanCallback {

    /**
     * Read in onLeScan before anything is posted, and read again in the posted steps, because
     * results already queued can still run after the search has moved on.
     */
    protected final AtomicInteger bindState = new AtomicInteger(0);
    protected final BleScanner scanner = BleScanner.getInstance();
    /**
     * Only changed by code running on the main looper (init, posted scan results), so it needs no
     * lock.
     */
    protected final List<PenBindInfo> bindList = new ArrayList<PenBindInfo>();
    /**
     * The latest timeout posted by setScanning(true); setScanning(false) removes this one from the
     * handler.
     */
    protected Runnable timeoutRunnable;
    protected Runnable stateRunnable;
    protected TextView connectText;

    /**
     * Every delayed or posted step of this page runs here, so removeCallbacksAndMessages in
     * onDestroyView cancels them all at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String penSchoolId;
    private String penUserId;
    /**
     * When true, a successful bind only returns a result and the pen is not handed to PenManager.
     */
    private boolean dropConnection;
    private PenBindInfo penDevice;
    private LoadingDialog confirmDialog;

    /**
     * The extra keys must match what onCreate reads, including the "cancle_ble_connect" spelling.
     * The school id is stored as a String because onCreate reads it with getString, and a null id
     * stays a null extra.
     */
    public static Intent createIntent(Context context, Long schoolId, String userId, boolean cancelBleConnect) {
        Intent intent = BaseFragment.newIntent(context, ConnectVPENFragment.class);
        intent.putExtra("school_id", schoolId == null ? null : String.valueOf(schoolId));
        intent.putExtra("userId", userId);
        intent.putExtra("cancle_ble_connect", cancelBleConnect);
        return intent;
    }

    /**
     * Same intent as createIntent.
     */
    public static Intent newIntent(Context context, Long schoolId, String userId, boolean cancelBleConnect) {
        return createIntent(context, schoolId, userId, cancelBleConnect);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments bundle the three fields keep their defaults, so dropConnection is
        // false. With a bundle that lacks the key, getBoolean's default makes it true.
        Bundle args = getArguments();
        if (args != null) {
            penSchoolId = args.getString("school_id");
            penUserId = args.getString("userId");
            dropConnection = args.getBoolean("cancle_ble_connect", true);
        }
    }

    /**
     * Returns the layout resource id, which subclasses change by overriding getLayoutResId.
     */
    @Override
    protected int popBackStackSelf() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return R.layout.ble_devices;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Subclasses override this to set their own title and text while still relying on connectText.
     */
    protected void initViews(View view) {
        UIAction.setTitle(this, R.string.vpen_item_text);
        connectText = (TextView) view.findViewById(R.id.conn_text);
        connectText.setText(R.string.vpen_blue_start_connect);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the first device found is offered; state 2 stops later runs from offering another.
        stateRunnable = new Runnable() {
            @Override
            public void run() {
                if (bindState.get() != 1 || bindList.isEmpty()) {
                    return;
                }
                penDevice = bindList.get(0);
                setScanning(false);
                bindState.set(2);
                // The dialog is built once and shown again on later searches. Its click reads the
                // penDevice field at click time, so it binds the device chosen most recently.
                if (confirmDialog == null) {
                    confirmDialog = UIAction.createDialog(getActivity());
                    confirmDialog.setMessage(getString(R.string.confirm_device_hint));
                    confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.bind_imm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    bindPen(penDevice);
                                }
                            });
                    confirmDialog.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
                }
                confirmDialog.show();
            }
        };
        // Started here and not in onViewCreated because stateRunnable must exist before the first
        // scan result can be handled.
        init();
    }

    /** Starts (again) searching, when a device can be bound here and Bluetooth is on. */
    protected void init() {
        // Clears earlier results so that neither stateRunnable nor the timeout sees devices from a
        // previous search.
        bindList.clear();
        if (!canBind()) {
            return;
        }
        // The state is set before the scan starts so that the very first onLeScan call is not
        // dropped.
        bindState.set(1);
        setScanning(true);
    }

    /** Bluetooth is on, or could be switched on. */
    public boolean canBind() {
        return scanner.enable();
    }

    /** Scans while scanning is true; a search that finds nothing in 30 s stops and says so. */
    public void setScanning(boolean scanning) {
        if (scanning) {
            // The timeout only acts if the search is still running and has found nothing. Once a
            // device is in bindList it does nothing. Setting the state to 0 makes onLeScan ignore
            // any late results.
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (bindState.get() == 1 && bindList.isEmpty()) {
                        scanner.stopScan(ConnectVPENFragment.this);
                        bindState.set(0);
                        if (connectText != null) {
                            connectText.setText(R.string.text_bind_vpen_fail);
                        }
                    }
                }
            };
            // 30000 ms is the 30 s search limit.
            postDelayed(timeoutRunnable, 30000L);
            scanner.startScan(this);
        } else {
            // Cancels the pending timeout so it cannot later overwrite the text after a device has
            // been chosen.
            handler.removeCallbacks(timeoutRunnable);
            scanner.stopScan(this);
        }
    }

    /**
     * Null runnables are ignored. Posting through the page's handler means onDestroyView cancels
     * these too.
     */
    protected void postDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Results are only taken while searching (state 1). Anything arriving in state 0 or 2 is
        // dropped before it reaches the main thread.
        if (device == null || bindState.get() != 1) {
            return;
        }
        // Address and name are read here and captured, so the posted step does not touch the
        // BluetoothDevice again.
        final String mac = device.getAddress();
        final String name = device.getName();
        // Posted so that bindList and the views are only touched on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The scanner reports the same device many times, so an address already in the
                // list ends the step without redrawing or choosing again.
                for (PenBindInfo known : bindList) {
                    if (StringUtils.isEqual(known.mac, mac)) {
                        return;
                    }
                }
                PenBindInfo info = new PenBindInfo();
                info.mac = mac;
                info.deviceName = name;
                info.userId = penUserId;
                info.type = 1;
                bindList.add(info);
                // Despite its name, this only rewrites the state text with every name found so
                // far.
                uploadDevices(bindList);
                if (stateRunnable != null) {
                    stateRunnable.run();
                }
            }
        });
    }

    /** Shows the devices found so far in the state text. */
    protected void uploadDevices(List<PenBindInfo> devices) {
        // Called from posted steps that may run before initViews or with no list, so either null
        // leaves the text unchanged.
        if (connectText == null || devices == null) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (PenBindInfo info : devices) {
            // Joins names with '、'. Example: devices named "A" and "B" show as "A、B", and a device
            // with an empty name shows its address instead.
            if (names.length() > 0) {
                names.append('、');
            }
            names.append(StringUtils.isEmpty(info.deviceName) ? StringUtils.nullToEmpty(info.mac) : info.deviceName);
        }
        connectText.setText(getString(R.string.ble_devices_found_fmt, names.toString()));
    }

    /** Hands the bound device to PenManager, which connects to it. */
    protected void submitDevice(PenBindInfo device) {
        // PenManager.connect returns false when no link can be started, and that result is not
        // used here.
        if (device != null) {
            PenManager.getInstance().connect(device);
        }
    }

    /**
     * Without a user id nothing is sent and the dialog just closes. Both ids must be decimal text,
     * because Long.parseLong throws on anything else.
     */
    private void bindPen(PenBindInfo device) {
        if (device == null || StringUtils.isEmpty(penUserId)) {
            return;
        }
        BandRequest request = new BandRequest();
        BandRequest.BindResult bind = new BandRequest.BindResult();
        bind.macAddress = device.mac;
        bind.type = "11";
        bind.userId = Long.parseLong(penUserId);
        // The school id is optional, and an empty one leaves schoolId unset in the request.
        if (StringUtils.isNotEmpty(penSchoolId)) {
            bind.schoolId = Long.parseLong(penSchoolId);
        }
        request.vdevice = bind;
        ensureHandler();
        // The reply comes back through dispatchResponse.
        new BandApi(getActivity().getApplicationContext()).send(request, createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A response carrying either of these two request ids counts as a successful bind. Every
        // other response goes to the base class.
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 12032 || requestId == 12040) {
            showShortToastResAlt(R.string.smart_terminal_v_card_bind_success);
            // penDevice is the device chosen in stateRunnable, which is the one whose address was
            // sent in the bind request.
            if (!dropConnection) {
                submitDevice(penDevice);
            }
            // Returns an empty result to the caller after every successful bind, whether or not
            // the pen was connected.
            returnResult(new Intent());
            return;
        }
        super.dispatchResponse(response);
    }

    public String[] getStatNames() {
        return new String[]{"VPen"};
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the timeout and any scan results still queued so none of them touch views after
        // they are gone. The scan is stopped as well.
        handler.removeCallbacksAndMessages(null);
        scanner.stopScan(this);
    }
}
