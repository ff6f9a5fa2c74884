/*
 * Shows a fill-in-the-blank question's answers as a vertical list, one TextView per blank, rebuilt
 * from scratch on every setOptionValue call. fromVc and isTeacher are read while rows are built,
 * so they must be set before setOptionValue, while the listener is read only at click time. Each
 * row carries its PraxisAnswer as its tag, and onClick hands that tag to the AnswerDetailListener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;

import java.util.List;

/**
 * 填空题的答案：每空一行 "第 n 空：正确答案"，学生有作答时跟上他的作答，错的标红。
 * 老师有 AnswerDetailListener 时点一行看这个空的作答详情。
 */
public class PraxisFillValueView extends LinearLayout implements View.OnClickListener {

    private boolean fromVc;
    private boolean isTeacher;
    private PraxisOptionsView.AnswerDetailListener answerDetailListener;

    public PraxisFillValueView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PraxisFillValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public void setAnserDetailListener(PraxisOptionsView.AnswerDetailListener l) {
        answerDetailListener = l;
    }

    public void setOptionValue(List<PraxisAnswer> answers) {
        removeAllViews();
        if (answers == null) {
            return;
        }
        // The blank number is the list index plus one, and null entries still use up an index, so
        // the list [a, null, c] gives rows numbered 1 and 3.
        for (int i = 0; i < answers.size(); i++) {
            PraxisAnswer answer = answers.get(i);
            if (answer == null) {
                continue;
            }
            TextView row = new TextView(getContext());
            StringBuilder text = new StringBuilder(getContext().getString(R.string.praxis_filling_serial_number, i + 1))
                    .append(": ").append(answer.getAnswer() == null ? "" : answer.getAnswer());
            int color = fromVc ? Color.WHITE : Color.parseColor("#333333");
            // A student sees their own answer only when one exists. Any result other than RIGHT,
            // including a null result, switches the row to the wrong-answer color.
            if (!isTeacher && answer.getStudentAnswer() != null) {
                text.append('\n').append(getContext().getString(R.string.praxis_my_answer, answer.getStudentAnswer()));
                if (!Constants.AnswerFlags.RIGHT.equals(answer.getResult())) {
                    color = Color.parseColor("#ff3b30");
                }
            }
            row.setText(text);
            row.setTextColor(color);
            row.setTag(answer);
            // Only teacher rows are clickable. Student rows get no listener, so onClick never runs
            // for them.
            if (isTeacher) {
                row.setOnClickListener(this);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        if (answerDetailListener != null) {
            answerDetailListener.onAnswerDetail((PraxisAnswer) v.getTag());
        }
    }
}
