/*
 * Parsed reply listing one AppraisalStatistic per category under items.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Appraisal counts and average scores per category.
 */
public class AppraisalStatisticsResp extends BaseResp {
    private List<AppraisalStatistic> items;

    public static class AppraisalStatistic {
        /**
         * categoryId is a primitive int and reads 0 when absent. count and avgScore are Integer
         * and read null, so unboxing them unchecked can throw.
         */
        private int categoryId;
        private String name;
        private Integer count;
        private Integer avgScore;

        public int getCategoryId() {
            return categoryId;
        }

        public String getName() {
            return name;
        }

        public Integer getCount() {
            return count;
        }

        public Integer getAvgScore() {
            return avgScore;
        }
    }

    public List<AppraisalStatistic> getItems() {
        return items;
    }
}
