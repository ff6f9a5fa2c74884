package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PraxisResponse {

    public static class PraxisAnswerItem {
        private List<PraxisResponse.PraxisAnswerItem> members;
        private boolean team;
        public String challengerTeam;
        /** A student's answer (in class): who gave it, the question's id and the answers to its blanks. */
        public String userId;
        public String name;
        public String praxisId;
        public List<PraxisAnswer> answers;

        public List<PraxisResponse.PraxisAnswerItem> getMembers() {
            return members;
        }

        public boolean isTeam() {
            return team;
        }
    }
}
