package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DictationContent;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.logic.transport.data.PraxisResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.vclib.VcHtmlTextView;
import cn.soldalix.groups.ui.view.vclib.VcPraxisAnswerGroup;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One practice page of a class (a "1047" message, InClassFragment's pager): the questions of its
 * DictationContent ("text"), each with its answer and analysis once they are shown, and the answers given
 * in class as they arrive (syncAnswer, painter type "23"). The arguments are the ones InClassFragment puts:
 * group_number, group_name, msg_id (this practice), parent_id (the class's message, the session of the
 * painter channel), message_type, position (the page), user_type, role ("1" the class's creator) and
 * isChallengerMode.
 */
public abstract class BasePraxisFragment extends BaseFragment {

    protected String groupNumber;
    protected String groupName;
    protected String msgId;
    protected String parentId;
    protected String messageType;
    protected int position;
    protected String userType;
    protected String role;
    protected boolean challengerMode;
    protected DictationContent content;
    protected final List<DictationItem> items = new ArrayList<DictationItem>();
    /** The answers given in class, one per student (or team). */
    protected final List<PraxisResponse.PraxisAnswerItem> answers = new ArrayList<PraxisResponse.PraxisAnswerItem>();
    protected final List<View> questionViews = new ArrayList<View>();
    protected VcPraxisAnswerGroup answerGroup;
    protected View answersTitle;

    @Override
    protected int popBackStackSelf() {
        return R.layout.vc_praxis_page;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        msgId = args.getString("msg_id");
        parentId = args.getString("parent_id");
        messageType = args.getString("message_type");
        position = args.getInt("position", 0);
        userType = args.getString("user_type");
        role = args.getString("role");
        challengerMode = args.getBoolean("isChallengerMode", false);
        content = DictationContent.parse(args.getString("text"));
        if (content != null && content.getItems() != null) {
            items.addAll(content.getItems());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup container = (ViewGroup) view.findViewById(R.id.question_container);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        questionViews.clear();
        for (int i = 0; i < items.size(); i++) {
            DictationItem item = items.get(i);
            View questionView = inflater.inflate(R.layout.vc_praxis_question, container, false);
            String stem = StringUtils.isNotEmpty(item.getContent()) ? item.getContent() : item.getText();
            ((VcHtmlTextView) questionView.findViewById(R.id.question_stem)).setHtmlText(
                    getString(R.string.vc_praxis_question_fmt, i + 1, StringUtils.nullToEmpty(stem)));
            bindQuestion(questionView, item);
            container.addView(questionView);
            questionViews.add(questionView);
        }
        answerGroup = (VcPraxisAnswerGroup) view.findViewById(R.id.answer_group);
        answersTitle = view.findViewById(R.id.answers_title);
        refreshAnswers();
    }

    /** Adds what a page shows under a question (the student's input). */
    protected void bindQuestion(View questionView, DictationItem item) {
    }

    /** Whether the answers given are listed on this page. */
    protected boolean isAnswerListVisible() {
        return !answers.isEmpty();
    }

    protected void refreshAnswers() {
        if (answerGroup == null) {
            return;
        }
        int visibility = isAnswerListVisible() ? View.VISIBLE : View.GONE;
        answerGroup.setVisibility(visibility);
        answersTitle.setVisibility(visibility);
        answerGroup.setAnswers(answers, messageType);
    }

    /** An answer given in class: it replaces the earlier answer of the same student (or team). */
    public void syncAnswer(PraxisResponse.PraxisAnswerItem answer) {
        if (answer == null) {
            return;
        }
        for (int i = 0; i < answers.size(); i++) {
            if (isSameAnswerer(answers.get(i), answer)) {
                answers.set(i, answer);
                refreshAnswers();
                return;
            }
        }
        answers.add(answer);
        refreshAnswers();
    }

    private static boolean isSameAnswerer(PraxisResponse.PraxisAnswerItem a, PraxisResponse.PraxisAnswerItem b) {
        if (a.isTeam() || b.isTeam()) {
            return a.isTeam() && b.isTeam() && StringUtils.isNotEmpty(a.challengerTeam)
                    && a.challengerTeam.equals(b.challengerTeam);
        }
        return StringUtils.isNotEmpty(a.userId) && a.userId.equals(b.userId);
    }

    /** Shows (or hides) each question's analysis and right answer. */
    protected void showExplain(boolean openAnalysis, boolean openAnswer) {
        for (int i = 0; i < questionViews.size() && i < items.size(); i++) {
            DictationItem item = items.get(i);
            View questionView = questionViews.get(i);
            String answer = StringUtils.isNotEmpty(item.getRightAnswer()) ? item.getRightAnswer() : item.getAnswer();
            TextView answerView = (TextView) questionView.findViewById(R.id.question_answer);
            answerView.setText(getString(R.string.vc_praxis_answer_fmt, StringUtils.nullToEmpty(answer)));
            answerView.setVisibility(openAnswer ? View.VISIBLE : View.GONE);
            TextView analysisView = (TextView) questionView.findViewById(R.id.question_analysis);
            analysisView.setText(getString(R.string.vc_praxis_analysis_fmt, StringUtils.nullToEmpty(item.getAnswerKey())));
            analysisView.setVisibility(openAnalysis && StringUtils.isNotEmpty(item.getAnswerKey()) ? View.VISIBLE : View.GONE);
        }
    }
}
