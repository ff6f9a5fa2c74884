/*
 * Reply whose only payload is a result string, null when the reply omits it.
 */
package cn.soldalix.groups.logic.transport.data;

public class MessageResponse extends BaseResp {
    private String result;

    public String getResult() {
        return result;
    }
}
