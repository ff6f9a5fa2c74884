/*
 * Extends BaseResp with user base data under three keys, data, userBaseData and userData, each a
 * UserBaseData with its own getter. It also holds a public list of group relations. Each of the
 * three may be null independently, so a caller reads the one the response fills.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class UserBaseInfoResp extends BaseResp {
    private UserBaseData data;
    private UserBaseInfoResp.UserBaseData userBaseData;
    private UserBaseInfoResp.UserBaseData userData;
    public List<GroupRelationInfo> users;

    /**
     * Mixes private fields read through getters (avatar, group relations, id, mobile, name and
     * user state) with public fields read directly (birthday, cards, height, schools, sex and
     * weight).
     */
    public static class UserBaseData {
        private String avatar;
        private List<GroupRelationInfo> groupRelations;
        private Long id;
        private String mobile;
        private String name;
        /**
         * Refers to the nested UserState below, which shadows the package's top-level UserState
         * inside this class.
         */
        private UserState userState;
        public String birthDay;
        public List<BandRequest.BindResult> cards;
        /**
         * A boxed Double, so height and weight can be null.
         */
        public Double height;
        public List<GroupRelationInfo.School> schools;
        public String sex;
        public Double weight;

        public String getAvatar() {
            return avatar;
        }

        public List<GroupRelationInfo> getGroupRelations() {
            return groupRelations;
        }

        public Long getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public UserState getUserState() {
            return userState;
        }
    }

    public static class UserState {
        private String name;

        public String getName() {
            return name;
        }
    }

    public UserBaseData getData() {
        return data;
    }

    public UserBaseInfoResp.UserBaseData getUserBaseData() {
        return userBaseData;
    }

    public UserBaseInfoResp.UserBaseData getUserData() {
        return userData;
    }
}
