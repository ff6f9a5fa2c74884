package cn.soldalix.groups.logic.transport.data;

public class MessageExtra {

    public static class MessageExtraContent {

        public static class ExtraQuestions {

        }
    }
}
