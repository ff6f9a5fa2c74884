/*
 * Publish-message screen that reuses BasePublishMessageFragment and supplies only its own title
 * string.
 */
package cn.soldalix.architecture.publish_to_vscreen;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.BasePublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("PublishSalutatoryFragment")
public class PublishSalutatoryFragment extends BasePublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.salutatory_title;
    }
}
