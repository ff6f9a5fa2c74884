package app.core.homework.grade;

import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Rules of graded homework cards.
 */
public class GradeHelper {

    /**
     * Online homework (category 1067) cards.
     */
    public static class OnlineCardRenderer {

        /**
         * A score counts once the teacher has given one: a number above 0.
         */
        public static boolean isValidScore(String score) {
            if (StringUtils.isBlank(score)) {
                return false;
            }
            try {
                return Double.parseDouble(score.trim()) > 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        /**
         * Whether the card's appraisal may be evaluated: its appraise JSON says isAppraiseable 1.
         */
        public static boolean isEnabled(String appraiseJson) {
            if (StringUtils.isBlank(appraiseJson)) {
                return false;
            }
            Message.Appraise appraise = Message.Appraise.fromJson(appraiseJson);
            return appraise != null && appraise.getIsAppraiseable() != null && appraise.getIsAppraiseable() == 1;
        }
    }
}
