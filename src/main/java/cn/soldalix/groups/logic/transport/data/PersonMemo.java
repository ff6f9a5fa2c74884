package cn.soldalix.groups.logic.transport.data;

/**
 * The name a user gives one of their contacts (person), as sent and as stored.
 */
public class PersonMemo {
    private Long personId;
    private Long userId;
    private String name;

    /** Contact (person) id. */
    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getPersonId() {
        return personId;
    }

    /** Owner (user) id. */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }

    /** The memo name. */
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
