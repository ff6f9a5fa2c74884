/*
 * Keeps one GATT link at a time: connect drops any earlier link, opens a new one and reports
 * STATE_CONNECTING; the GATT callback then discovers services, switches notifications on through
 * the descriptor, and once that write succeeds asks for step 0. Incoming notifications pass
 * through onPacket, which splits off the tag byte and hands the body to the listener through
 * mainHandler. The gatt and writeCharacteristic fields are shared between the caller and the
 * callback; writeCharacteristic is set only after service discovery, so notifyStep and
 * sendIpConfig report the timeout error until then, and close clears both.
 */
package cn.soldalix.hardware.terminal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.IpConfigurationInfo;
import cn.soldalix.groups.utils.LogUtils;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;

/**
 * Bluetooth link to a campus terminal being configured. connect(mac) opens a GATT link, switches
 * the terminal's notifications on and asks for its network settings (step 0); notifyStep(1) asks
 * for its version. The terminal answers with packets whose first byte tells what follows:
 * 0x01 the version text, 0x02 the network settings (IpConfigurationInfo.getBluetoothData's
 * layout), 0x03 the terminal is rebooting, 0x04 the progress of its version update (one byte,
 * 0 when it starts checking for a new version); sendIpConfig writes new network settings. The
 * listener hears these, the link state (BluetoothProfile.STATE_*) and errors (a string
 * resource), on the main thread.
 */
public class BleConnector {

    /**
     * Each method is called through mainHandler, and only if a listener is set when the posted
     * task runs, not when it was posted.
     */
    public interface Listener {
        void showRebootMessage();

        void onIpConfigChanged(IpConfigurationInfo info);

        void onError(int msgRes);

        void onConnectStateChanged(int state);

        void onVersionReceived(String version);

        /** The terminal's version update progress; the add screen does not show it. */
        default void onProgress(int p) {
        }
    }

    private static final String TAG = "TerminalBle";
    /**
     * The service that holds both characteristics: notifications arrive on NOTIFY and commands are
     * written to WRITE.
     */
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * The standard client characteristic configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the terminal push notifications.
     */
    private static final UUID DESCRIPTOR_NOTIFY = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Tag bytes at the start of incoming packets, matched in onPacket.
     */
    private static final byte PACKET_VERSION = 0x01;
    private static final byte PACKET_IP_CONFIG = 0x02;
    private static final byte PACKET_REBOOT = 0x03;
    private static final byte PACKET_PROGRESS = 0x04;
    /**
     * First bytes of outgoing commands: COMMAND_STEP is followed by one step byte,
     * COMMAND_IP_CONFIG by the settings bytes.
     */
    private static final byte COMMAND_STEP = 0x10;
    private static final byte COMMAND_IP_CONFIG = 0x11;

    /**
     * GATT callbacks may run off the main thread, so every listener call is posted here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;
    /**
     * Null while no link is open; the callback ignores connection events from any other
     * BluetoothGatt.
     */
    private BluetoothGatt gatt;
    /**
     * Set in onServicesDiscovered and cleared by close; while it is null, commands fail with the
     * timeout error.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void connect(String mac) {
        // Closing first means a second connect never leaves an older link open, and late events
        // from the old gatt are dropped by the identity check in onConnectionStateChange.
        close();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // checkBluetoothAddress accepts only upper-case hex digits, so a lower-case address would
        // be rejected without this.
        String address = mac == null ? null : mac.toUpperCase();
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            postError(R.string.smart_terminal_device_bluetooth_error);
            return;
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            // connectGatt does not use the context.
            gatt = device.connectGatt(null, false, callback);
        } catch (SecurityException e) {
            LogUtils.d(TAG, "no permission to connect: " + e.getMessage());
            gatt = null;
        }
        if (gatt == null) {
            postError(R.string.smart_terminal_device_bluetooth_error);
            return;
        }
        // Only the pending state is reported here; STATE_CONNECTED comes later from the callback.
        postState(BluetoothProfile.STATE_CONNECTING);
    }

    /**
     * Asks the terminal for one piece of its state: 0 the network settings, 1 the version.
     */
    public void notifyStep(int step) {
        // Reads both fields into locals so a close from another thread cannot null them between
        // the check and the write.
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = writeCharacteristic;
        if (g == null || c == null) {
            postError(R.string.smart_terminal_connect_ble_timeout);
            return;
        }
        // For example, step 1 is sent as the two bytes 0x10 0x01; the cast keeps only the low
        // eight bits of step.
        c.setValue(new byte[]{COMMAND_STEP, (byte) step});
        g.writeCharacteristic(c);
    }

