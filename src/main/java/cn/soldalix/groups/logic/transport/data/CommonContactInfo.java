package cn.soldalix.groups.logic.transport.data;

/**
 * A person as the login reply gives one (the user, a child, an online service): user id, name,
 * avatar and mobile.
 */
public class CommonContactInfo {
    private String userId;
    private String name;
    private String avatar;
    private String mobile;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMobile() {
        return mobile;
    }
}
