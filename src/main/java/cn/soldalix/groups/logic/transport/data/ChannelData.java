/*
 * Wraps one channel record under the key content and moves it to and from JSON through the shared
 * Gson. fromJson rebuilds it, returning null when parsing throws, and toJson writes it back, so a
 * caller can read a record, change it through the setters and send it on. The record's contact,
 * location and region details all live in ChannelDataContent; the outer object only holds it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class ChannelData {
    /**
     * Null when the JSON has no content key, so getContent callers must check it.
     */
    private ChannelData.ChannelDataContent content;

    public static ChannelData fromJson(String json) {
        // Any exception while parsing is swallowed and turned into null.
        try {
            return JsonUtils.getGson().fromJson(json, ChannelData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        // Writes the whole record, content included, with the shared Gson.
        return JsonUtils.getGson().toJson(this);
    }

    public static class ChannelDataContent {
        /**
         * Private fields are reached through accessors. id, level, levelName, location,
         * contactName and wechat have getters only, so they come solely from parsed JSON.
         */
        private String address;
        private Long categoryId;
        private String categoryName;
        private Integer clientCount;
        private String contactName;
        private List<ClientContact> contacts;
        private String email;
        private Long id;
        private String level;
        private String levelName;
        private AddressInfo location;
        private String mobile;
        private String name;
        private String remark;
        private String website;
        private String wechat;
        /**
         * Region names are public strings set directly, each paired with the matching field ending
         * in Id, such as province with provinceId.
         */
        public String area;
        public String areaId;
        public String city;
        public String cityId;
        public String companySize;
        /**
         * coopProgress, sourceType and weChatGroupJoined are boxed Integers, so they read null
         * rather than 0 when absent.
         */
        public Integer coopProgress;
        public String majorProduct;
        public String province;
        public String provinceId;
        public String region;
        public String salesAmount;
        public Integer sourceType;
        public Integer weChatGroupJoined;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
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

        public Integer getClientCount() {
            return clientCount;
        }

        public void setClientCount(Integer clientCount) {
            this.clientCount = clientCount;
        }

        public String getContactName() {
            return contactName;
        }

        public List<ClientContact> getContacts() {
            return contacts;
        }

        /**
         * Stores the caller's list itself, not a copy.
         */
        public void setContacts(List<ClientContact> contacts) {
            this.contacts = contacts;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public Long getId() {
            return id;
        }

        public String getLevel() {
            return level;
        }

        public String getLevelName() {
            return levelName;
        }

        public AddressInfo getLocation() {
            return location;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getWebsite() {
            return website;
        }

        public void setWebsite(String website) {
            this.website = website;
        }

        public String getWechat() {
            return wechat;
        }
    }

    public ChannelData.ChannelDataContent getContent() {
        return content;
    }

    /**
     * Replaces the whole content object by reference, so passing null clears the record.
     */
    public void setContent(ChannelData.ChannelDataContent content) {
        this.content = content;
    }
}
