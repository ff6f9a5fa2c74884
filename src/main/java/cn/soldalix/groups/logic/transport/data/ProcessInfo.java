package cn.soldalix.groups.logic.transport.data;

public class ProcessInfo extends BaseResp {
    private String answerFlag;
    private float progress;
    private String progressTip;
    private String resultText;

    public String getAnswerFlag() {
        return answerFlag;
    }

    public float getProgress() {
        return progress;
    }

    public String getProgressTip() {
        return progressTip;
    }

    public String getResultText() {
        return resultText;
    }
}
