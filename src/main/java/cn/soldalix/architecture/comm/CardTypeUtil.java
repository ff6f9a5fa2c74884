package cn.soldalix.architecture.comm;

import android.os.Build;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.logic.UserPreferences;

/**
 * 按系统版本与应用配置决定的界面能力。
 */
public final class CardTypeUtil {

    private CardTypeUtil() {
    }

    /** WebView.evaluateJavascript 可用（4.4 起） */
    public static boolean canEvaluateJavascript() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** 8.0 起：后台启动服务须用前台服务 */
    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** 沉浸式（透明状态栏）界面 */
    public static boolean isImmersiveMode() {
        return AppConfig.IMMERSIVE_MODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** OEM 主界面提供"新风格"（风格 3），用户在设置里选用 */
    public static boolean isNewStyleSupported() {
        return true;
    }

    /** 当前用的是新风格：提供新风格且用户选了风格 3（MGApp 以此打开新风格主页） */
    public static boolean isNewStyle() {
        return isNewStyleSupported() && 3 == UserPreferences.getStyle();
    }

    /** 班级（群类型 "2"：ApplyJoinClass 以此加入班级，发布时作为 "class"） */
    public static boolean isClassType(String groupType) {
        return "2".equals(groupType);
    }

    /** 学校（群类型 "5"：成员列表为 "school_members"） */
    public static boolean isSchoolType(String groupType) {
        return "5".equals(groupType);
    }

    public static boolean isClass(String type) {
        return isClassType(type);
    }

    public static boolean isSchool(String type) {
        return isSchoolType(type);
    }

    /** 成员身份 "1"：管理员 */
    public static boolean isManagerRole(String role) {
        return "1".equals(role);
    }

    /** 成员身份 "2"：老师 */
    public static boolean isTeacher(String roleType) {
        return "2".equals(roleType);
    }

    /** 成员身份 "3"：家长（名下是类型 "4" 的孩子） */
    public static boolean isParent(String roleType) {
        return "3".equals(roleType);
    }

    public static boolean isParentRole(String roleType) {
        return isParent(roleType);
    }

    /** 成员身份 "4"：学生（有学号） */
    public static boolean isStudent(String roleType) {
        return "4".equals(roleType);
    }

    /** 学校里的用户：管理员、老师或学生（家长不是）；刷脸列表为这些人带上学校名 */
    public static boolean isSchoolUserType(String userType) {
        return isManagerRole(userType) || isTeacher(userType) || isStudent(userType);
    }

    /** 设备卡类型 "11"：点阵笔（"9" 手环，"13" 胸卡） */
    public static boolean isPenCard(String cardType) {
        return "11".equals(cardType);
    }

    /** 本应用是标准版：不是 U 平台、单机或嵌入版，也不是精简版或主页模式 */
    public static boolean isUPlatform() {
        return false;
    }

    public static boolean isStandalone() {
        return false;
    }

    public static boolean isEmbedded() {
        return false;
    }

    public static boolean isLiteEnabled() {
        return false;
    }

    public static boolean isHomePageMode() {
        return false;
    }
}
