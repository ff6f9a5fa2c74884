/*
 * Passes the distance in meters between two coordinate pairs straight through from
 * GeoUtils.distance.
 */
package cn.soldalix.groups.utils;

/**
 * 位置计算（见 {@link GeoUtils}）。
 */
public final class LocationUtils {

    private LocationUtils() {
    }

    /** 两点间的距离（米） */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        return GeoUtils.distance(lat1, lon1, lat2, lon2);
    }
}
