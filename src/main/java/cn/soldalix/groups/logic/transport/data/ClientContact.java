/*
 * A contact that round-trips through JSON: fromJson builds one from text and toJson writes it
 * back, both using the shared Gson from JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class ClientContact {
    private String avatar;
    /**
     * contactId is a boxed Long, null when absent, and is kept apart from the string id.
     */
    private Long contactId;
    private String id;
    private String mobile;
    private String name;
    private String subjects;
    private String title;
    /**
     * action has only a setter, so it is set before toJson and travels out in the serialized text.
     */
    private String action;

    /**
     * Any exception is swallowed, so both unparseable text and null input give null; callers must
     * check the result.
     */
    public static ClientContact fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, ClientContact.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public String getAvatar() {
        return avatar;
    }

    public Long getContactId() {
        return contactId;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getSubjects() {
        return subjects;
    }

    public String getTitle() {
        return title;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
