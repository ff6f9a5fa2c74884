package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * A located address (a client's or a sign-in place): the place name, its parts as the map
 * returns them, and its coordinates.
 */
public class AddressInfo {
    public static AddressInfo parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, AddressInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
    public String place;
    public String province;
    public String city;
    public String district;
    public String address;
    public double latitude;
    public double longtitude;

    public static AddressInfo fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, AddressInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }
}
