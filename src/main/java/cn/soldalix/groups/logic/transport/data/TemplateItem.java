/*
 * A plain holder of public fields: ids, type, app type, create time and a Message.
 */
package cn.soldalix.groups.logic.transport.data;

public class TemplateItem {
    public String appType;
    public String createTime;
    public String groupId;
    public String id;
    public Message message;
    public String type;
    public String userId;
}
