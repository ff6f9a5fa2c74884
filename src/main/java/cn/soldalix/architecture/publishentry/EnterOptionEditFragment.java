/*
 * Edits a single option name. The caller passes a title and an optional existing name, and the
 * screen returns either the edited name under "text" or a deleted flag under "IS_DELETED".
 * onCreate reads both values from the arguments before onViewCreated fills the edit box, so the
 * confirm and delete buttons act on the loaded values.
 */
package cn.soldalix.architecture.publishentry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName("OptionEditDetailFragment")
public class EnterOptionEditFragment extends BaseFragment {
    public String text;
    public String title;
    private EditText editText;

    public static final Intent newIntent(Context context, String title, @Nullable String text) {
        Intent localIntent = BaseFragment.newIntent(context, EnterOptionEditFragment.class);
        localIntent.putExtra("title", title);
        localIntent.putExtra("text", text);
        return localIntent;
    }

    @Override
    protected int popBackStackSelf() {
        // Layout for this screen, holding the edit box and the delete button looked up in
        // onViewCreated.
        return R.layout.enter_option_edit_detail_fragment;
    }

    @Override
    protected void onRightImageClick(View v, int index) {
        // Reads the edit box, not the text field; an empty name is refused with a toast and
        // nothing is returned.
        String text = editText.getText().toString();
        if (StringUtils.isEmpty(text)) {
            showShortToastResAlt(R.string.please_input_option_name);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", text);
        returnResult(intent);
    }

    @Override
    public void onClick(View v) {
        // The delete result carries only the flag and no text.
        if (R.id.del == v.getId()) {
            Intent intent = new Intent();
            intent.putExtra("IS_DELETED",true);
            returnResult(intent);
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        text = bundle.getString("text");
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showShortToast(title);
        editText = view.findViewById(R.id.edit);
        // A null text opens with an empty box.
        editText.setText(StringUtils.emptyIfNull(text));
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        View delView = findViewInRoot(R.id.del);
        // Delete is shown only when an existing name was passed in, so a new option with null or
        // empty text can only be confirmed.
        delView.setVisibility(StringUtils.isNotEmpty(text) ? View.VISIBLE : View.GONE);
        delView.setOnClickListener(this);
    }
}
