/*
 * Runs runtime permission requests through one shared instance. The setters configure the next
 * request. A request method checks which permissions are already granted, and takeRequest copies
 * the settings into pending fields and resets them before the system is asked for the missing ones
 * only. When nothing is missing, the callback is called at once. Otherwise the system's answer is
 * matched against the pending code and split into granted and denied lists. A second request made
 * before the first is answered replaces the first one's callback and code.
 */
package cn.soldalix.groups.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.soldalix.groups.R;

/**
 * 运行时权限：先看已授予的，缺的向系统申请，结果回到请求方的 {@link PermissionCallback}。
 * A fragment's result comes back through its onRequestPermissionsResult, which hands it to
 * {@link #onRequestPermissionsResult(int, String[], int[], PermissionHelper)}. The settings made
 * before a request (rationale, required, request code) apply to that request only.
 * Bluetooth scanning needs Bluetooth on (asked for with request code {@value #REQUEST_ENABLE_BLUETOOTH})
 * and the two location permissions, coarse first.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static final String[] PERMISSIONS_VOICE_INPUT = {Manifest.permission.RECORD_AUDIO};
    public static final String[] PERMISSIONS_BLE_SCAN = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    public static final int REQUEST_ENABLE_BLUETOOTH = 1111;
    /**
     * Used when no code is set, and restored after each request. Fragment permission requests need
     * a code within the lower 16 bits.
     */
    private static final int DEFAULT_REQUEST_CODE = 0x7a01;

    private static final PermissionHelper INSTANCE = new PermissionHelper();

    /**
     * These fields hold the settings for the next request; takeRequest copies showRationale,
     * required and requestCode and then resets them.
     */
    private boolean showRationale;
    private boolean required;
    private boolean forced;
    private int requestCode = DEFAULT_REQUEST_CODE;
    /**
     * State of the request waiting for an answer. Codes are masked to 0..0xffff, so the -1 meaning
     * "none pending" never matches a real result.
     */
    private PermissionCallback pendingCallback;
    private int pendingRequestCode = -1;
    private boolean pendingRequired;
    private boolean pendingRationale;
    /**
     * Receives the results of activity requests made without a callback.
     */
    private PermissionCallback attached;

    public static PermissionHelper getInstance() {
        return INSTANCE;
    }

    // ---- 设置（对下一次请求有效） ----

    /** 被拒后说明为何需要该权限 */
    public void setShowRationale(boolean showRationale) {
        this.showRationale = showRationale;
    }

    /** 必需：被拒后引导去设置里打开 */
    public void setRequired(boolean required) {
        this.required = required;
    }

    /** 已被拒过的也再申请（系统仍可能不再弹窗） */
    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void setForceRequest(boolean forced) {
        setForced(forced);
    }

    public void setRequestCode(Short code) {
        // The mask turns a negative short into its unsigned value, so the code is never negative;
        // for example, (short) -1 becomes 65535.
        this.requestCode = code == null ? DEFAULT_REQUEST_CODE : code & 0xffff;
    }

    /** 活动自己作为权限结果的接收方（如主界面） */
    public void attach(Activity activity) {
        // An activity that is not a PermissionCallback clears the fallback instead of leaving an
        // earlier one in place.
        attached = activity instanceof PermissionCallback ? (PermissionCallback) activity : null;
    }

    // ---- 请求 ----

    public void requestPermissions(Fragment fragment, String... permissions) {
        // getActivity() is null for a detached fragment, and missing() then treats every
        // permission as missing. A fragment that is not a PermissionCallback still makes the
        // request, but its result reaches no one.
        Context context = fragment.getActivity();
        PermissionCallback callback = fragment instanceof PermissionCallback ? (PermissionCallback) fragment : null;
        List<String> missing = missing(context, permissions);
        // The settings are taken before the early return, so they are reset even when the system
        // is not asked.
        int code = takeRequest(callback);
        if (missing.isEmpty()) {
            // If every permission is already granted, the callback gets the full list at once, not
            // just the missing ones, and an empty denied list.
            finish(code, Arrays.asList(permissions), new ArrayList<String>(), context);
            return;
        }
        // Only the missing permissions are asked for, so the later result lists only those.
        fragment.requestPermissions(missing.toArray(new String[0]), code);
    }

    public void requestPermission(Fragment fragment, String... permissions) {
        requestPermissions(fragment, permissions);
    }

    public void request(Fragment fragment, String... permissions) {
        requestPermissions(fragment, permissions);
    }

    public void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        List<String> missing = missing(activity, permissions);
        // A null callback falls back to the attached activity.
        int code = takeRequest(callback != null ? callback : attached);
        if (missing.isEmpty()) {
            finish(code, Arrays.asList(permissions), new ArrayList<String>(), activity);
            return;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), code);
    }

    /**
     * Moves the next-request settings into the pending slot, resets them, and returns the code to
     * request with. Any request still pending is overwritten.
     */
    private int takeRequest(PermissionCallback callback) {
        pendingCallback = callback;
        pendingRequestCode = requestCode;
        pendingRequired = required;
        pendingRationale = showRationale;
        requestCode = DEFAULT_REQUEST_CODE;
        required = false;
        showRationale = false;
        return pendingRequestCode;
    }

    private List<String> missing(Context context, String... permissions) {
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            // With no context, every permission counts as missing, so the system is still asked.
            if (context == null || ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }

    /** 系统的授权结果 */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionHelper helper) {
        // A result with a different code, or with no helper, is ignored, and the pending callback
        // is kept.
        if (helper == null || requestCode != helper.pendingRequestCode) {
            return;
        }
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission beyond the end of grantResults counts as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // finish resets the pending state before calling back, so the callback may start a new
        // request.
        helper.finish(requestCode, granted, denied, null);
    }

    private void finish(int code, List<String> granted, List<String> denied, Context context) {
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        pendingRequestCode = -1;
        // Clearing the pending code first means a repeated result with the same code is ignored.
        if (callback == null) {
            return;
        }
        // A single denial makes the whole request a denial, and the callback then gets only the
        // denied permissions, never the granted ones.
        if (denied.isEmpty()) {
            callback.onPermissionsGranted(code, granted);
        } else {
            callback.onPermissionsDenied(code, denied);
        }
    }

    /** 被拒之后：需要说明或必需时提示去设置里打开；必需的直接打开本应用的设置页 */
    public void handleDeniedPermissions(Activity activity, List<String> denied) {
        if (activity == null || denied == null || denied.isEmpty()) {
            return;
        }
        // finish does not reset the pending flags, so they still apply here when this is called
        // from onPermissionsDenied. They are cleared at the end so that a later denial does not
        // prompt again.
        if (pendingRationale || pendingRequired) {
            Toast.makeText(activity, R.string.permission_denied_tip, Toast.LENGTH_SHORT).show();
        }
        if (pendingRequired) {
            // Opens this app's details page in the system settings, where the user can grant the
            // permission by hand.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        }
        pendingRationale = false;
        pendingRequired = false;
    }

    // ---- 蓝牙 ----

    public static boolean isBluetoothEnabled(Context context) {
        // A device with no Bluetooth adapter counts as disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** 蓝牙已开为 true；未开时请用户打开（结果回到 fragment，请求码 1111），为 false */
    public static boolean ensureBluetoothEnabled(Activity activity, Fragment fragment, boolean showRationale) {
        if (isBluetoothEnabled(activity)) {
            return true;
        }
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The result goes to the fragment's onActivityResult when a fragment is given, otherwise
        // to the activity's; with neither, nothing is started.
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
        } else if (activity != null) {
            activity.startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
        }
        // false tells the caller to wait for that result before scanning.
        return false;
    }

    public static boolean shouldRequest(Activity activity, Fragment fragment, boolean showRationale) {
        return ensureBluetoothEnabled(activity, fragment, showRationale);
    }

    /** 申请蓝牙扫描要的定位权限，结果交给 fragment */
    public static void requestScanPermissions(Activity activity, Fragment fragment, boolean showRationale) {
        PermissionHelper helper = getInstance();
        // Only the rationale flag is set here; the request code and the required flag are whatever
        // was set beforehand.
        helper.setShowRationale(showRationale);
        if (fragment != null) {
            helper.requestPermissions(fragment, PERMISSIONS_BLE_SCAN);
        } else if (activity != null) {
            // Without a fragment, no callback is passed, so the result goes to the attached
            // activity.
            helper.requestPermissions(activity, null, PERMISSIONS_BLE_SCAN);
        }
    }

    public static void request(Activity activity, Fragment fragment, boolean showRationale) {
        requestScanPermissions(activity, fragment, showRationale);
    }

    /** 活动申请蓝牙扫描的定位权限；callback 为 null 时结果给 attach 的活动 */
    public static void requestBluetooth(Activity activity, PermissionCallback callback, boolean showRationale) {
        PermissionHelper helper = getInstance();
        helper.setShowRationale(showRationale);
        helper.requestPermissions(activity, callback, PERMISSIONS_BLE_SCAN);
    }
}
