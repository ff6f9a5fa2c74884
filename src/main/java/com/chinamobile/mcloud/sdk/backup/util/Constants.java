package com.chinamobile.mcloud.sdk.backup.util;

/**
 * Values the backup SDK puts on its messages.
 */
public class Constants {

    /** arg1 of the messages the transfer manager sends about cloud transfers. */
    public static final int TRANSFER_CLOUD = 1;

    private Constants() {
    }
}
