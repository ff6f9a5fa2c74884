/*
 * Collects appraisal text for one message and child and submits it. onViewCreated sets the title,
 * adds the submit button and shows the message title from the arguments. The submit button runs
 * onRightButtonClick, which checks that the text is not empty and sends msg_id, grade_id, type and
 * the text. dispatchResponse handles only request 9995.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageOperation;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 学生评价 (NormalActivity.createAppraiseIntent, from a 1196 card once request 9996 named whom the user appraises):
 * the appraisal message (msg_id, its title and type) and the child picked (grade_id, the child's number in the
 * picker). The user writes the appraisal; 提交 saves it (request 9995) and the screen closes with RESULT_OK.
 */
@FragmentName("AppraiseFragment")
public class AppraiseFragment extends BaseFragment {

    private EditText textEdit;

    /**
     * Supplies this screen's layout resource.
     */
    @Override
    protected int popBackStackSelf() {
        return R.layout.appraise_text;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.student_assess_action);
        UIAction.addButton(view, R.string.submit, this);
        ((TextView) view.findViewById(R.id.title)).setText(StringUtils.nullToEmpty(getArguments().getString("title")));
        textEdit = (EditText) view.findViewById(R.id.text);
        textEdit.setHint(R.string.appraise_content);
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        String content = UIAction.getText(textEdit);
        // A true result means the check failed, and nothing is sent.
        if (validateNotEmpty(content, 0, R.string.appraise_content)) {
            return;
        }
        Bundle args = getArguments();
        showLoadingById(R.string.please_wait, false);
        ensureHandler();
        // type is read with get and String.valueOf, so any stored value type works; an absent type
        // is sent as the text "null".
        new MessageOperation(getAppContext()).submitEvaluation(args.getString("msg_id"), args.getString("grade_id"),
                String.valueOf(args.get("type")), content, createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Other replies are ignored, and the loading dialog stays open for them.
        if (response.getRequestInfo().getRequestId() != 9995) {
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        if (resp != null && resp.getCode() == 1) {
            // The server's message is shown when present; otherwise a default success text is
            // shown.
            showShortToast(StringUtils.isEmpty(resp.getMsg()) ? getString(R.string.action_successful) : resp.getMsg());
            getActivity().setResult(Activity.RESULT_OK);
            closeSelf();
            return;
        }
        // On failure the screen stays open and no result is set.
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }
}
