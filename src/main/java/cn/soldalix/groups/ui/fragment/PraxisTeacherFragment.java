package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.logic.transport.data.PraxisResponse;
import cn.soldalix.groups.ui.view.vclib.VcPraxisAnswerGroup;

/**
 * The teacher's view of a practice page in class: the questions and the answers the students give
 * (syncAnswer). Opening an answer (its open button, or a student's row) shows the results of all answers;
 * evaluating one (its evaluate button) is left to the class screen's page (evaluateAnswer).
 */
public abstract class PraxisTeacherFragment extends BasePraxisFragment implements VcPraxisAnswerGroup.AnswerActionListener {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        answerGroup.setEventListener(this);
    }

    /**
     * The actions VcPraxisAnswerGroup reports: 0 / 1 evaluate a student / a team, 2 / 3 open a student's /
     * a team's answer, 4 a student's row.
     */
    @Override
    public void onAnswerAction(int action, PraxisResponse.PraxisAnswerItem item) {
        if (item == null) {
            return;
        }
        if (action == 0 || action == 1) {
            evaluateAnswer(item, action == 1);
        } else if (action >= 2) {
            answerGroup.setShowResult(true);
            answerGroup.refreshAnswers();
        }
    }

    /** The teacher evaluates an answer (a team's when team is true). */
    protected abstract void evaluateAnswer(PraxisResponse.PraxisAnswerItem item, boolean team);
}
