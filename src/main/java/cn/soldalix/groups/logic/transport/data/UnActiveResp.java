/*
 * Extends BaseResp with a member id held as a nullable Long.
 */
package cn.soldalix.groups.logic.transport.data;

public class UnActiveResp extends BaseResp {
    private Long memberId;

    public Long getMemberId() {
        return memberId;
    }
}
