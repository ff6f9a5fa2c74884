package cn.soldalix.groups.logic.transport.http.base;

/**
 * What a caller sends along with one http call: the request id its listener switches on, and any
 * data the listener (or the logic class) needs back when the reply arrives.
 */
public class Request {

    private int requestId;
    private Object data;

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
