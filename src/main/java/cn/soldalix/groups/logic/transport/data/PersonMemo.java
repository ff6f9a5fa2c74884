package cn.soldalix.groups.logic.transport.data;

/**
 * The name a user gives one of their contacts (person), as sent and as stored.
 */
public class PersonMemo {
    // TODO a(): GroupManager.java:3162 String name = memo.a();
    // TODO a(java.lang.Long): GroupManager.java:2512 memo.a(Long.valueOf(Long.parseLong(personId)));
    // TODO a(java.lang.String): GroupManager.java:2514 memo.a(name);
    // TODO b(): GroupManager.java:3158 loginId = memo.b() != null ? String.valueOf(memo.b()) : null; | GroupManager.java:3158 loginId = memo.b() != null ? String.valueOf(memo.b()) : null;
    // TODO b(java.lang.Long): GroupManager.java:2513 memo.b(Long.valueOf(Long.parseLong(userId)));
    // TODO c(): GroupManager.java:3161 Long personId = memo.c();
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
