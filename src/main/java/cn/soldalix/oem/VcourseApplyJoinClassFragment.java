/*
 * Extends the school-join flow so that a logged-in user first sets up a phone and password through
 * UserRegistFragment, then submits members with those credentials and logs in with them. submit
 * detours to the registration screen once, stores the returned phone and password, sets
 * credentialsGiven and calls itself again, which then reaches the base submit. onSubmitMembers
 * stamps the members with those credentials before sending. A successful submit reply (id 2057)
 * starts a login, and a successful login (id 2) opens the home screen and closes this one; a
 * failure of either goes to UIAction.handleResponseError.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ext.api.request.ClassRequest;
import cn.soldalix.groups.school.data.MemberInfo;
import cn.soldalix.groups.extend.school.ui.apply.JoinSchoolFragment;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

@FragmentName("VcourseApplyJoinClassFragment")
public class VcourseApplyJoinClassFragment extends JoinSchoolFragment {

    /**
     * Stops submit from sending the user to registration a second time when it is called again
     * from the callback.
     */
    private boolean credentialsGiven;
    private String phone;
    private String password;

    /**
     * Packs the group number, name and type under the extras keys shown.
     */
    public static Intent createIntent(Context context, String number, String name, String type) {
       return IntentUtils.newIntent(context, VcourseApplyJoinClassFragment.class)
                .putExtra("group_number", number)
                .putExtra("group_name", name)
                .putExtra("group_type", type);
    }

    @Override
    protected void onSubmitMembers(ArrayList<MemberInfo> memberItems) {
        // Each member gets the registered password and phone and a null user id; when
        // Utility.isNotEmpty is false the loop is skipped but the submit still goes out.
        if (Utility.isNotEmpty(memberItems)) {
            for (MemberInfo memberInfo : memberItems) {
                memberInfo.password = password;
                memberInfo.setMobile(phone);
                memberInfo.setUserId(null);
            }
        }

        //申请加入班级
        new ClassRequest(getActivity().getApplicationContext()).
        submitMembers(memberItems, getCurrentUserId(),
                new WeakRefResponseListener(this));
        showLoadingById(R.string.submitting_data, true);
    }

    @Override
    protected void dispatchResponse(Response r) {
        switch (r.getRequestInfo().getRequestId()) {
            case 2: { //登录
                dismissLoadingDialog();
                LoginResp response = (LoginResp) r.getData();
                // Only code 1 counts as success; a null response or any other code breaks out to
                // the error handler at the end.
                if (response != null && response.getCode() == 1) {
                    startActivity(MGApp.getInstance().buildHomeIntent(getActivity(), false)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    returnResult(createResultIntent());
                    return;
                }
            }
            break;

            case 2057: {
                dismissLoadingDialog();
                GroupResp response = (GroupResp) r.getData();
                if (response != null && response.getCode() == 1) {
                    showLoadingMessage( R.string.please_wait);
                    UserManager userManager = new UserManager(getAppContext());
                    // Logs in with the same phone and password that were just written into the
                    // members.
                    userManager.login(phone, password, 0L, true , createResponseListener());
                    return;
                }
            }
            break;

            default:
                // Other ids return right after the base handling, so they skip the error handler
                // below.
                super.dispatchResponse(r);
                return;
        }
        UIAction.handleResponseError(this, getActivity(), r, 0);
    }

    @Override
    protected void checkUserInfo() {
        // The base user check runs only when nobody is logged in.
        if (!UserInfo.getInstance().loggedIn) {

            super.checkUserInfo();
        }
    }

    @Override
    protected void submit() {
        // Example: a logged-in user on the first call goes to registration, whose callback sets
        // the flag and calls submit again, which reaches super.submit; a logged-out user goes
        // straight to super.submit.
        if (UserInfo.getInstance().loggedIn && !credentialsGiven) {

            startActivityForResultWithCallback(UserRegistFragment.createIntent(getActivity()), 24576, new ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    credentialsGiven = true;
                    phone = data.getStringExtra("phone");
                    password = data.getStringExtra("password");
                    submit();// 再次调用
                }
            });
            return;
        }
        super.submit();
    }
}
