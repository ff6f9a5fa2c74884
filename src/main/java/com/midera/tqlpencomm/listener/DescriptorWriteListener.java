package com.midera.tqlpencomm.listener;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import com.midera.tqlpencomm.Message2;

/**
 * Told by BleGattCallback whether a descriptor write (switching notifications on) went through.
 */
public interface DescriptorWriteListener {
    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onDescriptorWriteFailed(Message2 message);
}
