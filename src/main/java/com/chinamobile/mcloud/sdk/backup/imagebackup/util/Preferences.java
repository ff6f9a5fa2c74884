package com.chinamobile.mcloud.sdk.backup.imagebackup.util;

import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

/**
 * Flags of the backup SDK kept across starts.
 */
public class Preferences {

    /** Set by a host that watches the network for the whole process. */
    private static final String KEY_REGISTER_NETWORK = "register_network";

    private Preferences() {
    }

    /** True when the network is already watched for the whole process, so screens need not. */
    public static boolean isRegisterNetWork() {
        return SharePreferencesUtil.getBoolean(KEY_REGISTER_NETWORK, false);
    }
}
