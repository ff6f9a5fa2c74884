/*
 * Builds a horizontal text field with a clear button on its right: children with the ids text and
 * clear are reused from the inflated layout, and are otherwise created in code. A text watcher on
 * the field calls updateClear after every change, so the button shows while there is text and
 * takes hideVisibility when the field is empty. Clicking the button empties the field, which runs
 * the same watcher.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;

/**
 * 带清除按钮的输入框：输入框（R.id.text）右边一个清除按钮（R.id.clear），有文字时显示，
 * 点它清空。布局里写了这两个子视图时用布局里的，否则自己建。
 * 没有文字时清除按钮的可见性由 setHideVisibility 决定（默认 GONE）。
 */
public class ClearableEditView extends LinearLayout {

    private EditText editText;
    private View clearView;
    private int hideVisibility = GONE;

    public ClearableEditView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ensureChildren();
    }

    /**
     * Constructors with attributes leave child setup to onFinishInflate, since layout children are
     * only present once inflation ends.
     */
    public ClearableEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public ClearableEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureChildren();
    }

    private void ensureChildren() {
        editText = (EditText) findViewById(R.id.text);
        if (editText == null) {
            editText = new EditText(getContext());
            editText.setId(R.id.text);
            // Resource 0 clears the field's default background.
            editText.setBackgroundResource(0);
            addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        clearView = findViewById(R.id.clear);
        if (clearView == null) {
            ImageView image = new ImageView(getContext());
            image.setId(R.id.clear);
            image.setImageResource(R.drawable.ic_clear_input);
            // 8 dp converted to pixels by screen density; e.g. at density 2.0 the padding is 16 px
            // on each side.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            image.setPadding(pad, pad, pad, pad);
            addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            clearView = image;
        }
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which hides the button through
                // updateClear.
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClear();
            }
        });
        // Sets the initial state for whatever text the field already holds.
        updateClear();
    }

    /** 没有文字时清除按钮的可见性：View.GONE 或 View.INVISIBLE */
    public void setHideVisibility(int visibility) {
        this.hideVisibility = visibility;
        updateClear();
    }

    private void updateClear() {
        // Guards calls from setHideVisibility made before the children exist, as with the
        // attribute constructors before inflation finishes.
        if (clearView != null && editText != null) {
            clearView.setVisibility(editText.length() > 0 ? VISIBLE : hideVisibility);
        }
    }
}
