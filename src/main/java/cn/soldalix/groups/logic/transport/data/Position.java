/*
 * Location record holding coordinates, a range, a name, a type and address details as plain fields
 * with accessors. id and msgId have getters but no setters, so this class itself never assigns
 * them.
 */
package cn.soldalix.groups.logic.transport.data;

public class Position extends BaseData {
    private static final String TAG = "Position";
    private String createTime;
    /**
     * Latitude and longitude are kept as strings, so callers must parse them before any
     * arithmetic.
     */
    private String latitude;
    private String range;
    private Long id;
    private String name;
    private String type;
    private String longitude;
    private String msgId;


    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getRange() {
        return range;
    }

    public String getType() {
        return type;
    }

    /**
     * address and locationType have setters but no getters in this class.
     */
    private String address;
    private String locationType;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }
}
