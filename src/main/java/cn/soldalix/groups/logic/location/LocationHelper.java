/*
 * Shared state is the running flag: start sets it only after at least one provider accepted the
 * request, and stop clears it, so fixes or a timeout that come after stop are ignored. Updates and
 * the timeout both run on the main looper, so the flag needs no locking. In continuous mode the
 * timeout is re-armed after each fix, so failure means no fix for TIMEOUT_MS since the last one.
 * Address lookup happens inside onLocationChanged, before the result is delivered.
 */
package cn.soldalix.groups.logic.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.soldalix.groups.utils.LogUtils;

import java.util.List;
import java.util.Locale;

/**
 * Locates the device through the platform's LocationManager (GPS and network providers) and
 * reports each fix, with its address when the Geocoder finds one, to the callback on the main
 * thread. Without continuous the helper stops after the first fix; a start that finds no
 * provider, or no fix within TIMEOUT_MS, reports RESULT_FAILED. The caller holds the location
 * permission before start.
 */
public class LocationHelper implements LocationListener {

    private static final String TAG = "LocationHelper";

    public static final int RESULT_FAILED = 0;
    public static final int RESULT_OK = 1;

    /**
     * 30000 ms is 30 s. In continuous mode it counts from the latest fix, not from start.
     */
    private static final long TIMEOUT_MS = 30000L;

    private final Context context;
    private final boolean continuous;
    private final LocationCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager manager;
    private boolean running;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Fires only while a request is live; stop clears running as well as removing this
            // callback.
            if (running) {
                stop();
                deliver(RESULT_FAILED, null);
            }
        }
    };

    public LocationHelper(Context context, boolean continuous, LocationCallback callback) {
        // Keeps the application context when there is one, so the helper does not keep an activity
        // alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.continuous = continuous;
        this.callback = callback;
    }

    /** Gets the platform's location service; start calls it when it was not called. */
    public void prepare() {
        if (manager == null) {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    public void init() {
        prepare();
    }

    @SuppressLint("MissingPermission")
    public void start() {
        prepare();
        // Clears any earlier registration and pending timeout, so calling start twice leaves one
        // listener and one timeout.
        stop();
        boolean requested = false;
        if (manager != null) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    if (manager.isProviderEnabled(provider)) {
                        // Asks for updates every 1000 ms with no minimum distance, delivered on
                        // the main looper, the same thread the timeout runs on.
                        manager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
                        requested = true;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    LogUtils.warn(TAG, "cannot use " + provider + ": " + e.getMessage());
                }
            }
        }
        if (!requested) {
            // running is still false here, so no timeout is posted and any later fix is ignored.
            deliver(RESULT_FAILED, null);
            return;
        }
        running = true;
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(timeout);
        if (manager != null) {
            try {
                manager.removeUpdates(this);
            } catch (SecurityException e) {
                LogUtils.warn(TAG, "cannot stop updates: " + e.getMessage());
            }
        }
    }

    /** Stops locating for good. */
    public void release() {
        stop();
        manager = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!running || location == null) {
            return;
        }
        // Cancels the pending timeout. The else branch posts it again, which restarts the 30 s
        // window.
        handler.removeCallbacks(timeout);
        if (!continuous) {
            // Stopping before delivering means no further fix is accepted, even one already
            // queued.
            stop();
        } else {
            handler.postDelayed(timeout, TIMEOUT_MS);
        }
        deliver(RESULT_OK, new LocationResult(location.getLatitude(), location.getLongitude(),
                findAddress(location.getLatitude(), location.getLongitude())));
    }

    private String findAddress(double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            // Blocking lookup on the main looper thread, asking for at most one address.
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            Address address = found.get(0);
            StringBuilder text = new StringBuilder();
            // getMaxAddressLineIndex is -1 when the address has no lines. The loop is then skipped
            // and the feature name is used, which may be null. Lines are joined with no separator.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                text.append(address.getAddressLine(i));
            }
            return text.length() > 0 ? text.toString() : address.getFeatureName();
        } catch (Exception e) {
            LogUtils.warn(TAG, "no address: " + e.getMessage());
            return null;
        }
    }

    private void deliver(final int type, final LocationResult result) {
        if (callback == null) {
            return;
        }
        // From the main thread the callback runs at once. From any other thread it is posted, so
        // callers always receive it on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onLocationResult(type, result);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLocationResult(type, result);
                }
            });
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
