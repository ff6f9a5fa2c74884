/*
 * Holds one metadata record and its nested children, either parsed from JSON through the shared
 * Gson instance or copied from a ContentHelper.GroupSetting by fromContentItem. Most setters
 * return this so that calls can be chained, and the setGroupNumber override keeps that chain typed
 * as MetaData. Unlike the Message parsers, fromJson drops parse errors without logging.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

public class MetaData extends BaseData {

    /**
     * Json data parse
     *
     * @param json json string
     * @return MetaData, null if parsing fails
     */
    public static MetaData fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, MetaData.class);
        } catch (Exception e) {
            // The exception is swallowed without any log, so a null result gives no hint of its
            // cause.
            return null;
        }
    }

    /**
     * 转换数据
     *
     * @param item Content item
     * @return MetaData
     */
    public static MetaData fromContentItem(ContentHelper.GroupSetting item) {
        MetaData d = new MetaData();
        d.setObj(item.getObj());
        d.setExtension(item.extension);
        d.setKey(item.key);
        // id and userId are copied only when StringUtils.isNotEmpty accepts them, and each is
        // parsed with Long.valueOf, so "15" becomes 15L, while text that is not a whole number
        // throws NumberFormatException out of this method.
        if (StringUtils.isNotEmpty(item.id)) {
            d.setId(Long.valueOf(item.id));
        }
        d.setMetaType(item.metaType);
        // The list reference itself is shared, so later changes to item.metaDatas also show in the
        // returned MetaData.
        d.setMetaDatas(item.metaDatas);
        String id = item.getUserId();
        if (StringUtils.isNotEmpty(id)) {
            d.setUserId(Long.valueOf(id));
        }
        return d;
    }

    private Long id;
    private String key;
    private String extension;
    private Long userId;
    private String metaType;
    private String createTime;
    private String modifyTime;
    /**
     * data and metaDatas are two separate public child lists; fromContentItem fills only
     * metaDatas, and neither list is derived from the other.
     */
    public List<MetaData> data;

    private String obj;

    public ArrayList<MetaData> metaDatas;

    public MetaData setId(Long value) {
        this.id = value;
        return this;
    }

    public MetaData setMetaDatas(ArrayList<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
        return this;
    }

    public MetaData setUserId(Long userId) {
        this.userId = userId;
        return this;
    }

    public MetaData setExtension(String extension) {
        this.extension = extension;
        return this;
    }

    public MetaData setKey(String key) {
        this.key = key;
        return this;
    }

    public MetaData setMetaType(String metaType) {
        this.metaType = metaType;
        return this;
    }

    public MetaData setObj(String obj) {
        this.obj = obj;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExtension() {
        return extension;
    }

    public String getKey() {
        return key;
    }

    public Long getId() {
        return id;
    }

    public String getMetaType() {
        return metaType;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getObj() {
        return obj;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * @return json string
     */
    public String toJsonString() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * metaKey, metaValue and valueId have getters only and are filled by parsing; metaId, parentId
     * and year have setters only and leave the object through JSON export.
     */
    private String metaKey;
    private String metaValue;
    private String options;
    private String title;
    private String value;
    private String valueId;
    private Long metaId;
    private Long parentId;
    private String year;

    public String getMetaKey() {
        return metaKey;
    }

    public String getMetaValue() {
        return metaValue;
    }

    public String getOptions() {
        return options;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getValueId() {
        return valueId;
    }

    public MetaData setMetaId(Long metaId) {
        this.metaId = metaId;
        return this;
    }

    public MetaData setParentId(Long parentId) {
        this.parentId = parentId;
        return this;
    }

    public MetaData setValue(String value) {
        this.value = value;
        return this;
    }

    public MetaData setTitle(String title) {
        this.title = title;
        return this;
    }

    public MetaData setOptions(String options) {
        this.options = options;
        return this;
    }

    public MetaData setYear(String year) {
        this.year = year;
        return this;
    }

    /**
     * Narrows the return type, so a chain such as setKey(k).setGroupNumber(n).setValue(v) stays on
     * MetaData.
     */
    @Override
    public MetaData setGroupNumber(String groupNumber) {
        super.setGroupNumber(groupNumber);
        return this;
    }

    /**
     * Same as toJsonString().
     */
    public String toJson() {
        return toJsonString();
    }
}
