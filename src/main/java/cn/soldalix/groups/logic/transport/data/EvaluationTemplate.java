package cn.soldalix.groups.logic.transport.data;

public class EvaluationTemplate {

    public static class EvaluationTemplateItem {

    }
}
