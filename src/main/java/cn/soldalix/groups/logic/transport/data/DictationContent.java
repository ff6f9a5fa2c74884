package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class DictationContent {
    private Long id;
    private List<DictationItem> items;

    public static DictationContent fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, DictationContent.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static DictationContent parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, DictationContent.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public static class DictationAnalysis {
        public String openAnalysis;
        public String openAnswer;
    }

    /** What the teacher shows of a question's results (painter type "28"): read by everyone as a DictationDisplay. */
    public static class DictationConfig extends DictationDisplay {

        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }
    }

    public static class DictationDisplay {
        public static DictationDisplay parse(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, DictationDisplay.class);
            } catch (Exception e) {
                return null;
            }
        }
        public boolean isOpen;
        /** The page (question) the results belong to. */
        public Integer position;
        /** How many students answered, and how many are in the class. */
        public int joinCount;
        public int totalCount;
        /** Each different answer given, how often, and whether it is right. */
        public List<AnswerCount> answers;

        public static class AnswerCount {
            public String answer;
            public int count;
            public boolean right;
        }
    }

    /** What the students may see of a question (painter type "24"): its analysis, its answer. */
    public static class DictationOptions {
        public boolean openAnalysis;
        public boolean openAnswer;
    }

    public Long getId() {
        return id;
    }

    public List<DictationItem> getItems() {
        return items;
    }

    public void setItems(List<DictationItem> items) {
        this.items = items;
    }
}
