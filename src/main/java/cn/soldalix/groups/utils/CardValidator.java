package cn.soldalix.groups.utils;

/**
 * Checks on the values a message card is shown with.
 */
public class CardValidator {

    /** An id the server gave: digits only, and not the empty id "0". */
    public static boolean isValidId(String id) {
        if (StringUtils.isEmpty(id) || "0".equals(id)) {
            return false;
        }
        for (int i = 0; i < id.length(); i++) {
            if (!Character.isDigit(id.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The entries of an app's query page (AppOperateDetailFragment) each open a page of the app appType in the group
     * groupNumber: shown only when both are known.
     */
    private static boolean isGroupAppKnown(String groupNumber, String appType) {
        return StringUtils.isNotEmpty(groupNumber) && StringUtils.isNotEmpty(appType);
    }

    /** The app's own page in the group. */
    public static boolean isReportsVisible(String groupNumber, String groupType, String groupName, String groupId,
                                           String appType) {
        return isGroupAppKnown(groupNumber, appType);
    }

    /** The app's setting page of the group. */
    public static boolean isSettingVisible(String groupNumber, String groupType, String groupName, String groupId,
                                           String appType) {
        return isGroupAppKnown(groupNumber, appType);
    }

    /** The app's help page of the group. */
    public static boolean isHelpVisible(String groupNumber, String groupType, String groupName, String groupId,
                                        String appType) {
        return isGroupAppKnown(groupNumber, appType);
    }

    /** The app's statistics in the group (getDetailIntent). */
    public static boolean isDetailVisible(String groupNumber, String groupType, String groupName, String groupId,
                                          String appType) {
        return isGroupAppKnown(groupNumber, appType);
    }

    /** The app's statistics in the group, under title; null when the group or the app is not known. */
    public static android.content.Intent getDetailIntent(android.content.Context context, String groupNumber,
                                                         String groupType, String groupName, String groupId,
                                                         String appType, String title) {
        if (!isGroupAppKnown(groupNumber, appType)) {
            return null;
        }
        return cn.soldalix.groups.ui.NormalActivity.newReportTableIntent(context, appType, groupNumber, groupType,
                groupId, groupName, title);
    }
}
