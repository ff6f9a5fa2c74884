/*
 * Holds a publish's id, deadline, edit status and receive status behind getters; the deadline and
 * statuses are strings, and the id may be null.
 */
package cn.soldalix.groups.logic.transport.data.welcome.articles;

public class PublishInfo {
    private String deadline;
    private String editStatus;
    private Long id;
    private String receiveStatus;

    public String getDeadline() {
        return deadline;
    }

    public String getEditStatus() {
        return editStatus;
    }

    public Long getId() {
        return id;
    }

    public String getReceiveStatus() {
        return receiveStatus;
    }
}
