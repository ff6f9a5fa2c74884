package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class MeetingAddressInfo {

    public static class Address {
        private String id;
        private String name;

        public static Address fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, Address.class);
            } catch (Exception e) {
                return null;
            }
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
