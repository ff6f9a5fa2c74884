/*
 * Reply carrying one boxed timeFlag, which is null when the server leaves it out.
 */
package cn.soldalix.groups.logic.transport.data;

public class InputStatusInfo extends BaseResp {
    private Integer timeFlag;

    public Integer getTimeFlag() {
        return timeFlag;
    }
}
