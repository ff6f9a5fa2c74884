package cn.soldalix.groups.logic.location;

/**
 * One position fix: latitude and longitude in degrees and, when it could be looked up, the
 * address there.
 */
public class LocationResult {

    private final double latitude;
    private final double longitude;
    private final String address;

    public LocationResult(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
