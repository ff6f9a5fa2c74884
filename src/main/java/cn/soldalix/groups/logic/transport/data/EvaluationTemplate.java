/*
 * Groups EvaluationTemplateItem, an id and name pair that fromJson parses from one JSON object,
 * returning null on any Gson failure.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class EvaluationTemplate {

    public static class EvaluationTemplateItem {
        /**
         * Boxed, so it is null when the JSON has no id.
         */
        private Long id;
        private String name;

        public static EvaluationTemplateItem fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, EvaluationTemplateItem.class);
            } catch (Exception e) {
                return null;
            }
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
