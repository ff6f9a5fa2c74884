/*
 * A base response that reports progress through a float value, a tip text, a result text and an
 * answer flag.
 */
package cn.soldalix.groups.logic.transport.data;

public class ProcessInfo extends BaseResp {
    private Integer answerFlag;
    /**
     * Boxed Float, so null means the server sent no progress value at all.
     */
    private Float progress;
    private String progressTip;
    private String resultText;

    public Integer getAnswerFlag() {
        return answerFlag;
    }

    public Float getProgress() {
        return progress;
    }

    public String getProgressTip() {
        return progressTip;
    }

    public String getResultText() {
        return resultText;
    }
}
