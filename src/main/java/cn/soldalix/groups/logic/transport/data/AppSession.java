package cn.soldalix.groups.logic.transport.data;

public class AppSession {
    // TODO current(): SchoolInfoLayout.java:471 getContext().startActivity(TagIntents.newIntent(getContext(), src.getName(), AppSession.current()));
    private String clientId;
    private String currentGroupId;
    private String deviceId;
    private String groupEmail;
    private String groupId;
    private String groupName;
    private Integer groupNumber;
    private String groupOwner;
    private String groupType;
    private String messageType;
    private String schoolId;
    private String sessionId;
    private String sessionKey;
    private String token;
    private String userId;
    private String userName;
    private boolean admin;
    private boolean school;

    public String getClientId() {
        return clientId;
    }

    public String getCurrentGroupId() {
        return currentGroupId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getGroupEmail() {
        return groupEmail;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public Integer getGroupNumber() {
        return groupNumber;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isSchool() {
        return school;
    }
}
