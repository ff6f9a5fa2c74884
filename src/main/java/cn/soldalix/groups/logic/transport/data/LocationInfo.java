/*
 * A latitude and longitude pair parsed from JSON; fromJson returns null on any parse error.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class LocationInfo {
    /**
     * Both coordinates are primitive doubles, so a missing value reads 0.0 rather than null.
     */
    public double latitude;
    public double longtitude;

    public static LocationInfo fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, LocationInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
