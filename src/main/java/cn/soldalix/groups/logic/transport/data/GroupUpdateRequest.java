/*
 * Public-field request naming a group by id and a user by id and student number.
 */
package cn.soldalix.groups.logic.transport.data;

public class GroupUpdateRequest {
    public String groupId;
    public UpdateUser user;

    public static class UpdateUser {
        public String studentNo;
        public String userId;
    }
}
