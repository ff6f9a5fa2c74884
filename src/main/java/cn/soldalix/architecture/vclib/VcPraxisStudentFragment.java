package cn.soldalix.architecture.vclib;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PainterEventManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.logic.transport.data.DoodleData;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;
import cn.soldalix.groups.logic.transport.data.PraxisResponse;
import cn.soldalix.groups.ui.fragment.PraxisStudentFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A practice page of a class as a student answers it. The class screen's submit button sends the answers
 * (submit: painter type "23" to the class's message, then PRAXIS_SUBMIT_SUCCESS hides the button); the
 * teacher starts a new round (startAnswer), explains (showAnalysis) and the page's answers are synced
 * (syncInfo). Whether this student has answered the page is kept per user and group, so the button stays
 * hidden when the page is shown again.
 */
@FragmentName("VcPraxisStudentFragment")
public class VcPraxisStudentFragment extends PraxisStudentFragment {

    /** Whether this student's answers to the page are in (the class screen shows its submit button when not). */
    public boolean hasSubmitted;

    private String submittedKey() {
        return "vc_praxis_submitted_" + msgId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshSubmitState();
    }

    @Override
    protected boolean isAnswered() {
        return hasSubmitted;
    }

    /** Reads whether the page is answered: the kept flag, or every question marked submitted. */
    public void refreshSubmitState() {
        if (getActivity() == null) {
            return;
        }
        boolean submitted = "1".equals(UserPreferences.getGroupSetting(getActivity(), getCurrentUserId(), groupNumber,
                submittedKey()));
        if (!submitted && !items.isEmpty()) {
            submitted = true;
            for (DictationItem item : items) {
                if (!item.isSubmitted()) {
                    submitted = false;
                    break;
                }
            }
        }
        if (submitted != hasSubmitted) {
            hasSubmitted = submitted;
            rebindInputs();
        }
    }

    /** Sends the answers typed in; nothing when the page is answered or nothing was filled in. */
    public void submit() {
        if (hasSubmitted) {
            showShortToastResAlt(R.string.vc_praxis_submitted);
            return;
        }
        collectAnswers();
    }

    @Override
    protected void onAnswersCollected(List<DictationItem> collected) {
        if (!isAdded()) {
            return;
        }
        if (!hasAnyAnswer(collected)) {
            showShortToastResAlt(R.string.vc_praxis_answer_empty);
            return;
        }
        final PraxisResponse.PraxisAnswerItem answer = new PraxisResponse.PraxisAnswerItem();
        answer.userId = getCurrentUserId();
        answer.name = UserInfo.get().getName();
        answer.praxisId = msgId;
        answer.answers = new ArrayList<PraxisAnswer>();
        for (DictationItem item : collected) {
            if (item.getAnswers() != null) {
                answer.answers.addAll(item.getAnswers());
            }
        }
        final String json = JsonUtils.getGson().toJson(Collections.singletonList(answer));
        final PainterEventManager manager = PainterEventManager.getInstance(getAppContext());
        manager.execute(new Runnable() {
            @Override
            public void run() {
                manager.sendPraxisAnswer(parentId, position, json);
            }
        });
        setSubmitted(true);
        getActivity().sendBroadcast(new Intent("com.cmcc.smartschool.action.PRAXIS_SUBMIT_SUCCESS"));
    }

    private void setSubmitted(boolean submitted) {
        hasSubmitted = submitted;
        UserPreferences.saveGroupSetting(getActivity(), getCurrentUserId(), groupNumber, submittedKey(),
                submitted ? "1" : "0");
        rebindInputs();
    }

    /** Tells the class screen whether this page is answered (it shows or hides the submit button). */
    private void notifySubmitState() {
        Intent intent = new Intent("com.cmcc.smartschool.action.PRAXIS_HAS_SUBMITED");
        intent.putExtra("position", position);
        intent.putExtra("extra_has_join", hasSubmitted);
        getActivity().sendBroadcast(intent);
    }

    /** The teacher starts (again) answering this page: the blanks are open to fill in. */
    public void startAnswer() {
        if (!isAdded()) {
            return;
        }
        answers.clear();
        refreshAnswers();
        showExplain(false, false);
        setSubmitted(false);
        notifySubmitState();
    }

    /** The teacher explains the question: its analysis and its answer, as "true" / "false". */
    public void showAnalysis(String openAnalysis, String openAnswer) {
        if (!isAdded()) {
            return;
        }
        showExplain(isTrue(openAnalysis), isTrue(openAnswer));
    }

    private static boolean isTrue(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * The page's state from the class (a DoodleData whose page info holds the answers given): they are
     * listed, and one of this student's marks the page answered.
     */
    public void syncInfo(String info) {
        if (!isAdded() || StringUtils.isEmpty(info)) {
            return;
        }
        DoodleData data = DoodleData.parse(info);
        DoodleData.PageInfo pageInfo = data == null ? null : data.getPageInfo();
        if (pageInfo == null || StringUtils.isEmpty(pageInfo.getAnswer())) {
            return;
        }
        List<PraxisResponse.PraxisAnswerItem> given = Utility.parseList(pageInfo.getAnswer(),
                PraxisResponse.PraxisAnswerItem.class);
        if (given == null) {
            return;
        }
        boolean mine = false;
        for (PraxisResponse.PraxisAnswerItem item : given) {
            syncAnswer(item);
            mine |= getCurrentUserId() != null && getCurrentUserId().equals(item.userId);
        }
        if (mine && !hasSubmitted) {
            setSubmitted(true);
            notifySubmitState();
        }
    }
}
