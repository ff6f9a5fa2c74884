/*
 * Plain public fields describing a message template; type is a primitive int that defaults to 0.
 */
package cn.soldalix.groups.logic.transport.data;

public class MessageTemplate {
    public String appType;
    public String groupId;
    public String originalId;
    public String status;
    public int type;
    public String userId;
}
