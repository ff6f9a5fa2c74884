package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * A course group request (CourseGroupRequest) and the classes it is built from: a course group's
 * info, the courses to join and a group item to change.
 */
public class GroupUpdateRequest2 extends CourseGroupRequest {

    public static class CourseInfo {
        private String sort;
        private String teachingPlace;
        private String teachingTime;
        private Long groupId;
        private String groupNumber;
        private long openRange;

        public static CourseInfo fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, CourseInfo.class);
            } catch (Exception e) {
                return null;
            }
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getTeachingPlace() {
            return teachingPlace;
        }

        public String getTeachingTime() {
            return teachingTime;
        }

        public void setGroupId(Long groupId) {
            this.groupId = groupId;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setOpenRange(long openRange) {
            this.openRange = openRange;
        }
    }

    /**
     * A course to join, and a course of the list the server answers: a group (the course group,
     * its id and number kept as GroupInfo keeps them) with the course's id and name.
     */
    public static class CourseItem extends GroupInfo {
        private String courseId;
        private String courseName;

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }
    }

    public static class Item {
        private Long groupId;
        private String groupNumber;
        private String introduction;
        private String name;
        private String notice;

        public static class Params {

        }

        public void setGroupId(Long groupId) {
            this.groupId = groupId;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }
    }
}
