package cn.soldalix.groups.logic.transport.data;

public class DictationItem {
    private String praxisId;
    private boolean showAnswer;

    public void setPraxisId(String praxisId) {
        this.praxisId = praxisId;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }
}
