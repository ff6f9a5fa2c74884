package com.huawei.mcs.core;

import android.content.Context;

/**
 * The application the cloud SDK runs in, set once at start.
 */
public class AppContext {
    private static volatile Context context;

    private AppContext() {
    }

    public static void setContext(Context app) {
        context = app == null ? null : app.getApplicationContext() != null ? app.getApplicationContext() : app;
    }

    public static Context getContext() {
        return context;
    }
}
