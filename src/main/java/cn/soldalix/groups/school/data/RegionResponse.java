/*
 * Response body listing provinces, cities and areas plus a ts value, extending BaseResp. The three
 * lists and ts have getters and no setters here. Each item type converts itself to a JSON string
 * and back through the shared Gson in JsonUtils. Each fromJson returns null instead of throwing
 * when parsing fails.
 */
package cn.soldalix.groups.school.data;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.utils.JsonUtils;

import java.util.ArrayList;

public class RegionResponse extends BaseResp {

    private ArrayList<AreaItem> areas;
    private ArrayList<CityItem> citys;
    private ArrayList<ProvinceItem> provinces;
    /**
     * Boxed Long, so a missing ts reads as null, and unboxing it to a long without a check would
     * throw.
     */
    private Long ts;

    public ArrayList<AreaItem> getAreas() {
        return this.areas;
    }

    public ArrayList<CityItem> getCitys() {
        return this.citys;
    }

    public ArrayList<ProvinceItem> getProvinces() {
        return this.provinces;
    }

    public Long getTs() {
        return this.ts;
    }

    public static class AreaItem {
        /**
         * getArea and setArea touch only area; areaName has no accessor of its own.
         */
        public String area;
        public Long areaId;

        public String areaName;

        /**
         * The only link from an area to its city; neither CityItem nor ProvinceItem here carries
         * the id of a parent.
         */
        public Long cityId;

        public String getArea(){
            return this.area;
        }

        public Long getAreaId() {
            return this.areaId;
        }

        public void setArea(String paramString){
            this.area = paramString;
        }

        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }

        /**
         * Any exception raised while parsing, including one from malformed text, is printed and
         * turned into a null return, so callers must check the result for null.
         */
        public static AreaItem fromJson(String paramString) {
           try {
               return JsonUtils.getGson().fromJson(paramString, AreaItem.class);
           } catch (Exception e) {
               e.printStackTrace();
           }

            return null;
        }

    }

    /**
     * The fields are private, but Gson reads and writes fields directly, so toJson and fromJson
     * still carry city and cityId.
     */
    public static class CityItem {

        private String city;

        private Long cityId;

        public String getCity(){
            return this.city;
        }
        /**
         * @param cityId the cityId to set
         */
        public void setCityId(Long cityId){
            this.cityId = cityId;
        }

        public void setCity(String paramString){
            this.city = paramString;
        }

        /**
         * Same null-on-failure contract as AreaItem.fromJson.
         */
        public static CityItem fromJson(String paramString) {
            try {
                return JsonUtils.getGson().fromJson(paramString, CityItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        public Long getCityId() {
            return this.cityId;
        }

        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }

    }

    /**
     * Fields are public, with getters but no setters; toJson and fromJson work on them the same
     * way as for the other item types.
     */
    public static class ProvinceItem {
        public String province;
        public Long provinceId;

        public String getProvince() {
            return this.province;
        }

        public Long getProvinceId() {
            return this.provinceId;
        }

        /**
         * Same null-on-failure contract as AreaItem.fromJson.
         */
        public static ProvinceItem fromJson(String paramString) {
            try {
                return JsonUtils.getGson().fromJson(paramString, ProvinceItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }

    }

}
