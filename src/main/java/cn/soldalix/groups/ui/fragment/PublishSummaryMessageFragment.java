/*
 * Reuses the parent publish screen for a summary by supplying its title, empty-content error and
 * input hint string resources.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 发布总结
 */
@FragmentName("PublishSummaryMessageFragment")
public class PublishSummaryMessageFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_track_summary_title;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.summary_content_empty_toast;
    }

    @Override
    protected int getHintResId() {
        return R.string.summary_content_hint;
    }
}
