package cn.soldalix.groups.logic.transport.data.dd.b;

public class DailyArticleListResp {

    public static class ArticleItem {

    }

    public static class DailyArticleItem {

    }
}
