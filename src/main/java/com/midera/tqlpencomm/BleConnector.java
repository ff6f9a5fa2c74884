/*
 * Opens a GATT connection to a remote Bluetooth LE device found by its address, sending every GATT
 * event to the supplied callback, and returns null when the device or the connection cannot be
 * obtained.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Environment;
import com.midera.tqlpencomm.log.Logger;

public class BleConnector {
    private static final String TAG = "BLEConnect";
    private static final String SDCARD_LOG_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TQL/";

    /**
     * Uses the default adapter and passes autoConnect=false, so a direct connection is attempted
     * now; whether it succeeds is reported later through the callback's onConnectionStateChange,
     * not by this return value.
     */
    public BluetoothGatt connect(Context context, String address, BluetoothGattCallback bleGattCallback) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
        if (bluetoothDevice == null) {
            Logger.error(TAG, "Bluetooth connect getRemoteDevice failure");
            return null;
        }

        BluetoothGatt bluetoothGatt = bluetoothDevice.connectGatt(context, false, bleGattCallback);
        if (bluetoothGatt == null) {
            Logger.error(TAG, "Bluetooth connect connectGatt failure");
            return null;
        }
        return bluetoothGatt;
    }
}
