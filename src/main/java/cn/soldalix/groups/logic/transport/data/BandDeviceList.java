package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Sport bands bound to the members of a group.
 */
public class BandDeviceList extends BaseResp {
    private List<BandDevice> devices;

    /**
     * gender 1 is male (longer stride); weight in kilograms.
     */
    public static class BandDevice {
        private String address;
        private int gender;
        private Long userId;
        public int weight;

        public String getAddress() {
            return address;
        }

        public int getGender() {
            return gender;
        }

        public Long getUserId() {
            return userId;
        }
    }

    public List<BandDevice> getDevices() {
        return devices;
    }
}
