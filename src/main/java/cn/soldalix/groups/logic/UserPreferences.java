/*
 * Stores per-user settings in SharedPreferences, one file per id named "usr" plus that id, with
 * every accessor except isAppEnabled going through getPreferences. Most setters take a context and
 * an id and commit through PrefUtils.save. The style, use-mode, workspace, recent-use and
 * to-do-time setters instead find the signed-in user through MGApp and UserInfo and call apply.
 * Keys are mostly a fixed prefix joined by underscores to the ids passed in, so a getter finds a
 * value only when given the same ids, in the same roles, as its setter. Objects are stored as JSON
 * via toJson and fromJson, and their getters return null when the stored text is empty.
 */
package cn.soldalix.groups.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.data.AttendanceInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseInfoResp;
import cn.soldalix.groups.logic.transport.data.DictationContent;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationList;
import cn.soldalix.groups.logic.transport.data.PraxisCategory;
import cn.soldalix.groups.logic.transport.data.TimeLockConfig;
import cn.soldalix.groups.logic.transport.data.VisualRange;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.PrefUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Date;

/**
 * 用户相关设置
 */
@SuppressLint("CommitPrefEdits")
public class UserPreferences {

    /**
     * User "12" maps to file "usr12", and String.format turns a null id into "usrnull". The same
     * method also serves client ids, for the login-error flag.
     */
    @SuppressLint("InlinedApi")
    public static SharedPreferences getPreferences(Context context, String userId) {
        // 使用"MODE_MULTI_PROCESS",跨进程共享数据
        return context.getSharedPreferences(String.format("usr%s", userId), Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * The file comes from the application object and the user currently held by UserInfo, so the
     * value follows whoever is signed in; it is 0 when never set.
     */
    public static int getStyle() {
        final MGApp app = MGApp.getInstance();
        return getPreferences(app, UserInfo.getInstance().getUserId()).getInt("style", 0);
    }

    /**
     * Committed with apply rather than PrefUtils.save, like the other current-user setters below.
     */
    public static void setStyle(int value) {
        final MGApp app = MGApp.getInstance();
        SharedPreferences.Editor e = getPreferences(app, UserInfo.getInstance().getUserId()).edit();
        e.putInt("style", value);
        e.apply();
    }

    /**
     * 设置界面字体展示:一行的字符个数
     *
     * @param value   一行所展示的字符个数
     */
    public static void setCharsPerLine(Context context, String uid, float value) {
        // Stored as a float; getCharsPerLine returns 0 when nothing has been stored.
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putFloat("style_char_single_line_float_count", value);
        PrefUtils.save(e);
    }

    /**
     * 获取界面字体展示:一行的字符个数
     *
     * @param uid     用户id
     * @return 一行所展示的字符个数
     */
    public static float getCharsPerLine(Context context, String uid) {
        return getPreferences(context, uid).getFloat("style_char_single_line_float_count", 0);
    }

    /**
     * 设置服务器字体展示: 一行的字符个数
     *
     * @param value   一行所展示的字符个数
     */
    public static void setSiteCharSingleLineCount(Context context, String uid, int value) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        // This is separate from the float count above: an int under its own key, read back as 0
        // when unset.
        e.putInt("site_char_single_line_count", value);
        PrefUtils.save(e);
    }

    /**
     * 获取服务器字体展示: 一行的字符个数
     *
     * @return 一行所展示的字符个数
     */
    public static int getSiteCharSingleLineCount(Context context, String uid) {
        return getPreferences(context, uid).getInt("site_char_single_line_count", 0);
    }

    /**
     * 判断是否开启护眼模式
     *
     * @return 是否开启护眼模式
     */
    public static boolean isEyeCare(Context context, String uid) {
        // Any stored string other than "0" reads as on, and a missing value falls back to "0",
        // which is off.
        return !"0".equals(getPreferences(context, uid).getString("eye_care", "0"));
    }

    /**
     * 设置是否开启护眼模式
     *
     * @param on 是否开启护眼模式
     */
    public static void setEyeCare(Context context, String uid, boolean on) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        // Written as the string "1" or "0" rather than a boolean, which matches how isEyeCare
        // reads it with getString.
        e.putString("eye_care", on ? "1" : "0");
        PrefUtils.save(e);
    }


