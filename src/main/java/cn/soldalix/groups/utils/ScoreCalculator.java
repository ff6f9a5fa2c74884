/*
 * Converts a star rating to a score from 0 to 100, clamping stars into range and rounding: 3 of 5
 * gives 60, 2 of 3 gives 67, and 7 of 5 gives 100.
 */
package cn.soldalix.groups.utils;

/**
 * 星级折算百分制分数。
 */
public final class ScoreCalculator {

    private ScoreCalculator() {
    }

    /** numStars 颗星中得 stars 颗，按比例折成 0~100 分（四舍五入） */
    public static int fromStars(int numStars, int stars) {
        if (numStars <= 0) {
            return 0;
        }
        int s = Math.max(0, Math.min(stars, numStars));
        return Math.round(s * 100f / numStars);
    }
}
