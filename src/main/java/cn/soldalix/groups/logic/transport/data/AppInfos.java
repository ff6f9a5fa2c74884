package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Request body that sets the managers of a group's apps.
 */
public class AppInfos {
    private List<Item> items;

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * One manager of one app.
     */
    public static class Item {
        private String groupId;
        private String messageType;
        private String userId;
        private String groupType;
        private String status;

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setGroupType(String groupType) {
            this.groupType = groupType;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * The same entry under the name the member picker builds it with.
     */
    public static class AppInfo extends Item {
    }
}
