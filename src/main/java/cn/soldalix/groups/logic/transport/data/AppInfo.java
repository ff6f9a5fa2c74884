/*
 * Holds one app row as Gson fills it from the sync reply. Each server field is private with a
 * getter. Only userId, groupId and messageType also have setters, so a caller can stamp an app
 * with its user, group and message type after parsing. sTs, sort and isF are boxed Integers, so a
 * value the reply leaves out reads as null, not 0, and must be checked before unboxing.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * An app (module) of a group as the sync reply carries it. The app table is filled from it
 * (GroupManager.fillAppValues).
 */
public class AppInfo extends BaseData {
    private Long id;
    private String appId;
    private String name;
    private String type;
    private String code;
    private String link;
    private String icon;
    private String iconUrl;
    private String modifyTime;
    private Integer sTs;
    private String logo;
    private String npIcon;
    private String mnIcon;
    private String mpIcon;
    private String url;
    private Integer sort;
    private Integer isF;
    /**
     * Raw text as the server sends it; getJson returns it unparsed.
     */
    private String json;
    private String rUrl;
    private String qUrl;
    private String info;
    private String categoryName;
    private String categorySort;
    private String hc;
    private String userId;
    private String groupId;
    private String messageType;
    /**
     * Public and without accessors, unlike the other fields, so it is read and written directly.
     */
    public String isShowInAbout;

    public Long getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /** Modify time, as the server formats dates. */
    public String getModifyTime() {
        return modifyTime;
    }

    /** Server timestamp of the app's settings. */
    public Integer getSTs() {
        return sTs;
    }

    public String getLogo() {
        return logo;
    }

    public String getNpIcon() {
        return npIcon;
    }

    public String getMnIcon() {
        return mnIcon;
    }

    public String getMpIcon() {
        return mpIcon;
    }

    public String getUrl() {
        return url;
    }

    public Integer getSort() {
        return sort;
    }

    public Integer getIsF() {
        return isF;
    }

    public String getJson() {
        return json;
    }

    public String getRUrl() {
        return rUrl;
    }

    public String getQUrl() {
        return qUrl;
    }

    public String getInfo() {
        return info;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategorySort() {
        return categorySort;
    }

    public String getHc() {
        return hc;
    }

    /**
     * Returns the parsed value, or whatever setUserId stored last, since a later set overwrites
     * the parsed value.
     */
    public String getUserId() {
        return userId;
    }
}