    /**
     * 设置获取群组列表的时间
     *
     * @param giveTime 获取群组列表的时间
     */
    public static void setQueryGroupListTs(Context context, String uid, long giveTime) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putLong("query_group_list_v2_ts", giveTime);
        PrefUtils.save(e);
    }

    /**
     * 设置获取用户通知群时间
     */
    public static void setQueryNotifyGroupsTs(Context context, String uid, long time) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putLong("query_notify_groups_ts", time);
        PrefUtils.save(e);
    }

    /**
     * The user's data changed on the server: the group list and the notify groups are fetched
     * whole the next time (their last query times are cleared).
     */
    public static void refreshUserData(Context context, String uid) {
        // Zero is also the default the matching getters return, so a cleared time reads exactly
        // like one that was never stored.
        setQueryGroupListTs(context, uid, 0);
        setQueryNotifyGroupsTs(context, uid, 0);
    }

    /**
     * 获取上次获取群组列表v2的时间
     */
    public static long getQueryGroupListTs(Context context, String uid) {
        return getPreferences(context, uid).getLong("query_group_list_v2_ts", 0);
    }

    /**
     * 获取上次获取用户通知群的时间
     */
    public static long getQueryNotifyGroupsTs(Context context, String uid) {
        return getPreferences(context, uid).getLong("query_notify_groups_ts", 0);
    }

    /**
     * 根据群组id设置获取群组成员的时间
     *
     * @param groupId 群组id
     */
    public static void setGroupRelationListTs(Context context, String uid, String groupId, long giveTime) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putLong(groupRelationListKey(uid, groupId), giveTime);
        PrefUtils.save(e);
    }

    /**
     * Whether the members of groupId were fetched in full once for userId; until then
     * GroupManager asks from time 0.
     */
    public static boolean hasGroupRelationListFlag(Context context, String groupId, String userId) {
        // The parameters come as (groupId, userId), but the key is built as (userId, groupId), and
        // the file is the user's.
        return getPreferences(context, userId).getBoolean(groupRelationListFlagKey(userId, groupId), false);
    }

    public static void setGroupRelationListFlag(Context context, String groupId, String userId) {
        SharedPreferences.Editor e = getPreferences(context, userId).edit();
        e.putBoolean(groupRelationListFlagKey(userId, groupId), true);
        PrefUtils.save(e);
    }

    private static String groupRelationListFlagKey(String uid, String group) {
        // User "12" and group "3" give "group_relation_list_flag_12_3".
        return String.format("%s_%s_%s", "group_relation_list_flag", uid, group);
    }

    private static String groupRelationListKey(String uid, String group) {
        // The same pattern without the flag part: user "12" and group "3" give
        // "group_relation_list_12_3", read back as 0 when unset.
        return String.format("%s_%s_%s", "group_relation_list", uid, group);
    }

    /**
     * 根据群组id获取群组成员的时间
     *
     * @param groupId 群组id
     * @return 获取群组成员的时间
     */
    public static long getGroupRelationListTs(Context context, String uid, String groupId) {
        return getPreferences(context, uid).getLong(groupRelationListKey(uid, groupId), 0);
    }

    /**
     * 获取上次用户列表项的位置
     */
    public static int getUserSelectIndex(Context context, String uid) {
        return getPreferences(context, uid).getInt("user_select_index", 0);
    }

    /**
     * 设置上次用户列表项的位置
     *
     * @param userSelectIndex 上次用户列表项的位置
     */
    public static void setUserSelectIndex(Context context, String uid, int userSelectIndex) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putInt("user_select_index", userSelectIndex);
        PrefUtils.save(e);
    }

    /**
     * 获取上次查看群组id
     */
    public static String getLastViewGroupId(Context context, String uid) {
        // Returns null, not an empty string, when no group id has been saved.
        return getPreferences(context, uid).getString("last_view_group_id_new", null);
    }

    /**
     * 存储上次查看群组id
     *
     * @param groupId 上次查看群组id
     */
    public static void saveCurrentGroupId(Context context, String uid, String groupId) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putString("last_view_group_id_new", groupId);
        PrefUtils.save(e);
    }

    /**
     * 获取上次查看群组群号
     */
    public static String getLastViewGroupNumber(Context context, String uid) {
        // The group number and the group id are kept under separate keys, and each is null until
        // it is saved.
        return getPreferences(context, uid).getString("last_view_group_number", null);
    }

    /**
     * 存储上次查看群组群号
     *
     * @param groupNumber 上次查看群组群号
     */
    public static void saveCurrentGroupNumber(Context context, String uid, String groupNumber) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putString("last_view_group_number", groupNumber);
        PrefUtils.save(e);
    }

    /**
     * 设置是否展示修改密码
     *
     * @param showPwd 是否展示修改密码
     */
    public static void setShowChangePwd(Context context, String uid, boolean showPwd) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putBoolean("show_change_pwd", showPwd);
        PrefUtils.save(e);
    }

    /**
     * 获取是否展示修改密码
     *
     * @return 是否展示修改密码
     */
    public static boolean isShowChangePwd(Context context, String uid) {
        return getPreferences(context, uid).getBoolean("show_change_pwd", false);
    }

    public static boolean isUserAgreementProtocol(Context context, String uid) {
        return getPreferences(context, uid).getBoolean("user_agreement_protocol", false);
    }

    public static void setUserAgreementProtocol(Context context, String uid, boolean value) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putBoolean("user_agreement_protocol", value);
        PrefUtils.save(e);
    }

    /**
     * 设置获取群组消息的时间
     *
     * @param uid     用户id
     */
    public static void setGroupMessageTime(Context context, String uid, String who, long uid1) {
        // The second parameter names both the file and the first key part, and the third names the
        // second key part. getGroupMessageTime uses its own second and third parameters in the
        // same roles, so callers match them by position, not by name.
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putLong(groupMessageTimeKey(uid, who), uid1);
        PrefUtils.save(e);
    }

    /**
     * 获取群组消息的获取时间
     */
    public static long getGroupMessageTime(Context context, String who, String uid) {
        return getPreferences(context, who).getLong(groupMessageTimeKey(who, uid), 0);
    }

    private static String groupMessageTimeKey(String who, String fName) {
        // Builds "get_group_message_time_<first>_<second>"; for example ("12", "3") gives
        // "get_group_message_time_12_3".
        return String.format("%s_%s_%s", "get_group_message_time", who, fName);
    }

    /**
     * 设置听写
     */
    public static void setPraxisInfo(Context context, String uid, String who, DictationContent dictationContent) {
        // Stored as JSON under "praxis_info_<uid>_<who>"; the four-argument overload further down
        // adds postUid to the same prefix.
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putString(praxisInfoIdKey(uid, who), dictationContent.toJson());
        PrefUtils.save(e);
    }

    /**
     * 获取听写
     */
    public static DictationContent getPraxisInfo(Context context, String uid, String who) {
        SharedPreferences preferences = getPreferences(context, uid);
        // The string read here is the JSON text; an empty or missing value returns null instead of
        // being parsed.
        String userId = preferences.getString(praxisInfoIdKey(uid, who), "");
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        return DictationContent.fromJson(userId);
    }

    private static String praxisInfoIdKey(String uid, String courses) {
        // Shares the "praxis_info" prefix with praxisInfoKey, but has two id parts where that one
        // has three.
        return String.format("%s_%s_%s", "praxis_info", uid, courses);
    }

    /**
     * 设置课程
     */
    public static void setCourseInfo(Context context, String uid, String who, CourseInfoResp.CourseInfo courseInfo) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        // The key is "cache_resource_course_info_<uid>_<who>" in the uid's file.
        e.putString(courseInfoKey(uid, who), courseInfo.toJson());
        PrefUtils.save(e);
    }

    private static String courseInfoKey(String uid, String who) {
        return String.format("%s_%s_%s", "cache_resource_course_info", uid, who);
    }

    /**
     * 获取课程
     */
    public static CourseInfoResp.CourseInfo getCourseInfo(Context context, String uid, String who) {
        SharedPreferences preferences = getPreferences(context, uid);
        String course = preferences.getString(courseInfoKey(uid, who), "");
        if (StringUtils.isEmpty(course)) {
            return null;
        }
        return CourseInfoResp.CourseInfo.fromJson(course);
    }

    /**
     * 设置考勤
     */
    public static void setPeriodAttendance(Context context, String uid, String who, AttendanceInfo.AttendanceDetail attendanceInfo) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        // toJson is called on attendanceInfo, so a null value cannot be stored here; there is no
        // removal path as in saveSelectedRelations.
        e.putString(periodAttendanceKey(uid, who), attendanceInfo.toJson());
        PrefUtils.save(e);
    }

    /**
     * 获取考勤
     */
    public static AttendanceInfo.AttendanceDetail getPeriodAttendance(Context context, String uid, String who) {
        SharedPreferences preferences = getPreferences(context, uid);
        String attendanceInfoId = preferences.getString(periodAttendanceKey(uid, who), "");
        if (StringUtils.isEmpty(attendanceInfoId)) {
            return null;
        }
        return AttendanceInfo.AttendanceDetail.fromJson(attendanceInfoId);
    }

    private static String periodAttendanceKey(String uid, String who) {
        return String.format("%s_%s_%s", "period_attendance", uid, who);
    }

    /**
     * 设置类别
     *
     * @param category 存贮信息
     */
    public static void setCategory(Context context, String uid, String who, String postUid, CategoryResp.Category category) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        // Three ids make the key: uid "12", who "a" and postUid "9" give "cache_category_12_a_9".
        e.putString(categoryKey(uid, who, postUid), category.toJson());
        PrefUtils.save(e);
    }

    /**
     * 获取类别
     */
    public static CategoryResp.Category getCategory(Context context, String uid, String who, String postUid) {
        SharedPreferences preferences = getPreferences(context, uid);
        String id = preferences.getString(categoryKey(uid, who, postUid), "");
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        return CategoryResp.Category.fromJson(id);
    }

    /**
     * Keeps the people last chosen on a publish page: per user, group, message type, receiver kind
     * (receiveType "to" ...) and identity type.
     */
    public static void saveSelectedRelations(Context context, String uid, String groupNumber, String messageType,
            String receiveType, String identityType, cn.soldalix.groups.logic.transport.data.GroupRelationList list) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        String key = selectedRelationsKey(uid, groupNumber, messageType, receiveType, identityType);
        // A null list deletes the key instead of storing text, so getSelectedRelations then finds
        // the empty default and returns null.
        if (list == null) {
            e.remove(key);
        } else {
            e.putString(key, list.toJson());
        }
        PrefUtils.save(e);
    }

    /** The people saveSelectedRelations kept under the same keys, or null. */
    public static cn.soldalix.groups.logic.transport.data.GroupRelationList getSelectedRelations(Context context,
            String uid, String groupNumber, String messageType, String receiveType, String identityType) {
        String json = getPreferences(context, uid).getString(
                selectedRelationsKey(uid, groupNumber, messageType, receiveType, identityType), "");
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        return cn.soldalix.groups.logic.transport.data.GroupRelationList.fromJson(json);
    }

    private static String selectedRelationsKey(String uid, String groupNumber, String messageType, String receiveType,
            String identityType) {
        // Six parts joined by underscores: uid "12", group "100", type "m", receiver "to" and
        // identity "t" give "selected_relations_12_100_m_to_t".
        return String.format("%s_%s_%s_%s_%s_%s", "selected_relations", uid, groupNumber, messageType, receiveType,
                identityType);
    }

    private static String categoryKey(String uid, String who, String postUid) {
        return String.format("%s_%s_%s_%s", "cache_category", uid, who, postUid);
    }

    /**
     * 设置听写状态
     */
    public static void setPraxisInfo(Context context, String uid, String who, String postUid, DictationContent visualRange) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        // Uses the same "praxis_info" prefix as the three-argument overload, with postUid as a
        // fourth part, so the two overloads read and write different keys.
        e.putString(praxisInfoKey(uid, who, postUid), visualRange.toJson());
        PrefUtils.save(e);
    }

    /**
     * 获取听写状态
     */
    public static DictationContent getPraxisInfo(Context context, String uid, String who, String postUid) {
        SharedPreferences preferences = getPreferences(context, uid);
        String id = preferences.getString(praxisInfoKey(uid, who, postUid), "");
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        return DictationContent.fromJson(id);
    }

    private static String praxisInfoKey(String uid, String who, String postUid) {
        return String.format("%s_%s_%s_%s", "praxis_info", uid, who, postUid);
    }

    /**
     * 设置可见范围
     */
    public static void setVisualRange(Context context, String uid, String who, String postUid, VisualRange visualRange) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putString(visualRangeKey(uid, who, postUid), visualRange.toJson());
        PrefUtils.save(e);
    }

    /**
     * 获取可见范围
     */
    public static VisualRange getVisualRange(Context context, String uid, String who, String postUid) {
        SharedPreferences preferences = getPreferences(context, uid);
        String id = preferences.getString(visualRangeKey(uid, who, postUid), "");
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        return VisualRange.fromJson(id);
    }

    /**
     * Values already saved live under the "visual_rang" prefix, so changing it would leave them
     * unreadable by getVisualRange.
     */
    private static String visualRangeKey(String uid, String who, String postUid) {
        return String.format("%s_%s_%s_%s", "visual_rang", uid, who, postUid);
    }

    /**
     * 设置听写分类
     */
    public static void savePraxisCategory(Context context, String uid, String who, String postUid, PraxisCategory praxisCategory) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putString(praxisCategoryKey(uid, who, postUid), praxisCategory.toJson());
        PrefUtils.save(e);
    }

    /**
     * 获取听写分类
     */
    public static PraxisCategory getPraxisCategory(Context context, String uid, String who, String postUid) {
        SharedPreferences preferences = getPreferences(context, uid);
        // The key is "cache_praxis_category_<uid>_<who>_<postUid>"; empty text returns null.
        String praxisCategoryKey = praxisCategoryKey(uid, who, postUid);
        String praxisCatId = preferences.getString(praxisCategoryKey, "");
        if (StringUtils.isEmpty(praxisCatId)) {
            return null;
        }
        return PraxisCategory.fromJson(praxisCatId);
    }

    private static String praxisCategoryKey(String uid, String who, String postUid) {
        return String.format("%s_%s_%s_%s", "cache_praxis_category", uid, who, postUid);
    }


    /**
     * 设置发送对象
     *
     * @param groupRelationInfo   存储信息
     */
    public static void saveRelationInfo(Context context, String uid, String who, String postUid, String fUid, GroupRelationInfo groupRelationInfo) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        // The key is "cache_to_person_<uid>_<who>_<postUid>_<fUid>", with postUid before fUid.
        e.putString(toPersonKey(uid, who, postUid, fUid), groupRelationInfo.toJson());
        PrefUtils.save(e);
    }

    private static String toPersonKey(String uid, String who, String postUid, String fUid) {
        return String.format("%s_%s_%s_%s_%s", "cache_to_person", uid, who, postUid, fUid);
    }

    /**
     * 设置抄送对象
     *
     * @param groupRelationInfoList 存储信息
     */
    public static void setCcPersonInfo(Context context, String uid, String who, String fUid, String postUid, GroupRelationList groupRelationInfoList) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        // saveDefaultMembers forwards here, and loadDefaultMembers reads the same key when given
        // the same four ids in the same positions.
        e.putString(cacheCcPersonKey(uid, who, fUid, postUid), groupRelationInfoList.toJson());
        PrefUtils.save(e);
    }

    /**
     * 获取抄送对象
     */
    public static GroupRelationList loadDefaultMembers(Context context, String who, String fUid, String postUid, String uid) {
        // Arguments match setCcPersonInfo by position: the second fills the uid role (the file and
        // the first key part), then who, fUid and postUid follow under this method's names.
        SharedPreferences preferences = getPreferences(context, who);
        String id = preferences.getString(cacheCcPersonKey(who, fUid, postUid, uid), "");
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        return GroupRelationList.fromJson(id);
    }

    private static String cacheCcPersonKey(String uid, String who, String fUid, String postUid) {
        // Here fUid comes before postUid, the reverse of toPersonKey.
        return String.format("%s_%s_%s_%s_%s", "cache_cc_person", uid, who, fUid, postUid);
    }

    /**
     * 设置人员
     *
     * @param groupRelationInfoList 存储信息
     */
    public static void setPersonInfo(Context context, String uid, String who, String fUid, String postUid, String type, GroupRelationList groupRelationInfoList) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        // saveMembers forwards here. type is the last key part, so different types for the same
        // ids are kept apart.
        e.putString(personKey(uid, who, fUid, postUid, type), groupRelationInfoList.toJson());
        PrefUtils.save(e);
    }

    /**
     * 获取人员
     */
    public static GroupRelationList getPersonInfo(Context context, String who, String fUid, String postUid, String type, String person) {
        SharedPreferences preferences = getPreferences(context, who);
        // As with the cc list, arguments match setPersonInfo by position: the file id, then who,
        // fUid, postUid and type under this method's names.
        String id = preferences.getString(personKey(who, fUid, postUid, type, person), "");
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        return GroupRelationList.fromJson(id);
    }

    private static String personKey(String uid, String who, String fUid, String postUid, String type) {
        // Five id parts follow "cache_person", with type last; for example
        // "cache_person_12_a_b_9_to".
        return String.format("%s_%s_%s_%s_%s_%s", "cache_person", uid, who, fUid, postUid, type);
    }

    /**
     * 设置搜索模式
     *
     * @param isSearModel 是否是搜索模式
     * @param groupId     群id
     */
    public static void setSearchModel(Context context, String uid, String who, String groupId, boolean isSearModel) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putBoolean(searchModelKey(uid, who, groupId), isSearModel);
        PrefUtils.save(e);
    }

    /**
     * 获取搜索模式
     *
     * @param groupId 群id
     */
    public static boolean isSearchModel(Context context, String uid, String who, String groupId) {
        SharedPreferences preferences = getPreferences(context, uid);
        return preferences.getBoolean(searchModelKey(uid, who, groupId), false);
    }

    /**
     * Whether app appKey is turned on in the group numbered groupNumber for the user: the group has it
     * in display mode "1" (its GroupAppRelation row).
     */
    public static boolean isAppEnabled(Context context, String uid, String groupNumber, String appKey) {
        return cn.soldalix.groups.logic.content.ContentHelper.ContentCache.isEnabled(context, groupNumber, appKey, uid, "1");
    }

    private static String searchModelKey(String uid, String who, String groupId) {
        return String.format("%s_%s_%s_%s", "cache_search_model", uid, who, groupId);
    }

    /**
     * 设置评价状态
     *
     * @param evaluateOn  评价开/关
     */
    public static void setEvaluateOn(Context context, String uid, String who, boolean evaluateOn) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putString(evaluateOnKey(uid, who), evaluateOn ? "1" : "0");
        PrefUtils.save(e);
    }

    /**
     * 获取评价状态
     */
    public static boolean isEvaluateOn(Context context, String uid, String who) {
        SharedPreferences preferences = getPreferences(context, uid);
        // Stored as "1" or "0", like eye care; it is off by default because the fallback is "0".
        return !"0".equals(preferences.getString(evaluateOnKey(uid, who), "0"));
    }

    private static String evaluateOnKey(String uid, String who) {
        return String.format("%s_%s_%s", "is_evaluate_on", uid, who);
    }

    /**
     * 设置下次不在显示课程结束的贴士
     */
    public static void setShowClassOverTipVer(Context context, String uid) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        // Stores 1, and isShowClassOverTip shows the tip only while the stored int is below 1, so
        // the tip stops showing for that user once this runs.
        e.putInt("show_class_over_tip_ver", 1);
        PrefUtils.save(e);
    }

    /**
     * 是否需要显示课程结束的贴士
     */
    public static boolean isShowClassOverTip(Context context, String uid) {
        return getPreferences(context, uid).getInt("show_class_over_tip_ver", 0) < 1;
    }

    /**
     * 设置是否隐藏课堂记录的贴士
     */
    public static void setHideClassRecorderTip(Context context, String uid, boolean flag) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putBoolean("hide_class_recorder_tip", flag);
        PrefUtils.save(e);
    }

    /**
     * 是否隐藏课堂记录的贴士
     */
    public static boolean isHideClassRecorderTip(Context context, String uid) {
        return getPreferences(context, uid).getBoolean("hide_class_recorder_tip", false);
    }

    /**
     * 设置声音提醒
     */
    public static void setSoundOn(Context context, String uid, boolean on) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putString("is_sound_on", on ? "1" : "0");
        PrefUtils.save(e);
    }

    /**
     * 判断消息是否允许声音提醒
     */
    public static boolean isSoundOn(Context context, String uid) {
        // Unlike eye care, sound and vibration fall back to "1", so both are on for a user who
        // never chose.
        return !"0".equals(getPreferences(context, uid).getString("is_sound_on", "1"));
    }

    /**
     * 设置震动提醒
     */
    public static void setVibrateOn(Context context, String uid, boolean on) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        e.putString("is_vibrate_on", on ? "1" : "0");
        PrefUtils.save(e);
    }

    /**
     * 判断消息是否允许震动提示
     */
    public static boolean isVibrateOn(Context context, String uid) {
        return !"0".equals(getPreferences(context, uid).getString("is_vibrate_on", "1"));
    }

    public static boolean isClickEnable(Context context, String uid) {
        // Stored as a boolean, and true when never set.
        return getPreferences(context, uid).getBoolean("click_enable", true);
    }

    public static void setClickEnable(Context context, String uid, boolean on) {
        SharedPreferences.Editor editor = getPreferences(context, uid).edit();
        editor.putBoolean("click_enable", on);
        PrefUtils.save(editor);
    }

    public static Long getWaitToDoTime(String tokenKey) {
        final MGApp app = MGApp.getInstance();
        SharedPreferences sp = getPreferences(app, UserInfo.getInstance().getUserId());
        // The key embeds tokenKey, for example "wait_to_do_time_abc". getLong returns a primitive,
        // so the boxed result is 0 rather than null when unset.
        return sp.getLong(String.format("wait_to_do_time_%s", tokenKey), 0);
    }

    public static void setWaitToDoTime(String tokenKey, Long time) {
        final MGApp app = MGApp.getInstance();
        SharedPreferences.Editor e = getPreferences(app, UserInfo.getInstance().getUserId()).edit();
        // A null time is stored as 0, the same value the getter returns for an unset key.
        if (time == null) {
            time = 0L;
        }
        e.putLong(String.format("wait_to_do_time_%s", tokenKey), time);
        e.apply();
    }


    /**
     * Used by setApproveToUser and getApproveToUser, which pass who, uid and grId to build
     * "approve_to_user_<who>_<uid>_<grId>".
     */
    private static String approveToUserKey(String uid, String who, String fUid) {
        return String.format("%s_%s_%s_%s", "approve_to_user", uid, who, fUid);
    }

    public static int getUseMode() {
        final MGApp app = MGApp.getInstance();
        // Read from the signed-in user's file like style; 0 when never set.
        return getPreferences(app, UserInfo.getInstance().getUserId()).getInt("use_mode", 0);
    }

    public static void setUseMode(int useMode) {
        final MGApp app = MGApp.getInstance();
        SharedPreferences.Editor e = getPreferences(app, UserInfo.getInstance().getUserId()).edit();
        e.putInt("use_mode", useMode);
        e.apply();
    }


    /**
     * 获取最近使用
     */
    public static String getRecentlyUse(String uid) {
        final MGApp app = MGApp.getInstance();
        SharedPreferences sp = getPreferences(app, UserInfo.getInstance().getUserId());
        // The file belongs to the signed-in user, and the uid argument only completes the key
        // "recently_use_<uid>"; returns null when unset.
        return sp.getString(String.format("recently_use_%s", uid), null);
    }

    /**
     * 设置最近使用
     */
    public static void setRecentlyUse(String uid, String value) {
        final MGApp app = MGApp.getInstance();
        SharedPreferences.Editor e = getPreferences(app, UserInfo.getInstance().getUserId()).edit();
        e.putString(String.format("recently_use_%s", uid), value);
        e.apply();
    }

    public static void setWorkspace(int flag) {
        final MGApp app = MGApp.getInstance();
        SharedPreferences.Editor e = getPreferences(app, UserInfo.getInstance().getUserId()).edit();
        e.putInt("workspace", flag);
        e.apply();
    }

    public static boolean isWorkspace() {
        final MGApp app = MGApp.getInstance();
        int wId = getPreferences(app, UserInfo.getInstance().getUserId()).getInt("workspace", 0);
        // Integer.parseInt("1") is 1, so only a stored 1 means workspace; 0 or any other value
        // reads false.
        return wId == Integer.parseInt("1");
    }

    /**
     * 存储上次发布应用的时间
     *
     * @param uid     用户id
     * @param groupId group id
     * @param time    上次发布应用的时间
     */
    public static void setLastPublishApp(Context context, String uid, String groupId, String time) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        // With user "12" and group "3" the key is "last_publish_app_3_12" in file "usr12".
        e.putString(lastPublishAppKey(uid, groupId), time);
        PrefUtils.save(e);
    }

    /**
     * 上次发布应用的key,群组id在前
     */
    private static String lastPublishAppKey(String uid, String groupId) {
        return String.format("%s_%s_%s", "last_publish_app", groupId, uid);
    }


    /**
     * 设置上次更新资源库的时间
     *
     * @param uid     用户ID
     * @param groupId group ID
     * @param type    上次资源的类型 应用 还是什么
     */
    public static void saveGroupSetting(Context context, String uid, String groupId, String type, String time) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        // The key is "resource_lib_key_<uid>_<groupId>_<type>", and the time is kept as a string.
        String key = resourceLibKey(uid, groupId, type);
        e.putString(key, time);
        PrefUtils.save(e);
    }


    /**
     * 获取上次更新资源库的时间
     */
    public static String getGroupSetting(Context context, String uid, String groupId, String type) {
        // When nothing is stored the result is "8", or "9" for type "1072"; a stored value is
        // returned as it is.
        String defaultType = "8";
        if ("1072".equals(type)) {
            defaultType = "9";
        }
        return getPreferences(context, uid).getString(resourceLibKey(uid, groupId, type), defaultType);
    }


    private static String resourceLibKey(String uid, String groupId, String type) {
        return String.format("%s_%s_%s_%s", "resource_lib_key", uid, groupId, type);
    }

    /**
     * 设置Hide VC Message Tip
     */
    public static void setHideVcMessageTip(Context context, String who, String uid) {
        SharedPreferences.Editor e = getPreferences(context, who).edit();
        // This writes only true, in who's file, keyed by who and then uid.
        e.putBoolean(hideVcMessageTipKey(who, uid), true);
        PrefUtils.save(e);
    }

    /**
     * 获取Hide VC Message Tip
     */
    public static boolean isHideVcMessageTip(Context context, String who, String uid) {
        return getPreferences(context, who).getBoolean(hideVcMessageTipKey(who, uid), false);
    }

    private static String hideVcMessageTipKey(String who, String uid) {
        return String.format("%s_%s_%s", "hide_vc_message_tip", who, uid);
    }

    /**
     * 设置会议消息数据
     */
    public static void setMeetingMessageDatas(Context context, String uid, String message) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        // One string per user under a fixed key; each save replaces the previous data.
        e.putString("meeting_message_datas", message);
        PrefUtils.save(e);
    }

    /**
     * 获取会议消息数据
     */
    public static String getMeetingMessageDatas(Context context, String uid) {
        // Returns null when no meeting data has been saved.
        return getPreferences(context, uid).getString("meeting_message_datas", null);
    }

    /**
     * 获取一个定制时间锁的值
     */
    public static TimeLockConfig getUserTimeLocker(Context context, String uid) {
        // The key repeats the uid even though the file is already per user: uid "12" gives
        // "user_time_locker_12" in "usr12".
        String key = String.format("user_time_locker_%s", uid);
        String value = getPreferences(context, uid).getString(key, "");
        if (StringUtils.isEmpty(value)) {
            return null;
        }

        // The string stored by setUserTimeLocker is parsed here as TimeLockConfig JSON, so the
        // lockTime given to the setter has to be in that form.
        return TimeLockConfig.fromJson(value);
    }

    /**
     * 存储一个定制时间锁的值
     */
    public static void setUserTimeLocker(Context context, String uid, String lockTime) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        String key = String.format("user_time_locker_%s", uid);
        e.putString(key, lockTime);
        PrefUtils.save(e);
    }

    public static boolean isRequestedToday(Context context, String who, String uid) {
        // Compares today's formatted date with the one setFirstRequestDate saved for (uid, who).
        // Once the formatted date changes, this returns false again until the next save.
        String date = DateUtils.formatDate(context, new Date());
        return StringUtils.equals(date, getPreferences(context, uid).getString(String.format("first_request_%s_%s", uid, who), ""));
    }

    public static void setFirstRequestDate(Context context, String who, String uid) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        String today = DateUtils.formatDate(context, new Date());
        String key = String.format("first_request_%s_%s", uid, who);
        // Stores today's date as DateUtils.formatDate formats it, the same form isRequestedToday
        // compares against.
        e.putString(key, today);
        PrefUtils.save(e);
    }

    public static void setStartUpEverydaySport(Context context, String uid) {
        SharedPreferences.Editor e = getPreferences(context, uid).edit();
        // This writes only true, so isStartUpEverydaySport stays false until it is called.
        e.putBoolean("is_start_up_every_day_sport", true);
        PrefUtils.save(e);
    }

    public static boolean isStartUpEverydaySport(Context context, String uid) {
        return getPreferences(context, uid).getBoolean("is_start_up_every_day_sport", false);
    }

    public static void setApproveToUser(Context context, String who, String uid, String grId, String userId) {
        // Saved in who's file under approveToUserKey(who, uid, grId); getApproveToUser looks up
        // the same ids and returns "" when nothing is there.
        SharedPreferences.Editor e = getPreferences(context, who).edit();
        e.putString(approveToUserKey(who, uid, grId), userId);
        PrefUtils.save(e);
    }


    /**
     * 获取审批用户
     */
    public static String getApproveToUser(Context context, String who, String uid, String grId) {
        return getPreferences(context, who).getString(approveToUserKey(who, uid, grId), "");
    }


    public static void setPrefString(Context context, String uid, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context, uid).edit();
        // The caller's key is used as it is, without the ids that most other keys carry; only the
        // file is per user.
        editor.putString(key, value);
        PrefUtils.save(editor);
    }

    public static String getPrefString(Context context, String uid, String key, String defaultValue) {
        return getPreferences(context, uid).getString(key, defaultValue);
    }



    /**
     * Whether logins on this client were refused for a wrong password, so that Main suggests a
     * new one. Kept per client id (not per user), in the file of that id.
     */
    public static boolean hasLoginError(Context context, String clientId) {
        // Reads from the file named "usr" plus the client id, and the key repeats that id: client
        // "c1" uses "login_error_c1" in "usrc1".
        return getPreferences(context, clientId).getBoolean(loginErrorKey(clientId), false);
    }

    public static void setLoginError(Context context, String clientId, boolean error) {
        SharedPreferences.Editor e = getPreferences(context, clientId).edit();
        e.putBoolean(loginErrorKey(clientId), error);
        // Uses the same file and key as hasLoginError, so passing false clears the flag.
        PrefUtils.save(e);
    }

    private static String loginErrorKey(String clientId) {
        return String.format("login_error_%s", clientId);
    }

    /**
     * The sync id of the user's to-do list; 0 (never stored) asks the server for all of it.
     */
    public static long getLastSyncId(Context context, String userId) {
        return getPreferences(context, userId).getLong("last_sync_id", 0L);
    }



    // ---- the same settings under the names the screens call them by ----



    /** The category last chosen for (who, postUid): approval, commend, course, sign ... */
    public static void saveCategory(Context context, String uid, String who, String postUid, CategoryResp.Category category) {
        // Forwards to setCategory unchanged, so values saved by either method are read back by
        // both getters.
        setCategory(context, uid, who, postUid, category);
    }

    public static CategoryResp.Category loadCategory(Context context, String uid, String who, String postUid) {
        // Forwards to getCategory, which returns null when the stored text is empty.
        return getCategory(context, uid, who, postUid);
    }





    /** The people last chosen (to, executor ...) for an approval type and category. */
    public static void saveMembers(Context context, String uid, String who, String fUid, String postUid, String type,
            GroupRelationList list) {
        setPersonInfo(context, uid, who, fUid, postUid, type, list);
    }

    public static GroupRelationList loadMembers(Context context, String uid, String who, String fUid, String postUid,
            String type) {
        // Passes uid, who, fUid, postUid and type by position, reaching the same file and key that
        // saveMembers wrote.
        return getPersonInfo(context, uid, who, fUid, postUid, type);
    }

    /** The people copied by default (cc) for an approval type and category. */
    public static void saveDefaultMembers(Context context, String uid, String who, String fUid, String postUid,
            GroupRelationList list) {
        // Forwards to setCcPersonInfo; loadDefaultMembers is the matching reader.
        setCcPersonInfo(context, uid, who, fUid, postUid, list);
    }









}
