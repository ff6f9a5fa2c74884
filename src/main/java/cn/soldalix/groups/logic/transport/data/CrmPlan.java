/*
 * Monthly CRM plan sent as JSON: CrmPlanInfo holds the month's targets for counts, goal and
 * backpay amounts and projects, and toJson serializes the CrmPlan wrapper, so the info comes out
 * nested inside it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;
import cn.soldalix.groups.utils.JsonUtils;

public class CrmPlan {
    private CrmPlan.CrmPlanInfo planInfo;

    /**
     * Serializes the wrapper, not the info itself; setPlanInfo must be called first or no plan
     * values are written.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public static class CrmPlanInfo {
        /**
         * Counts are primitive ints, so any count left unset is written as 0.
         */
        public int addAgentCount;
        public int addClientCount;
        /**
         * backpayAmount is a boxed Float that may stay null, while goalAmount is a primitive float
         * that defaults to 0.
         */
        public Float backpayAmount;
        public int deployCount;
        public float goalAmount;
        public int signProjectCount;
        public int visitAgentCount;
        public int visitClientCount;
        public String month;
        /**
         * projects has no setter; being public, it is assigned directly.
         */
        public List<ApprovalScheme.ProjectInfo> projects;

        public void setAddAgentCount(int addAgentCount) {
            this.addAgentCount = addAgentCount;
        }

        public void setAddClientCount(int addClientCount) {
            this.addClientCount = addClientCount;
        }

        public void setBackpayAmount(Float backpayAmount) {
            this.backpayAmount = backpayAmount;
        }

        public void setDeployCount(int deployCount) {
            this.deployCount = deployCount;
        }

        public void setGoalAmount(float goalAmount) {
            this.goalAmount = goalAmount;
        }

        public void setSignProjectCount(int signProjectCount) {
            this.signProjectCount = signProjectCount;
        }

        public void setVisitAgentCount(int visitAgentCount) {
            this.visitAgentCount = visitAgentCount;
        }

        public void setVisitClientCount(int visitClientCount) {
            this.visitClientCount = visitClientCount;
        }

        public void setMonth(String month) {
            this.month = month;
        }
    }

    public void setPlanInfo(CrmPlan.CrmPlanInfo planInfo) {
        this.planInfo = planInfo;
    }
}
