package cn.soldalix.groups.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;
import cn.soldalix.groups.ui.view.vclib.PraxisAnswerCallback;
import cn.soldalix.groups.ui.view.vclib.PraxisInputView;
import cn.soldalix.groups.ui.view.vclib.VcFillingView;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The student's view of a practice page in class: each question with its blanks to fill (VcFillingView);
 * once answered the blanks show the student's answers and whether they are right. In a challenge the
 * teams' answers are listed too (syncAnswer).
 */
public abstract class PraxisStudentFragment extends BasePraxisFragment implements PraxisAnswerCallback {

    protected final List<PraxisInputView> inputs = new ArrayList<PraxisInputView>();
    private final List<DictationItem> collected = new ArrayList<DictationItem>();
    private int pendingAnswers;

    /** Whether the student's answers are in: the blanks then show them as results. */
    protected abstract boolean isAnswered();

    /** All the answers typed in, one DictationItem (praxis id and blanks) per question with blanks. */
    protected abstract void onAnswersCollected(List<DictationItem> answers);

    @Override
    protected void bindQuestion(View questionView, DictationItem item) {
        VcFillingView input = new VcFillingView(getActivity());
        input.setVcPraxisAnswerResponse(this);
        input.setPraxisData(item, isAnswered() ? "2" : "1");
        ((ViewGroup) questionView.findViewById(R.id.input_container)).addView(input.getView());
        inputs.add(input);
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        inputs.clear();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected boolean isAnswerListVisible() {
        return challengerMode && super.isAnswerListVisible();
    }

    /** Shows the blanks again, to fill in (or, once answered, as results). */
    protected void rebindInputs() {
        for (int i = 0; i < inputs.size() && i < items.size(); i++) {
            inputs.get(i).setPraxisData(items.get(i), isAnswered() ? "2" : "1");
        }
    }

    /** Asks every question's input for its answers; onAnswersCollected gets them all. */
    protected void collectAnswers() {
        collected.clear();
        pendingAnswers = 0;
        for (int i = 0; i < inputs.size() && i < items.size(); i++) {
            // An input without blanks never answers.
            if (Utility.isNotEmpty(items.get(i).getAnswers())) {
                pendingAnswers++;
            }
        }
        if (pendingAnswers == 0) {
            onAnswersCollected(collected);
            return;
        }
        for (int i = 0; i < inputs.size() && i < items.size(); i++) {
            if (Utility.isNotEmpty(items.get(i).getAnswers())) {
                inputs.get(i).getStudentAnswers();
            }
        }
    }

    @Override
    public void onAnswers(DictationItem item) {
        collected.add(item);
        if (--pendingAnswers == 0) {
            onAnswersCollected(new ArrayList<DictationItem>(collected));
        }
    }

    /** Whether any blank was filled in. */
    protected static boolean hasAnyAnswer(List<DictationItem> answers) {
        for (DictationItem item : answers) {
            if (item.getAnswers() == null) {
                continue;
            }
            for (PraxisAnswer answer : item.getAnswers()) {
                if (answer.getStudentAnswer() != null && answer.getStudentAnswer().trim().length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
