package cn.soldalix.groups.logic.transport.data;

public class MeetingTimeInfo {
    private String address;
    private String addressId;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }
}
