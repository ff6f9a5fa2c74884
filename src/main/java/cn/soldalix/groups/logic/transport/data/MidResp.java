/*
 * Reply carrying a single mid value as a Long, null when absent.
 */
package cn.soldalix.groups.logic.transport.data;

public class MidResp extends BaseResp {
    private Long mid;

    public Long getMid() {
        return mid;
    }
}
