/*
 * Opens the homework grade publishing screen for rating a recitation. The static factory packs the
 * message id, group number and remark into the launching Intent. The overrides supply a recitation
 * request type, score-type key and grade-type setting, so the inherited grading flow reads and
 * writes the recitation setting in GroupSettings.
 */
package app.recite;

import android.content.Context;
import android.content.Intent;

import app.homework.grade.PublishHomeWorkGradeFragment;

import cn.soldalix.groups.logic.GroupSettings;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 背诵评价
 */
@FragmentName("OfflineReciteEvaluateFragment")
public class OfflineReciteEvaluateFragment extends PublishHomeWorkGradeFragment {

    public static final Intent createIntent(Context context, String msgId, String groupNumber, String remark) {
        Intent intent = NormalActivity.createIntent(context, OfflineReciteEvaluateFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("remark", remark);
        NormalActivity.applyStyleFlags(intent);
        NormalActivity.applyExtraStyleFlags(intent);
        return intent;
    }

    @Override
    protected void saveGroupName(String groupName) {
        GroupSettings.saveReciteGradeType(getActivity(), groupName);
    }
    @Override
    public String getRequestType() {
        return "1186";
    }

    @Override
    public String getScoreTypeKey() {
        return "m_recite_score_type";
    }

    @Override
    public void initGradeType() {
        // Reads back the same GroupSettings value that saveGroupName writes, so the grade type
        // chosen last time is preselected.
        setGradeType(GroupSettings.getReciteGradeType(getActivity()));

    }
}
