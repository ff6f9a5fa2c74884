package cn.soldalix.groups.logic.transport.data;

/**
 * Common part of every reply body: the business code (1 means success, 17 a forced logout) and
 * the server's message. Gson fills both from the keys "code" and "message".
 */
public class BaseResp {
    private int code;
    private String message;

    /**
     * The server's message text. (Replies that carry one message, such as MessageListResp, have
     * getMessage() for it.)
     */
    public String getMsg() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
