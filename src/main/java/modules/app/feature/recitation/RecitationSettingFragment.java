package modules.app.feature.recitation;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

import modules.app.feature.AppSettingFragment;

/**
 * The setting page of the recitation app (1186) in a school: its managers and whether recitations are
 * graded by levels (m_recite_score_type, the key OfflineReciteEvaluateFragment reads).
 */
@FragmentName("RecitationSettingFragment")
public class RecitationSettingFragment extends AppSettingFragment {

    public static Intent newIntent(Context context, String groupNumber, String groupId, String groupName,
                                   String groupType, String messageType) {
        return createIntent(context, RecitationSettingFragment.class, groupNumber, groupId, groupName, groupType,
                messageType);
    }

    @Override
    protected int getTitleRes() {
        return R.string.recitation_setting_title;
    }

    @Override
    protected String getScoreTypeKey() {
        return "m_recite_score_type";
    }
}
