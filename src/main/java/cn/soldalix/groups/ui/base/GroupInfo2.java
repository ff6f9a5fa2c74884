package cn.soldalix.groups.ui.base;

/**
 * 当前群组的信息。
 */
public interface GroupInfo2 {

    /*
     * Gets current group number.
     * @return group number
     */
    String getGroupNumber();

    /**
     * Gets current group type.
     * @return group type
     */
    String getGroupType();

    /**
     * 设置当前用户所在群组的信息
     */
    void setGroupInfo(String groupId, String groupType, String groupNumber,
                      String groupName, String description, String extra, String image, String sign, boolean admin);

    String getGroupId();

    boolean isEnabled();

    void setFlag(boolean flag);

    boolean isAdmin();

    String getGroupCode();

    /**
     * 当前用户所在的群组名称
     * @return groupName 群组名称
     */
    String getGroupName();

    /**
     * 当前用户所在群组的扩展字段
     * @return extra 扩展字段
     */
    String getGroupExtra();

}
