/*
 * Holds one answer to a practice question: the expected answer, the student's answer, the result
 * and a correctness flag, all kept as strings.
 */
package cn.soldalix.groups.logic.transport.data;

public class PraxisAnswer {
    private String answer;
    private String content;
    /**
     * A string rather than a boolean, so whatever flag text the server sends is kept unchanged.
     */
    private String correctFlag;
    private String id;
    private String order;
    private String result;
    private String studentAnswer;
    private String value;
    /**
     * The only primitive field. It stays 0 until setSortIndex is called, because Gson leaves it at
     * 0 when the JSON omits it, and it has a setter but no getter.
     */
    private int sortIndex;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getContent() {
        return content;
    }

    public String getCorrectFlag() {
        return correctFlag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder() {
        return order;
    }

    public String getResult() {
        return result;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public String getValue() {
        return value;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
}
