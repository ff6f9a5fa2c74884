package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The body of a course group request (GroupManager.addCourseGroup, joining courses) and its reply:
 * the courses, the course group's info or the group item to change, and the message type.
 * GroupUpdateRequest2 holds the classes these are made of.
 */
public class CourseGroupRequest extends BaseResp {
    private List<GroupUpdateRequest2.CourseItem> courses;
    private GroupUpdateRequest2.CourseInfo courseInfo;
    private GroupUpdateRequest2.Item item;
    private String messageType;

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
