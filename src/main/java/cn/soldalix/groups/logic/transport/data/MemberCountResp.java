/*
 * Holds a reply's member counts in two nested shapes: counts, which also carries a parent count,
 * and data, which carries only the student, teacher and inactive counts. Each count is a boxed
 * Integer, so a count the reply lacks reads back as null rather than 0. Either holder is null when
 * its whole object is absent.
 */
package cn.soldalix.groups.logic.transport.data;

public class MemberCountResp extends BaseResp {
    private MemberCountResp.Counts counts;
    private MemberCountResp.CountData data;

    public static class CountData {
        private Integer studentCount;
        private Integer teacherCount;
        private Integer unActiveCount;

        public Integer getStudentCount() {
            return studentCount;
        }

        public Integer getTeacherCount() {
            return teacherCount;
        }

        public Integer getUnActiveCount() {
            return unActiveCount;
        }
    }

    public static class Counts {
        private Integer parentCount;
        private Integer studentCount;
        private Integer teacherCount;
        private Integer unActiveCount;

        public Integer getParentCount() {
            return parentCount;
        }

        public Integer getStudentCount() {
            return studentCount;
        }

        public Integer getTeacherCount() {
            return teacherCount;
        }

        public Integer getUnActiveCount() {
            return unActiveCount;
        }
    }

    public MemberCountResp.Counts getCounts() {
        return counts;
    }

    public MemberCountResp.CountData getData() {
        return data;
    }
}
