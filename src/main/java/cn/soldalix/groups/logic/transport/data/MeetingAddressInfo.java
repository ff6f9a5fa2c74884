package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

/** The meeting places of a group that are free in a period (MeetingServer), each an Address. */
public class MeetingAddressInfo extends BaseResp {

    public List<Address> addresses;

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

        public void setName(String name) {
            this.name = name;
        }

        /** The id as the server numbers it; kept as text, as getId gives it. */
        public void setId(Long id) {
            this.id = id == null ? null : String.valueOf(id);
        }
    }
}
