/*
 * Describes a recitation piece: its author, name, music, text content, a recite flag, its category
 * and the recite types to choose from. It is read and written as JSON through the shared Gson
 * instance. A piece edited through the setters can therefore be serialized with toJson and rebuilt
 * with fromJson.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class ReciteContent {
    private String author;
    private Media music;
    private String name;
    private String reciteFlag;
    /**
     * A primitive long with a setter but no getter. It is 0 until setCategoryId is called, and
     * toJson still writes it.
     */
    private long categoryId;
    public String content;
    public List<CategoryResp.Category> reciteTypes;

    /**
     * Returns null instead of throwing when the JSON is malformed.
     */
    public static ReciteContent fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, ReciteContent.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Media getMusic() {
        return music;
    }

    public void setMusic(Media music) {
        this.music = music;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReciteFlag() {
        return reciteFlag;
    }

    public void setReciteFlag(String reciteFlag) {
        this.reciteFlag = reciteFlag;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
