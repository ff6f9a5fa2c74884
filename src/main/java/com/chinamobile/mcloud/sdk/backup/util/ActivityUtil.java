/*
 * Static helpers for an Android backup SDK. They hash strings to hex digests, read the package
 * version and the current process name, build contact view and edit intents that prefer the
 * platform contacts app, probe device traits and foreground state, and open settings screens. Most
 * methods are independent calls on a Context. The only shared state is two lazily filled caches,
 * one for a native verification result and one for a reflection probe, each computed on first use
 * and reused afterwards. encrypt relies on bytes2Hex, getVersion and getVersionShowName both
 * derive from getVersionName, and isRunningForeground delegates to isReception.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.chinamobile.mcloud.sdk.backup.bean.GlobalConstants;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The private constructor prevents instances, so every member here is used statically.
 */
public final class ActivityUtil {
    private final static String TAG = "ActivityUtil";

    /**
     * Locale.ENGLISH makes day and month names parse the same whatever the device locale, for
     * example "Thu, 29 Dec 2016 11:48:06 GMT".
     */
    private static final DateFormat GMT_DATE_FORMAT = new SimpleDateFormat(
            "EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);

    private static final Map<String, String> APK_CHANNEL = new HashMap<String, String>(20);

    /**
     * Fixed HTTP address used by getServerTime only for the Date header of its response; the body
     * is never read.
     */
    private static final String DEFAULT_TIME_SERVE = "http://www.baidu.com/";

    /**
     * Cache for isVerifiedApk: -1 means not yet checked, 1 means the native check passed, 0 means
     * it failed.
     */
    private static int apkVerifyResult = -1;

    private ActivityUtil() {
        // you can't invoke me
    }

    /**
     * Implemented in native code and reached only through isVerifiedApk, which keeps its answer in
     * apkVerifyResult.
     */
    private static native boolean isApkVerified(Context context);

    /**
     * Renders bytes as lowercase hex with two characters per byte, so the output is twice the
     * input length; an empty array gives "".
     */
    public static String bytes2Hex(byte[] bts) {
        StringBuffer sb = new StringBuffer();
        String tmp = "";

        for (int n = 0; n < bts.length; n++) {
            // Masking with 0xFF turns a signed byte into 0..255, so byte -1 becomes "ff" rather
            // than a sign-extended "ffffffff".
            tmp = (Integer.toHexString(bts[n] & 0xFF));
            // Pads single-digit values, so byte 10 yields "0a" and the two-characters-per-byte
            // width holds.
            if (tmp.length() == 1) {
                sb.append("0");
            }
            sb.append(tmp);
        }

        return sb.toString();
    }

    /**
     * md5, sha1
     *
     * @param src      代加密字符串
     * @param typeName 类型
     * @return str      加密值
     */
    public static String encrypt(String src, String typeName) {
        // getBytes uses the platform default charset, so the digest depends on that charset for
        // non-ASCII input.
        byte[] mSrc = src.getBytes();
        // A null or empty algorithm name falls back to MD5, giving a 32-character hex result;
        // "SHA-1" gives 40 characters.
        if (null == typeName || typeName.equals("")) {
            typeName = "MD5";
        }
        MessageDigest mDigest = null;
        try {
            mDigest = MessageDigest.getInstance(typeName);
            mDigest.update(mSrc);
        } catch (NoSuchAlgorithmException e) {
            // An algorithm name MessageDigest does not know is logged and reported to the caller
            // as null, not as an exception.
            LogUtil.e("NoSuchAlgorithmException", "NoSuchAlgorithmException", e);
            return null;
        }
        byte[] result = mDigest.digest();

        return bytes2Hex(result);
    }

    /**
     * 获取当前进程名
     *
     * @param context
     * @return
     */
    public static String getCurrentProcessName(Context context) {
        // The current process is found by matching this pid against the running-process list; if
        // no entry matches, null is returned.
        int pid = android.os.Process.myPid();
        try {
            ActivityManager mActivityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            // Any failure during lookup, including a null process list hitting the for-each, ends
            // here and yields null.
            LogUtil.d("ActivityUtil","getCurrentProcessName error");
        }
        return null;
    }

    /**
     * 编辑联系人
     *
     * @param personUri
     * @return
     */
    public static Intent getEditContact(Context context, Uri personUri) {
        // Builds an ACTION_EDIT intent for the given contact URI and pins it to the platform
        // contacts package when that package is among the resolvers.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setData(personUri);
        // Passes the extra flag read by the contacts editor along with the URI.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        //是否内置联系人
        PackageManager packageManager = context.getPackageManager();
        // Only resolvers are inspected here; if none belongs to the platform contacts package, the
        // intent is returned unpinned and the system picks the handler.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            String packageName = info.activityInfo.packageName;
            if ("com.android.contacts".equalsIgnoreCase(packageName)) {
                // setPackage restricts resolution to this package, so no chooser appears; the loop
                // stops at the first match.
                intent.setPackage(packageName);
                break;
            }
        }
        return intent;
    }

