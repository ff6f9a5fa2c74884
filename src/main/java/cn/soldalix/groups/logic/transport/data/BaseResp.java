package cn.soldalix.groups.logic.transport.data;

/**
 * Common part of every reply body: the business code (1 means success, 17 a forced logout) and
 * the server's message. Gson fills both from the keys "code" and "message".
 */
public class BaseResp {
    private int code;
    private String message;

    /**
     * Same value as getMessage.
     */
    public String getMsg() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
