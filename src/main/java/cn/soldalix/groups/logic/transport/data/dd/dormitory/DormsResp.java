/*
 * Each Dorm exposes an id, a name, a free bed count and a price through getters only; the count
 * and price are boxed.
 */
package cn.soldalix.groups.logic.transport.data.dd.dormitory;

import java.util.List;

/** The dormitories of one floor in a dormitory publish (DormitoryServer.getDorms). */
public class DormsResp extends cn.soldalix.groups.logic.transport.data.BaseResp {
    private List<Dorm> dorms;

    public static class Dorm {
        private Long id;
        private String name;
        /** Beds still free. */
        private Integer freeCount;
        private Double price;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Boxed Integer: null when the count is absent, so unboxing it without a check throws a
         * NullPointerException.
         */
        public Integer getFreeCount() {
            return freeCount;
        }

        public Double getPrice() {
            return price;
        }
    }

    /**
     * Returns the list as stored; null if none was set.
     */
    public List<Dorm> getDorms() {
        return dorms;
    }
}
