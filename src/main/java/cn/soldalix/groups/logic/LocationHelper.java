package cn.soldalix.groups.logic;

/**
 * The names the message screens use for a position fix and its receiver; the locating itself is
 * logic.location.LocationHelper.
 */
public class LocationHelper {

    /** Receives a fix: code 1 with the result, else null. */
    public interface LocationCallback {
        void onLocationResult(int code, LocationResult result);
    }

    /** One position fix (degrees) with its address when known. */
    public static class LocationResult extends cn.soldalix.groups.logic.location.LocationResult {
        public LocationResult(double latitude, double longitude, String address) {
            super(latitude, longitude, address);
        }
    }
}
