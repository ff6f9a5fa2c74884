/*
 * Holds a range, a text and a type, converted to and from JSON with the shared Gson instance from
 * JsonUtils. fromJson and parse do the same thing: each returns null instead of throwing when the
 * text cannot be parsed, so callers must check the result for null.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class VisualRange {
    private GroupRelationList range;
    private String text;
    private String type;

    public static VisualRange fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, VisualRange.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static VisualRange parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, VisualRange.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes every field, nested range included, with the same Gson, so fromJson or parse can read
     * the output back.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public GroupRelationList getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    public void setRange(GroupRelationList range) {
        this.range = range;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
