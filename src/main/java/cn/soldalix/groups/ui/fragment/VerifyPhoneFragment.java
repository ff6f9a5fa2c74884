package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Asks for a phone number (prefilled with {@link #getPhoneNumber()}) and, once it is confirmed,
 * returns it to the caller under "text". The "title" argument, when given, replaces the title. Screens that reuse the one input for something else
 * override {@link #onPhoneVerified(String)} to skip the phone check.
 */
@FragmentName("VerifyPhoneFragment")
public class VerifyPhoneFragment extends BaseFragment {

    protected EditText phoneInput;

    @Override
    protected int popBackStackSelf() {
        return R.layout.verify_phone;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String title = args == null ? null : args.getString("title");
        if (StringUtils.isEmpty(title)) {
            setTitle(R.string.verify_phone_title);
        } else {
            UIAction.setTitle(this, title);
        }
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightTextButton(view, R.string.ok, this);
        phoneInput = (EditText) view.findViewById(R.id.text);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setText(StringUtils.nullToEmpty(getPhoneNumber()));
    }

    /** The number the input starts with: the "phone" argument, or none. */
    protected String getPhoneNumber() {
        Bundle args = getArguments();
        return args == null ? null : args.getString("phone");
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        super.onRightButtonClick(v, id);
        // Blanks and dashes typed between the digits are dropped.
        String fixed = phoneInput.getText().toString().replaceAll("[\\s-]", "");
        if (validateNotEmpty(fixed, 0, R.string.verify_phone_title)) {
            return;
        }
        onPhoneVerified(fixed);
    }

    /** The number typed, without blanks: returned when it is a mobile number (11 digits from 1). */
    protected void onPhoneVerified(String fixedPhone) {
        if (!fixedPhone.matches("1\\d{10}")) {
            showMessageRes(R.string.verify_phone_invalid);
            return;
        }
        confirmPhone(fixedPhone);
    }

    /** Ends the screen with phone as its result ("text"). */
    protected void confirmPhone(String phone) {
        returnText(phone);
    }
}
