/*
 * Holds a list of locker boxes. Each box has a code, name, place, total count, id, school and
 * status, plus public type, MAC address, place name and version strings. The list can only be set,
 * and each Box exposes getters for its code, name, place id and total count.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

public class VLockerBoxsResp {
    /**
     * Declared as ArrayList rather than List, so setBoxes accepts only that type; there is no
     * getter.
     */
    private ArrayList<VLockerBoxsResp.Box> boxes;

    public static class Box {
        private String boxcode;
        private String name;
        private Long placeId;
        /**
         * A boxed Long, so a missing count is null rather than 0.
         */
        private Long totalCount;
        /**
         * id, schoolId and status have setters but no getters.
         */
        private Long id;
        private Long schoolId;
        private String status;
        public String boxType;
        public String macAddress;
        public String placeName;
        public String version;

        public String getBoxcode() {
            return boxcode;
        }

        public void setBoxcode(String boxcode) {
            this.boxcode = boxcode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Long getPlaceId() {
            return placeId;
        }

        public void setPlaceId(Long placeId) {
            this.placeId = placeId;
        }

        public Long getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(Long totalCount) {
            this.totalCount = totalCount;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    public void setBoxes(ArrayList<VLockerBoxsResp.Box> boxes) {
        this.boxes = boxes;
    }
}
