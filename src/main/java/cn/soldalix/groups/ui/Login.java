/*
 * Runs at launch and on a forced re-login: with a stored session and no relogin flag it goes
 * straight to home, otherwise it shows the login form. The login button checks that both fields
 * are filled, locks itself, shows a progress dialog and calls UserManager.login. Registration
 * returns a phone and password, which fill the form and go to UserManager.register; a successful
 * register then calls login again. Every response is reposted to the main thread and routed by
 * request id. A successful login opens home, or first the region picker, whose OK result opens
 * home.
 */
package cn.soldalix.groups.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.LoginRegionInfo;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectLoginRegionFragment;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * The launcher. With a stored session it opens the home screen and finishes; otherwise it shows
 * the login form (account, password, login button) and logs in through {@link UserManager}.
 */
public class Login extends MGBaseFragmentActivity implements View.OnClickListener, Response.ResponseListener {

    /** A login asked for again after the session ended: the form shows even if a user is stored. */
    private static final String EXTRA_RELOGIN = "relogin";
    /** The login request id (api-contract.md). */
    private static final int REQUEST_LOGIN = 2;
    /** The choice of the login's region. */
    private static final int REQUEST_REGION = 51;
    /** The account creation request id. */
    private static final int REQUEST_REGISTER = 50;

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private ProgressDialog progressDialog;
    /**
     * Main-looper handler that onResponse posts to; onDestroy drops any responses still queued
     * here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Intent buildIntent(Context context) {
        return new Intent(context, Login.class);
    }

    public static Intent createIntent(Context context) {
        return buildIntent(context).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static Intent buildReloginIntent(Context context) {
        // NEW_TASK lets the re-login screen be started from a non-activity context; CLEAR_TOP
        // removes the screens above an existing Login.
        return buildIntent(context).putExtra(EXTRA_RELOGIN, true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The relogin extra overrides the stored session, so a session that has ended still gets
        // the form instead of home.
        if (!getIntent().getBooleanExtra(EXTRA_RELOGIN, false) && UserInfo.get().loggedIn) {
            openHome();
            return;
        }
        setContentView(R.layout.login);
        // Both inputs are the view with id text inside their own container layouts, so each lookup
        // goes through its container.
        accountEdit = (EditText) findViewById(R.id.account_name_layout).findViewById(R.id.text);
        passwordEdit = (EditText) findViewById(R.id.password_layout).findViewById(R.id.text);
        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        String lastAccount = UserInfo.get().getLoginName();
        if (lastAccount != null) {
            accountEdit.setText(lastAccount);
        }
    }

    /** Starts the core service (the push connection of the user) before opening home, as the bind login does. */
    private void openHome() {
        MGApp.getInstance().startDefaultCoreService();
        startActivity(MGApp.getInstance().buildHomeIntent(this, true));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {
            login();
        } else if (v.getId() == R.id.register) {
            startActivityForResult(Register.createIntent(this), REQUEST_REGISTER);
        }
    }

    /** The registration's checked phone and chosen password make the account, which then logs in. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the region picker opens home; a cancelled pick leaves the form,
        // which onLoginResponse has already re-enabled.
        if (requestCode == REQUEST_REGION && resultCode == RESULT_OK) {
            openHome();
        } else if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
            // Filling the fields matters: after register succeeds, onLoginResponse calls login(),
            // which reads the credentials back from these fields.
            accountEdit.setText(data.getStringExtra("phone"));
            passwordEdit.setText(data.getStringExtra("password"));
            new UserManager(getApplicationContext()).register(data.getStringExtra("phone"),
                    data.getStringExtra("password"), new WeakRefResponseListener(this));
        }
    }

    /** Empty fields are refused here; the server judges the rest. */
    private void login() {
        String account = UIAction.getText(accountEdit);
        String password = UIAction.getText(passwordEdit);
        if (account.length() == 0) {
            showShortToastRes(R.string.login_hint_err_empty_account_name);
            accountEdit.requestFocus();
            return;
        }
        if (password.length() == 0) {
            showShortToastRes(R.string.login_hint_err_empty_password);
            passwordEdit.requestFocus();
            return;
        }
        // The button stays disabled until a REQUEST_LOGIN response arrives, so a second login
        // cannot start while one is pending.
        loginButton.setEnabled(false);
        if (progressDialog == null) {
            progressDialog = UIAction.createProgressDialog(this);
            progressDialog.setMessage(getString(R.string.login_logining));
        }
        progressDialog.show();
        new UserManager(getApplicationContext()).login(account, password, true, new WeakRefResponseListener(this));
    }

    /** May arrive on any thread; handled on the main thread. */
    @Override
    public void onResponse(final Response response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onLoginResponse(response);
            }
        });
    }

    private void onLoginResponse(Response response) {
        // A response that arrives while the activity is finishing is dropped.
        if (isFinishing()) {
            return;
        }
        // REQUEST_REGISTER serves both as the activity request code and as the register response's
        // request id; code 1 means success, anything else goes to the shared error handling.
        if (response.getRequestInfo().getRequestId() == REQUEST_REGISTER) {
            Object created = response.getData();
            if (created instanceof BaseResp && ((BaseResp) created).getCode() == 1) {
                login();
            } else {
                UIAction.handleResponseError(null, this, response, 0);
            }
            return;
        }
        // Responses with any other request id leave the dialog and the button as they are.
        if (response.getRequestInfo().getRequestId() != REQUEST_LOGIN) {
            return;
        }
        // The dialog and the button are restored before the result is judged, so both success and
        // failure leave the form usable.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        loginButton.setEnabled(true);
        Object data = response.getData();
        if (data instanceof BaseResp && ((BaseResp) data).getCode() == 1) {
            // The cast assumes that a login response with code 1 is a LoginResp.
            List<LoginRegionInfo.Region> regions = ((LoginResp) data).getRegions();
            // A null or empty region list goes straight to home; otherwise the picker gets the
            // typed account and the whole response as JSON, and home waits for its result.
            if (regions != null && !regions.isEmpty()) {
                // the login lists regions: the user picks one before the home
                startActivityForResult(SelectLoginRegionFragment.createIntent(this, UIAction.getText(accountEdit),
                        Utility.toJson(data)), REQUEST_REGION);
                return;
            }
            openHome();
            return;
        }
        UIAction.handleResponseError(null, this, response, 0);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Discards pending response posts so that none of them touches the destroyed views.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