    /**
     * Writes network settings to the terminal (IpConfigurationInfo.getBluetoothData's layout);
     * the terminal answers with the settings it now uses.
     */
    public void sendIpConfig(IpConfigurationInfo info) {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = writeCharacteristic;
        if (g == null || c == null) {
            postError(R.string.smart_terminal_connect_ble_timeout);
            return;
        }
        byte[] data = info.getBluetoothData();
        // An n-byte settings block becomes n + 1 bytes with COMMAND_IP_CONFIG in front.
        byte[] packet = new byte[data.length + 1];
        packet[0] = COMMAND_IP_CONFIG;
        System.arraycopy(data, 0, packet, 1, data.length);
        c.setValue(packet);
        g.writeCharacteristic(c);
    }

    /**
     * Can be called with no link open; clearing writeCharacteristic makes later commands report
     * the timeout error.
     */
    public void close() {
        writeCharacteristic = null;
        if (gatt != null) {
            // A SecurityException from disconnect or close is logged, and gatt is still set to
            // null.
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException e) {
                LogUtils.d(TAG, "no permission to disconnect: " + e.getMessage());
            }
            gatt = null;
        }
    }

    /**
     * msgRes is a string resource id.
     */
    private void postError(final int msgRes) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(msgRes);
                }
            }
        });
    }

    private void postState(final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectStateChanged(state);
                }
            }
        });
    }

    /**
     * Runs on the GATT callback thread; a null or empty value is ignored.
     */
    private void onPacket(byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        // The body is copied out before posting so the task keeps its own bytes; for example
        // {0x04, 0x32} gives tag 0x04 and body {0x32}, reported as progress 50.
        final byte[] body = Arrays.copyOfRange(value, 1, value.length);
        final byte tag = value[0];
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (tag == PACKET_VERSION) {
                    // The version text is every byte after the tag, read as UTF-8.
                    listener.onVersionReceived(new String(body, Charset.forName("UTF-8")));
                } else if (tag == PACKET_IP_CONFIG) {
                    listener.onIpConfigChanged(parseIpConfig(body));
                } else if (tag == PACKET_REBOOT) {
                    listener.showRebootMessage();
                } else if (tag == PACKET_PROGRESS && body.length > 0) {
                    listener.onProgress(body[0] & 0xff);
                }
            }
        });
    }

    /**
     * The reverse of IpConfigurationInfo.getBluetoothData: one byte (the assignment) for DHCP,
     * else 18 bytes: assignment, ip (4), prefix length, gateway (4), dns1 (4), dns2 (4).
     */
    private static IpConfigurationInfo parseIpConfig(byte[] data) {
        // An empty body gives an UNASSIGNED setting.
        if (data.length == 0) {
            return new IpConfigurationInfo(IpConfigurationInfo.IpAssignment.UNASSIGNED.ordinal());
        }
        int assignment = data[0] & 0xff;
        // A body shorter than 18 bytes keeps only the assignment; this covers the one-byte DHCP
        // form and any truncated block.
        if (data.length < 18) {
            return new IpConfigurationInfo(assignment);
        }
        // The prefix byte is turned into decimal text, so 0x18 gives "24".
        return new IpConfigurationInfo(assignment, address(data, 1), String.valueOf(data[5] & 0xff),
                address(data, 6), address(data, 10), address(data, 14));
    }

    private static String address(byte[] data, int from) {
        return (data[from] & 0xff) + "." + (data[from + 1] & 0xff) + "." + (data[from + 2] & 0xff) + "." + (data[from + 3] & 0xff);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Events from a gatt that close or a newer connect has replaced are ignored.
            if (g != gatt) {
                return;
            }
            // A failed status closes the link and reports both the error and STATE_DISCONNECTED,
            // whatever newState says.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                close();
                postError(R.string.smart_terminal_device_bluetooth_error);
                postState(BluetoothProfile.STATE_DISCONNECTED);
                return;
            }
            postState(newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery starts only once connected; its result continues in
                // onServicesDiscovered.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // The lookup stops at the first missing piece; a failed discovery or a missing
            // service, notify characteristic or descriptor closes the link with an error.
            BluetoothGattService service = g.getService(SERVICE);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY);
            BluetoothGattDescriptor descriptor = notify == null ? null : notify.getDescriptor(DESCRIPTOR_NOTIFY);
            if (status != BluetoothGatt.GATT_SUCCESS || descriptor == null) {
                close();
                postError(R.string.smart_terminal_device_bluetooth_error);
                return;
            }
            // Stays null if the service has no WRITE characteristic, and commands then report the
            // timeout error.
            writeCharacteristic = service.getCharacteristic(WRITE);
            // Notifications need both the local flag and the descriptor write; the descriptor
            // write's answer arrives in onDescriptorWrite.
            g.setCharacteristicNotification(notify, true);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Step 0 is asked for only after notifications are on, so the settings answer can
                // be received.
                notifyStep(0);
            } else {
                postError(R.string.smart_terminal_device_bluetooth_error);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onPacket(characteristic.getValue());
        }
    };
}
