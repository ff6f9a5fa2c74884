package cn.soldalix.architecture.assets_app;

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
 * Carries out an asset borrow (message type "130501", PublishAssetsBorrowFragment's) given to the
 * user: shows its content as kept for the group, and "done" tells the server it is carried out (the
 * message state action "8" with the type as value, request 1037, as the list's execute action does for
 * other types). A success closes the page with an OK result.
 */
@FragmentName("ExecuteAssestsBorrowFragment")
public class ExecuteAssestsBorrowFragment extends BaseFragment implements View.OnClickListener {

    private static final String TYPE = "130501";

    private String msgId;
    private String groupNumber;

    public static Intent createIntent(Context context, String msgId, String groupNumber) {
        return BaseFragment.newIntent(context, ExecuteAssestsBorrowFragment.class)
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
            MessageService.getInstance(getActivity()).updateMessageState(groupNumber, msgId, getCurrentUserId(), "8",
                    TYPE, 0, new WeakRefResponseListener(this), MessageService.getMessageUri(groupNumber));
            return;
        }
        super.onClick(v);
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 1037) {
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
