package cn.soldalix.groups.logic.transport.data;

/**
 * An app (module) of a group as the sync reply carries it. The short accessors are the ones the
 * app table is filled from (GroupManager.fillAppValues).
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

    /** Type of the app. */
    public String v() {
        return type;
    }

    /** Modify time, as the server formats dates. */
    public String o() {
        return modifyTime;
    }

    /** Server timestamp of the app's settings. */
    public Integer t() {
        return sTs;
    }

    public String n() {
        return logo;
    }

    public String q() {
        return npIcon;
    }

    public String h() {
        return mnIcon;
    }

    public String i() {
        return mpIcon;
    }

    public String w() {
        return url;
    }

    public Integer l() {
        return sort;
    }

    public Integer p() {
        return isF;
    }

    public String j() {
        return json;
    }

    public String f() {
        return rUrl;
    }

    public String k() {
        return qUrl;
    }

    public String u() {
        return info;
    }

    public String r() {
        return categoryName;
    }

    public String s() {
        return categorySort;
    }

    public String e() {
        return hc;
    }

    public String g() {
        return userId;
    }
}
