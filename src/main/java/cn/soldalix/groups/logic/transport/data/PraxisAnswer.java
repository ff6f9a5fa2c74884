package cn.soldalix.groups.logic.transport.data;

public class PraxisAnswer {
    private String answer;
    private String id;

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setId(String id) {
        this.id = id;
    }
}
