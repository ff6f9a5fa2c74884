/*
 * Query holder for finding school members by school, user, year and parent id, each with a getter
 * and setter, and each starting null.
 */
package cn.soldalix.groups.school.data;

public class SchoolMemberQuery {
    private String schoolId;
    private String userId;
    private String year;
    private String parentId;


    /**
     * campusId, schoolType, type and name have no accessors, so they stay null unless something
     * writes the fields directly.
     */
    private String campusId;
    private String schoolType;
    private String type;
    private String name;

    public SchoolMemberQuery() {
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
