package com.midera.tqlpencomm.listener;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Gets each notification the pen sends (the changed characteristic carries the bytes).
 */
public interface CharacteristicChangedListener {
    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
}
