package cn.soldalix.groups.logic.transport.data.welcome.articles;

public class DailyArticleListResp {

    public static class ArticleItem {

    }

    public static class DailyArticleItem {

    }
}
