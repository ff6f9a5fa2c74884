package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Staff attendance: the allowed ways to clock in (WIFI, GPS, BLE) with their rules, and the
 * records of the day.
 */
public class AttendanceData extends BaseResp {
    public List<AttendanceRecord> data;
    public List<RollType> workAttendanceRollTypes;

    public static class AttendanceRecord {
        public String name;
        public String type;
        public String modifyTime;
    }

    /**
     * One way of clocking in; disable "1" turns it off.
     */
    public static class RollType {
        public String type;
        public String disable;
        public List<RollRule> typeList;
    }

    /**
     * A place clocking in is allowed at: a WIFI or BLE address, or a GPS point with its radius
     * (limitScope, in metres).
     */
    public static class RollRule {
        public String name;
        public String addr;
        public String groupId;
        public String childType;
        public String latitude;
        public String longitude;
        public int limitScope;
    }
}
