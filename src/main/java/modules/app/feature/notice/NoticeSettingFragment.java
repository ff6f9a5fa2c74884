package modules.app.feature.notice;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

import modules.app.feature.AppSettingFragment;

/**
 * The setting page of the homework notice app (1002) in a school: its managers and whether its
 * homework is graded by levels (m_homework_score_type, the key PublishHomeWorkGradeFragment reads).
 */
@FragmentName("NoticeSettingFragment")
public class NoticeSettingFragment extends AppSettingFragment {

    public static Intent newIntent(Context context, String groupNumber, String groupId, String groupName,
                                   String groupType, String messageType) {
        return createIntent(context, NoticeSettingFragment.class, groupNumber, groupId, groupName, groupType,
                messageType);
    }

    @Override
    protected int getTitleRes() {
        return R.string.notice_setting_title;
    }

    @Override
    protected String getScoreTypeKey() {
        return "m_homework_score_type";
    }
}
