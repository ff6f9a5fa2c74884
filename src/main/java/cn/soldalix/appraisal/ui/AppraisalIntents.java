package cn.soldalix.appraisal.ui;

import android.content.Context;
import android.content.Intent;

import app.appraisal.ui.AppraisalDetailFragment;

/**
 * Intents of the teacher appraisal screens.
 */
public final class AppraisalIntents {

    private AppraisalIntents() {
    }

    /**
     * The sub-items of teacher appraisal category categoryId (AppraisalDetailFragment), with the
     * category's extension JSON; the user the appraisal is about goes along under "user_id".
     */
    public static Intent createIntent(Context context, String categoryId, String fromUserId, String extension,
                                      String groupNumber) {
        return AppraisalDetailFragment.newIntent(context, extension, categoryId, null, groupNumber)
                .putExtra("user_id", fromUserId);
    }
}
