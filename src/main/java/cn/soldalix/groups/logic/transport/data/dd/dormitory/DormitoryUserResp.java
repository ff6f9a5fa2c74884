/*
 * Holds one student's dormitory placement: building, floor, dorm and bed names, a price and a
 * status, nested as info and read through getters.
 */
package cn.soldalix.groups.logic.transport.data.dd.dormitory;

public class DormitoryUserResp extends cn.soldalix.groups.logic.transport.data.BaseResp {
    private DormitoryUserResp.DormitoryUserSaveReq info;

    public static class DormitoryUserSaveReq {
        private String bedNo;
        private String buildingName;
        private String dormName;
        private String floorName;
        /**
         * Boxed, so it is null when no price was set; check before unboxing to a double.
         */
        private Double price;
        private String status;

        public String getBedNo() {
            return bedNo;
        }

        public String getBuildingName() {
            return buildingName;
        }

        public String getDormName() {
            return dormName;
        }

        public String getFloorName() {
            return floorName;
        }

        public Double getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Returns null when the reply carried no info, so callers must check before reading its
     * fields.
     */
    public DormitoryUserResp.DormitoryUserSaveReq getInfo() {
        return info;
    }
}
