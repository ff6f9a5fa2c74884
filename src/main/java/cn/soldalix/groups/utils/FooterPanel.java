package cn.soldalix.groups.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.FacePanel;
import cn.soldalix.groups.ui.view.KeyboardListener;
import cn.soldalix.groups.ui.view.LongPressRecordImageButton;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.RecordView;

/**
 * The reply bar at the foot of a message screen: an input (a FaceEditText) with its OK button, and
 * under it the panels its buttons open, one at a time, in place of the soft keyboard: the faces
 * (PANEL_FACE, after enableEmoji), the media items (PANEL_MEDIA, a MediaPanel made by
 * setupMediaPanels or on the first tap of "+", told to the screen) and the recorder (PANEL_VOICE,
 * after enableVoice; a saved recording goes to the record callback). collapse() shows the bar as a
 * single line, expand() with its buttons; a recording in progress locks the bar. It takes the
 * screen's keyboard events as a KeyboardListener.
 */
public class FooterPanel extends LinearLayout implements View.OnClickListener, FacePanel.OnFaceSelectListener,
        FacePanel.OnFaceDeleteListener, ListenerCallback.RecordSaveCallback, RecordView.RecordCallback,
        KeyboardListener {

    public static final int PANEL_FACE = 0;
    public static final int PANEL_MEDIA = 1;
    public static final int PANEL_VOICE = 2;

    /** Told when the media panel is made, so that the screen fills it. */
    public interface PanelListener {
        void onMediaPanelCreated(FooterPanel panel, MediaPanel mediaPanel);
    }

    /** A screen that hosts the bar and takes its panel events. */
    public interface MediaPanelCallback {
        /** The media panel was made; the screen fills it. */
        void onMediaPanel(FooterPanel which, MediaPanel data);

        /** An item of the media panel was picked (its position). */
        void onMediaItemSelected(int action);

        /** Whether the screen shows the bar at all. */
        boolean isFooterVisible();

        /** A panel button was tapped (the panel's index); the screen passes it back to onPanelSwitch. */
        void onPanelSwitch(int checkId);

        /** The keyboard changed (its height, 0 hidden); the screen passes it to onPanelKey. */
        boolean onPanelKey(int keyboardHeight);

        /** A panel was shown in place of a keyboard of keyboardHeight. */
        void onPanelShown(int keyboardHeight);
    }

    /** The panels under the bar; at most one is visible. */
    public static class PanelsView extends FrameLayout {
        public PanelsView(Context context) {
            super(context);
        }

        /** The index of the visible panel, or -1. */
        public int getShowViewIndex() {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getVisibility() == VISIBLE) {
                    return i;
                }
            }
            return -1;
        }

        void show(int index) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
            }
            setVisibility(index >= 0 ? VISIBLE : GONE);
        }
    }

    private FaceEditText editText;
    private Button okBtn;
    private ImageView faceButton;
    private ImageView mediaButton;
    private ImageView voiceButton;
    private LinearLayout buttonsRow;
    private PanelsView panelsView;
    private FacePanel facePanel;
    private MediaPanel mediaPanel;
    private LongPressRecordImageButton recordButton;
    private DetectKeyboardRelativeLayout keyboardLayout;
    private MediaPanelCallback mediaCallback;
    private PanelListener panelListener;
    private ListenerCallback.RecordFinishListener recordFinishListener;
    private ListenerCallback.Callback recordCallback;
    private boolean keyboardShown;
    private int lastKeyboardHeight;
    private boolean recording;
    private boolean replyEnabled;

    public FooterPanel(Context context) {
        this(context, null);
    }

    public FooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Builds the bar: the input row, the buttons and the (empty) panels. */
    public void init() {
        removeAllViews();
        LinearLayout inputRow = new LinearLayout(getContext());
        inputRow.setOrientation(HORIZONTAL);
        editText = new FaceEditText(getContext());
        editText.init();
        inputRow.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        okBtn = new Button(getContext());
        okBtn.setId(R.id.btn_ok);
        okBtn.setText(R.string.ok);
        inputRow.addView(okBtn);
        addView(inputRow);

        buttonsRow = new LinearLayout(getContext());
        buttonsRow.setOrientation(HORIZONTAL);
        faceButton = addButton(R.drawable.ic_face);
        mediaButton = addButton(R.drawable.ic_add);
        voiceButton = addButton(R.drawable.ic_voice);
        faceButton.setVisibility(GONE);
        voiceButton.setVisibility(GONE);
        addView(buttonsRow);

        panelsView = new PanelsView(getContext());
        panelsView.setVisibility(GONE);
        // One view per panel index (PANEL_FACE, PANEL_MEDIA, PANEL_VOICE); the enable calls put the
        // real panels in place.
        for (int i = 0; i <= PANEL_VOICE; i++) {
            View placeholder = new View(getContext());
            placeholder.setVisibility(GONE);
            panelsView.addView(placeholder);
        }
        addView(panelsView);
    }

    private void setPanel(int index, View panel) {
        panel.setVisibility(GONE);
        panelsView.removeViewAt(index);
        panelsView.addView(panel, index);
    }

    private ImageView addButton(int iconRes) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(iconRes);
        button.setOnClickListener(this);
        buttonsRow.addView(button);
        return button;
    }

    public void setMediaPanelCallback(MediaPanelCallback callback) {
        this.mediaCallback = callback;
    }

    public void setMediaPanelCallback(PanelListener listener) {
        this.panelListener = listener;
    }

    /** The screen's root, which tells the keyboard's changes. */
    public void setDetectKeyboardRelativeLayout(DetectKeyboardRelativeLayout layout) {
        this.keyboardLayout = layout;
    }

    public void setRecordCallback(ListenerCallback.RecordFinishListener listener) {
        this.recordFinishListener = listener;
    }

    public void setRecordCallback(ListenerCallback.Callback callback) {
        this.recordCallback = callback;
    }

    /** The faces button and panel. */
    public void enableEmoji() {
        faceButton.setVisibility(VISIBLE);
        if (facePanel == null) {
            facePanel = new FacePanel(getContext());
            facePanel.init();
            facePanel.setOnFaceSelectListener(this);
            facePanel.setOnDeleteListener(this);
            setPanel(PANEL_FACE, facePanel);
        }
    }

    /** The recorder button and panel. */
    public void enableVoice() {
        voiceButton.setVisibility(VISIBLE);
        if (recordButton == null) {
            recordButton = new LongPressRecordImageButton(getContext());
            recordButton.init();
            recordButton.setSimpleRecordCallback(this);
            recordButton.setViewCallback(this);
            setPanel(PANEL_VOICE, recordButton);
        }
    }

    /** The bar writes replies: faces and media are offered. */
    public void enableReply() {
        replyEnabled = true;
        enableEmoji();
        setupMediaPanels();
    }

    /** Makes the media panel (once) and tells the screen, which fills it. */
    public void setupMediaPanels() {
        if (mediaPanel != null) {
            return;
        }
        mediaPanel = new MediaPanel(getContext());
        setPanel(PANEL_MEDIA, mediaPanel);
        if (panelListener != null) {
            panelListener.onMediaPanelCreated(this, mediaPanel);
        }
        if (mediaCallback != null) {
            mediaCallback.onMediaPanel(this, mediaPanel);
        }
    }

    /** Closes every panel. */
    public void resetPanels() {
        if (panelsView != null) {
            panelsView.show(-1);
        }
    }

    public FaceEditText getEditText() {
        return editText;
    }

    public View getOkBtn() {
        return okBtn;
    }

    public PanelsView getPanelsView() {
        return panelsView;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /** Whether the input has the focus (the user is typing). */
    public boolean isInputActive() {
        return editText != null && editText.hasFocus();
    }

    public boolean isPanelShown() {
        return panelsView != null && panelsView.getShowViewIndex() >= 0;
    }

    /** While a recording runs the bar stays as it is. */
    public boolean isLocked() {
        return recording;
    }

    /** The input row only. */
    public void collapse() {
        resetPanels();
        buttonsRow.setVisibility(GONE);
    }

    /** The input row with its buttons. */
    public void expand() {
        buttonsRow.setVisibility(VISIBLE);
    }

    /** Focuses the input and brings up the keyboard (closing any panel). */
    public void showInput() {
        resetPanels();
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /** Empties the input, closes the panels and stops a recording. */
    public void reset() {
        if (editText != null) {
            editText.setText("");
        }
        pauseRecord();
        resetPanels();
    }

    public void pauseRecord() {
        if (recordButton != null) {
            recordButton.stopRecord();
        }
        recording = false;
    }

    /** The keyboard came up (its height): panels give way to it. */
    @Override
    public void onKeyboardShow(int keyboardHeight) {
        keyboardShown = true;
        lastKeyboardHeight = keyboardHeight;
        resetPanels();
    }

    /** The keyboard went down; true when a panel stands in its place. */
    @Override
    public boolean onKeyboardHide(int keyboardHeight) {
        keyboardShown = false;
        return isPanelShown();
    }

    /** The screen's layout changed; the keyboard is up when keyboardShown. */
    @Override
    public void onLayoutChanged(boolean keyboardShown, int l, int t, int r, int b) {
        this.keyboardShown = keyboardShown;
        if (keyboardShown) {
            resetPanels();
        }
    }

    /** Shows the panel checkId in place of the keyboard, or closes it when it is already shown. */
    public void onPanelSwitch(int checkId) {
        if (panelsView.getShowViewIndex() == checkId) {
            showInput();
            return;
        }
        if (checkId == PANEL_MEDIA) {
            setupMediaPanels();
        }
        hideKeyboard();
        panelsView.show(checkId);
        if (mediaCallback != null) {
            mediaCallback.onPanelShown(keyboardShown ? lastKeyboardHeight : 0);
        }
    }

    /** The keyboard changed (its height, 0 hidden); true when the bar is to stay shown. */
    public boolean onPanelKey(int keyboardHeight) {
        keyboardShown = keyboardHeight > 0;
        if (keyboardShown) {
            lastKeyboardHeight = keyboardHeight;
            resetPanels();
        }
        return keyboardShown || isPanelShown() || isInputActive();
    }

    @Override
    public void onClick(View v) {
        int index;
        if (v == faceButton) {
            index = PANEL_FACE;
        } else if (v == mediaButton) {
            index = PANEL_MEDIA;
        } else if (v == voiceButton) {
            index = PANEL_VOICE;
        } else {
            return;
        }
        if (mediaCallback != null) {
            // The screen decides, and passes the switch back to onPanelSwitch.
            mediaCallback.onPanelSwitch(index);
        } else {
            onPanelSwitch(index);
        }
    }

    @Override
    public void onFaceSelected(FacePanel panel, String faceName) {
        FaceEditText.insertFace(editText, panel, faceName);
    }

    @Override
    public void onFaceDelete(FacePanel panel) {
        FaceEditText.deleteFace(editText, panel);
    }

    @Override
    public boolean onRecordPressed(RecordView recordView) {
        return false;
    }

    @Override
    public void onRecordStart(RecordView recordView) {
        recording = true;
    }

    @Override
    public void onRecordTick(RecordView recordView, long duration) {
    }

    @Override
    public void onRecordMoved(RecordView recordView) {
    }

    @Override
    public void onRecordReleased(RecordView recordView) {
        recording = false;
    }

    @Override
    public void onRecordSaved(ListenerCallback recorder, String path, long duration, boolean fromButton) {
        recording = false;
        if (recordFinishListener != null) {
            recordFinishListener.onRecordFinished(recorder, path, duration, false);
        }
        if (recordCallback != null) {
            recordCallback.onListenerCallback(recorder, path, duration, true);
        }
    }
}
