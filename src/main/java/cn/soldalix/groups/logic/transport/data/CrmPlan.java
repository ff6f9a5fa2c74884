package cn.soldalix.groups.logic.transport.data;

public class CrmPlan {

    public static class CrmPlanInfo {

    }
}
