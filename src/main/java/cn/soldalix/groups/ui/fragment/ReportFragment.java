/*
 * Sends a report on one message: the arguments give the message id and kind, the user types a
 * reason, and the submit button passes all three to MessageService. Only the reply with request id
 * 1096 is handled. Code 1 toasts the server's message, or a stock success text when that is empty,
 * and closes the screen; anything else goes to the shared error handling.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 举报 (NormalActivity.createReportIntent from a message's options): the reason the user gives is sent
 * with the message id (msg_id) and the kind of thing reported (type, "1" a message); the screen
 * closes once the platform has it.
 */
@FragmentName("ReportFragment")
public class ReportFragment extends BaseFragment {

    /**
     * The only request id dispatchResponse accepts; replies with any other id are ignored by this
     * screen.
     */
    private static final int REQUEST_REPORT = 1096;

    private String msgId;
    private String type;
    private EditText reasonEdit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, msgId and type stay null and are passed to reportMessage as null.
        if (args != null) {
            msgId = args.getString("msg_id");
            type = args.getString("type");
        }
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.message_report;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.report);
        UIAction.addButton(view, R.string.submit, this);
        reasonEdit = (EditText) view.findViewById(R.id.report_reason);
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        String reason = UIAction.getText(reasonEdit);
        // A true result stops here, before the loading dialog is shown, so no request goes out for
        // a rejected reason.
        if (validateNotEmpty(reason, 0, R.string.report_reason)) {
            return;
        }
        showLoadingById(R.string.please_wait, false);
        ensureHandler();
        MessageService.getInstance(getAppContext()).reportMessage(msgId, type, reason, createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_REPORT) {
            return;
        }
        // The dialog is dismissed for success and failure alike, before the code is checked.
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        // A null body or any code other than 1 falls through to handleResponseError.
        if (resp != null && resp.getCode() == 1) {
            showShortToast(StringUtils.isEmpty(resp.getMsg()) ? getString(R.string.action_successful) : resp.getMsg());
            closeSelf();
            return;
        }
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }
}
