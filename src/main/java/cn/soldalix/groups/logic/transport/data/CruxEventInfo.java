/*
 * An event with content, date and person id, built through setters and sent out with toJson using
 * the Gson from JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class CruxEventInfo {
    private String content;
    private String date;
    /**
     * Primitive long, so an unset personId is written as 0.
     */
    private long personId;

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }
}
