/*
 * Parses and writes category data through the shared Gson. A reply may place its categories under
 * categories, categoryList or data, each a separate field, alongside the change times, oid and
 * tabId. The single approveFrom and category and the tags list are public for direct use. Category
 * is the one node type for every kind of entry and nests further Category lists for children,
 * data, options and approval parts. fromJson on either class returns null when parsing throws.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * Categories (types, options, tags, periods ...) of a group or an app, with the times the
 * lists were last changed so that cached lists can be compared. Also used as a message body
 * that carries the chosen categories.
 */
public class CategoryResp extends BaseResp {
    public Category approveFrom;
    public Category category;
    public String remainScore;
    /**
     * tags is an ArrayList like categories but public, so callers may replace it directly.
     */
    public ArrayList<Category> tags;
    private ArrayList<Category> categories;
    private ArrayList<Category> categoryList;
    private List<Category> data;
    /**
     * The times are boxed Longs, so any the reply lacks read null. Compare them only after a null
     * check.
     */
    private Long alterTime;
    private Long lastModify;
    private Long oid;
    private Long tabId;
    private Long timestamp;
    private Long updateTime;
    private List<MetaData> metaDatas;

    public static CategoryResp fromJson(String json) {
        // A parse that throws yields null, so callers must test the result.
        try {
            return JsonUtils.getGson().fromJson(json, CategoryResp.class);
        } catch (Exception e) {
            return null;
        }
    }

    public List<MetaData> getMetaDatas() {
        return metaDatas;
    }

    /**
     * Returns the list just set.
     */
    public List<MetaData> setMetaDatas(ArrayList<MetaData> metaDatas) {
        // The parameter must be an ArrayList although the field is a List. The same reference is
        // stored and returned, not a copy.
        this.metaDatas = metaDatas;
        return metaDatas;
    }

    public String toJson() {
        // Serialises this object with the shared Gson, nested Category lists included.
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * One category. Approval categories also carry their items (approveContents), projects and
     * handlers; option lists carry their options with a score; periods carry start and end.
     */
    public static class Category implements Serializable {
        /**
         * Private fields are reached through accessors. isSelect, childs and parentId have getters
         * only, and groupId and remark have setters only.
         */
        private Long id;
        private String name;
        private String value;
        private String type;
        private String status;
        private String flag;
        private String extension;
        private String parentName;
        private List<Category> datas;
        private Long categoryId;
        private String categoryName;
        private String categoryType;
        private List<Category> childs;
        private String description;
        private Integer isSelect;
        private String logo;
        private String parentId;
        private String groupId;
        private String remark;
        private String key;
        /**
         * Callers read and write the public fields below directly. score is an int and reads 0
         * when absent; the rest read null.
         */
        public Long fromId;
        public Long optionId;
        public String content;
        public String length;
        public int score;
        public String startDate;
        public String endDate;
        public String startTime;
        public String endTime;
        /**
         * These lists hold further Category nodes (or GroupRelationInfo entries for
         * approveFromPersons), so an approval category parses with its contents, projects, options
         * and handlers nested inside it.
         */
        public List<Category> approveContents;
        public List<Category> approveProjects;
        public List<Category> options;
        public List<GroupRelationInfo> approveFromPersons;

        /**
         * Leaves every field at its default, null or 0.
         */
        public Category() {
        }

        public Category(long id, String name, String value) {
            // The primitive id is boxed into the Long field, so this constructor never leaves id
            // null.
            this.id = id;
            this.name = name;
            this.value = value;
        }

        /**
         * Copies the fields of other; the lists are shared, not copied.
         */
        public Category(Category other) {
            // Only the private fields are copied. The public ones, such as fromId, score, the
            // dates and the approval lists, keep their defaults in the copy.
            this.id = other.id;
            this.name = other.name;
            this.value = other.value;
            this.type = other.type;
            this.status = other.status;
            this.flag = other.flag;
            this.extension = other.extension;
            this.parentName = other.parentName;
            this.parentId = other.parentId;
            this.datas = other.datas;
            this.categoryId = other.categoryId;
            this.categoryName = other.categoryName;
            this.categoryType = other.categoryType;
            this.childs = other.childs;
            this.description = other.description;
            this.isSelect = other.isSelect;
            this.logo = other.logo;
            this.groupId = other.groupId;
            this.remark = other.remark;
            this.key = other.key;
        }

        public static Category fromJson(String json) {
            // Returns null when parsing throws.
            try {
                return JsonUtils.getGson().fromJson(json, Category.class);
            } catch (Exception e) {
                return null;
            }
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String toJson() {
            // Writes this node and every nested list with the shared Gson.
            return JsonUtils.getGson().toJson(this);
        }

        public Long getId() {
            return id;
        }

        /**
         * Takes a boxed Long, so unlike the three-argument constructor it can set id to null.
         */
        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public String getParentName() {
            return parentName;
        }

        public void setParentName(String parentName) {
            this.parentName = parentName;
        }

        public List<Category> getDatas() {
            return datas;
        }

        public void setDatas(List<Category> datas) {
            this.datas = datas;
        }

        public Long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getCategoryType() {
            return categoryType;
        }

        public void setCategoryType(String categoryType) {
            this.categoryType = categoryType;
        }

        public List<Category> getChilds() {
            return childs;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Boxed, so null when the JSON leaves it out; callers testing for selection must handle
         * null.
         */
        public Integer getIsSelect() {
            return isSelect;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getParentId() {
            return parentId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public ArrayList<Category> getCategories() {
        return categories;
    }

    /**
     * Keeps the given list, not a copy; toJson will write whatever it holds then.
     */
    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public ArrayList<Category> getCategoryList() {
        return categoryList;
    }

    /**
     * data is a plain List, unlike the ArrayList fields above, and is filled only by parsing.
     */
    public List<Category> getData() {
        return data;
    }

    public Long getAlterTime() {
        return alterTime;
    }

    public Long getLastModify() {
        return lastModify;
    }

    public Long getOid() {
        return oid;
    }

    public Long getTabId() {
        return tabId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Long getUpdateTime() {
        return updateTime;
    }
}
