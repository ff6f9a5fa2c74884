/*
 * Shows a grading state on a single TextView. Each setDataInfo call sets the text, the color and
 * the left icon together, so a reused bar never keeps the previous state's icon.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;

/**
 * 批改结果条：已批改（有 result）时显示对/错，否则显示"待批改"。
 */
public class PraxisScoreBar extends TextView {

    private boolean fromVc;

    public PraxisScoreBar(Context context) {
        super(context);
    }

    public PraxisScoreBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
    }

    public void setDataInfo(PraxisAnswer answer) {
        String result = answer == null ? null : answer.getResult();
        // A null answer, a null result and an empty result all mean not yet graded. fromVc affects
        // the color only in this case.
        if (result == null || result.length() == 0) {
            setText(R.string.praxis_un_corrected);
            setTextColor(fromVc ? Color.WHITE : Color.parseColor("#999999"));
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (Constants.AnswerFlags.RIGHT.equals(result)) {
            setText(R.string.praxis_result_right);
            setTextColor(Color.parseColor("#34c759"));
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_right, 0, 0, 0);
        } else {
            setText(R.string.praxis_result_wrong);
            setTextColor(Color.parseColor("#ff3b30"));
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_wrong, 0, 0, 0);
        }
    }
}
