package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.GetVerifyCodeButton;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.oem.ConfirmPwdFragment;

/**
 * Asks for a phone number (prefilled with {@link #getPhoneNumber()}) and, once it is confirmed,
 * returns it to the caller under "text". The "title" argument, when given, replaces the title. Screens that reuse the one input for something else
 * override {@link #onPhoneVerified(String)} to skip the phone check; the register's password step (ConfirmPwdFragment)
 * gets a password field. Given "user_id", the number is the user's new one: a verify code sent to it is checked
 * (request 3) and the number is saved for the user (request 51) before it is returned.
 */
@FragmentName("VerifyPhoneFragment")
public class VerifyPhoneFragment extends BaseFragment {

    protected EditText phoneInput;
    private boolean password;
    private String userId;
    private EditText codeInput;
    private GetVerifyCodeButton verifyButton;
    private String phone;

    @Override
    protected int popBackStackSelf() {
        return R.layout.verify_phone;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String title = args == null ? null : args.getString("title");
        userId = args == null ? null : args.getString("user_id");
        password = this instanceof ConfirmPwdFragment;
        if (StringUtils.isEmpty(title)) {
            setTitle(R.string.verify_phone_title);
        } else {
            UIAction.setTitle(this, title);
        }
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightTextButton(view, R.string.ok, this);
        phoneInput = (EditText) view.findViewById(R.id.text);
        phoneInput.setInputType(password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_PHONE);
        phoneInput.setHint(getString(R.string.please_input_fmt, getString(getInputName())));
        phoneInput.setText(StringUtils.nullToEmpty(getPhoneNumber()));
        if (userId != null) {
            view.findViewById(R.id.pic_verify_code).setVisibility(View.VISIBLE);
            codeInput = (EditText) view.findViewById(R.id.verify_code);
            verifyButton = (GetVerifyCodeButton) view.findViewById(R.id.btn_get_pic);
            verifyButton.setOnClickListener(this);
        }
    }

    /** What the input asks for: the phone number, or the password of the register's password step. */
    private int getInputName() {
        return password ? R.string.verify_password_name : R.string.verify_phone_title;
    }

    /** The number the input starts with: the "phone" argument, or none. */
    protected String getPhoneNumber() {
        Bundle args = getArguments();
        return args == null ? null : args.getString("phone");
    }

    /** The text typed: a number without the blanks and dashes typed between its digits; a password as typed. */
    private String getTypedText() {
        String typed = phoneInput.getText().toString();
        return password ? typed : typed.replaceAll("[\\s-]", "");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_get_pic) {
            verifyButton.requestCode(getTypedText(), false);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        super.onRightButtonClick(v, id);
        String fixed = getTypedText();
        if (validateNotEmpty(fixed, 0, getInputName())) {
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

    /** Ends the screen with phone as its result ("text"); the user's new number once its code is checked and it is saved. */
    protected void confirmPhone(String phone) {
        if (userId == null) {
            returnText(phone);
            return;
        }
        String code = codeInput.getText().toString().trim();
        if (validateNotEmpty(code, 0, R.string.register_verify_mobile_hint_verify_code)) {
            return;
        }
        this.phone = phone;
        showLoadingById(R.string.please_wait, false);
        ensureHandler();
        new UserManager(getAppContext()).checkVerifyCode(phone, code, createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 3 && requestId != 51) {
            return;
        }
        BaseResp resp = (BaseResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            dismissLoadingDialog();
            UIAction.handleResponseError(this, getActivity(), response, 0);
        } else if (requestId == 3) {
            new UserManager(getAppContext()).updateUserBaseInfo(userId, null, phone, createResponseListener());
        } else {
            dismissLoadingDialog();
            returnText(phone);
        }
    }
}
