package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The body of a course group request (GroupManager.addCourseGroup, joining courses) and its reply:
 * the courses, the course group's info or the group item to change, and the message type.
 * GroupUpdateRequest2 holds the classes these are made of.
 */
public class CourseGroupRequest extends BaseResp {
    /** The courses: CourseItems in a request, the groups of the courses in a reply. */
    private List<GroupInfo> courses;
    private GroupUpdateRequest2.CourseInfo courseInfo;
    private GroupUpdateRequest2.Item item;
    private String messageType;

    public List<GroupInfo> getCourses() {
        return courses;
    }

    public void setCourses(List<? extends GroupInfo> courses) {
        this.courses = courses == null ? null : new java.util.ArrayList<GroupInfo>(courses);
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
