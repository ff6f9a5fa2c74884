/*
 * Course reply of a college: untyped course entries plus CourseMessage posts; CollegeCourseParams
 * is the outgoing query with course id, school id and page index.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CollegeCourseResp extends BaseResp {
    /**
     * Raw Object elements: Gson fills them as generic maps, lists or primitives rather than a
     * course type.
     */
    private List<Object> courses;
    private List<CourseMessage> messages;

    public static class CollegeCourseParams {
        private String courseId;
        /**
         * Primitive int, so the page index is 0 until set.
         */
        private int pageIndex;
        private String schoolId;

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }
    }

    public List<Object> getCourses() {
        return courses;
    }

    public List<CourseMessage> getMessages() {
        return messages;
    }
}
