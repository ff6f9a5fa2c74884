/*
 * Singleton that shares one system Bluetooth LE scan among any number of callbacks. startScan adds
 * a callback and starts the system scan with the internal dispatcher only when none is running and
 * Bluetooth is on; a callback added while Bluetooth is off stays registered, but no scan starts
 * until a later startScan succeeds. The dispatcher passes each result to every registered
 * callback. stopScan removes one callback and stops the system scan once none remain, and stop()
 * removes them all. callbacks and scanning are guarded by the instance's monitor.
 */
package cn.soldalix.groups.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 蓝牙低功耗扫描（手环、笔、考勤设备）：多个页面可同时扫描，最后一个停下时才停止系统扫描。
 * isConnected() asks the system whether any GATT device is connected.
 */
@SuppressWarnings("deprecation")
public final class BleScanner {

    private static final String TAG = "BleScanner";
    private static final BleScanner INSTANCE = new BleScanner();

    /**
     * LinkedHashSet keeps registration order and holds a callback only once, however often it is
     * added.
     */
    private final Set<BluetoothAdapter.LeScanCallback> callbacks = new LinkedHashSet<BluetoothAdapter.LeScanCallback>();
    private final BluetoothAdapter.LeScanCallback dispatcher = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(android.bluetooth.BluetoothDevice device, int rssi, byte[] scanRecord) {
            BluetoothAdapter.LeScanCallback[] copy;
            synchronized (BleScanner.this) {
                // The copy is taken under the lock and the callbacks run outside it, so a callback
                // can call startScan or stopScan without changing the set while it is iterated.
                copy = callbacks.toArray(new BluetoothAdapter.LeScanCallback[0]);
            }
            for (BluetoothAdapter.LeScanCallback c : copy) {
                c.onLeScan(device, rssi, scanRecord);
            }
        }
    };
    /**
     * True only after startLeScan reported success.
     */
    private boolean scanning;

    private BleScanner() {
    }

    public static BleScanner getInstance() {
        return INSTANCE;
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** 打开蓝牙；设备没有蓝牙时为 false */
    public boolean enable() {
        BluetoothAdapter adapter = adapter();
        // enable() is only asked for when the adapter is off; its result is returned.
        return adapter != null && (adapter.isEnabled() || adapter.enable());
    }

    public synchronized void startScan(BluetoothAdapter.LeScanCallback callback) {
        if (callback == null) {
            return;
        }
        callbacks.add(callback);
        BluetoothAdapter adapter = adapter();
        if (!scanning && adapter != null && adapter.isEnabled()) {
            try {
                // A false result leaves scanning false, so the next startScan tries again; a
                // SecurityException is only logged.
                scanning = adapter.startLeScan(dispatcher);
            } catch (SecurityException e) {
                LogUtils.warn(TAG, "no permission to scan: " + e.getMessage());
            }
        }
    }

    public synchronized void stopScan(BluetoothAdapter.LeScanCallback callback) {
        // Removing a callback that is not registered changes nothing.
        callbacks.remove(callback);
        if (callbacks.isEmpty()) {
            stopSystemScan();
        }
    }

    /** 停止全部扫描 */
    public synchronized void stop() {
        callbacks.clear();
        stopSystemScan();
    }

    public void cancel() {
        stop();
    }

    public void reset() {
        stop();
    }

    /** 有已连接的低功耗蓝牙设备 */
    public boolean isConnected() {
        Context context = ResourceUtils.getContext();
        if (context == null) {
            return false;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        try {
            // Any device connected over the GATT profile counts; no permission gives false.
            return manager != null && !manager.getConnectedDevices(BluetoothProfile.GATT).isEmpty();
        } catch (SecurityException e) {
            return false;
        }
    }

    private void stopSystemScan() {
        BluetoothAdapter adapter = adapter();
        if (scanning && adapter != null) {
            try {
                adapter.stopLeScan(dispatcher);
            } catch (SecurityException e) {
                LogUtils.warn(TAG, "no permission to stop scan: " + e.getMessage());
            }
        }
        // Cleared even when stopLeScan threw or the adapter is gone, so the next startScan starts
        // a new scan.
        scanning = false;
    }
}
