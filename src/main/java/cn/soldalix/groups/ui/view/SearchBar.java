/*
 * Wraps an input field, a clear button and a search icon that are looked up by id once inflation
 * finishes, and registers this view as their text, editor-action, focus and click listener. Every
 * edit reaches afterTextChanged, which reports either a non-empty query or a clear to
 * OnSearchListener and then refreshes the clear button. The keyboard search action is passed
 * separately to UserSearchListener.onSubmit. Focus changes also refresh the clear button, so it
 * shows only while the field is focused and non-empty.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;

/** 搜索控件 */
public class SearchBar extends LinearLayout implements TextWatcher, View.OnFocusChangeListener,
        View.OnClickListener, TextView.OnEditorActionListener {

    /** 输入框 */
    protected EditText editText;

    /** 清空按钮 */
    protected ImageView clearButton;

    /** 搜索图标 */
    protected View searchIcon;

    /**
     * Gets only keyboard search-action submissions; while it is null, onEditorAction returns false
     * and the editor keeps its default action handling.
     */
    protected UserSearchListener userSearchListener;

    /**
     * Gets every text change; while it is null, afterTextChanged returns early, so text edits then
     * do not update the clear button either.
     */
    protected OnSearchListener searchListener;

    public interface OnSearchListener {
        /** 搜索内容改变 */
        void onSearchTextChanged(SearchBar view, String text);

        /** 搜索清空 */
        void onSearchCleared(SearchBar view);
    }

    public interface UserSearchListener {
        void onSubmit(SearchBar view, String text);
    }

    public SearchBar(Context context) {
        super(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shows the button only when both conditions hold, for example a focused field holding "a"; an
     * unfocused field with text hides it. INVISIBLE keeps the button's layout space, so the field
     * does not jump when the button toggles.
     */
    private void updateClearVisibility() {
        if (editText.hasFocus() && editText.getText().length() > 0) {
            if (clearButton != null) {
                clearButton.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (clearButton != null) {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The change to empty text flows through afterTextChanged, so a listener gets onSearchCleared.
     */
    public void clearText() {
        editText.setText(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        OnSearchListener listener = this.searchListener;
        if (listener == null) {
            return;
        }

        String searchText = s.toString();
        // Deleting the last character ends here as onSearchCleared, never as onSearchTextChanged
        // with "".
        if (searchText.length() > 0) {
            listener.onSearchTextChanged(this, searchText);
        } else {
            listener.onSearchCleared(this);
        }

        updateClearVisibility();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * 获取输入框
     *
     * @return 输入框
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * 获取搜索图标
     *
     * @return 搜索图标
     */
    public View getSearchIconView() {
        return searchIcon;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the clear button is handled; the emptied text fires onSearchCleared through
        // afterTextChanged, and the cursor is then returned to the field.
        if (id == R.id.clear) {
            editText.setText("");
            if (!editText.isFocused()) {
                editText.requestFocus();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // True is returned only when a listener consumed the search action; other actions fall
        // through to the editor's default behaviour.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            UserSearchListener listener = this.userSearchListener;
            if (listener != null) {
                listener.onSubmit(this, view.getText().toString());
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must supply children with ids text, clear and ic_search; a missing child
        // leaves its field null and its listeners unregistered.
        editText = (EditText) findViewById(R.id.text);
        if (editText != null) {
            editText.addTextChangedListener(this);
            editText.setOnEditorActionListener(this);
            editText.setOnFocusChangeListener(this);
        }

        clearButton = (ImageView) findViewById(R.id.clear);
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }

        searchIcon = findViewById(R.id.ic_search);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        updateClearVisibility();
    }

    /**
     * 设置是否允许编辑
     * @param enable 是否允许
     */
    public void setEditTextEnable(boolean enable) {
        // Guarded because editText stays null when the layout lacks the input child.
        if(editText != null) {
            editText.setEnabled(enable);
        }
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    public void setUserSearchListener(UserSearchListener listener) {
        this.userSearchListener = listener;
    }
}
