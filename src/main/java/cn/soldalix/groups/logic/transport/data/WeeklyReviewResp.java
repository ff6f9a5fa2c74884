/*
 * Models a weekly review reply as public fields: a rating with its start and end dates, a privacy
 * flag, and counts of parent and teacher ratings, holding one StudentReview per profile. Each
 * StudentReview carries its option selections and a tree of ReviewItems, since an item may hold
 * child items, each with its own options.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class WeeklyReviewResp {
    public Rating rating;

    public static class Rating {
        public String endDate;
        public String isPrivate;
        public int parentRatingCount;
        public List<WeeklyReviewResp.StudentReview> profiles;
        public String startDate;
        public int teacherRatingCount;
    }

    public static class ReviewItem {
        public List<WeeklyReviewResp.ReviewItem> children;
        public String id;
        public List<WeeklyReviewResp.ReviewOption> options;
    }

    public static class ReviewOption {
        public String id;
        public String itemCategoryId;
        public String optionCategoryId;
        /**
         * Both selections are text, not booleans, so compare them as strings.
         */
        public String parentSelected;
        public String teacherSelected;
    }

    public static class StudentReview {
        public List<WeeklyReviewResp.ReviewOption> datas;
        public String id;
        public String isModified;
        public List<WeeklyReviewResp.ReviewItem> items;
        public String name;
        public String parentReview;
        public String review;
        public Long studentId;
        public String teacherReview;
    }
}
