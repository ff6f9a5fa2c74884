package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * Extension of a question-and-answer message: how many may answer, who sees the answers,
 * whether answering is open, and the anonymity option chosen.
 */
public class AnswerExtra {
    public CategoryResp.Category isAnonymousObj;
    private String limit;
    private String visibleValue;
    private String canAnswer;

    public static AnswerExtra fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, AnswerExtra.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setVisibleValue(String visibleValue) {
        this.visibleValue = visibleValue;
    }

    public void setCanAnswer(String canAnswer) {
        this.canAnswer = canAnswer;
    }
}
