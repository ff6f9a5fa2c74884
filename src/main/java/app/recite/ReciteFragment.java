package app.recite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 背诵 (NormalActivity.createReciteIntent, from a 1186 card's action for a member who has not recited it): the text
 * to recite (text, the recitation's description) of the recitation msg_id of group_number, sent by
 * messaeg_from_user_id. The user gives what they recited; 提交 sends it as a reply to the message for its sender
 * (request 1029) and the screen closes once the platform has it.
 */
@FragmentName("ReciteFragment")
public class ReciteFragment extends BaseFragment {

    private EditText textEdit;

    @Override
    protected int popBackStackSelf() {
        return R.layout.appraise_text;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.recitation_title);
        UIAction.addButton(view, R.string.submit, this);
        ((TextView) view.findViewById(R.id.title)).setText(StringUtils.nullToEmpty(getArguments().getString("text")));
        textEdit = (EditText) view.findViewById(R.id.text);
        textEdit.setHint(R.string.publish_recitation_content_hint);
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        String content = UIAction.getText(textEdit);
        if (validateNotEmpty(content, 0, R.string.publish_recitation_content_hint)) {
            return;
        }
        Bundle args = getArguments();
        Reply reply = new Reply();
        reply.setParentId(Long.valueOf(args.getString("msg_id")));
        String sender = args.getString("messaeg_from_user_id");
        if (!StringUtils.isEmpty(sender)) {
            reply.setUserId(Long.valueOf(sender));
        }
        reply.setGroupId(args.getString("group_number"));
        reply.setContent(content);
        Utility.initReply(reply);
        showLoadingById(R.string.please_wait, false);
        ensureHandler();
        MessageService.getInstance(getAppContext()).sendReply(reply, getCurrentUserId(), createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 1029) {
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        if (resp != null && resp.getCode() == 1) {
            showShortToast(getString(R.string.action_successful));
            closeSelf();
            return;
        }
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }
}
