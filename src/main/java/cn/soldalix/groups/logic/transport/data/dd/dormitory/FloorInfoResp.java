/*
 * Each Floor carries an id, its own name and the name of its building, read through getters.
 */
package cn.soldalix.groups.logic.transport.data.dd.dormitory;

import java.util.List;

/** The floors open for choosing in a dormitory publish (DormitoryServer.getDormitoryFloorInfos). */
public class FloorInfoResp extends cn.soldalix.groups.logic.transport.data.BaseResp {
    private List<Floor> floors;

    public static class Floor {
        private Long id;
        private String name;
        private String buildingName;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBuildingName() {
            return buildingName;
        }
    }

    /**
     * Returns the stored list itself, or null when no floors were set; callers must check.
     */
    public List<Floor> getFloors() {
        return floors;
    }
}
