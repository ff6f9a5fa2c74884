package cn.soldalix.groups.logic.transport.data;

/**
 * Sets the avatar of a user (or of an account) to an uploaded picture.
 */
public class AvatarUpdateRequest {
    private String userId;
    private String avatar;
    private String avatarUrl;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
