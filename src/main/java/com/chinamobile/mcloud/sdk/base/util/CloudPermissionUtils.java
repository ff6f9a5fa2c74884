/*
 * Builds a one-shot permission request and routes the user's answer back to its callback. request
 * checks every permission against the global context. When all are held it calls onGranted
 * directly. When there is no context, or the top activity is not a FragmentActivity, it calls
 * onDenied. Otherwise it attaches a headless RequestFragment to the top activity, stores a link
 * back to this builder in it, and asks through the fragment. The fragment's result handler then
 * reports the grant or denial and detaches itself.
 */
package com.chinamobile.mcloud.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkLifeCycleManager;

/**
 * Asks for run-time permissions: permission(...).callback(...).request(). Granted already: onGranted
 * at once. Otherwise the user is asked from the top screen, and the answer goes to the callback.
 */
public class CloudPermissionUtils {

    private static final String FRAGMENT_TAG = "CloudPermissionUtils";
    /**
     * Lets the fragment's result handler ignore answers to requests it did not make.
     */
    private static final int REQUEST_CODE = 0x4d43;

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private final String[] mPermissions;
    /**
     * May stay null; then every outcome is dropped silently.
     */
    private SimpleCallback mCallback;

    private CloudPermissionUtils(String... permissions) {
        mPermissions = permissions;
    }

    public static CloudPermissionUtils permission(String... permissions) {
        return new CloudPermissionUtils(permissions);
    }

    public CloudPermissionUtils callback(SimpleCallback callback) {
        mCallback = callback;
        return this;
    }

    public void request() {
        Context context = CloudSdkApplication.getInstance().getGlobalContext();
        if (context == null) {
            denied();
            return;
        }
        // An empty permission list counts as all granted, since the loop has nothing to fail on.
        if (allGranted(context, mPermissions)) {
            if (mCallback != null) {
                mCallback.onGranted();
            }
            return;
        }
        Activity top = CloudSdkLifeCycleManager.getInstance().getTopActivity();
        if (!(top instanceof FragmentActivity)) {
            denied();
            return;
        }
        FragmentManager fm = ((FragmentActivity) top).getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        // Runs the pending add at once, so the fragment is attached to the activity before
        // requestPermissions is called on it.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        fm.executePendingTransactions();
        fragment.requestPermissions(mPermissions, REQUEST_CODE);
    }

    private void denied() {
        if (mCallback != null) {
            mCallback.onDenied();
        }
    }

    private static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the system settings page of this application.
     */
    public static void launchAppDetailsSettings() {
        Context context = CloudSdkApplication.getInstance().getGlobalContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Headless fragment that receives the answer to the request and removes itself.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Set by request before the fragment is added. It stays null in a fragment the framework
         * re-creates, and that fragment's results are then ignored.
         */
        CloudPermissionUtils owner;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || owner == null) {
                return;
            }
            // Granted only if at least one result came back and each one is PERMISSION_GRANTED. An
            // empty array, as when the request is cancelled, is a denial. Example: results
            // [granted, denied] give false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            // The owner is taken and cleared before the fragment is removed and the callback runs,
            // so a second call with the same code finds owner null and returns.
            CloudPermissionUtils o = owner;
            owner = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (granted) {
                if (o.mCallback != null) {
                    o.mCallback.onGranted();
                }
            } else {
                o.denied();
            }
        }
    }
}
