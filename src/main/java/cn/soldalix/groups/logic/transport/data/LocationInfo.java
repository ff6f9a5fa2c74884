package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class LocationInfo {
    public String latitude;
    public String longtitude;

    public static LocationInfo fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, LocationInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
