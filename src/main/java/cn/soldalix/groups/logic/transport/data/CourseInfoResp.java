/*
 * Wraps CourseInfo, a course with id, name and type that converts to and from JSON text with the
 * Gson from JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class CourseInfoResp {

    public static class CourseInfo {
        private Long id;
        private String name;
        private String type;

        /**
         * Swallows any parse exception and returns null, so bad or null text yields null rather
         * than an error.
         */
        public static CourseInfo fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, CourseInfo.class);
            } catch (Exception e) {
                return null;
            }
        }

        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
