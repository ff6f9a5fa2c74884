/*
 * Changes the account's password using the session token it arrived with. The account name, the
 * old password and the token are filled in from the extras. OK checks that both passwords are
 * present and the new one matches its confirmation, then sends the change. The reply with id 48
 * either closes the page with RESULT_OK or shows the error.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

/**
 * The password change page of ChangePwd: the account (account_name) changes its password with the
 * session token (token) it came with. The old password is typed, unless the login handed it over
 * (old_pwd); the new one is typed twice.
 */
@FragmentName("ChangePwdFragment")
public class ChangePwdFragment extends BaseFragment {

    /** The password change request id. */
    private static final int REQUEST_CHANGE_PASSWORD = 48;

    @SimpleAutowire("account_name")
    String accountName;
    @SimpleAutowire("old_pwd")
    String oldPassword;
    @SimpleAutowire("token")
    String token;

    private EditText oldEdit;
    private EditText newEdit;
    private EditText confirmEdit;

    /**
     * Returns the change_pwd layout resource id.
     */
    @Override
    protected int popBackStackSelf() {
        return R.layout.change_pwd;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.change_pwd_title);
        UIAction.addButton(view, R.string.ok, this);
        oldEdit = (EditText) view.findViewById(R.id.old_pwd);
        newEdit = (EditText) view.findViewById(R.id.new_pwd);
        confirmEdit = (EditText) view.findViewById(R.id.confirm_pwd);
        // The handed-over password fills the hidden field, so the submit reads it the same way as
        // a typed one.
        if (!TextUtils.isEmpty(oldPassword)) {
            oldEdit.setText(oldPassword);
            oldEdit.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        String old = UIAction.getText(oldEdit);
        String password = UIAction.getText(newEdit);
        // A true result stops the submit. The || skips the new-password check once the old one has
        // already stopped it.
        if (validateNotEmpty(old, 0, R.string.change_pwd_old) || validateNotEmpty(password, 0, R.string.change_pwd_new)) {
            return;
        }
        // The confirmation must match the new password exactly.
        if (!password.equals(UIAction.getText(confirmEdit))) {
            showToast(R.string.change_pwd_mismatch);
            return;
        }
        showLoadingById(R.string.please_wait, false);
        ensureHandler();
        new UserManager(getAppContext()).changePassword(accountName, old, password, token, createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies other than the password change are ignored here, not passed to the base class.
        if (response.getRequestInfo().getRequestId() != REQUEST_CHANGE_PASSWORD) {
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        // Only code 1 counts as success, and RESULT_OK tells the opener the password changed. A
        // null reply falls through to the error handling.
        if (resp != null && resp.getCode() == 1) {
            showToast(R.string.change_pwd_succ);
            getActivity().setResult(Activity.RESULT_OK);
            closeSelf();
            return;
        }
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }
}
