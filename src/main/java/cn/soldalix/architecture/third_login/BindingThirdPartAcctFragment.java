/*
 * Lets the user link a third-party identity, carried as openId, to an existing account by entering
 * an account name and password. A login tap checks the input, sets loginInProgress and calls
 * bindQQ or bindWeixin on UserManager according to isQQ. Results come back through
 * dispatchResponse, which switches on the request id. A request 36 result that carries a user id
 * starts a token login answered as request 37. A successful bind either opens the home screen
 * (when toHome) or hands the nickname and id back to the caller. userManager is created in
 * onViewCreated, so clicks and responses depend on the view existing first.
 */
package cn.soldalix.architecture.third_login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.data.ThirdPartLoginResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Register;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ClearableEditView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

@FragmentName("BindingThirdPartAcctFragment")
public class BindingThirdPartAcctFragment extends BaseFragment{

    /**
     * Injected from the "isBn" extra; decides in onClick whether bindQQ or bindWeixin is called.
     */
    @SimpleAutowire("isBn")
    boolean isQQ;
    @SimpleAutowire("msg_id")
    String openId;
    /**
     * When true, a successful bind starts the home screen and finishes the activity; when false,
     * the user info is returned to the caller instead.
     */
    @SimpleAutowire("is_new")
    boolean toHome;

    @SimpleAutowire("extra_url")
    String headerUrl;

    private View accountLayout;
    private EditText accountNameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    /**
     * Guards the login button against repeated taps; set in onClick and cleared by the response
     * branches and by isResponseCheckEnabled.
     */
    private boolean loginInProgress;
    private String searchKeyword;

    /**
     * The four values passed to IntentExtras.putExtras follow the declaration order of the
     * autowired fields (isQQ, openId, toHome, headerUrl). searchKeyword travels as its own
     * "search_keyword" extra and is read back in onCreate.
     */
    public static Intent createIntent(Context context,String headerUrl, String openId,String searchKeyword,
                                      boolean isQQ, boolean toHome){
        Intent intent = BaseFragment.newIntent(context,BindingThirdPartAcctFragment.class);
        IntentExtras.putExtras(intent,BindingThirdPartAcctFragment.class,isQQ,openId,toHome,headerUrl);
        intent.putExtra("search_keyword", searchKeyword);
        return intent;
    }

