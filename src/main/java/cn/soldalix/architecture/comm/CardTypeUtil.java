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

    /** 成员是一个个人的群组：群组 "1" 和班级 "2"（发布对象按人选，不按班级选） */
    public static boolean isMemberGroup(String groupType) {
        return isGroup(groupType) || isClassType(groupType);
    }

    /** 个人的群组（群类型 "22"：不能退出的那种） */
    public static boolean isPersonalGroup(String groupType) {
        return "22".equals(groupType);
    }

    /** 群组（群类型 "1"） */
    public static boolean isGroup(String type) {
        return "1".equals(type);
    }

    /** 课程（群类型 "23"） */
    public static boolean isCourse(String type) {
        return "23".equals(type);
    }

    /** 成员来自上级组织的群：学校 "5"、"6"，学科组 "12"、"13"、"14"，客户群 "16"（按 parentId 列出联系人） */
    public static boolean isContactGroup(String groupType) {
        return "5".equals(groupType) || "6".equals(groupType) || "12".equals(groupType) || "13".equals(groupType)
                || "14".equals(groupType) || "16".equals(groupType);
    }

    /** 教育局的空间（群类型 "6"） */
    public static boolean isEducationType(String groupType) {
        return "6".equals(groupType);
    }

    /** 有课程栏目与标签的群：课程（"23"），或 subType 为 "3"、"4" 的班级（"2"） */
    public static boolean isCourseGroup(String groupType, String subType) {
        return isCourse(groupType) || (isClassType(groupType) && ("3".equals(subType) || "4".equals(subType)));
    }

    /** 公众号（群类型 "8"、"9"、"10"、"20"：订阅号） */
    public static boolean isOfficialAccount(String type) {
        return "8".equals(type) || "9".equals(type) || "10".equals(type) || "20".equals(type);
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

    /** 成员身份 "5"：监护人（与家长一样为孩子代请假） */
    public static boolean isGuardianRole(String roleType) {
        return "5".equals(roleType);
    }

    /** 请假类别 "2"：老师请假（消息打标签 "2"） */
    public static boolean isTeacherLeave(String leaveType) {
        return "2".equals(leaveType);
    }

    /** 请假类别 "3"：学生请假（消息打标签 "3"）；"1" 也是学生请假，审批在下一步里选 */
    public static boolean isStudentLeave(String leaveType) {
        return "3".equals(leaveType) || "1".equals(leaveType);
    }

    /** 成员身份 "4"：学生（有学号） */
    public static boolean isStudent(String roleType) {
        return "4".equals(roleType);
    }

    /** 学校里的用户：管理员、老师或学生（家长不是）；刷脸列表为这些人带上学校名 */
    public static boolean isSchoolUserType(String userType) {
        return isManagerRole(userType) || isTeacher(userType) || isStudent(userType);
    }

    /** 用户的硬件页面里，身份为学生的用户后面有"其他硬件"一行（手环、点阵笔等另行绑定的设备） */
    public static boolean canAddOtherHardware(String roleType) {
        return isStudent(roleType);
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

    /**
     * A card of a category: its type is the four-digit category code with a two-digit card number
     * ("106501", "121201" ...).
     */
    public static boolean isCardType(String type) {
        return type != null && type.length() == 6 && type.matches("\\d{6}");
    }

    /** A category card whose action only opens its detail (every card code, see isCardType). */
    public static boolean isSpecialType(String categoryId) {
        return isCardType(categoryId);
    }

    /**
     * Types whose detail shows no action buttons: the articles (1011, 1016) and 1068, whose detail
     * page shows no footer either.
     */
    public static boolean isHideActionType(String type) {
        return "1011".equals(type) || "1016".equals(type) || "1068".equals(type);
    }

    /** A message of any category that carries a page of its own (link or html), opened as detail. */
    public static boolean isSpecialCard(String categoryId, cn.soldalix.groups.logic.model.MessageModel item) {
        return item != null && (!cn.soldalix.groups.utils.StringUtils.isEmpty(item.getLinkUrl())
                || !cn.soldalix.groups.utils.StringUtils.isEmpty(item.getHtmlUrl()));
    }

    /** The list type "9" shows cards as a preview: counts there are not clickable. */
    public static boolean isPreviewCard(String listType) {
        return "9".equals(listType);
    }

    /** Message types whose count is the read count that opens the readers (category cards). */
    public static boolean isReadCountType(String msgType) {
        return isCardType(msgType);
    }

    /** Score card lists (type 1308): "5" is the receiver's list, where a card is evaluated. */
    public static boolean isScoreCardA(String listType) {
        return "5".equals(listType);
    }

    /** Score card lists (type 1308): "9" is the publisher's list, where the scores are published. */
    public static boolean isScoreCardB(String listType) {
        return "9".equals(listType);
    }

    /** Groups ("1") and courses ("23") have no duties: a member card there shows no position row. */
    public static boolean isExcluded(String sourceType) {
        return isGroup(sourceType) || isCourse(sourceType);
    }
}
