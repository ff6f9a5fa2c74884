package cn.soldalix.architecture.maintenance_worksheet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import app.execute.ExecuteTaskFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Deletes a maintenance worksheet (message type "130201", PublishMaintenanceWorksheetFragment's):
 * shows its content as kept for the group, as ExecuteTaskFragment does, and the button deletes the
 * message (request 1036, which also removes the kept copy). A success closes the page with an OK result.
 */
@FragmentName("DeleteMaintenanceOrderFragment")
public class DeleteMaintenanceOrderFragment extends ExecuteTaskFragment {

    public static Intent createIntent(Context context, String groupNumber, String msgId) {
        return BaseFragment.newIntent(context, DeleteMaintenanceOrderFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber);
    }

    @Override
    protected String getMessageType() {
        return "130201";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.delete);
        ((TextView) view.findViewById(R.id.task_done_btn)).setText(R.string.delete);
    }

    @Override
    protected void submit() {
        MessageService.getInstance(getActivity()).deleteMessage(MessageService.getMessageUri(groupNumber),
                groupNumber, getMessageType(), msgId, getCurrentUserId(), 0, new WeakRefResponseListener(this));
    }

    @Override
    protected int submitRequestId() {
        return 1036;
    }
}
