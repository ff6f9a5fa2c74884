/*
 * Holds class, grade and subject values as strings, plus a name that can be set but not read back;
 * each stays null until set.
 */
package cn.soldalix.groups.logic.transport.data;

public class EduClassData {
    private String classValue;
    private String gradeValue;
    private String subjectValue;
    private String name;

    public String getClassValue() {
        return classValue;
    }

    public void setClassValue(String classValue) {
        this.classValue = classValue;
    }

    public String getGradeValue() {
        return gradeValue;
    }

    public void setGradeValue(String gradeValue) {
        this.gradeValue = gradeValue;
    }

    public String getSubjectValue() {
        return subjectValue;
    }

    public void setSubjectValue(String subjectValue) {
        this.subjectValue = subjectValue;
    }

    public void setName(String name) {
        this.name = name;
    }
}
