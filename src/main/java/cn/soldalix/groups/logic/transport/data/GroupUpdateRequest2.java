package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class GroupUpdateRequest2 extends BaseResp {
    private List<GroupUpdateRequest2.CourseItem> courses;
    private GroupUpdateRequest2.CourseInfo courseInfo;
    private GroupUpdateRequest2.Item item;
    private String messageType;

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

    public static class CourseItem {
        private String courseId;
        private String courseName;
        private String groupId;
        private String groupNumber;

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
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

    public List<GroupUpdateRequest2.CourseItem> getCourses() {
        return courses;
    }

    public void setCourses(List<GroupUpdateRequest2.CourseItem> courses) {
        this.courses = courses;
    }

    public void setCourseInfo(GroupUpdateRequest2.CourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    public void setItem(GroupUpdateRequest2.Item item) {
        this.item = item;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