    /**
     * Formats without_account around the regist_now text and makes the span from the first
     * occurrence of that text to the end of the string clickable, so any text after it is
     * clickable too; a click opens the registration screen.
     */
    private void setRegisterSpan(TextView registerTv){
        String name = getString(R.string.regist_now);
        String text = getString(R.string.without_account,name);

        SpannableStringBuilder style = new SpannableStringBuilder(text);
        int start = text.indexOf(name);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = Register.createIntent(getActivity());
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour applied by the superclass but drops the underline.
                ds.setUnderlineText(false);
            }
        },start,text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        registerTv.setText(style);
        registerTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        searchKeyword = args.getString("search_keyword");
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.binding_v_xiao_acc);

        TextView registerTv = (TextView) view.findViewById(R.id.register);
        registerTv.setVisibility(View.GONE);
        setRegisterSpan(registerTv);

        view.findViewById(R.id.window).setOnClickListener(this);
        accountLayout = view.findViewById(R.id.account_name_layout);
        accountLayout.setOnClickListener(this);
        ((ClearableEditView) accountLayout).setHideVisibility(View.INVISIBLE);
        accountNameEdit = (EditText) accountLayout.findViewById(R.id.text);
        View passwordLayout = view.findViewById(R.id.password_layout);
        passwordLayout.setOnClickListener(this);
        ((ClearableEditView) passwordLayout).setHideVisibility(View.INVISIBLE);
        passwordEdit = (EditText) passwordLayout.findViewById(R.id.text);
        // Masks the typed password characters.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        loginButton = (Button) view.findViewById(R.id.login);
        loginButton.setOnClickListener(this);

        ImageView imageView = (ImageView)view.findViewById(R.id.logo);
        ImageLoader.loadImage(getActivity(),headerUrl,imageView);
        // Built from the application context rather than the activity.
        userManager = new UserManager(getActivity().getApplicationContext());
    }

    private UserManager userManager;

    @Override
    protected int popBackStackSelf() {
        return R.layout.binding_third_part_layout;
    }

    @Override
    protected void dispatchResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        Intent intent = null;
        switch (requestId){
            // On code 1 with toHome set, continues with a plain account login; with toHome unset
            // nothing further happens. This branch leaves the loading dialog and loginInProgress
            // untouched.
            case 42:
            case 43:
                ThirdPartLoginResp resp = (ThirdPartLoginResp) response.getData();
                if(resp != null && resp.getCode() == 1){
                    if(toHome){
                        loginWithAccount();
                    }
                }else{
                    showResponseError(response);
                }
                break;
            case 23:
                // The dialog is dismissed and the flag cleared before the result is checked, so a
                // failed attempt can be retried.
                dismissLoadingDialog();

                LoginResp wechatResp = (LoginResp) response.getData();
                loginInProgress = false;
                if (wechatResp == null || wechatResp.getCode() != 1) {
                    showResponseError(response);
                    break;
                }
                showShortToastResAlt(R.string.bind_succ);
                if(toHome){
                    dispatchError(response);
                }else{
                    // A null userInfo ends the branch without returning any result; otherwise
                    // nickName and unionId go back under "text" and "msg_id".
                    LoginResp.WeixinUserInfo userInfo = wechatResp.weixinUserInfo;
                    if(userInfo == null){
                        break;
                    }

                    intent = new Intent();
                    intent.putExtra("text", userInfo.nickName);
                    intent.putExtra("msg_id", userInfo.unionId);
                    returnResult(intent);
                }
                break;
            case 36:
            {
                UserManager.LoginData loginData = (UserManager.LoginData) request.getData();
                ThirdPartLoginResp staffBuilder = (ThirdPartLoginResp) response.getData();
                // A token was issued: continue by logging in with it
                if (staffBuilder != null && StringUtils.isEmpty(staffBuilder.getMsg()) && staffBuilder.getUserId() != null) {
                    // Credentials come from the current edit texts, not from loginData. The access
                    // token is sent with a "Bearer " prefix and the answer arrives as request 37.
                    // The early return keeps the loading dialog and loginInProgress for that
                    // follow-up request.
                    userManager.loginWithToken(accountNameEdit.getText().toString().trim(),
                            passwordEdit.getText().toString().trim(), 0L, true, String.valueOf(staffBuilder.getUserId()), "Bearer " + staffBuilder.getAccessToken(),
                            37, createResponseListener());
                    return;
                }
                // No token: clear the flag, show the server message if there is one, and close the
                // dialog; a null response produces no message.
                loginInProgress = false;
                if (staffBuilder != null && !StringUtils.isEmpty(staffBuilder.getMsg())) {
                    showShortToast(staffBuilder.getMsg());
                }
                dismissLoadingDialog();
            }
            break;
            // Last step of the token path started under request 36: code 1 counts as a successful
            // bind and always leads to the home screen.
            case 37: {
                dismissLoadingDialog();

                LoginResp qqResp = (LoginResp) response.getData();
                loginInProgress = false;
                if (qqResp != null && qqResp.getCode() == 1) {
                    showShortToastResAlt(R.string.bind_succ);
                    dispatchError(response);
                } else {
                    showResponseError(response);
                }
            }
            break;
            // Same handling as request 23, except that the QQ user info supplies nickname and
            // openId for "text" and "msg_id".
            case 27:{
                dismissLoadingDialog();
                loginInProgress = false;
                LoginResp loginResp = (LoginResp) response.getData();
                if (loginResp == null || loginResp.getCode() != 1) {
                    showResponseError(response);
                    break;
                }
                showShortToastResAlt(R.string.bind_succ);
                if(toHome){
                    dispatchError(response);
                }else{
                    LoginResp.QqUserInfo userInfo = loginResp.qqUserInfo;
                    if(userInfo == null){
                        break;
                    }

                    intent = new Intent();
                    intent.putExtra("text", userInfo.nickname);
                    intent.putExtra("msg_id", userInfo.openId);
                    returnResult(intent);
                }
            }break;
            default:
                super.dispatchResponse(response);
        }
    }

    /**
     * Starts the core service, opens the home screen and finishes the host activity.
     */
    protected void dispatchError(Response response) {
        MGApp.getInstance().startDefaultCoreService();
        Intent intent = MGApp.getInstance().buildHomeIntent(getActivity(), true);

        startActivity(intent);
        getActivity().finish();
    }
    public static void handleQqUserInfo(final LoginResp.QqUserInfo userInfo) {

    }

    public static void handleWeixinUserInfo(final LoginResp.WeixinUserInfo userInfo) {

    }


    @Override
    public void onClick(View v) {
        // Checks run in order: already logging in, network, edit fields present, empty name, empty
        // password. Only after all of them pass is the flag set and the request sent.
        switch (v.getId()){
            case R.id.login:
                if (loginInProgress) {
                    return;
                }
                // A missing network shows a toast and hides the keyboard without setting
                // loginInProgress.
                if (!checkNetwork()) {
                    KeyboardUtils.hideSoftInput(getActivity(), getView());
                    return;
                }

                if (accountNameEdit == null || passwordEdit == null) {
                    return;
                }
                String name = accountNameEdit.getText().toString().trim();
                int length = name.length();
                // The value is trimmed, so a name of only spaces such as "   " has length 0 and is
                // rejected.
                if (length < 1) {
                    showShortToastResAlt(R.string.login_hint_err_empty_account_name);
                    return;
                }
                String pwd = passwordEdit.getText().toString().trim();
                length = pwd.length();
                if (length < 1) {
                    showShortToastResAlt(R.string.login_hint_err_empty_password);
                    return;
                }

                KeyboardUtils.hideSoftInput(getActivity(), getView());
                // Set before the request goes out, so a second tap is ignored until a response
                // branch clears it.
                loginInProgress = true;
                beforeRequest();

                // The QQ path passes searchKeyword and uses createResponseListener; the other path
                // wraps this fragment in a WeakRefResponseListener.
                if (isQQ) {
                    userManager.bindQQ(name, pwd, openId, searchKeyword, createResponseListener());
                } else {
                    userManager.bindWeixin(name, pwd, openId, new WeakRefResponseListener(this));
                }

                showLoadingById(R.string.login_logining, false);
                break;
            default:
                super.onClick(v);
        }
    }
    private boolean checkNetwork() {
        if (!Utility.isNetworkConnected(getActivity())) {
            showShortToastRes(R.string.network_broken_should_check);
            return false;
        }
        return true;
    }

    /**
     * Reads the edit texts again at response time, so it uses whatever they hold when the bind
     * succeeds.
     */
    private void loginWithAccount(){
        final String loginName = accountNameEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();

        userManager.login(loginName, password, true,
                createResponseListener());

    }

    /**
     * Clears loginInProgress as a side effect each time it is called, and turns off the base
     * response check.
     */
    @Override
    protected boolean isResponseCheckEnabled() {
        loginInProgress = false;
        return false;
    }

}
