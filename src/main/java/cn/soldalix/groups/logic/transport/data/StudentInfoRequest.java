/*
 * Builds a request that carries a student's details in one of two slots, info or studentInfo, both
 * of the nested StudentInfo type. StudentInfoResponse returns the same StudentInfo type. It has
 * getters for birthday, id card, name, nation, record JSON, registration number, sex and stay.
 * Avatar, id, type, archive id and user id are only written through setters.
 */
package cn.soldalix.groups.logic.transport.data;

public class StudentInfoRequest {
    /**
     * Set through setInfo; the class has no getter for either slot.
     */
    private StudentInfoRequest.StudentInfo info;
    /**
     * Kept separate from info, so setting one leaves the other as it was.
     */
    private StudentInfoRequest.StudentInfo studentInfo;

    public static class StudentInfo {
        private String birthday;
        private String idCard;
        private String name;
        private String nation;
        private String recordJson;
        private String registrationNo;
        private String sex;
        /**
         * A boxed Integer, so null is possible and is distinct from 0.
         */
        private Integer stay;
        private String avatar;
        /**
         * A primitive long, so it reads as 0 when setId was never called, unlike the boxed userId,
         * which stays null.
         */
        private long id;
        private String type;

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getName() {
            return name;
        }

        public String getNation() {
            return nation;
        }

        /**
         * Returns the raw text given to setRecordJson; parsing it is left to the caller.
         */
        public String getRecordJson() {
            return recordJson;
        }

        public String getRegistrationNo() {
            return registrationNo;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public Integer getStay() {
            return stay;
        }

        public void setStay(Integer stay) {
            this.stay = stay;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setRecordJson(String recordJson) {
            this.recordJson = recordJson;
        }

        /** The archive (record) of the student that recordJson belongs to. */
        private String archiveId;

        public void setArchiveId(String archiveId) {
            this.archiveId = archiveId;
        }

        private Long userId;

        public void setUserId(Long userId) {
            this.userId = userId;
        }
    }

    public void setInfo(StudentInfoRequest.StudentInfo info) {
        this.info = info;
    }

    public void setStudentInfo(StudentInfoRequest.StudentInfo studentInfo) {
        this.studentInfo = studentInfo;
    }
}
