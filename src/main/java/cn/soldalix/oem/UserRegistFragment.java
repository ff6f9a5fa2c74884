/*
 * Collects a phone number and a verification code, checks the code with the server, then opens
 * ConfirmPwdFragment and returns the chosen password together with the phone to its caller. The
 * code button asks GetVerifyCodeButton to request a code for the typed phone, and the right button
 * sends phone and code to UserManager.checkVerifyCode. That reply arrives in dispatchResponse as
 * request id 3. The password screen's result is then packaged with the phone that was saved when
 * the check was sent.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.GetVerifyCodeButton;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("UserRegistFragment")
public class UserRegistFragment extends BaseFragment {

    private GetVerifyCodeButton verifyButton;
    private EditText phoneInput;
    private EditText codeInput;
    /**
     * Saved when the code check is sent, so the result carries the number that was submitted even
     * if the input is edited afterwards.
     */
    private String phone;

    /**
     * @param context 一般是Activity
     * @return Fragment intent
     */
    public static Intent createIntent(Context context) {
        return IntentUtils.newIntent(context, UserRegistFragment.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.regist_acc_title);
        UIAction.addButton(view, R.string.register_input_mobile_act_next, this);

        View v = view.findViewById(R.id.mobile_num);
        phoneInput = (EditText) v.findViewById(R.id.text);
        phoneInput.setHint(R.string.register_input_mobile_hint_mobile_num);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Limits the phone number to 15 characters.
        phoneInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(15)
        });

        UIAction.setBackground(v, R.drawable.bg_input_line_divider);
        View pic = view.findViewById(R.id.pic_verify_code);
        codeInput = (EditText) pic.findViewById(R.id.text);
        codeInput.setHint(R.string.register_input_mobile_hint_verify_code);
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Limits the verification code to 4 characters.
        codeInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(4)
        });

        verifyButton = (GetVerifyCodeButton) pic.findViewById(R.id.btn_get_pic);
        verifyButton.setText(R.string.register_input_mobile_act_get_verify_code);


        // Clicks reach onClick, which matches R.id.btn_get_pic.
        verifyButton.setOnClickListener(this);
    }

    @Override
    protected int popBackStackSelf() {
        // Returns the layout resource for this screen.
        return R.layout.user_regist_layout;
    }

    private void requestVerifyCode() {
        final String phone = phoneInput.getText().toString();

        // Returns without requesting a code when validateNotEmpty reports the phone as missing.
        if (validateNotEmpty(phone, 0, R.string.shop_order_mobile)) {
            return;
        }
        verifyButton.requestCode(phone, true);
    }

    @Override
    protected void dispatchResponse(Response r) {
        // The dialog is dismissed for every response before the id check; ids other than 3 do
        // nothing else here.
        dismissLoadingDialog();
        Response response = r;
        switch (response.getRequestInfo().getRequestId()) {
            case 3: { //校验验证码

                startActivityForResultWithCallback(ConfirmPwdFragment.createIntent(getActivity()), 12289, new ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // The password text taken from the confirm screen's result, returned
                        // alongside the phone.
                        String result = Utility.getResultText(data);

                        Intent intent = createResultIntent();

                        intent.putExtra("password", result);
                        // Reads the saved field rather than the current input text.
                        intent.putExtra("phone", phone);

                        returnResult(intent);
                    }
                });

            }
            break;
        }
    }

    @Override
    protected void onRightButtonClick(View v, int which) {
        super.onRightButtonClick(v, which);
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        // The phone is checked first, then the code; the first failing check stops the submission.
        if (validateNotEmpty(phone, 0, R.string.shop_order_mobile)
                || validateNotEmpty(code, 0, R.string.register_verify_mobile_hint_verify_code)) {
            return;
        }

        showLoadingMessage( R.string.please_wait);
        UserManager manager = new UserManager(getAppContext());
        manager.checkVerifyCode(phone, code, createResponseListener());
        // Kept for the result intent that is built after the code check succeeds.
        this.phone= phone;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_get_pic) { //获取图形验证码
            requestVerifyCode();
        } else {
            super.onClick(v);
        }
    }
}
