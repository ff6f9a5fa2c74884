/*
 * Extends BaseResp with a count held as an Integer, so it may be null.
 */
package cn.soldalix.groups.logic.transport.data;

public class StatusData extends BaseResp {
    private Integer count;

    public Integer getCount() {
        return count;
    }
}
