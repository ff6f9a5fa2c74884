package app.execute;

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
 * Carries out a to-do (message type "128901", PublishTodoListFragment's) given to the user: shows
 * its content as kept for the group, and "done" tells the server the user has carried it out (the
 * message state action "8" with the type as value, request 1037, as the list's execute action does
 * for other types). A success closes the page with an OK result.
 */
@FragmentName("ExecuteTaskFragment")
public class ExecuteTaskFragment extends BaseFragment implements View.OnClickListener {

    private static final String TYPE = "128901";

    protected String msgId;
    protected String groupNumber;

    public static Intent createIntent(Context context, String msgId, String groupNumber) {
        return BaseFragment.newIntent(context, ExecuteTaskFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber);
    }

    /** The message type whose execution this page reports. */
    protected String getMessageType() {
        return TYPE;
    }

    /** Sends what "done" asks of the server; its reply has the id of submitRequestId(). */
    protected void submit() {
        MessageService.getInstance(getActivity()).updateMessageState(groupNumber, msgId, getCurrentUserId(), "8",
                getMessageType(), 0, new WeakRefResponseListener(this), MessageService.getMessageUri(groupNumber));
    }

    protected int submitRequestId() {
        return 1037;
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
        setTitle(R.string.execute_task_title);
        String content = null;
        if (StringUtils.isNotEmpty(msgId) && StringUtils.isNotEmpty(groupNumber)) {
            ContentHelper.ChannelRecord record = ContentHelper.ChannelRecord.query(getActivity(),
                    MessageService.getMessageUri(groupNumber), msgId, getCurrentUserId());
            if (record != null) {
                content = record.getContent();
            }
        }
        ((TextView) view.findViewById(R.id.task_content)).setText(StringUtils.nullToEmpty(content));
        view.findViewById(R.id.task_done_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.task_done_btn) {
            if (StringUtils.isEmpty(msgId)) {
                return;
            }
            ensureHandler();
            showLoadingById(R.string.submitting_data, true);
            submit();
            return;
        }
        super.onClick(v);
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != submitRequestId()) {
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
