package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;

/**
 * The question part of a card. The message list keeps it hidden (the questions are answered on
 * the detail screen); the screens that answer them implement QuestionListener.
 */
public class QuestionView extends LinearLayout {

    public interface QuestionListener {
        void onQuestionSubmit(String answerId, QuestionInfo.Questionnaire questions, MessageModel msg);
    }

    public QuestionView(Context context) {
        super(context);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
