/*
 * Shows a single text field for entering or viewing a longer text and returns the result to the
 * caller. createIntent packs the title, hint, initial text, an empty-text message resource and a
 * detail flag, and onCreate reads them back under the same keys. In detail mode the field is
 * disabled and no confirm button is added. Otherwise, confirming returns the text under "text", or
 * shows the message if the field is empty.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseLayoutFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 修改信息项
 */
@FragmentName("EditBigTextFragment")
public class EditBigTextFragment extends BaseLayoutFragment implements View.OnClickListener {

    @Override
    protected int getLayoutResId() {
        return R.layout.edit_big_text;
    }

    private EditText edit;

    private String title;
    private String hint;
    private String text;
    /**
     * A string resource id shown when confirming with an empty field. It is 0 when the argument is
     * missing.
     */
    private int toast;
    /**
     * When true, the field is read-only and the confirm button is never set up.
     */
    private boolean detailMode;

    /**
     * The extra keys here must match the ones onCreate reads.
     */
    public static Intent createIntent(Context context, String title, String hint, String text, int toast, boolean detailMode) {
        return IntentUtils.create(context, EditBigTextFragment.class)
                .putExtra("hint", hint)
                .putExtra("detail", detailMode)
                .putExtra("toast", toast)
                .putExtra("text", text)
                .putExtra("title", title);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_right_img_btn) {
            // An empty entry keeps the screen open and shows the toast message instead of
            // returning a result.
            String t = edit.getText().toString();
            if (StringUtils.isEmpty(t)) {
                showShortToastResAlt(toast);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("text", t);
            returnResult(intent);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        title = data.getString("title");
        hint = data.getString("hint");
        text = data.getString("text");
        toast = data.getInt("toast");
        detailMode = data.getBoolean("detail");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (edit != null) {
            // Hides the keyboard as the view goes away, because edit mode forced it always
            // visible.
            KeyboardUtils.hideSoftInput(getActivity(), edit);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        edit = (EditText) view.findViewById(R.id.edit);
        edit.setHint(hint);
        if (text != null) {
            edit.setText(text);
            // Puts the cursor after the existing text.
            edit.setSelection(text.length());
        }

        // In detail mode the right button is never set, so onClick's confirm branch cannot run.
        if (detailMode) {
            edit.setEnabled(false);
            edit.setFocusable(false);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            UIAction.setRightButton(view, R.drawable.ic_ok, this);
        }
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, title);
    }
}
