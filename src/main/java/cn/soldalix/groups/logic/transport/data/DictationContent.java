package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class DictationContent {

    public static class DictationAnalysis {

    }

    public static class DictationConfig {

    }

    public static class DictationDisplay {

        public static DictationDisplay parse(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, DictationDisplay.class);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class DictationOptions {

    }
}
