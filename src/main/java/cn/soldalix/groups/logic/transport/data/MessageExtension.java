/*
 * Reads a message's extension JSON into a group id, a list of groups, a url and a share flag.
 * fromJson returns null instead of throwing when the text cannot be mapped. Only allowShare is
 * public; the rest are read through getters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class MessageExtension {
    private Long groupId;
    private List<GroupInfo> groups;
    private String url;
    public String allowShare;

    public static MessageExtension fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, MessageExtension.class);
        } catch (Exception e) {
            return null;
        }
    }

    public Long getGroupId() {
        return groupId;
    }

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public String getUrl() {
        return url;
    }
}
