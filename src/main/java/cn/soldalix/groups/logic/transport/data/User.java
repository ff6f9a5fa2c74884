/*
 * Holds one user: avatar, extension, id, name, team type, type, user id and a selected flag. The
 * user id is kept as a String but can be set from either a String or a Long. The class is
 * Serializable.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
public class User implements Serializable {


    private String avatar;
    private String extension;
    private Long id;
    private String name;
    private Integer teamType;
    private String type;
    private String userId;
    /**
     * A primitive boolean, so it is false until setSelect(true) and can never be null.
     */
    private boolean select;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getTeamType() {
        return teamType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Converts a Long to its decimal text, so 42L becomes "42". A null Long leaves userId null
     * instead of the text "null" that String.valueOf would give.
     */
    public void setUserId(Long userId) {
        this.userId = userId == null ? null : String.valueOf(userId);
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * An overload of setUserId; a bare null argument matches both overloads and does not compile,
     * so callers must cast it to String or Long.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
