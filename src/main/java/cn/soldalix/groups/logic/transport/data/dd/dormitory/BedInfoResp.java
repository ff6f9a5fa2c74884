package cn.soldalix.groups.logic.transport.data.dd.dormitory;

import java.util.List;

/**
 * The beds of a dormitory (DormitoryServer.getBeds); sent back as the student's choice
 * (DormitoryServer.saveBedInfo) with publishId, msgId, dormId, bedId and studentId set.
 */
public class BedInfoResp extends cn.soldalix.groups.logic.transport.data.BaseResp {
    private List<Bed> beds;

    public String publishId;
    public String msgId;
    public Long dormId;
    public Long bedId;
    public String studentId;

    public static class Bed {
        private Long id;
        private String bedNo;
        /** The student in the bed; empty while it is free. */
        private String studentId;
        private String studentName;

        public Long getId() {
            return id;
        }

        public String getBedNo() {
            return bedNo;
        }

        public String getStudentId() {
            return studentId;
        }

        public String getStudentName() {
            return studentName;
        }
    }

    public List<Bed> getBeds() {
        return beds;
    }
}
