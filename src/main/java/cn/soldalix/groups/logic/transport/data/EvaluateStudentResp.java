/*
 * Holds a student's term evaluation as StudentInfo rows read through getDatas, with public
 * summarys and metaDatas lists beside them. Each StudentInfo carries avatar, name, type and userId
 * for display, plus a public count; name is the only one of its fields with a setter.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 学生学期评语
 */
public class EvaluateStudentResp extends BaseResp {

    public List<MetaData> metaDatas;
    public List<StudentInfo> summarys;

    private List<StudentInfo> datas;

    /**
     * Returns the stored list itself, not a copy, and null while datas was never assigned.
     */
    public List<StudentInfo> getDatas() {
        return datas;
    }

    public static class StudentInfo extends BaseData {
        private String type;
        private String avatar;
        private String name;
        private String data;
        private String groupId;
        private Long userId;

        /**
         * 汇总统计内容
         */
        public Integer count;

        public String getAvatar() {
            return avatar;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public Long getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }
    }
}
