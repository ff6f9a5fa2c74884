package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseLayoutFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Edits one text (EditSingleText's screen). The form comes from the extras EditSingleText.putExtras
 * sets: title, text, hint, toast (a string resource shown for an empty text), empty_hint, input_type
 * (1 one line, 3 several lines, 5 and more a long text), required and max_length; "sub_title" is
 * shown under the title, "new_api" marks a field sent through the newer request. The title bar's
 * OK hands the text to submitText, which by default passes it to updateField, which by default
 * returns it under "text". Subclasses send it somewhere first.
 */
@FragmentName("SupportBaseFragment")
public class SupportBaseFragment extends BaseLayoutFragment {

    protected EditText editText;
    /** The field goes through the newer request ("new_api"). */
    protected boolean useNewApi;

    private String title;
    private String subTitle;
    private String text;
    private String hint;
    private String emptyHint;
    private int toast;
    private int editType;
    private boolean required;
    private int maxLength;

    @Override
    protected int getLayoutResId() {
        return R.layout.edit_single_text;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        title = args.getString("title");
        subTitle = args.getString("sub_title");
        text = args.getString("text");
        hint = args.getString("hint");
        emptyHint = args.getString("empty_hint");
        toast = args.getInt("toast", 0);
        editType = args.getInt("input_type", 1);
        required = args.getBoolean("required", false);
        maxLength = args.getInt("max_length", 0);
        useNewApi = args.getBoolean("new_api", false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);
        UIAction.setTitle(this, StringUtils.emptyIfNull(title));
        if (!StringUtils.isEmpty(subTitle)) {
            UIAction.setSubTitle(this, subTitle);
        }

        editText = (EditText) view.findViewById(R.id.edit);
        if (editType <= 1) {
            editText.setSingleLine(true);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setSingleLine(false);
            editText.setMinLines(editType >= 5 ? 8 : 3);
        }
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        editText.setHint(!StringUtils.isEmpty(hint) ? hint : emptyHint);
        if (text != null) {
            editText.setText(text);
            editText.setSelection(editText.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            String value = getFieldValue();
            // A required text may not be empty: the toast (or the empty hint) says so.
            if (required && StringUtils.isEmpty(value.trim())) {
                if (toast != 0) {
                    showToast(toast);
                } else if (!StringUtils.isEmpty(emptyHint)) {
                    showToastText(emptyHint);
                }
                return;
            }
            submitText(value);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (editText != null) {
            KeyboardUtils.hideSoftInput(getActivity(), editText);
        }
    }

    /** The text on screen (the text given, before the view exists). */
    protected String getFieldValue() {
        if (editText == null) {
            return StringUtils.emptyIfNull(text);
        }
        return editText.getText().toString();
    }

    /** The confirmed text; by default it goes to updateField. */
    protected void submitText(String value) {
        updateField(value);
    }

    /** Saves the confirmed text; by default the screen returns it. */
    protected void updateField(String value) {
        Intent intent = createResultIntent();
        intent.putExtra("text", value);
        returnResult(intent);
    }
}
