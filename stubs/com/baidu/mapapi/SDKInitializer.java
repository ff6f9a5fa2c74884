// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer), a native map engine no registry serves
// for the JVM: initialisation is noted; no map service runs here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
