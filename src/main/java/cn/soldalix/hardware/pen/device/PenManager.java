/*
 * Keeps one GATT link, to the address last given to connect. The setup runs as a chain of SDK
 * callbacks: onConnected asks for services, onServicesDiscovered turns on notifications through
 * the notify characteristic's descriptor, and onDescriptorWrite marks the link connected and asks
 * for the offline list. After that, onCharacteristicChanged turns packets into dots or a count,
 * and the dispatch methods post them to the listeners on the main thread. Any failure along the
 * chain goes through linkLost, which closes the link and reports it once. The connected flag is
 * guarded by BleManager's monitor.
 */
package cn.soldalix.hardware.pen.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import cn.soldalix.groups.logic.transport.data.PenBindInfo;
import cn.soldalix.hardware.pen.PenManagerListener;

import com.midera.tqlpencomm.BleConnector;
import com.midera.tqlpencomm.BleGattCallback;
import com.midera.tqlpencomm.BleUuids;
import com.midera.tqlpencomm.Dot;
import com.midera.tqlpencomm.Message2;
import com.midera.tqlpencomm.listener.CharacteristicChangedListener;
import com.midera.tqlpencomm.listener.ConnectionListener;
import com.midera.tqlpencomm.listener.DescriptorWriteListener;
import com.midera.tqlpencomm.log.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one link to a smart pen (VPen). connect opens a GATT link to the pen's address through
 * the pen SDK (BleConnector, BleGattCallback), switches its notifications on and asks for its
 * offline data list. What the pen sends comes back to the listeners on the main thread: the
 * offline package count, each dot (also kept in PenDataCache), a lost link or a failed connect.
 * Pen packets start with a tag byte: 0x01 a dot record (DotDecoder's layout), 0x02 the offline
 * package count (int).
 */
public class PenManager {
    private static final String TAG = "PenManager";
    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor, which must be written
     * to make the pen send notifications.
     */
    private static final UUID DESCRIPTOR_NOTIFY = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte PACKET_DOT = 0x01;
    private static final byte PACKET_OFFLINE_LIST = 0x02;
    /**
     * Written to the write characteristic to ask for the offline list. The answer comes back
     * tagged PACKET_OFFLINE_LIST.
     */
    private static final byte COMMAND_OFFLINE_LIST = 0x02;

    private static PenManager instance;

    /**
     * Copy-on-write so the posted loops see a fixed snapshot even when listeners are added or
     * removed while they run.
     */
    private final List<PenManagerListener> listeners = new CopyOnWriteArrayList<PenManagerListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BleManager bleManager = new BleManager();
    private PenBindInfo current;

    /**
     * Created on first use, under the class lock.
     */
    public static synchronized PenManager getInstance() {
        if (instance == null) {
            instance = new PenManager();
        }
        return instance;
    }

    public void addListener(PenManagerListener listener) {
        // Adding the same listener twice has no effect, so it hears each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PenManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts connecting to the pen; false when no connection can be started (no Bluetooth, a bad
     * address). Success or failure of the link itself arrives through the listeners.
     */
    public boolean connect(PenBindInfo info) {
        if (info == null || info.mac == null) {
            return false;
        }
        // Set before the link is tried, even if it fails. dispatchDot uses it to file dots under
        // this user and address.
        current = info;
        return bleManager.connect(info.mac);
    }

    public boolean isConnected(String mac) {
        // bleManager.mac is stored upper-case, so the comparison ignores case.
        return bleManager.isConnected() && mac != null && mac.equalsIgnoreCase(bleManager.mac);
    }

    public void disconnect(String mac) {
        // Only drops the link when it belongs to the given address.
        if (mac != null && mac.equalsIgnoreCase(bleManager.mac)) {
            bleManager.disconnect();
        }
    }

    /**
     * The client that talks to the current pen.
     */
    public BleManager getClient() {
        return bleManager;
    }

    public BleManager getBleManager() {
        return bleManager;
    }

    /**
     * Drops the link and every listener.
     */
    public void release() {
        // The cached dots in PenDataCache are kept.
        bleManager.disconnect();
        listeners.clear();
        current = null;
    }

    private void dispatchDot(final Dot dot) {
        // Cached on the BLE callback thread before posting, so the cache holds a dot even if no
        // listener is registered.
        PenBindInfo info = current;
        if (info != null) {
            PenDataCache.getInstance().addDot(info.userId, info.mac, dot);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PenManagerListener l : listeners) {
                    l.onReceiveDot(dot);
                }
            }
        });
    }

    private void dispatchOfflineList(final int count) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PenManagerListener l : listeners) {
                    l.onOfflineDataList(count);
                }
            }
        });
    }

    /**
     * wasConnected is true only when the descriptor write had finished, so losing the link earlier
     * is reported as a failed connect.
     */
    private void dispatchLinkLost(final boolean wasConnected) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PenManagerListener l : listeners) {
                    if (wasConnected) {
                        l.onDisconnected();
                    } else {
                        l.onConnectFailed();
                    }
                }
            }
        });
    }

    /**
     * The GATT link to one pen at a time.
     */
    public class BleManager implements ConnectionListener, DescriptorWriteListener, CharacteristicChangedListener {
        private BluetoothGatt gatt;
        private String mac;
        private boolean connected;

        /**
         * Returns true once a GATT object exists. Whether the link comes up is reported later
         * through the callbacks.
         */
        boolean connect(String address) {
            // Closes any earlier link first, so only one pen is linked at a time.
            disconnect();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // BluetoothAdapter.checkBluetoothAddress only accepts upper-case hex, so an address
            // such as "aa:bb:cc:dd:ee:ff" is checked as "AA:BB:CC:DD:EE:FF".
            String upper = address.toUpperCase();
            // On a bad address mac keeps its old value and gatt stays null from the disconnect
            // above.
            if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(upper)) {
                return false;
            }
            mac = upper;
            BleGattCallback callback = new BleGattCallback();
            callback.setConnectionListener(this);
            callback.setDescriptorWriteListener(this);
            callback.setCharacteristicChangedListener(this);
            try {
                // connectGatt does not use the context.
                gatt = new BleConnector().connect(null, upper, callback);
            } catch (SecurityException e) {
                Logger.error(TAG, "no permission to connect: " + e.getMessage());
                gatt = null;
            }
            return gatt != null;
        }

        public synchronized boolean isConnected() {
            return connected;
        }

        public synchronized void disconnect() {
            // Cleared first so that a linkLost after this call reports a failed connect, not a
            // disconnect.
            connected = false;
            if (gatt != null) {
                try {
                    gatt.disconnect();
                    gatt.close();
                } catch (SecurityException e) {
                    Logger.error(TAG, "no permission to disconnect: " + e.getMessage());
                }
                gatt = null;
            }
        }

        /**
         * Callbacks from a GATT that was closed or replaced are ignored, because gatt no longer
         * points to it.
         */
        private boolean isCurrent(BluetoothGatt g) {
            return g != null && g == gatt;
        }

        /**
         * Searches the services in order and returns the first match, or null when none has this
         * characteristic.
         */
        private BluetoothGattCharacteristic find(BluetoothGatt g, UUID uuid) {
            for (BluetoothGattService service : g.getServices()) {
                BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
                if (c != null) {
                    return c;
                }
            }
            return null;
        }

        /**
         * Reads the flag before disconnect() clears it, so the report tells a lost link from a
         * failed connect.
         */
        private void linkLost(BluetoothGatt g) {
            if (!isCurrent(g)) {
                return;
            }
            boolean wasConnected;
            synchronized (this) {
                wasConnected = connected;
            }
            disconnect();
            dispatchLinkLost(wasConnected);
        }

        @Override
        public void onConnected(BluetoothGatt g, int status, int newState) {
            if (isCurrent(g)) {
                // Discovering services is the next step, and its result arrives in
                // onServicesDiscovered.
                g.discoverServices();
            }
        }

        @Override
        public void onDisconnected(BluetoothGatt g, int status, int newState) {
            linkLost(g);
        }

        @Override
        public void onConnectionError(BluetoothGatt g, Message2 message, int status) {
            Logger.error(TAG, message.getMessage() + " " + status);
            linkLost(g);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (!isCurrent(g)) {
                return;
            }
            BluetoothGattCharacteristic notify = find(g, BleUuids.f001_Notify);
            // Without the configuration descriptor notifications cannot be turned on, so the
            // device is treated as not a pen and the link is dropped.
            BluetoothGattDescriptor descriptor = notify == null ? null : notify.getDescriptor(DESCRIPTOR_NOTIFY);
            if (descriptor == null) {
                Logger.error(TAG, "not a pen: no notify characteristic");
                linkLost(g);
                return;
            }
            g.setCharacteristicNotification(notify, true);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The result of this write arrives in onDescriptorWrite or onDescriptorWriteFailed.
            g.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (!isCurrent(g)) {
                return;
            }
            // From here on isConnected is true, and a later link loss is reported as
            // onDisconnected.
            synchronized (this) {
                connected = true;
            }
            BluetoothGattCharacteristic write = find(g, BleUuids.f202_Write);
            // Without a write characteristic the link stays up, but no offline list is requested.
            if (write != null) {
                write.setValue(new byte[]{COMMAND_OFFLINE_LIST});
                g.writeCharacteristic(write);
            }
        }

        @Override
        public void onDescriptorWriteFailed(Message2 message) {
            Logger.error(TAG, message.getMessage());
            // This callback carries no GATT, so the current one is passed and linkLost acts on it.
            linkLost(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null || value.length == 0) {
                return;
            }
            // Drops the tag byte. A packet that holds only the tag gives an empty body, which
            // decodes to no dots.
            byte[] body = Arrays.copyOfRange(value, 1, value.length);
            if (value[0] == PACKET_DOT) {
                for (Dot dot : DotDecoder.decode(body)) {
                    dispatchDot(dot);
                }
            } else if (value[0] == PACKET_OFFLINE_LIST && body.length >= 4) {
                // Reads the first four body bytes as a big-endian int. Example: 00 00 01 02 gives
                // (1 << 8) | 2 = 258.
                int count = ((body[0] & 0xff) << 24) | ((body[1] & 0xff) << 16) | ((body[2] & 0xff) << 8) | (body[3] & 0xff);
                dispatchOfflineList(count);
            }
        }
    }
}
