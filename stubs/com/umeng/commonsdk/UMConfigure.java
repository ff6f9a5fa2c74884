// Stand-in for the Umeng analytics SDK (com.umeng.commonsdk.UMConfigure), a reporting service no registry
// serves: initialisation is noted and nothing is sent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean initialized;

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
    }
}
