package cn.soldalix.groups.logic.transport.data;

/**
 * The name a user gives one of their contacts (person), as sent and as stored.
 */
public class PersonMemo {
    private Long personId;
    private Long userId;
    private String name;

    /** Contact (person) id. */
    public void a(Long personId) {
        this.personId = personId;
    }

    public Long c() {
        return personId;
    }

    /** Owner (user) id. */
    public void b(Long userId) {
        this.userId = userId;
    }

    public Long b() {
        return userId;
    }

    /** The memo name. */
    public void a(String name) {
        this.name = name;
    }

    public String a() {
        return name;
    }
}
