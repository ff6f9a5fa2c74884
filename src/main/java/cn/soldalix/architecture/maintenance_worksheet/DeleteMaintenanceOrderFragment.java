package cn.soldalix.architecture.maintenance_worksheet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Deletes a maintenance worksheet (message type "130201", PublishMaintenanceWorksheetFragment's):
 * shows its content as kept for the group, and the button deletes the message (request 1036, which
 * also removes the kept copy). A success closes the page with an OK result.
 */
@FragmentName("DeleteMaintenanceOrderFragment")
public class DeleteMaintenanceOrderFragment extends BaseFragment implements View.OnClickListener {

    private static final String TYPE = "130201";

    private String msgId;
    private String groupNumber;

    public static Intent createIntent(Context context, String groupNumber, String msgId) {
        return BaseFragment.newIntent(context, DeleteMaintenanceOrderFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.execute_task;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            msgId = args.getString("msg_id");
            groupNumber = args.getString("group_number");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.delete);
        String content = null;
        if (StringUtils.isNotEmpty(msgId) && StringUtils.isNotEmpty(groupNumber)) {
            ContentHelper.ChannelRecord record = ContentHelper.ChannelRecord.query(getActivity(),
                    MessageService.getMessageUri(groupNumber), msgId, getCurrentUserId());
            if (record != null) {
                content = record.getContent();
            }
        }
        ((TextView) view.findViewById(R.id.task_content)).setText(StringUtils.nullToEmpty(content));
        TextView button = (TextView) view.findViewById(R.id.task_done_btn);
        button.setText(R.string.delete);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.task_done_btn) {
            if (StringUtils.isEmpty(msgId)) {
                return;
            }
            ensureHandler();
            showLoadingById(R.string.submitting_data, true);
            MessageService.getInstance(getActivity()).deleteMessage(MessageService.getMessageUri(groupNumber),
                    groupNumber, TYPE, msgId, getCurrentUserId(), 0, new WeakRefResponseListener(this));
            return;
        }
        super.onClick(v);
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 1036) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        showShortToastRes(R.string.action_successful);
        returnResult(new Intent());
    }
}
