package cn.soldalix.groups.logic.message;

import cn.soldalix.groups.logic.content.ContentHelper;

import java.util.List;

/**
 * What the home screen shows of the group it switches to.
 */
public class GroupInfoHelper {

    /** The group's message category, the user's role in it, its app, owner and settings. */
    public static class GroupInfo {
        private final String category;
        private final String role;
        private final String appId;
        private final String ownerId;
        private final List<ContentHelper.GroupSetting> settings;

        public GroupInfo(String category, String role, String appId, String ownerId,
                List<ContentHelper.GroupSetting> settings) {
            this.category = category;
            this.role = role;
            this.appId = appId;
            this.ownerId = ownerId;
            this.settings = settings;
        }

        public String getCategory() {
            return category;
        }

        public String getRole() {
            return role;
        }

        public String getAppId() {
            return appId;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public List<ContentHelper.GroupSetting> getSettings() {
            return settings;
        }
    }
}
