package com.midera.tqlpencomm.listener;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.midera.tqlpencomm.Message2;

/**
 * Told by BleGattCallback about each characteristic write; on failure onCharacteristicWrite comes
 * first with the failing status, then onCharacteristicWriteFailed.
 */
public interface CharacteristicWriteListener {
    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicWriteFailed(Message2 message);
}
