/*
 * Paged response listing followed accounts, their admin relations, app relations and followed
 * users. getGroups and getGroupRelations return the same lists as getSubscribes and getRelations.
 * SubscriberInfo adds a user id and a user number to a group entry.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SubscriberResp extends BaseResp {

    /**
     * 关注号
     */
    private List<GroupInfo> subscribes;

    /**
     * 关注号管理员
     */
    private List<GroupRelationInfo> relations;

    /**
     * 组织架构信息。
     */
    private List<GroupAppRelationInfo> appRelations;

    /**
     * 当前页码。
     */
    private Integer page;

    /**
     * 关注的用户。
     */
    private List<GroupRelationInfo> users;


    public List<GroupInfo> getSubscribes() {
        return subscribes;
    }

    public List<GroupRelationInfo> getRelations() {
        return relations;
    }

    public List<GroupAppRelationInfo> getAppRelations() {
        return appRelations;
    }

    /**
     * page is boxed and may be null when the response carries no page number.
     */
    public Integer getPage() {
        return page;
    }

    /** The followed accounts as groups (subscribes). */
    public List<GroupInfo> getGroups() {
        return subscribes;
    }

    /** The accounts' admin relations (relations). */
    public List<GroupRelationInfo> getGroupRelations() {
        return relations;
    }

    /**
     * users and relations share the GroupRelationInfo type but are separate lists.
     */
    public List<GroupRelationInfo> getUsers() {
        return users;
    }

    public static class SubscriberInfo extends GroupInfo{
        /**
         * userId and userNumber are package-private; userNumber can be set but has no getter.
         */
        String userId;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        /** The number of the user who follows the account. */
        String userNumber;

        public void setUserNumber(String userNumber) {
            this.userNumber = userNumber;
        }
    }
}
