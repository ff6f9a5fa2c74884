/*
 * Handover entry of a category, a post and content text, filled through setters and written with
 * toJson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class HandOverInfo {
    private String categoryId;
    private String categoryName;
    private String content;
    private String postId;
    private String postName;

    /**
     * Writes all five string fields with the shared Gson from JsonUtils; how unset fields appear
     * depends on that instance's settings.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }
}
