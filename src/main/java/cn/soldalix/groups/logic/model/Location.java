/*
 * Holds a place's address, name and coordinates as strings, and flattens them into a Parcel and
 * back. The double setters turn a coordinate into text, while the string setters store text as
 * given, so both forms end up in the same fields.
 */
package cn.soldalix.groups.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked place. Parcelable, as the meeting settings hand it on in their intents.
 */
public class Location implements Parcelable {
    private String address;
    private String latitude;
    private String longitude;
    private String name;

    public Location() {
    }

    protected Location(Parcel in) {
        address = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        name = in.readString();
    }

    /**
     * The write order must match the Parcel constructor's read order exactly; swapping two writes
     * without the matching reads puts each value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            // Returns an array of nulls of the requested length, which is what typed-array
            // unparceling expects.
            return new Location[size];
        }
    };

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
        // String.valueOf keeps full precision but switches to exponent form below 0.001, e.g.
        // 0.0001 becomes "1.0E-4"; Double.parseDouble reads that form back.
        this.latitude = String.valueOf(latitude);
    }

    /**
     * Sets the longitude from a coordinate, kept as its text.
     */
    public void setLongitude(double longitude) {
        this.longitude = String.valueOf(longitude);
    }
}
