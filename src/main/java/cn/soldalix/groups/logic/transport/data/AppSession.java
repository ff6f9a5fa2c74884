package cn.soldalix.groups.logic.transport.data;

/**
 * The session of the screen in front: the signed-in user and the group (school) being shown.
 * Held statically so that views and fragments can read it without being handed it.
 */
public class AppSession {
    private static String clientId;
    private static String currentGroupId;
    private static String deviceId;
    private static String groupEmail;
    private static String groupId;
    private static String groupName;
    private static String groupNumber;
    private static String groupOwner;
    private static String groupType;
    private static String messageType;
    private static String schoolId;
    private static String sessionId;
    private static String sessionKey;
    private static String token;
    private static String userId;
    private static String userName;
    private static boolean admin;
    private static boolean school;

    public static String getClientId() {
        return clientId;
    }

    public static String getCurrentGroupId() {
        return currentGroupId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getGroupEmail() {
        return groupEmail;
    }

    public static String getGroupId() {
        return groupId;
    }

    public static String getGroupName() {
        return groupName;
    }

    public static String getGroupNumber() {
        return groupNumber;
    }

    public static String getGroupOwner() {
        return groupOwner;
    }

    public static String getGroupType() {
        return groupType;
    }

    public static String getMessageType() {
        return messageType;
    }

    public static String getSchoolId() {
        return schoolId;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static String getToken() {
        return token;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUserName() {
        return userName;
    }

    public static boolean isAdmin() {
        return admin;
    }

    public static boolean isSchool() {
        return school;
    }

    /**
     * Makes the group the one being shown (Main, on a switch): its number, type, name and id; a
     * school group (type "5") makes the session a school's; the user's membership row decides
     * whether the user manages it.
     */
    public static void setCurrentGroup(String category, String number, String type, String name, String id,
            String role, String avatar, String appId,
            cn.soldalix.groups.logic.content.ContentHelper.GroupMember member) {
        groupNumber = number;
        groupType = type;
        groupName = name;
        groupId = id;
        // the screens that read it look the group's members up by it and send it as a message's groupId,
        // both of which the first commit keys by the group's number
        currentGroupId = number;
        school = "5".equals(type);
        // a school's own group is the school; another group (a class) is in the school its record names
        schoolId = school ? id : cn.soldalix.groups.logic.content.ContentHelper.ContentRecord.getSchoolId(
                cn.soldalix.groups.MGApp.getInstance(), number);
        admin = member != null && member.isManager();
    }

    /**
     * The number of the group being shown.
     */
    public static String current() {
        return groupNumber;
    }
}
