/*
 * Each Tool pairs a string id with a display name, both read through getters.
 */
package cn.soldalix.groups.logic.transport.data.dd.traffic;

import java.util.List;

/** 交通工具: the means of travel a student may name (TrafficServer.getTrafficToolList). */
public class TrafficToolResp extends cn.soldalix.groups.logic.transport.data.BaseResp {
    private List<Tool> tools;

    public static class Tool {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Returns the stored list as is; null when no tools were set.
     */
    public List<Tool> getTools() {
        return tools;
    }
}
