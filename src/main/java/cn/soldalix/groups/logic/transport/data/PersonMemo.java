package cn.soldalix.groups.logic.transport.data;

public class PersonMemo {
    // TODO a(): GroupManager.java:3162 String name = memo.a();
    // TODO a(java.lang.Long): GroupManager.java:2512 memo.a(Long.valueOf(Long.parseLong(personId)));
    // TODO a(java.lang.String): GroupManager.java:2514 memo.a(name);
    // TODO b(): GroupManager.java:3158 loginId = memo.b() != null ? String.valueOf(memo.b()) : null; | GroupManager.java:3158 loginId = memo.b() != null ? String.valueOf(memo.b()) : null;
    // TODO b(java.lang.Long): GroupManager.java:2513 memo.b(Long.valueOf(Long.parseLong(userId)));
    // TODO c(): GroupManager.java:3161 Long personId = memo.c();
}
