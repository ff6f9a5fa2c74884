/*
 * Holds a meeting's address, address id and start and end times as plain strings; it has setters
 * only, so it is filled in and then passed on whole.
 */
package cn.soldalix.groups.logic.transport.data;

public class MeetingTimeInfo {
    private String address;
    private String addressId;
    private String endTime;
    private String startTime;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
