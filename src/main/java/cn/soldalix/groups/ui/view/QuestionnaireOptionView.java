package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The options of a choice question as they are listed in a questionnaire: one line each, marked
 * A, B, C ... in their order.
 */
public class QuestionnaireOptionView extends LinearLayout {

    public QuestionnaireOptionView(Context context) {
        this(context, null);
    }

    public QuestionnaireOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows options (none: nothing). */
    public void setOptionInfos(List<QuestionInfo.Option> options) {
        removeAllViews();
        if (options == null) {
            return;
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < options.size(); i++) {
            QuestionInfo.Option option = options.get(i);
            TextView line = new TextView(getContext());
            line.setPadding(padding, padding / 4, padding, padding / 4);
            char mark = (char) ('A' + i % 26);
            line.setText(mark + ". " + StringUtils.nullToEmpty(option == null ? null : option.getContent()));
            addView(line);
        }
    }
}
