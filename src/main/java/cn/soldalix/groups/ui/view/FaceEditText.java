/*
 * An EditText that turns typed or inserted face codes into images and reports '@' and '#'
 * keystrokes. init attaches one TextWatcher: it records where the last change began and how many
 * characters it added, then re-parses faces near that spot through FaceHelper and checks for a
 * single typed character. The static insertFace and deleteFace helpers edit the text at the
 * selection for a face panel, inserting a code or removing a whole code as one unit. faceSize,
 * taken from FaceHelper.Metrics at construction, sets the image size on both paths.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;

/**
 * 可输入表情的输入框：表情代码“[名字]”显示为表情图（FaceHelper）。setupInput()/init() 之后，
 * 输入“@”回调 InputListener.onAtInput（监听者也是 MentionListener 时再回调 onMentionInput），
 * 输入“#”回调 onTagInput，参数是该字符的位置。
 */
public class FaceEditText extends EditText {

    public interface InputListener {
        default void onAtInput(int position) {
        }

        default void onTagInput(int position) {
        }
    }

    private InputListener inputListener;
    private int faceSize;
    /**
     * Guards init, so repeated calls don't attach a second watcher that would report each key
     * twice.
     */
    private boolean watching;

    public FaceEditText(Context context) {
        super(context);
        faceSize = FaceHelper.Metrics.getFaceSize(context);
    }

    public FaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        faceSize = FaceHelper.Metrics.getFaceSize(context);
    }

    public FaceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        faceSize = FaceHelper.Metrics.getFaceSize(context);
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    /** 表情图大小（像素） */
    public void setFaceSize(int size) {
        this.faceSize = size;
    }

    /** 最多可输入的字数 */
    public void setMaxLength(int maxLength) {
        // Replaces any filters set earlier instead of adding to them.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** 点输入框时不弹出软键盘（由调用方自己控制） */
    public void disableSoftInput() {
        setShowSoftInputOnFocus(false);
    }

    /** 多行文字输入；开始显示表情、回调“@”“#” */
    public void setupInput() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        init();
    }

    public void init() {
        if (watching) {
            return;
        }
        watching = true;
        addTextChangedListener(new TextWatcher() {
            // Written in onTextChanged and read once in afterTextChanged; -1 means there is no
            // pending change.
            private int changeStart = -1;
            private int changeCount;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeStart = start;
                changeCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int start = changeStart;
                int count = changeCount;
                // Cleared at once, so each recorded change is handled only once.
                changeStart = -1;
                // Pure deletions add no characters and need no parsing or listener calls.
                if (start < 0 || count <= 0) {
                    return;
                }
                // Parsing starts up to 8 characters before the change, so codes that end inside
                // the changed text can match, not only codes wholly inside it; nothing earlier is
                // rescanned.
                FaceHelper.getInstance(getContext()).parse(s, Math.max(0, start - 8), faceSize);
                // Only a single added character counts as a typed '@' or '#', so pasting text that
                // contains them calls no listener.
                if (count == 1 && start < s.length() && inputListener != null) {
                    char c = s.charAt(start);
                    if (c == '@') {
                        inputListener.onAtInput(start);
                        // A listener that is also a MentionListener gets both calls, onAtInput
                        // first.
                        if (inputListener instanceof HtmlTextUtils.MentionHelper.MentionListener) {
                            ((HtmlTextUtils.MentionHelper.MentionListener) inputListener).onMentionInput(start);
                        }
                    } else if (c == '#') {
                        inputListener.onTagInput(start);
                    }
                }
            }
        });
    }

    /** 在光标处插入一个表情（替换选中的文字） */
    public static void insertFace(FaceEditText editText, FacePanel panel, String faceName) {
        if (editText == null || faceName == null) {
            return;
        }
        String code = FaceHelper.toCode(faceName);
        // A selection of -1 is clamped to 0, and start and end may come in either order, hence the
        // min and max.
        int start = Math.max(0, editText.getSelectionStart());
        int end = Math.max(0, editText.getSelectionEnd());
        Editable text = editText.getText();
        text.replace(Math.min(start, end), Math.max(start, end), code);
        // Parsing from the insert point turns the new code into an image at once.
        FaceHelper.getInstance(editText.getContext()).parse(text, Math.min(start, end), editText.faceSize);
    }

    /** 像退格键：光标前是表情时删除整个表情，否则删除一个字 */
    public static void deleteFace(FaceEditText editText, FacePanel panel) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // With text selected, backspace removes only the selection.
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        if (start <= 0) {
            return;
        }
        int from = start - 1;
        // When ']' is before the cursor, the text up to the cursor is scanned, and a code that
        // ends exactly at the cursor with a known name widens the delete back to its '['. Example:
        // in "hi[smile]" with the cursor at the end and smile a known face, 7 characters go; with
        // an unknown name, only ']' goes.
        if (text.charAt(start - 1) == ']') {
            Matcher m = FaceHelper.FACE.matcher(text.subSequence(0, start));
            while (m.find()) {
                if (m.end() == start && FaceHelper.getInstance(editText.getContext()).isFace(m.group(1))) {
                    from = m.start();
                }
            }
        }
        text.delete(from, start);
    }
}
