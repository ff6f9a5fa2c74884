package com.midera.tqlpencomm.listener;

import android.bluetooth.BluetoothGatt;

import com.midera.tqlpencomm.Message2;

/**
 * Told by BleGattCallback about the GATT link: connected, disconnected, a failed state change,
 * and services found once connected.
 */
public interface ConnectionListener {
    void onConnected(BluetoothGatt gatt, int status, int newState);

    void onDisconnected(BluetoothGatt gatt, int status, int newState);

    void onConnectionError(BluetoothGatt gatt, Message2 message, int status);

    void onServicesDiscovered(BluetoothGatt gatt, int status);
}
