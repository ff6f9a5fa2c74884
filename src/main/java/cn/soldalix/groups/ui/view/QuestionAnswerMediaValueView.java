/*
 * A read-only answer line. setDataInfo takes the student's answer, falling back to the answer
 * field, puts it into the praxis_my_answer string and renders the result as HTML.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;

/**
 * 问答题提交后的只读显示："我的回答：" 加学生的答案（没有学生答案时用 answer）。
 */
public class QuestionAnswerMediaValueView extends TextView {

    private boolean fromVc;

    public QuestionAnswerMediaValueView(Context context) {
        super(context);
    }

    public QuestionAnswerMediaValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
        // The color is set here rather than in setDataInfo, so setFromVc can be called before or
        // after the text is set.
        setTextColor(fromVc ? Color.WHITE : Color.parseColor("#333333"));
    }

    public void setDataInfo(PraxisAnswer answer) {
        String value = answer == null ? null : answer.getStudentAnswer();
        if (value == null && answer != null) {
            value = answer.getAnswer();
        }
        // The value is HTML-escaped before it goes into the template, so only the string
        // resource's own markup is rendered, and an answer such as a<b shows literally.
        setText(Html.fromHtml(getContext().getString(R.string.praxis_my_answer, value == null ? "" : TextUtils.htmlEncode(value))));
    }
}
