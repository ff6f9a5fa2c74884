/*
 * Read-only text showing a student's fill-in answer and, when present, the correct answer, each on
 * its own line.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;

/**
 * 完形填空的只读显示：学生填的各空（答案里以逗号分开），与正确答案。
 */
public class CompletionInputValueView extends TextView {

    private boolean fromVc;

    public CompletionInputValueView(Context context) {
        super(context);
    }

    public CompletionInputValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
        // White text when the flag is set, dark grey otherwise.
        setTextColor(fromVc ? Color.WHITE : Color.parseColor("#333333"));
    }

    public void setDataInfo(PraxisAnswer answer) {
        String mine = answer == null ? null : answer.getStudentAnswer();
        String right = answer == null ? null : answer.getAnswer();
        StringBuilder text = new StringBuilder(getContext().getString(R.string.praxis_my_answer,
                mine == null ? "" : mine.replace(",", "  ")));
        // The correct-answer line is added only for a non-empty answer.
        if (right != null && right.length() > 0) {
            text.append('\n').append(getContext().getString(R.string.praxis_right_answer_fmt, right.replace(",", "  ")));
        }
        setText(text);
    }
}
