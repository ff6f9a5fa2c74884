/*
 * Holds dormitory settings behind getters: the reset, scanned and selected flags and the end time
 * are strings, and dormId is a Long that may be null.
 */
package cn.soldalix.groups.logic.transport.data.dd.dormitory;

public class DormitoryConfig {
    private String canReset;
    private Long dormId;
    private String endTime;
    private String scanned;
    private String selected;

    public String getCanReset() {
        return canReset;
    }

    public Long getDormId() {
        return dormId;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getScanned() {
        return scanned;
    }

    public String getSelected() {
        return selected;
    }
}
