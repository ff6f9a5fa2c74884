package cn.soldalix.groups.logic.transport.data;

/**
 * How a homework answer is corrected; correctType "0" means it is not corrected.
 */
public class AnswerRule {
    private String correctType;

    public String getCorrectType() {
        return correctType;
    }
}
