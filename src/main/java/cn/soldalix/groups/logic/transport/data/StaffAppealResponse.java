package cn.soldalix.groups.logic.transport.data;

/**
 * Carries an id, a status and data, whose staffAppeal flag is false unless set.
 */
public class StaffAppealResponse {
    public StaffAppealResponse.StaffAppealData data;
    public String id;
    public String status;

    public static class StaffAppealData {
        public boolean staffAppeal;
    }
}
