package com.chinamobile.mcloud.sdk.backup.contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The backup's push service; the SDK stops it on sign-out. It offers no binding.
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
