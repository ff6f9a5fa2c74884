/*
 * Holds one entry of a DictationContent's item list as Gson reads it: its text, content and image
 * URL, its answer fields, counts of joins, inputs, errors and totals, and two PraxisAnswer lists.
 * subItems nests further DictationItem objects of the same shape, so one parsed item can form a
 * tree. Most fields can only be read; only answers, content, praxisId, showAnswer and name have
 * setters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class DictationItem {
    private String answer;
    private String answerKey;
    private List<PraxisAnswer> answers;
    private String content;
    private String correctResult;
    /**
     * errorCount, inputCount, joinCount and totalCount are boxed, so a key missing from the JSON
     * leaves them null, and unboxing a getter's result then throws NullPointerException.
     */
    private Integer errorCount;
    private String errorTime;
    private Long id;
    private String imageUrl;
    private Integer inputCount;
    private Integer joinCount;
    private String layoutType;
    private List<PraxisAnswer> options;
    private String praxisId;
    private String rightAnswer;
    /**
     * Each sub-item has the full DictationItem shape, including its own subItems, so code that
     * walks the list must recurse to reach every level.
     */
    private List<DictationItem> subItems;
    private String text;
    private Integer totalCount;
    private String type;
    /**
     * showAnswer and submitted are primitives, so an absent key leaves them false, never null.
     */
    private boolean showAnswer;
    private boolean submitted;
    private String name;

    /**
     * Any exception Gson throws, for example on malformed JSON, is caught and null returned, so
     * callers must check the result before use.
     */
    public static DictationItem fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, DictationItem.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Makes the same Gson call as fromJson and also returns null on failure; either method gives
     * the same result.
     */
    public static DictationItem parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, DictationItem.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnswerKey() {
        return answerKey;
    }

    public List<PraxisAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<PraxisAnswer> answers) {
        this.answers = answers;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCorrectResult() {
        return correctResult;
    }

    public Integer getErrorCount() {
        return errorCount;
    }

    public String getErrorTime() {
        return errorTime;
    }

    public Long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getInputCount() {
        return inputCount;
    }

    public Integer getJoinCount() {
        return joinCount;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public List<PraxisAnswer> getOptions() {
        return options;
    }

    public String getPraxisId() {
        return praxisId;
    }

    public void setPraxisId(String praxisId) {
        this.praxisId = praxisId;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public List<DictationItem> getSubItems() {
        return subItems;
    }

    public String getText() {
        return text;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public String getType() {
        return type;
    }

    public boolean isShowAnswer() {
        return showAnswer;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setName(String name) {
        this.name = name;
    }
}
