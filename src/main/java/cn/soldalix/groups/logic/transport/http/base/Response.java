package cn.soldalix.groups.logic.transport.http.base;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * The reply to one {@link Request}: the parsed body (null when the call failed or the server
 * answered with an http error) and the request it answers.
 */
public class Response {

    private Request requestInfo;
    private Object data;
    private int httpCode;
    private Throwable error;

    public Request getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(Request requestInfo) {
        this.requestInfo = requestInfo;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    /**
     * The code of the business reply, or -1 when there is no BaseResp body.
     */
    public int getBusinessCode() {
        if (data instanceof BaseResp) {
            return ((BaseResp) data).getCode();
        }
        return -1;
    }

    public interface ResponseListener {
        void onResponse(Response response);
    }
}
