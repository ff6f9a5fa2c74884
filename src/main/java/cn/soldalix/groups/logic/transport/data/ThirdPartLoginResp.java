package cn.soldalix.groups.logic.transport.data;

public class ThirdPartLoginResp {
    // TODO a(): MGTokenRefreshJobServer.java:45 resp.a();
    // TODO b(): MGTokenRefreshJobServer.java:48 long createdAt = resp.b();
    // TODO e(): MGTokenRefreshJobServer.java:41 int expires = resp.e() == null ? 7200 : resp.e(); // 默认2小时 | MGTokenRefreshJobServer.java:41 int expires = resp.e() == null ? 7200 : resp.e(); // 默认2小时
    // TODO g(): MGTokenRefreshJobServer.java:47 String refreshToken = resp.g();
    // TODO h(): MGTokenRefreshJobServer.java:37 if (resp == null || resp.h() == null) { | MGTokenRefreshJobServer.java:42 if (resp.h() != null) { | MGTokenRefreshJobServer.java:43 String.valueOf(resp.h());
}
