/*
 * Wraps an EditText in a vertical layout with a counter that shows either the room left or the
 * amount used, and it can cap input by characters or by bytes through Utility's filter. The
 * constructor inflates the layout and registers this view as the text watcher and the clear-button
 * listener. Every edit then runs afterTextChanged, which refreshes the counter and shows or hides
 * the clear button. setLimit installs the filter and stores maxCount and byteMode, which
 * updateRemainCount reads on every later change. setCountLimit only affects the next setLimit, and
 * setShowMaxCount only affects the next counter refresh.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.NoDispatchSetPressedLinearLayout;

public class CountEditTextView extends NoDispatchSetPressedLinearLayout implements View.OnClickListener, TextWatcher {

  /**
   * When false, afterTextChanged leaves the clear button's visibility alone; setClearable(false)
   * hides the button.
   */
  private boolean clearable = true;
  protected ImageView clearButton;
  protected EditText editText;
  private TextView countTextView;
  /**
   * Read only by setLimit: when false, setLimit still records the limit for the counter but adds
   * no input filter.
   */
  private boolean countLimitEnabled = true;
  private int maxCount;
  /**
   * Chooses whether limits and counts use Utility.countBytes or the plain character length.
   */
  private boolean byteMode;
  /**
   * Created lazily on the first byte-mode setLimit, and its max length and message are updated on
   * each later byte-mode call.
   */
  private Utility.LengthFilter lengthFilter;
  /**
   * Kept so that the previous character filter can be found by identity and removed before a new
   * one is appended.
   */
  private InputFilter.LengthFilter charLengthFilter;
  private boolean showMaxCountEnabled;
  private Context context;

  public CountEditTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    setOrientation(LinearLayout.VERTICAL);
    initView(context, attrs);
  }

  protected int getLayoutResId() {
    return R.layout.count_edittext_item;
  }

  protected void initView(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountEditTextView);
    // Index 0 of the CountEditTextView styleable may name another layout; otherwise
    // getLayoutResId's default is used, so subclasses can override either one.
    int id = a.getResourceId(0, getLayoutResId());
    inflate(getContext(), id, this);
    // The inflated layout must provide R.id.text and R.id.remain_count, while R.id.clear is
    // optional, which is why clearButton is null-checked here and in afterTextChanged.
    editText = (EditText) findViewById(R.id.text);
    editText.addTextChangedListener(this);
    clearButton = (ImageView) findViewById(R.id.clear);
    if (clearButton != null) {
      clearButton.setOnClickListener(this);
    }
    countTextView = (TextView) findViewById(R.id.remain_count);
    a.recycle();
  }


  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.clear) {
      // Setting empty text fires afterTextChanged, which updates the counter and hides the clear
      // button.
      editText.setText("");
    }
  }

  public void setHint(String hint) {
    editText.setHint(hint);
  }

  public void setLines(int lines) {
    if (lines > 1) {
      editText.setSingleLine(false);
      editText.setLines(lines);
    } else {
      editText.setSingleLine(true);
    }
  }

  public void setMaxByteLength(int maxCount) {
    setLimit(null, maxCount, true);
  }

  public void setMaxLength(int maxCount) {
    setLimit(null, maxCount, false);
  }

  /**
   * message goes only to the byte filter, and character mode ignores it. Example: setMaxLength(10)
   * with no earlier character filter appends one LengthFilter(10) after whatever filters the
   * EditText already has.
   */
  public void setLimit(String message, int maxCount, boolean byteMode) {
    this.maxCount = maxCount;
    this.byteMode = byteMode;
    if (countLimitEnabled) {
      if (byteMode) {
        if (lengthFilter == null) {
          lengthFilter = new Utility.LengthFilter(getContext());
        }
        InputFilter[] filters = editText.getFilters();
        editText.setFilters(appendFilter(filters, lengthFilter));
        lengthFilter.setMaxLength(maxCount);
        lengthFilter.setMessage(message);
      } else {
        // Removing the earlier instance first keeps repeated character-mode calls from stacking
        // several length filters.
        InputFilter[] filters = removeFilter(editText.getFilters(), charLengthFilter);
        charLengthFilter = new InputFilter.LengthFilter(maxCount);
        editText.setFilters(appendFilter(filters, charLengthFilter));
      }
    }
    // Refreshes the counter right away so it reflects the new limit before any typing.
    updateRemainCount();
  }

  /**
   * Without showMaxCountEnabled, the counter shows maxCount minus the amount used. With it, the
   * counter shows used and max through remain_count_with_max. In byte mode both numbers are halved
   * by integer division. Example: byte mode, max 20, text of 6 bytes. With the max display off,
   * 20-6=14 is halved to 7. With it on, 6 becomes 3 and 20 becomes 10.
   */
  private void updateRemainCount() {
    int maxCount = 0;
    int count;
    if (showMaxCountEnabled) {
      maxCount = this.maxCount;
      if (byteMode) {
        maxCount /= 2;
      }
      count = byteMode ?
          Utility.countBytes(editText.getText()) : editText.getText().length();
    } else {
      count = this.maxCount - (byteMode ?
          Utility.countBytes(editText.getText()) : editText.getText().length());
    }

    if (byteMode) count /= 2;
    // Text over the limit, or a maxCount of 0, would give a negative remainder, so the counter
    // shows 0 instead.
    if (count < 0) count = 0;
    String result = String.valueOf(count);
    // The max part appears only when showMaxCountEnabled produced a positive limit; otherwise only
    // the bare number is shown.
    if (maxCount > 0) {
      result = context.getString(R.string.remain_count_with_max, result, String.valueOf(maxCount));
    }
    countTextView.setText(result);
  }

  /**
   * Returns a new array one element longer with f last; a null input array gives a one-element
   * array.
   */
  private static InputFilter[] appendFilter(InputFilter[] filters, InputFilter f) {
    int l = filters != null ? filters.length : 0;
    InputFilter[] ret = new InputFilter[l + 1];
    if (filters != null && l > 0) {
      System.arraycopy(filters, 0, ret, 0, l);
    }
    ret[ret.length - 1] = f;
    return ret;
  }

  /**
   * Returns a new array without the first element identical to f, or returns the input array
   * itself when f is null or absent.
   */
  private static InputFilter[] removeFilter(InputFilter[] filters, InputFilter f) {
    if (filters == null || f == null) return filters;
    for (int i = 0; i < filters.length; i++) {
      if (filters[i] == f) {
        InputFilter[] ret = new InputFilter[filters.length - 1];
        System.arraycopy(filters, 0, ret, 0, i);
        System.arraycopy(filters, i + 1, ret, i, filters.length - i - 1);
        return ret;
      }
    }
    return filters;
  }

  public void setCountLimit(boolean countLimitEnabled) {
    this.countLimitEnabled = countLimitEnabled;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    updateRemainCount();
    if (clearable && clearButton != null) {
      clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
    }
  }

  /**
   * Enabling shows the button only if text exists and never hides it; afterTextChanged handles
   * hiding it for empty text.
   */
  public void setClearable(boolean clearable) {
    this.clearable = clearable;
    if (!clearable) {
      clearButton.setVisibility(GONE);
    } else {
      if (editText.getText().length() > 0) {
        clearButton.setVisibility(VISIBLE);
      }
    }
  }


  public TextView getCountTextView() {
    return countTextView;
  }

  public EditText getEditText() {
    return editText;
  }

  /**
   * Takes effect on the next updateRemainCount, which runs on the next setLimit or text change.
   */
  public void setShowMaxCount(boolean showMaxCountEnabled) {
    this.showMaxCountEnabled = showMaxCountEnabled;
  }
}
