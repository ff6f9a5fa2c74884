/*
 * Receives Android GATT events for a connection and forwards them to four optional listeners, each
 * set through its own setter. The connection listener gets state changes, connection errors and
 * successful service discovery. The descriptor-write, characteristic-write and
 * characteristic-changed listeners get the matching events. An event whose listener is unset is
 * only logged or dropped, so setters must run before connecting if early events matter. Failures
 * are handed on as Message2 objects, not as exceptions.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import com.midera.tqlpencomm.listener.CharacteristicChangedListener;
import com.midera.tqlpencomm.listener.CharacteristicWriteListener;
import com.midera.tqlpencomm.listener.ConnectionListener;
import com.midera.tqlpencomm.listener.DescriptorWriteListener;
import com.midera.tqlpencomm.log.Logger;

public class BleGattCallback extends BluetoothGattCallback {
    private ConnectionListener connectionListener;
    private DescriptorWriteListener descriptorWriteListener;
    private CharacteristicWriteListener characteristicWriteListener;
    private CharacteristicChangedListener characteristicChangedListener;

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setCharacteristicChangedListener(CharacteristicChangedListener characteristicChangedListener) {
        this.characteristicChangedListener = characteristicChangedListener;
    }

    public void setCharacteristicWriteListener(CharacteristicWriteListener characteristicWriteListener) {
        this.characteristicWriteListener = characteristicWriteListener;
    }

    public void setDescriptorWriteListener(DescriptorWriteListener descriptorWriteListener) {
        this.descriptorWriteListener = descriptorWriteListener;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Status 0 is GATT_SUCCESS; any other status goes to onConnectionError whatever newState
        // says, so a dropped link is reported as an error, not as onDisconnected.
        if (status == 0) {
            // newState values follow BluetoothProfile: 2 is connected, 0 is disconnected and 1 is
            // connecting. The connecting state is only logged and reaches no listener.
            if (newState == 2) {
                Logger.info("BLEGattCallback", "onConnectionStateChange STATE_CONNECTED:" + gatt.getDevice().getAddress());
                if (connectionListener != null)
                    connectionListener.onConnected(gatt, status, newState);
            } else if (newState == 0) {
                Logger.info("BLEGattCallback", "onConnectionStateChange STATE_DISCONNECTED:" + gatt.getDevice().getAddress());
                if (connectionListener != null)
                    connectionListener.onDisconnected(gatt, status, newState);
            } else if (newState == 1) {
                Logger.info("BLEGattCallback", "onConnectionStateChange STATE_CONNECTING:" + gatt.getDevice().getAddress());
            } else {
                Logger.error("BLEGattCallback", "onConnectionStateChange error newState:" + newState + ",mac= " + gatt.getDevice().getAddress());
            }
        } else {
            Logger.error("BLEGattCallback", "onConnectionStateChange error status:" + status + ",mac= " + gatt.getDevice().getAddress());
            if (connectionListener != null)
                connectionListener.onConnectionError(gatt, new Message2("连接状态改变"), status);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.info("BLEGattCallback", "onServicesDiscovered GATT_SUCCESS ,mac= " + gatt.getDevice().getAddress());
            if (connectionListener != null)
                connectionListener.onServicesDiscovered(gatt, status);
        } else {
            Logger.error("BLEGattCallback", "onServicesDiscovered error status:" + status);
            // After a failed discovery the gatt is closed here and the connection listener
            // receives no call.
            if (gatt != null) {
                gatt.close();
            }
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (descriptorWriteListener != null) {
                descriptorWriteListener.onDescriptorWrite(gatt, descriptor, status);
            }
        } else {
            // A failed descriptor write passes on only a message, without the gatt, the descriptor
            // or the status.
            if (descriptorWriteListener != null) {
                descriptorWriteListener.onDescriptorWriteFailed(new Message2("写特征失败"));
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.info("BLEGattCallback", "onCharacteristicWrite GATT_SUCCESS status:" + status);
            if (characteristicWriteListener != null)
                characteristicWriteListener.onCharacteristicWrite(gatt, characteristic, status);
        } else {
            Logger.error("BLEGattCallback", "onCharacteristicWrite error status:" + status);
            // On failure the write listener first gets onCharacteristicWrite with the non-success
            // status, then onCharacteristicWriteFailed, so onCharacteristicWrite must check status
            // before treating the write as done.
            if (characteristicWriteListener != null) {
                characteristicWriteListener.onCharacteristicWrite(gatt, characteristic, status);
                characteristicWriteListener.onCharacteristicWriteFailed(new Message2("写数据失败"));
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only the characteristic is passed on, and the listener reads the new value from it. Such
        // notifications come only for characteristics whose notify descriptor has been enabled.
        if (characteristicChangedListener != null)
            characteristicChangedListener.onCharacteristicChanged(characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Read results are only logged, and no listener receives the value.
        Logger.info("BLEGattCallback", "onCharacteristicRead");
    }
}
