package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;

import app.execute.ExecuteTaskFragment;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Carries out an asset borrow (message type "130501", PublishAssetsBorrowFragment's) given to the
 * user, as ExecuteTaskFragment does for a to-do: its content as kept for the group, and "done" tells
 * the server it is carried out (request 1037). A success closes the page with an OK result.
 */
@FragmentName("ExecuteAssestsBorrowFragment")
public class ExecuteAssestsBorrowFragment extends ExecuteTaskFragment {

    public static Intent createIntent(Context context, String msgId, String groupNumber) {
        return BaseFragment.newIntent(context, ExecuteAssestsBorrowFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber);
    }

    @Override
    protected String getMessageType() {
        return "130501";
    }
}
