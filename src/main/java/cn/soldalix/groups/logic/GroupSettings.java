package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.SharedPreferences;

import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * Settings of the app on this device that are not bound to a login: the language, the guide
 * and floating-layer flags, remembered choices of screens (grade types, sort order, scan tab,
 * hand-over text), the pending version update, and whether the IM tables were set up.
 */
public class GroupSettings {

    private static final String PREFS = "group_settings";

    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_ANSWER_STATE = "answer_state";
    private static final String KEY_FLOATING_LAYER_VERSION = "floating_layer_version";
    private static final String KEY_TABLES_INITIALIZED = "tables_initialized";
    private static final String KEY_VERSION_INFO = "version_info";
    private static final String KEY_APP_ROLE_TYPE = "app_role_type";
    private static final String KEY_SCAN_TAB = "scan_tab";
    private static final String KEY_GRADE_TYPE = "grade_type";
    private static final String KEY_RECITE_GRADE_TYPE = "recite_grade_type";
    private static final String KEY_HAND_OVER_CONTENT = "hand_over_content";
    private static final String KEY_VIEW_TYPE = "view_type_";
    /** The floating layers (guide hints) of this version; an older recorded version shows them again. */
    private static final int FLOATING_LAYER_VERSION = 2;

    /** The application, kept from the first call that passes a context (the language, at start). */
    private static Context appContext;

    private static SharedPreferences prefs(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The chosen language ("zh", "en"), or "" to follow the system. */
    public static String getLanguageSetting(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, "");
    }

    public static String getLanguage(Context context) {
        return getLanguageSetting(context);
    }

    /** Keeps the chosen language ("zh", "en"; "" to follow the system), as getLanguageSetting reads it. */
    public static void setLanguageSetting(Context context, String language) {
        prefs(context).edit().putString(KEY_LANGUAGE, language == null ? "" : language).apply();
    }

    public static Boolean getFlag(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setFlag(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setFlags(Context context, String[] keys, boolean value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : keys) {
            editor.putBoolean(key, value);
        }
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getFlag(context, key);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        setFlag(context, key, value);
    }

    /** True until the floating layers of this version have been turned on once. */
    public static boolean shouldShowFloatingLayers(Context context) {
        return prefs(context).getInt(KEY_FLOATING_LAYER_VERSION, 0) < FLOATING_LAYER_VERSION;
    }

    public static void setFloatingLayerVersion(Context context, int version) {
        prefs(context).edit().putInt(KEY_FLOATING_LAYER_VERSION, version).apply();
    }

    /** The state of the answer session (Constants.AnswerFlags). */
    public static void update(Context context, int answerState) {
        setAnswerState(context, answerState);
    }

    public static void setAnswerState(Context context, int answerState) {
        prefs(context).edit().putInt(KEY_ANSWER_STATE, answerState).apply();
    }

    public static boolean hasInitializedTables(Context context) {
        return prefs(context).getBoolean(KEY_TABLES_INITIALIZED, false);
    }

    public static void setTablesInitialized(Context context) {
        prefs(context).edit().putBoolean(KEY_TABLES_INITIALIZED, true).apply();
    }

    /** The update the last version check found, or null. */
    public static CheckVersionUpdateResp.VersionInfo getCachedVersionInfo(Context context) {
        String json = prefs(context).getString(KEY_VERSION_INFO, null);
        return json == null ? null : JsonUtils.getGson().fromJson(json, CheckVersionUpdateResp.VersionInfo.class);
    }

    static void saveVersionInfo(Context context, CheckVersionUpdateResp.VersionInfo info) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (info == null) {
            editor.remove(KEY_VERSION_INFO);
        } else {
            editor.putString(KEY_VERSION_INFO, JsonUtils.getGson().toJson(info));
        }
        editor.apply();
    }

    public static int getAppRoleType(Context context) {
        return prefs(context).getInt(KEY_APP_ROLE_TYPE, 0);
    }

    public static void setAppRoleType(Context context, int type) {
        prefs(context).edit().putInt(KEY_APP_ROLE_TYPE, type).apply();
    }

    /** The tab the scan screen opens on ("0" the QR code, else the face). */
    public static String getScanTab() {
        return prefs(appContext).getString(KEY_SCAN_TAB, "0");
    }

    public static void setScanTab(String tab) {
        prefs(appContext).edit().putString(KEY_SCAN_TAB, tab).apply();
    }

    public static String getGradeType(Context context) {
        return prefs(context).getString(KEY_GRADE_TYPE, null);
    }

    public static void saveGradeType(Context context, String gradeType) {
        prefs(context).edit().putString(KEY_GRADE_TYPE, gradeType).apply();
    }

    public static String getReciteGradeType(Context context) {
        return prefs(context).getString(KEY_RECITE_GRADE_TYPE, null);
    }

    public static void saveReciteGradeType(Context context, String gradeType) {
        prefs(context).edit().putString(KEY_RECITE_GRADE_TYPE, gradeType).apply();
    }

    public static String getHandOverContent(Context context) {
        return prefs(context).getString(KEY_HAND_OVER_CONTENT, null);
    }

    public static void saveHandOverContent(Context context, String content) {
        prefs(context).edit().putString(KEY_HAND_OVER_CONTENT, content).apply();
    }

    /** How the members of a group are sorted (the option saved by saveSortType), 1 by default. */
    public static int getViewType(Context context, String groupNumber) {
        return prefs(context).getInt(KEY_VIEW_TYPE + groupNumber, 1);
    }

    public static void saveSortType(Context context, String groupNumber, int sortType) {
        prefs(context).edit().putInt(KEY_VIEW_TYPE + groupNumber, sortType).apply();
    }

    /** The role of the user: the account type of the login. */
    public static String getUserRole(Context context) {
        return UserInfo.getInstance().getUserType();
    }

    /** The level of the user: the account type of the login. */
    public static String getUserLevel(Context context) {
        return UserInfo.getInstance().getUserType();
    }
}