    /**
     * The name doubles as key and default, so an unset key returns the name itself.
     */
    public final static String getFilePath(Context context, String name) {
        return ConfigUtil.LocalConfigUtil.getString(context, name, name);
    }

    /**
     * Returns the build's product name, not a user-chosen device name.
     */
    public static String getPhoneName() {
        return android.os.Build.PRODUCT;
    }

    public final static String getServerCatalogId(Context context, String catalogName) {
        // Lookup in a fixed map; an unknown catalog name returns null.
        return GlobalConstants.CatalogConstant.SERVER_CATALOG_NAME_CATALOG_ID.get(catalogName);
    }

    /**
     * 获取服务器的时间戳
     *
     * @return <ul>
     * <li> 当服务器有返回时间戳,返回服务器的时间
     * <li> Thu, 29 Dec 2016 11:48:06 GMT
     * <li> 当服务器没有返回则返回本地的时间
     * </ul>
     */
    public static Date getServerTime() {
        HttpURLConnection uc = null;
        try {
            URL url = new URL(DEFAULT_TIME_SERVE);
            // Only the response headers are read; opening the connection and fetching headers
            // performs the request.
            uc = (HttpURLConnection) url.openConnection();
            Map<String, List<String>> heads = uc.getHeaderFields();
            // The header is looked up with two casings because the map's key casing depends on how
            // the server sent it.
            List<String> temps = heads.get("Date");
            if (temps == null || temps.isEmpty()) {
                temps = heads.get("date");
            }
            // If neither casing exists, temps is null and this call throws, which the catch turns
            // into local time.
            String serverTime = temps.get(0);
            LogUtil.d(TAG, "server time stamp : " + serverTime);
            // When TransStringUtil.isNotEmpty(serverTime) is false, local time is returned without parsing.
            if (TransStringUtil.isNotEmpty(serverTime)) {
                return GMT_DATE_FORMAT.parse(serverTime);
            } else {
                return new Date();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
            // Any network or parse failure falls back to the device clock, so callers always get a
            // non-null Date.
            return new Date();
        } finally {
            if (uc != null) {
                // Disconnect runs in finally so the connection is released on success, parse
                // failure and early return alike.
                uc.disconnect();
            }
        }
    }

    public static String getSoftUAInfo(Context context) {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        WindowManager mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Metrics come from the default display in pixels, so a rotated screen swaps width and
        // height.
        mWinMgr.getDefaultDisplay().getMetrics(mDisplayMetrics);
        int width = mDisplayMetrics.widthPixels;
        int height = mDisplayMetrics.heightPixels;

        // Example: API level string "23" on a 1080x1920 screen yields "android-23-1080x1920".
        return String.format("android-%1$s-%2$sx%3$s", Build.VERSION.SDK,
            String.valueOf(width), String.valueOf(height));
    }

    public static String getSoftUserAgent(Context context) {
        return "HTC-HERO";
    }

    public static String getVersion(Context context) {
        // String.replace removes every occurrence of the fixed prefix, so a version name of that
        // prefix plus "3.0.0" becomes "3.0.0".
        String version = ActivityUtil.getVersionName(context).replace("mCloud", "");
        return version;
    }

    public static String getVersionName(Context context) {
        // Fallback returned only when the package lookup throws NameNotFoundException.
        String version = "mCloud3.0.0";

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(
                context.getApplicationContext().getPackageName(), 0);
            // The installed versionName replaces the fallback on success.
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "getVersionName error", e);
        }

