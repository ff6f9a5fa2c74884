/*
 * Keeps one Bluetooth LE GATT link to a single device at a time. connect records the wanted
 * PenBindInfo, closes any earlier link or scan, and then either opens GATT at once when the
 * adapter already has that address bonded, or starts a scan whose callback waits for a matching
 * MAC, stops the scan and opens GATT. The fields device, gatt and state are shared: the scan
 * callback reads device, the GATT callback writes state, and disconnect clears gatt and state.
 * onStartCommand puts the service in the foreground on API 26 and later, and clients reach the
 * instance through BLEBinder.
 */
package cn.soldalix.groups.logic.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import cn.soldalix.groups.logic.transport.data.PenBindInfo;
import cn.soldalix.groups.utils.BleScanner;
import cn.soldalix.groups.utils.LogUtils;

import java.lang.ref.WeakReference;

/**
 * The link to the user's Bluetooth devices (bands, badges, pens). A page asks it to connect to a
 * bound device (connect): the service scans for the device's MAC address and keeps a GATT link
 * to it while it runs. It is started in the foreground from Oreo on (MGApp.startBleForeground)
 * and bound by MGApp, which hands it the application context (init).
 */
public class BLEServices extends Service {

    private static final String TAG = "BLEServices";
    private static final String CHANNEL_ID = "ble";
    /**
     * startForeground needs a non-zero notification id.
     */
    private static final int NOTIFICATION_ID = 0x0B1E;

    private final BLEBinder binder = new BLEBinder();
    private Context appContext;
    private WeakReference<Activity> host;
    private PenBindInfo device;
    private BluetoothGatt gatt;
    /**
     * Set to CONNECTING by openGatt, updated by the GATT callback and reset by disconnect; connect
     * reads it to decide whether an existing link can be kept.
     */
    private int state = BluetoothProfile.STATE_DISCONNECTED;
    private final cn.soldalix.hardware.pen.device.PenSession penSession = new cn.soldalix.hardware.pen.device.PenSession();

    public class BLEBinder extends Binder {
        public BLEServices getService() {
            return BLEServices.this;
        }
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice found, int rssi, byte[] scanRecord) {
            // Reads the field once, so the null checks and the comparison all see the same device
            // even if connect replaces it meanwhile.
            PenBindInfo wanted = device;
            // Skips every advertisement until one's address equals the wanted MAC, ignoring case.
            if (wanted == null || wanted.mac == null || !wanted.mac.equalsIgnoreCase(found.getAddress())) {
                return;
            }
            // Stops scanning before connecting, so later advertisements from the same device
            // cannot open a second link.
            BleScanner.getInstance().stopScan(this);
            openGatt(found);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Records drops as well as connects; openGatt asks for autoConnect, so a lost link may
            // come back and raise the state again.
            state = newState;
            LogUtils.debug(TAG, "device " + g.getDevice().getAddress() + " state " + newState);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels and this foreground start exist only from API 26; earlier versions
        // just run as a plain started service.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Bluetooth",
                    NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                    .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
        // Asks the system to recreate the service after killing it; the intent, which may then be
        // null, is never read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any scan and closes the GATT link so neither outlives the service.
        disconnect();
    }

    /** The pen session of the bound pen, kept while the service runs. */
    public cn.soldalix.hardware.pen.device.PenSession getPenSession() {
        return penSession;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so no page is held alive;
        // openGatt falls back to the service's own application context when init was never called.
        appContext = context.getApplicationContext();
    }

    /** The page that shows the device's data; the service keeps it only weakly. */
    public void attach(Activity activity) {
        // Weak, so a closed page can be collected while the service runs.
        host = new WeakReference<Activity>(activity);
    }

    /** Connects to the bound device, dropping the link to any other. */
    public void connect(PenBindInfo info) {
        PenBindInfo old = device;
        // info must not be null, as its mac is read here and below. Same MAC, ignoring case, on a
        // link still connected: only the stored info is swapped and the link is kept.
        if (old != null && gatt != null && old.mac != null && old.mac.equalsIgnoreCase(info.mac)
                && state == BluetoothProfile.STATE_CONNECTED) {
            device = info;
            return;
        }
        // Every other case tears down the old link and scan first, so at most one link or scan is
        // active.
        disconnect();
        device = info;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or no address the device is only stored; nothing is started.
        if (adapter == null || info.mac == null) {
            return;
        }
        // checkBluetoothAddress accepts only uppercase hex digits, hence the conversion before
        // checking and looking up.
        if (BluetoothAdapter.checkBluetoothAddress(info.mac.toUpperCase())) {
            try {
                BluetoothDevice known = adapter.getRemoteDevice(info.mac.toUpperCase());
                // A bonded device is connected without scanning; an unbonded one, an invalid
                // address or a missing permission falls through to the scan.
                if (known.getBondState() == BluetoothDevice.BOND_BONDED) {
                    openGatt(known);
                    return;
                }
            } catch (SecurityException e) {
                LogUtils.warn(TAG, "no permission: " + e.getMessage());
            }
        }
        BleScanner.getInstance().startScan(scanCallback);
    }

    private void openGatt(BluetoothDevice found) {
        Context context = appContext != null ? appContext : getApplicationContext();
        try {
            // autoConnect true lets the stack connect whenever the device is in range, not just
            // once.
            gatt = found.connectGatt(context, true, gattCallback);
            // Reached only when connectGatt did not throw; on a permission failure gatt and state
            // keep their previous values.
            state = BluetoothProfile.STATE_CONNECTING;
        } catch (SecurityException e) {
            LogUtils.warn(TAG, "no permission to connect: " + e.getMessage());
        }
    }

    private void disconnect() {
        // Stopping the scan first keeps its callback from opening a new link while this one is
        // torn down.
        BleScanner.getInstance().stopScan(scanCallback);
        if (gatt != null) {
            try {
                gatt.disconnect();
                // close releases the client after disconnect; gatt is cleared below even if either
                // call threw.
                gatt.close();
            } catch (SecurityException e) {
                LogUtils.warn(TAG, "no permission to disconnect: " + e.getMessage());
            }
            gatt = null;
        }
        state = BluetoothProfile.STATE_DISCONNECTED;
    }
}
