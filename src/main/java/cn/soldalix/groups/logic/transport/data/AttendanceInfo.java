/*
 * Turns attendance details to and from JSON through the shared Gson instance from JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * Attendance period details, kept in the preferences as JSON.
 */
public class AttendanceInfo {

    public static class AttendanceDetail {

        public static AttendanceDetail fromJson(String json) {
            // A parse that throws gives null instead, so check the result before use.
            try {
                return JsonUtils.getGson().fromJson(json, AttendanceDetail.class);
            } catch (Exception e) {
                return null;
            }
        }

        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }
    }
}
