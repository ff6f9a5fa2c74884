package cn.soldalix.groups.logic.model;

public class Location {
    private String address;
    private String latitude;
    private String longitude;
    private String name;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the latitude from a coordinate, kept as its text.
     */
    public void setLatitude(double latitude) {
        this.latitude = String.valueOf(latitude);
    }

    /**
     * Sets the longitude from a coordinate, kept as its text.
     */
    public void setLongitude(double longitude) {
        this.longitude = String.valueOf(longitude);
    }
}
