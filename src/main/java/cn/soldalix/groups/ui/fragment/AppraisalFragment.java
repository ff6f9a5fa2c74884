package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import app.appraisal.ui.AppraisalDetailFragment;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A teacher appraisal message ("121601") opened from its card's edit action: the items of the
 * message's appraisal category (AppraisalDetailFragment's list, request 335), with the message and its
 * group under "msg_id", "group_number", "group_id", "school_id" and the edit flag under "is_edit".
 */
@FragmentName("AppraisalFragment")
public class AppraisalFragment extends AppraisalDetailFragment {

    public static Intent createIntent(Context context, String categoryId, String msgId, String groupNumber,
            String groupId, String schoolId, boolean isEdit) {
        Intent intent = BaseFragment.newIntent(context, AppraisalFragment.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("is_edit", isEdit);
        return intent;
    }
}
