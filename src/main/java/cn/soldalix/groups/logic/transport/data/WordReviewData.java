package cn.soldalix.groups.logic.transport.data;

public class WordReviewData {

    public static class WordItem {

    }
}
