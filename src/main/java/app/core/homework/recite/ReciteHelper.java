package app.core.homework.recite;

import app.core.homework.grade.GradeHelper;

/**
 * Rules of recitation cards.
 */
public class ReciteHelper {

    /**
     * Recitation (category 1187) cards.
     */
    public static class CardActionRenderer {

        /**
         * Whether the card's appraisal may be evaluated; the same rule as graded homework.
         */
        public static boolean isEnabled(String appraiseJson) {
            return GradeHelper.OnlineCardRenderer.isEnabled(appraiseJson);
        }
    }
}
