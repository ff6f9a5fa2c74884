/*
 * Describes one application attached to an organization as a plain bean. Most fields are only read
 * through getters; displayMode, id, sort, type and groupId are the only ones that can also be set.
 * count is a public field with no accessors. Every field is a String or a boxed number, so an
 * unset value reads as null rather than 0 or empty.
 */
package cn.soldalix.groups.logic.transport.data;

public class GroupAppRelationInfo extends BaseData {

    private String cardShowLogo;  //展示logo
    private String cardShowPressLogo;  //展示按压logo
    private String createTime;  //创建时间
    private Long id;  //主键id
    private String name;  //应用名称
    private Integer displayMode;  //展示模式
    private String groupId;  //机构id
    private String hideClient;  //是否支持移动端隐藏及隐藏的端
    private Integer isAdmin;  //是否管理组应用
    private String logo;  //应用logo
    private String modifyTime;  //修改时间
    private String pressLogo;  //应用按压logo
    private String recommend;  //是否推荐
    /**
     * Boxed Integer, so code that sorts by it must handle null, which is what an unset sort
     * returns.
     */
    private Integer sort;  //排序
    private String type;  //应用标识
    public Integer count;

    public void setDisplayMode(Integer displayMode) {
        this.displayMode = displayMode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * groupId is text while id is a Long, so the two identifiers are not interchangeable.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCardShowLogo() {
        return cardShowLogo;
    }

    public String getCardShowPressLogo() {
        return cardShowPressLogo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getDisplayMode() {
        return displayMode;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getHideClient() {
        return hideClient;
    }

    public Integer getIsAdmin() {
        return isAdmin;
    }

    public String getLogo() {
        return logo;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getPressLogo() {
        return pressLogo;
    }

    public String getRecommend() {
        return recommend;
    }

    public Integer getSort() {
        return sort;
    }

    public String getType() {
        return type;
    }
}
