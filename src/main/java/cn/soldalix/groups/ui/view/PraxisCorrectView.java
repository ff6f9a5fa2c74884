/*
 * Two equal-width buttons mark a question right or wrong. bindData stores the key, item and
 * listener and shows the given result. A click shows the new result at once and then passes the
 * key, item and result to the listener. Any result other than RIGHT or WRONG, such as null or
 * empty, leaves both buttons unselected and fully opaque.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.DictationItem;

/**
 * 老师批改一道题：两个按钮"对"/"错"，当前结果（correctResult，RIGHT 为对，"0" 为错，
 * 空为未批）对应的按钮为选中；点按钮把新结果交给 CorrectListener。
 */
public class PraxisCorrectView extends LinearLayout implements View.OnClickListener {

    /** 错的结果值（对的为 Constants.AnswerFlags.RIGHT） */
    public static final String WRONG = "0";

    public interface CorrectListener {
        void onCorrect(String key, DictationItem item, String result);
    }

    private final Button rightButton;
    private final Button wrongButton;
    private boolean fromVc;
    private String key;
    private DictationItem item;
    private CorrectListener listener;

    public PraxisCorrectView(Context context) {
        this(context, null);
    }

    public PraxisCorrectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        rightButton = new Button(context);
        rightButton.setText(R.string.praxis_result_right);
        rightButton.setOnClickListener(this);
        // A width of 0 with a weight of 1 makes the two buttons split the row evenly.
        addView(rightButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        wrongButton = new Button(context);
        wrongButton.setText(R.string.praxis_result_wrong);
        wrongButton.setOnClickListener(this);
        addView(wrongButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
    }

    public void bindData(String key, DictationItem item, String correctResult, CorrectListener l) {
        this.key = key;
        this.item = item;
        this.listener = l;
        showResult(correctResult);
    }

    private void showResult(String result) {
        // The chosen button is selected and the other is dimmed to half alpha. Example: WRONG
        // selects wrongButton and sets rightButton's alpha to 0.5, while wrongButton keeps alpha
        // 1.
        rightButton.setSelected(Constants.AnswerFlags.RIGHT.equals(result));
        wrongButton.setSelected(WRONG.equals(result));
        rightButton.setAlpha(WRONG.equals(result) ? 0.5f : 1f);
        wrongButton.setAlpha(Constants.AnswerFlags.RIGHT.equals(result) ? 0.5f : 1f);
    }

    @Override
    public void onClick(View v) {
        // Any click not on rightButton counts as wrong. In this class, only the two buttons use
        // this listener.
        String result = v == rightButton ? Constants.AnswerFlags.RIGHT : WRONG;
        // The display updates before the listener is called, so the choice shows even with no
        // listener.
        showResult(result);
        if (listener != null) {
            listener.onCorrect(key, item, result);
        }
    }
}
