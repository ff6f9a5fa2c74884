/*
 * Holds the 128-bit UUIDs of three vendor GATT services and their characteristics, all built on
 * the Bluetooth base UUID; only the fff1 notify, f101 read and f202 write characteristics are
 * public.
 */
package com.midera.tqlpencomm;

import java.util.UUID;

public class BleUuids {
    /**
     * The standard Client Characteristic Configuration descriptor, written to turn on
     * notifications for a characteristic.
     */
    private static final UUID Descriptor_Notify = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final UUID f000_Service = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID f002_Write = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID f001_Notify = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    private static final UUID f100_Service = UUID.fromString("0000f100-0000-1000-8000-00805f9b34fb");
    private static final UUID f102_Notify = UUID.fromString("0000f102-0000-1000-8000-00805f9b34fb");
    public static final UUID f101_Read = UUID.fromString("0000f101-0000-1000-8000-00805f9b34fb");

    private static final UUID f200_Service = UUID.fromString("0000f200-0000-1000-8000-00805f9b34fb");
    private static final UUID f201_Notify = UUID.fromString("0000f201-0000-1000-8000-00805f9b34fb");
    public static final UUID f202_Write = UUID.fromString("0000f202-0000-1000-8000-00805f9b34fb");
}
