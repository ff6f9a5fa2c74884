/*
 * Computes the great-circle distance in meters between two latitude/longitude points given in
 * degrees, using the haversine formula on a sphere of radius 6,371 km.
 */
package cn.soldalix.groups.utils;

/**
 * 地球表面两点间的距离（米），按球面大圆（haversine）计算。
 */
public final class GeoUtils {

    private static final double EARTH_RADIUS_METERS = 6371000d;

    private GeoUtils() {
    }

    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // a is the haversine of the central angle. For two points one degree of latitude apart on
        // one meridian, a = sin²(0.5°) ≈ 7.6e-5, and the result is about 111,195 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // 2·atan2(√a, √(1−a)) is the central angle in radians; multiplying it by the radius gives
        // meters.
        return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        return distance(lat1, lon1, lat2, lon2);
    }
}
