/*
 * Query holder carrying a type, class id and user id; each field starts null and is filled through
 * plain setters, and the getters return exactly what was set.
 */
package cn.soldalix.groups.school.data;

public class ClassMemberQuery {
    private String type;
    private String classId;
    private String userId;

    public ClassMemberQuery() {
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
