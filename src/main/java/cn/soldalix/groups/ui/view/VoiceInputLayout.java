/*
 * Voice dictation panel built in code: a status line over a microphone button that toggles
 * listening with the platform SpeechRecognizer. The recogniser is created on first start and
 * reports back through this view's RecognitionListener methods; only final results and errors are
 * handled, and the first result string is written into the EditText given by setEditText at its
 * caret. setListening keeps the flag, the mic's selected state, the selected state of the view
 * from setControllView and the status text in step. Hiding the panel stops listening, and leaving
 * the window destroys the recogniser.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.R;

/**
 * 发布页的语音输入面板：点话筒开始听写，识别出的文字插到 setEditText 给的输入框光标处；再点一次结束。
 * 听写中 setControllView 给的按钮（页脚的语音输入按钮）和话筒处于选中状态。识别用系统的
 * SpeechRecognizer；设备上没有识别服务时面板只显示“不可用”。面板隐藏或移出窗口时停止听写。
 */
public class VoiceInputLayout extends LinearLayout implements View.OnClickListener, RecognitionListener {

    private EditText editText;
    private View controllView;
    private TextView statusView;
    private ImageButton micButton;
    /**
     * Created on the first startListening and reused after that; destroyed and nulled on detach,
     * so a later start creates a new one.
     */
    private SpeechRecognizer recognizer;
    /**
     * Whether a recognition session is running; changed only through setListening, except on
     * detach.
     */
    private boolean listening;

    public VoiceInputLayout(Context context) {
        super(context);
        init(context);
    }

    public VoiceInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        statusView = new TextView(context);
        statusView.setId(R.id.voice_input_status);
        statusView.setGravity(Gravity.CENTER);
        statusView.setText(R.string.voice_input_hint);
        addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        micButton = new ImageButton(context);
        micButton.setId(R.id.voice_input_mic);
        micButton.setImageResource(R.drawable.record_button_bg);
        micButton.setOnClickListener(this);
        // 96dp in pixels; e.g. density 3.0 gives 288px, with a 36px top gap from size / 8.
        int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.topMargin = size / 8;
        addView(micButton, lp);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setControllView(View controllView) {
        this.controllView = controllView;
    }

    public boolean isListening() {
        return listening;
    }

    @Override
    public void onClick(View v) {
        // The mic toggles, so a second tap while listening ends the session.
        if (listening) {
            stopListening();
        } else {
            startListening();
        }
    }

    public void startListening() {
        // Without a recognition service the status shows the unavailable text and listening never
        // starts.
        if (!SpeechRecognizer.isRecognitionAvailable(getContext())) {
            statusView.setText(R.string.voice_input_unavailable);
            return;
        }
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Partial results are off, so text arrives only once, in onResults.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
        recognizer.startListening(intent);
        setListening(true);
    }

    public void stopListening() {
        // Asks the recogniser to stop only while a session runs, but always resets the panel's
        // state.
        if (recognizer != null && listening) {
            recognizer.stopListening();
        }
        setListening(false);
    }

    private void setListening(boolean on) {
        listening = on;
        micButton.setSelected(on);
        if (controllView != null) {
            // The outside control stays selected while listening or while this view itself is
            // VISIBLE, and is deselected only when the panel is idle and not visible.
            controllView.setSelected(on || getVisibility() == VISIBLE);
        }
        statusView.setText(on ? R.string.voice_input_listening : R.string.voice_input_hint);
    }

    /** 把识别出的文字插到输入框光标处（有选中时替换选中部分） */
    private void insertText(String text) {
        if (editText == null || text == null || text.length() == 0) {
            return;
        }
        Editable editable = editText.getText();
        // Selection start and end can come in either order, or be -1 with no selection; min and
        // max put them in order, and clamping to 0 turns -1 into position 0. E.g. a caret at 4
        // gives replace(4, 4, text), an insert, and a selection from 6 back to 2 gives replace(2,
        // 6, text).
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        editable.replace(start, end, text);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be this view or an ancestor, so hiding any parent also stops dictation.
        if (visibility != VISIBLE && listening) {
            stopListening();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
        // Set directly, not through setListening, so no view states change while the view is
        // detaching.
        listening = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void onResults(Bundle results) {
        // A null bundle or empty list inserts nothing; otherwise only the first candidate text is
        // used.
        ArrayList<String> texts = results != null
                ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : null;
        if (texts != null && !texts.isEmpty()) {
            insertText(texts.get(0));
        }
        setListening(false);
    }

    @Override
    public void onError(int error) {
        // setListening writes the idle hint, so the failure text has to be set after it to stay
        // shown.
        setListening(false);
        statusView.setText(R.string.voice_input_failed);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
