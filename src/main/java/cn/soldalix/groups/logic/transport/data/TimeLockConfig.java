package cn.soldalix.groups.logic.transport.data;

public class TimeLockConfig {
    // TODO b(): TimeLockJobServer.java:55 int num = timeLockConfig.b();
    // TODO b(int): TimeLockJobServer.java:57 timeLockConfig.b(num); | TimeLockJobServer.java:71 timeLockConfig.b(0);
    // TODO c(): TimeLockJobServer.java:59 if (num < timeLockConfig.c()) {
    // TODO d(): TimeLockJobServer.java:44 if (!timeLockConfig.d()) {
    // TODO e(): TimeLockJobServer.java:62 UserPreferences.setUserTimeLocker(getApplicationContext(), userIdStr, timeLockConfig.e()); | TimeLockJobServer.java:72 UserPreferences.setUserTimeLocker(getApplicationContext(), userIdStr, timeLockConfig.e());
}
