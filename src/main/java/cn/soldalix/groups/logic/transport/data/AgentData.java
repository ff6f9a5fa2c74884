/*
 * Groups AgentInfo, an agent record parsed from JSON; AgentData itself has no fields.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * CRM agents (channels) a client, project or delivery is booked under.
 */
public class AgentData {

    public static class AgentInfo {
        public Long id;
        public String name;
        /**
         * agentId and agentName are separate from id and name. Each getter returns its own field
         * as parsed, with no fallback from one pair to the other.
         */
        private Long agentId;
        private String agentName;

        /**
         * Returns null on any parse exception instead of throwing.
         */
        public static AgentInfo fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, AgentInfo.class);
            } catch (Exception e) {
                return null;
            }
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Long getAgentId() {
            return agentId;
        }

        public void setAgentId(Long agentId) {
            this.agentId = agentId;
        }

        public String getAgentName() {
            return agentName;
        }

        public void setAgentName(String agentName) {
            this.agentName = agentName;
        }
    }
}
