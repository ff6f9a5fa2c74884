/*
 * Builds an answer editor in code: a multi-line EditText above a row holding image and audio
 * buttons. bindData points the view at one question (item, key and positions) and fills the text
 * box from optionsHasMap, so the map must be set first. Text edits and button taps are forwarded
 * to the AnswerListener along with the bound key and positions; nothing is written back to the map
 * here.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;

import java.util.HashMap;
import java.util.List;

/**
 * 问答题（类型 8）的作答区：一个文本框，下面是"加图片"和（可关的）"录音"按钮。
 * 已有答案（optionsHasMap 里本题 key 下的第一条）先填进去；文字变化、加图、录音都交给
 * AnswerListener，由它保存。
 */
public class QuestionAnswerMediaView extends LinearLayout implements View.OnClickListener {

    public interface AnswerListener {
        void onAnswerTextChanged(DictationItem item, String key, String text);

        void onAddImage(DictationItem item, String key, int position, int parentQuestionPosition);

        void onRecordAudio(DictationItem item, String key, int position, int parentQuestionPosition);
    }

    private EditText input;
    private Button imageButton;
    private Button audioButton;
    private HashMap<String, List<PraxisAnswer>> optionsHasMap;
    /**
     * Kept so that bindData reapplies it on every bind. It defaults to showing the audio button.
     */
    private boolean showAudioView = true;
    private DictationItem item;
    private String key;
    private AnswerListener listener;
    private int position;
    private int parentQuestionPosition;
    /**
     * True only while bindData sets the text, so that programmatic text changes are not reported
     * as user edits.
     */
    private boolean binding;

    public QuestionAnswerMediaView(Context context) {
        super(context);
        init();
    }

    public QuestionAnswerMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        input = new EditText(getContext());
        input.setHint(R.string.praxis_answer_hint);
        input.setMinLines(3);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(getContext());
        imageButton = new Button(getContext());
        imageButton.setText(R.string.praxis_answer_add_image);
        imageButton.setOnClickListener(this);
        buttons.addView(imageButton);
        audioButton = new Button(getContext());
        audioButton.setText(R.string.praxis_answer_record_audio);
        audioButton.setOnClickListener(this);
        buttons.addView(audioButton);
        addView(buttons);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change and passes the whole text, not just the changed part.
                if (!binding && listener != null) {
                    listener.onAnswerTextChanged(item, key, s.toString());
                }
            }
        });
    }

    public void setOptionsHasMap(HashMap<String, List<PraxisAnswer>> map) {
        optionsHasMap = map;
    }

    public void setShowAudioView(boolean show) {
        showAudioView = show;
        audioButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void bindData(DictationItem item, String key, List<PraxisAnswer> answers, AnswerListener l,
                         int position, int parentQuestionPosition) {
        this.item = item;
        this.key = key;
        this.listener = l;
        this.position = position;
        this.parentQuestionPosition = parentQuestionPosition;
        String text = null;
        if (optionsHasMap != null) {
            // Only the first saved answer under this key is used. A missing or empty list, or a
            // null first entry, leaves the box empty.
            List<PraxisAnswer> saved = optionsHasMap.get(key);
            if (saved != null && !saved.isEmpty() && saved.get(0) != null) {
                text = saved.get(0).getAnswer();
            }
        }
        // Without this flag the setText below would trigger afterTextChanged and report the
        // restored text to the listener as if the user had typed it.
        binding = true;
        input.setText(text == null ? "" : text);
        binding = false;
        audioButton.setVisibility(showAudioView ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is bound, or with a null listener, are ignored.
        if (listener == null) {
            return;
        }
        if (v == imageButton) {
            listener.onAddImage(item, key, position, parentQuestionPosition);
        } else if (v == audioButton) {
            listener.onRecordAudio(item, key, position, parentQuestionPosition);
        }
    }
}
