package cn.soldalix.groups.logic.transport.data;

/**
 * Token of a third-party login, kept in the cache so that it can be refreshed before it
 * expires: the access token (h), its lifetime in seconds (e), the refresh token (g), when it was
 * made (b, milliseconds) and its type (a).
 */
public class ThirdPartLoginResp extends BaseResp {
    private String accessToken;
    private Long userId;
    private Integer expiresIn;
    private String refreshToken;
    private long createdAt;
    private String tokenType;

    /** Same as getAccessToken. */
    public String h() {
        return accessToken;
    }

    public Integer e() {
        return expiresIn;
    }

    public String g() {
        return refreshToken;
    }

    public long b() {
        return createdAt;
    }

    public String a() {
        return tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Long getUserId() {
        return userId;
    }
}
