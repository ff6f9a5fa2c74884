/*
 * Holds a student's travel report for one task: the arrival station address, date, means of travel
 * and shift, whether pickup is wanted with its party size and time, a status, and a nested
 * TrafficStation. The station carries its name, a start time and an end time, plus a
 * TrafficStationInfo with a shift time, a status and a resettable flag. Every value is read
 * through a getter, and this class offers no way to set any of them.
 */
package cn.soldalix.groups.logic.transport.data.report.traffic;

public class TrafficReport {
    private String dockingAllow;
    /**
     * A primitive int, so an absent count reads as 0, unlike the boxed taskId, which reads as
     * null.
     */
    private int dockingPersonCount;
    private String dockingShiftDate;
    private TrafficReport.TrafficStation station;
    private String stationAddress;
    private String stationDate;
    private String stationShift;
    private String stationTool;
    private String status;
    private Long taskId;

    public static class TrafficStation {
        private String endTime;
        private TrafficReport.TrafficStation.TrafficStationInfo info;
        private String name;
        private String startTime;

        public static class TrafficStationInfo {
            private String shiftTime;
            private String status;
            /**
             * Primitive boolean, so it is false unless a value was set.
             */
            private boolean resettable;

            public String getShiftTime() {
                return shiftTime;
            }

            public String getStatus() {
                return status;
            }

            public boolean isResettable() {
                return resettable;
            }
        }

        public String getEndTime() {
            return endTime;
        }

        public TrafficReport.TrafficStation.TrafficStationInfo getInfo() {
            return info;
        }

        public String getName() {
            return name;
        }

        public String getStartTime() {
            return startTime;
        }
    }

    public String getDockingAllow() {
        return dockingAllow;
    }

    public int getDockingPersonCount() {
        return dockingPersonCount;
    }

    public String getDockingShiftDate() {
        return dockingShiftDate;
    }

    public TrafficReport.TrafficStation getStation() {
        return station;
    }

    public String getStationAddress() {
        return stationAddress;
    }

    public String getStationDate() {
        return stationDate;
    }

    public String getStationShift() {
        return stationShift;
    }

    public String getStationTool() {
        return stationTool;
    }

    public String getStatus() {
        return status;
    }

    public Long getTaskId() {
        return taskId;
    }
}
