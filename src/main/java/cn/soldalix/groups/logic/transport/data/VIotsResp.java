/*
 * Models devices and their style groupings. VIot is one device with its category, place, school,
 * serial number, on/off text and status, plus timing and air-conditioning settings and child
 * devices in viots. VIotGroup gathers devices under a category type and a name. VIotStyle is a
 * named set of devices in relations with an isAddItem flag. The response exposes its style list
 * through getVIotStyles, and VIot and its settings are Serializable.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.List;

import cn.soldalix.groups.logic.transport.data.VIotsResp.VIotStyle;

public class VIotsResp {
    /**
     * Refers to the nested VIotStyle, not to VIotRequestBody's class of the same name.
     */
    private List<VIotStyle> vIotStyles;

    public static class VIot implements Serializable {


        private Long categoryId;
        private String categoryType;
        private String id;
        /**
         * isParent and isopen are Strings, not booleans, so comparisons must match their exact
         * text.
         */
        private String isParent;
        private String isopen;
        private String name;
        private String placeId;
        private String schoolId;
        private String serialNumber;
        /**
         * Has a setter but no getter in this class.
         */
        private String status;
        public String closeTime;
        public String timingCloseHour;
        /**
         * Public and may be null; AirConditionSettings keeps model, swing and temperature as
         * strings.
         */
        public VIotsResp.VIot.AirConditionSettings viotAirCoditioningSet;
        /**
         * Has the same type as the outer VIot, so devices nest into a tree of any depth; code that
         * walks it must stop at null or empty lists.
         */
        public List<VIotsResp.VIot> viots;

        /**
         * Serializable like VIot, because serializing a VIot that holds these settings requires
         * every non-transient field to be serializable too.
         */
        public static class AirConditionSettings implements Serializable {
            public String model;
            public String swingWind;
            public String temperature;

        }

        public Long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public String getCategoryType() {
            return categoryType;
        }

        public void setCategoryType(String categoryType) {
            this.categoryType = categoryType;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIsParent() {
            return isParent;
        }

        public String getIsopen() {
            return isopen;
        }

        public void setIsopen(String isopen) {
            this.isopen = isopen;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPlaceId() {
            return placeId;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Not Serializable, unlike VIot; its category type, name and devices are read-only through
     * getters.
     */
    public static class VIotGroup {
        private String categoryType;
        private String name;
        private List<VIotsResp.VIot> viots;

        public String getCategoryType() {
            return categoryType;
        }

        public String getName() {
            return name;
        }

        public List<VIotsResp.VIot> getViots() {
            return viots;
        }
    }

    public static class VIotStyle {
        private String styleName;
        /**
         * Public and false unless set; nothing in this class reads it.
         */
        public boolean isAddItem;
        /** The devices of the model (each with its category type and on/off flag isopen). */
        public java.util.ArrayList<VIotsResp.VIot> relations;

        public String getStyleName() {
            return styleName;
        }

        public void setStyleName(String styleName) {
            this.styleName = styleName;
        }
    }

    public List<VIotStyle> getVIotStyles() {
        return vIotStyles;
    }
}
