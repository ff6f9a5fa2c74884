package cn.soldalix.groups.logic.transport.data;

public class WeeklyReviewResp {

    public static class Rating {

    }

    public static class ReviewItem {

    }

    public static class ReviewOption {

    }

    public static class StudentReview {

    }
}
