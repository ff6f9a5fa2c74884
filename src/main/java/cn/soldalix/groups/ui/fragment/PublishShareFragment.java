/*
 * A share-publishing screen that reuses PublishTemplateFragment and only supplies its layout;
 * onMessageReady adds nothing to the finished message.
 */
package cn.soldalix.groups.ui.fragment;

import android.support.annotation.NonNull;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.PublishTemplateFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("PublishShareFragment")
public class PublishShareFragment extends PublishTemplateFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.publish_share_fragment;
    }

    @Override
    protected void onMessageReady(@NonNull Message msg) {
    }

}
