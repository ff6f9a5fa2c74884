/*
 * Every public entry ends in the private three-argument showDefaultToast, which uses the context
 * kept by init when the caller passes null. It drops the call without a word when there is neither
 * context nor text. The toast is built on the given context's application context when it has one.
 * It runs at once on the main thread, or is posted through the shared main-looper handler from any
 * other thread.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts of the backup SDK, shown on the main thread whichever thread asks.
 */
public final class ToastUtil {

    private static Context appContext;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void init(Context context) {
        // An application context lets the static field outlive any screen; a context whose
        // getApplicationContext is null is kept as it is.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void showDefaultToast(Context context, String text) {
        showDefaultToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showDefaultToast(Context context, int resId) {
        showDefaultToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showDefaultToast(Context context, int resId, int duration) {
        // The fallback is needed here already because getString needs a context; with none, the
        // call does nothing.
        Context ctx = context != null ? context : appContext;
        if (ctx != null) {
            showDefaultToast(ctx, ctx.getString(resId), duration);
        }
    }

    /** A toast about a transfer (download or upload) that could not go on. */
    public static void showTransferToast(Context context, int resId) {
        showDefaultToast(context, resId, Toast.LENGTH_LONG);
    }

    private static void showDefaultToast(Context context, final String text, final int duration) {
        final Context ctx = context != null ? context : appContext;
        if (ctx == null || text == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx, text,
                        duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }
}
