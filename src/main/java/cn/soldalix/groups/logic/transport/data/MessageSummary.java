/*
 * Pairs a summary text with a message and writes both out as JSON through the shared Gson; the
 * message can be set, but the summary can only be read.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class MessageSummary {
    private String summary;
    private Message message;

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public String getSummary() {
        return summary;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