        return version;
    }

    /**
     * 带 v 前缀的展示版本名
     * @param context
     * @return
     */
    public static String getVersionShowName(Context context) {
        String name = getVersionName(context);
        if (name != null) {
            try {
                // Everything up to and including the six-character marker is dropped; a name
                // without the marker is kept whole before the "v" is added.
                int index = name.indexOf("mCloud");
                if (index != -1) {
                    name = name.substring(index + 6);
                }
            } catch (Exception e) {
                name = "";
                e.printStackTrace();
            }
        } else {
            // A null version name yields just "v".
            name = "";
        }
        name = "v" + name;
        return name;
    }

    /**
     * 浏览联系人
     *
     * @param personUri
     * @return
     */
    public static Intent getViewContact(Context context, Uri personUri) {
        // Same resolution as getEditContact but for ACTION_VIEW, so the platform contacts app is
        // preferred for display when it is installed.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(personUri);
        intent.putExtra("finishActivityOnSaveCompleted", true);
        //是否内置联系人
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            String packageName = info.activityInfo.packageName;
            if ("com.android.contacts".equalsIgnoreCase(packageName)) {
                intent.setPackage(packageName);
                break;
            }
        }
        return intent;
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        // A null activity is ignored, since the window token comes from it.
        if (null == activity) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The token is taken from the activity's decor view, so the keyboard is hidden whatever
        // view in that window has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean isActivityTop(Class<?> cls, Context context) {
        boolean isTop = false;

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the top activity of the most recent task; the comparison below needs the fully
        // qualified class name to match.
        ComponentName componentName = activityManager.getRunningTasks(1).get(0).topActivity;

        if (componentName.getClassName().equals(cls.getName())) {
            isTop = true;
        }

        return isTop;
    }

    /**
     * 通讯录是否可用
     * @return
     */
    public static boolean isContactAvailable() {
        // Contacts are treated as usable exactly when the isOPhone probe fails.
        return !isOPhone();
    }

    public static final boolean isFileDown2SD(Context context) {
        if (context == null) {
            return false;
        }
        // True unless the stored setting is exactly "2"; a missing setting also counts as true.
        return !"2".equals(ConfigUtil.LocalConfigUtil.getString(context, "file_down_stored_root"));
    }

    /**
     * 判断设备是否需要迁移
     * @return
     */
    public static boolean isMigrateEnable() {
        boolean isOppo = false;
        // The brand check is case-insensitive via toLowerCase and applies only from API 23 upward.
        if (!TextUtils.isEmpty(Build.BRAND) && Build.BRAND.toLowerCase().contains("oppo") && Build.VERSION.SDK_INT >= 23) {
            isOppo = true;
        }

        // Returns true only below API 26 and when the brand check did not match; for example API
        // 24 on a non-matching brand gives true, while API 26 always gives false.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) && !isOppo) {
            return true;
        }
        return false;
    }

    /**
     * Cached probe result for isOPhone; null means not probed yet.
     */
    private static Boolean isOphone = null;

    /**
     * OPhone
     *
     * @return
     */
    public static boolean isOPhone() {
        // The class lock makes the probe run once even when several threads call it first at the
        // same time.
        synchronized (ActivityUtil.class) {
            if (null == isOphone) {
                try {
                    // Success depends only on whether the class can be loaded; any exception, such
                    // as ClassNotFoundException, records false.
                    Class.forName("com.google.android.mms.pdu.PduSummary");
                    isOphone = Boolean.valueOf(true);
                } catch (Exception e) {
                    isOphone = Boolean.valueOf(false);
                }
            }
            return isOphone.booleanValue();
        }
    }

    /**
     * 判断该应用是否启用
     *
     * @param ctx
     * @return
     */
    public static boolean isOpenOtherIntent(Context ctx, Intent intent) {
        boolean result = false;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            // Only the first resolver is considered, and an empty result or any exception leaves
            // the result false.
            if (list != null && list.size() > 0) {
                ResolveInfo resolveInfo = list.get(0);
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                String pn = activityInfo.packageName;
                String self = ctx.getPackageName();
                // True only when that first resolver belongs to a different package than this app.
                if (!self.equals(pn)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isReception(Context context) {
        @SuppressWarnings("deprecation")
        ActivityManager mActivityManager =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            return false;
        }
        boolean isAppRunning = false;
        // API 21 and up scan process importance; older releases inspect the top task.
        if (Build.VERSION.SDK_INT > 20) {
            List<ActivityManager.RunningAppProcessInfo> processInfos =
                mActivityManager.getRunningAppProcesses();
            if (processInfos != null && !processInfos.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                    // Only foreground processes count, and a match in any of their package lists
                    // sets the flag; the loop keeps scanning after a hit.
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : info.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isAppRunning = true;
                            }
                        }
                    }
                }
            }
        } else {
            // Older path: the app counts as in front when the most recent task's top activity
            // belongs to this package.
            ActivityManager.RunningTaskInfo runningTaskInfo = mActivityManager.getRunningTasks(1).get(0);
            if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                isAppRunning = true;
            }
        }
        return isAppRunning;
    }

    /**
     * 当前版本是否在前台
     *
     * @param context
     * @return
     */
    public static boolean isRunningForeground(Context context) {
        // From API 21 the task list holds only this app's tasks, so isReception checks the
        // process importance instead.
        return isReception(context);
    }

    public static boolean isVerifiedApk(Context context) {
        // The native check runs only on the first call; later calls return the cached 0 or 1.
        if (apkVerifyResult == -1) {
            apkVerifyResult = isApkVerified(context) ? 1 : 0;
        }
        return apkVerifyResult == 1;
    }

    /**
     * 启动云信应用
     */
    public static void startCloudIMApp(Context context, String logId, String key) {
        Intent intent = new Intent();
        // Explicit component, so only that app can receive it.
        intent.setClassName("com.chinamobile.contacts.im", "com.chinamobile.contacts.im.Main");
        // The extra's name comes from the caller and its value is always "SYNC_TAB".
        intent.putExtra(key, "SYNC_TAB");
        // NEW_TASK is required when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startPushService(Context context) {
        ActivityUtil.isReception(context);
    }

    public static void toSetting(Context context) {
        try {
            // First tries this app's own details page, addressed by a "package:" URI built from
            // the package name.
            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(localIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            // If no activity handles the details page, falls back to the general application list
            // settings.
            context.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
        }
    }

    public static boolean validateAccount(String account) {
        return true;
    }

    public static boolean validateData(String value) {
        // Returns true when the value is missing or blank, so true means the input is empty; "  "
        // gives true.
        return value == null || value.trim().length() < 1;
    }

    public static boolean validateData(String value, String value2) {
        // The first value is trimmed but the second is not, so a second value of " " counts as
        // present.
        return value == null || value.trim().length() < 1
            || value2 == null || value2.length() < 1;
    }

    /**
     * 编辑联系人
     *
     * @param rawContactId
     * @return
     * @see #getEditContact(Context, Uri)
     */
    public static Intent getEditContact(Context context, long rawContactId) {
        // Builds a raw-contact URI from the id, for example id 42 appended to the RawContacts
        // content URI, and delegates to the Uri overload.
        Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);
        return getEditContact(context, uri);
    }
}
