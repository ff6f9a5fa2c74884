/*
 * Reply that keeps its messages as a single string rather than as a list.
 */
package cn.soldalix.groups.logic.transport.data;

public class MessagesResp extends BaseResp {
    public String messages;
}
