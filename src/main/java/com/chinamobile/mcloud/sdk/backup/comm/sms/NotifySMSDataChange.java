package com.chinamobile.mcloud.sdk.backup.comm.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.mcloud.sdk.backup.bean.UploadMultiMMS;
import com.chinamobile.mcloud.sdk.backup.bean.sms.SMSRcsCallbackImpl;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;

/**
 * The automatic message backup: while registered, a change in the phone's messages starts a backup
 * of them (once the changes have settled for a few seconds) when the automatic backup setting is on.
 */
public final class NotifySMSDataChange {

    private static final Uri SMS = Uri.parse("content://sms");
    private static final long SETTLE_MS = 5000;

    private static ContentObserver observer;

    private NotifySMSDataChange() {
    }

    /** Starts watching the messages; a second call replaces the first. tag names the screen. */
    public static synchronized void registerContentObserver(Context context, boolean notifyForDescendants, final String tag) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        unregisterContentObserver(app);
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable backup = new Runnable() {
            @Override
            public void run() {
                if (ConfigUtil.getSMSAutoSyncSeting(app)) {
                    new UploadMultiMMS(app, null, null, true, new SMSRcsCallbackImpl(app, tag), tag).backupMsgMsc();
                }
            }
        };
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                handler.removeCallbacks(backup);
                handler.postDelayed(backup, SETTLE_MS);
            }
        };
        app.getContentResolver().registerContentObserver(SMS, notifyForDescendants, observer);
    }

    public static synchronized void unregisterContentObserver(Context context) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
