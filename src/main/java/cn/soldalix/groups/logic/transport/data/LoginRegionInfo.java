/*
 * Read-only shapes for login regions. A Region has an id, a name and an Account, and the Account
 * gives the API, file, push and web hosts, the region code and a user id. The outer class has no
 * fields and only groups the two types.
 */
package cn.soldalix.groups.logic.transport.data;

public class LoginRegionInfo {

    public static class Account {
        private String apiHost;
        private String fileHost;
        private String pushHost;
        private String regionCode;
        private String userId;
        private String webHost;

        public String getApiHost() {
            return apiHost;
        }

        public String getFileHost() {
            return fileHost;
        }

        public String getPushHost() {
            return pushHost;
        }

        public String getRegionCode() {
            return regionCode;
        }

        public String getUserId() {
            return userId;
        }

        public String getWebHost() {
            return webHost;
        }
    }

    public static class Region {
        /**
         * account may be null if the region arrives without one, so check it before reading hosts.
         */
        private LoginRegionInfo.Account account;
        private Long id;
        private String name;

        public LoginRegionInfo.Account getAccount() {
            return account;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
