package cn.soldalix.groups;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * The app's Application under Robolectric (robolectric.properties): MGApp itself, except that binding
 * one of the app's own services creates the real service and hands its binder to the connection on
 * the main thread, as Android does (Robolectric alone hands out no binder).
 */
public class RunnerApp extends MGApp {

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        ComponentName name = service.getComponent();
        if (name == null || !name.getPackageName().equals(getPackageName())) {
            return super.bindService(service, conn, flags);
        }
        final Class<? extends Service> type;
        try {
            type = Class.forName(name.getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            Service running = Robolectric.buildService(type, service).create().get();
            IBinder binder = running.onBind(service);
            if (binder != null) {
                conn.onServiceConnected(name, binder);
            }
        });
        return true;
    }
}
