package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PraxisResponse {

    public static class PraxisAnswerItem {
        private List<PraxisResponse.PraxisAnswerItem> members;
        private boolean team;
        public String challengerTeam;

        public List<PraxisResponse.PraxisAnswerItem> getMembers() {
            return members;
        }

        public boolean isTeam() {
            return team;
        }
    }
}
