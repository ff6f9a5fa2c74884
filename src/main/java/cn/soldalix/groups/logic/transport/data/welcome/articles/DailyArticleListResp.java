/*
 * Holds the articles offered in a reply, each with an id, an image, a name, a boxed price and a
 * status behind getters. DailyArticleItem goes the other way: its public fields are filled by a
 * caller to name one article for one student in one publish.
 */
package cn.soldalix.groups.logic.transport.data.welcome.articles;

import java.util.List;

public class DailyArticleListResp extends cn.soldalix.groups.logic.transport.data.BaseResp {
    private List<DailyArticleListResp.ArticleItem> items;

    public static class ArticleItem {
        private Long id;
        private String image;
        private String name;
        /**
         * Boxed Float: null when no price was given.
         */
        private Float price;
        private String status;

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public Float getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }

        public Long getId() {
            return id;
        }
    }

    /** One article a student reserves in a publish, as the save call sends it. */
    public static class DailyArticleItem {
        public String publishId;
        public Long articleId;
        public String studentId;
    }

    public List<DailyArticleListResp.ArticleItem> getItems() {
        return items;
    }
}
