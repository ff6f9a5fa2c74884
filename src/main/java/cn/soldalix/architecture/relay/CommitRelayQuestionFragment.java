/*
 * Lets a user answer the first question of a relay questionnaire and submit the answer. onCreate
 * reads the parameter, and onViewCreated wires the title, the confirm image and the option list,
 * which is multi-select when the parameter type is "3". onActivityCreated shows a loading message
 * and asks the service for the questionnaire of parameter.messageId. Replies arrive in
 * dispatchResponse, keyed by request id, through a WeakRefResponseListener holding this fragment.
 * The confirm image writes the chosen options back into the shown question and sends the whole
 * questionnaire.
 */
package cn.soldalix.architecture.relay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("CommitRelayQuestionFragment")
public class CommitRelayQuestionFragment extends BaseFragment {

    /**
     * Questionnaire from the last load; it stays null until a reply arrives, and while it is null
     * onRightImageClick sends nothing.
     */
    private QuestionInfo.Questionnaire questionInfo;
    private TextView contentView;
    private RelayQuestionView questionView;
    /**
     * First question of the loaded questionnaire; onRightImageClick overwrites its options with
     * the user's choice before sending.
     */
    private QuestionInfo.Question currentQuestion;
    private ParameterEntity parameter;

    public static final Intent newIntent(Context context, ParameterEntity parameterEntity) {
        Intent intent = newIntent(context, CommitRelayQuestionFragment.class);
        // Stored as a parcelable under BASE_PARAMETER, which onCreate reads back.
        intent.putExtra("BASE_PARAMETER", parameterEntity);
        return intent;
    }


    @Override
    protected void dispatchResponse(Response response) {
        Request request = response.getRequestInfo();
        // Dismissed for every reply, including ones passed on to the base class.
        dismissLoadingDialog();
        switch (request.getRequestId()) {
            case 1060:
                dismissLoadingDialog();
                // Closes this screen and opens the relay detail with the same parameter it was
                // started with.
                closeSelf();
                startActivity(RelayDetailFragment.newIntent(getActivity(),parameter));
                break;
            case 1077:
                // The cast assumes the data for this id is a QuestionInfo; a null questionnaire or
                // an empty question list leaves the view empty.
                questionInfo = ((QuestionInfo) response.getData()).getQuestionnaire();
                if (questionInfo != null) {
                    List<QuestionInfo.Question> questions = questionInfo.getQuestions();
                    if (Utility.isNotEmpty(questions)) {
                        currentQuestion = questions.get(0);
                        contentView.setText(StringUtils.nullToEmpty(currentQuestion.getTitle()));
                        //根据显示 转成字符
                        List<QuestionInfo.Option> options = currentQuestion.getOptions();
                        if (Utility.isNotEmpty(options)) {
                            for (QuestionInfo.Option option : options) {
                                // Prefixes each option's text with its numeral order and the 、
                                // separator, editing the option objects in place, so the prefixed
                                // text is also what gets submitted.
                                option.setContent(option.getNumeralOrder()+"、"+option.getContent());
                            }
                        }
                        // Only the first question is shown; any later questions stay in the
                        // questionnaire untouched.
                        questionView.setData(currentQuestion);
                    }
                }
                break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    protected void onRightImageClick(View v, int index) {
        super.onRightImageClick(v, index);
        List<QuestionInfo.Option> selectOptions = questionView.getSelectOptions();
        // Nothing is sent, and no loading dialog shown, until the questionnaire has loaded and at
        // least one option is chosen.
        if (questionInfo != null && Utility.isNotEmpty(selectOptions)) {
            showLoadingMessage(R.string.submitting_data);
            // currentQuestion is the same object held inside questionInfo, so replacing its
            // options with the selection means the submitted questionnaire carries only the chosen
            // options.
            currentQuestion.setOptions(selectOptions);
            // The questionnaire is wrapped in a new QuestionInfo for the commit call.
            QuestionInfo questionInfo1 = new QuestionInfo();
            questionInfo1.setQuestionnaire(questionInfo);
            MessageService.getInstance(getAppContext()).commitQuestion(getCurrentUserId(),questionInfo1,new WeakRefResponseListener(this));
        }
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        showLoadingMessage(R.string.loading_data);
        // Uses parameter.messageId, so onCreate must have filled parameter before this runs.
        MessageService.getInstance(getAppContext()).getQuestionInfo(getCurrentUserId(),parameter.messageId,new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parameter = getArguments().getParcelable("BASE_PARAMETER");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.immediately_relay);
        UIAction.setTitleRightImage(view, R.drawable.ic_ok, this);
        questionView = (RelayQuestionView) findViewInRoot(R.id.question_view);
        // The type is compared as the string "3"; any other value keeps single choice.
        if (String.valueOf(3).equals(parameter.type)) {
            questionView.setMultiSelect(true);
        }
        contentView = view.findViewById(R.id.content);

    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.commit_relay_question_fragment;
    }
}
