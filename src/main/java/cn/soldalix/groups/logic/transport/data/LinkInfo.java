/*
 * Link record that travels as JSON: fromJson and parse both read it with the shared Gson, and
 * toJson writes it back. Callers can change categories, clientId and clientName, while id, number
 * and title get their values only from parsing.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class LinkInfo {
    private List<CategoryResp.Category> categories;
    private Long clientId;
    private String clientName;
    /**
     * The boxed id, clientId and number read null when absent, not 0.
     */
    private Long id;
    private Integer number;
    private String title;

    /**
     * Returns null on any parse exception instead of throwing.
     */
    public static LinkInfo fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, LinkInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same body as fromJson, so the two give identical results for the same input.
     */
    public static LinkInfo parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, LinkInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public List<CategoryResp.Category> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryResp.Category> categories) {
        this.categories = categories;
    }

    public Long getClientId() {
        return clientId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public Long getId() {
        return id;
    }

    public Integer getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }
}
