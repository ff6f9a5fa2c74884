/*
 * Password change screen with two ways in: from the signed-in user, taking the login name and
 * token from the current UserInfo, or from a login, which also carries the typed password as
 * old_pwd. hasRequiredExtras demands only account_name and token, and the fragment receives the
 * whole intent.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChangePwdFragment;

/**
 * 修改密码
 *
 */
@SuppressWarnings("unused")
public class ChangePwd extends MGBaseFragmentActivity {
    public static Intent createIntent(Context context) {
        UserInfo user = UserInfo.get();
        Intent intent = new Intent(context, ChangePwd.class)
                .putExtra("account_name", user.getLoginName())
                .putExtra("token", user.getToken());
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * From a login: the account, the password just typed and the token of the login's reply.
     */
    public static Intent createLoginIntent(Context context, String accountName, String password, String token) {
        // No new-task flag is added here, whatever the context.
        return new Intent(context, ChangePwd.class)
                .putExtra("account_name", accountName)
                .putExtra("old_pwd", password)
                .putExtra("token", token);
    }

    public static ChangePwdFragment buildFragment(Intent intent) {
        return MGBaseFragmentActivity.newFragment(ChangePwdFragment.class, intent);
    }

    @Override
    protected boolean hasRequiredExtras() {
        //必须要传递的值
        Intent intent = getIntent();
        // "old_pwd" is not checked and may be absent.
        return intent.hasExtra("account_name") && intent.hasExtra("token");
    }

    @Override
    protected Fragment createFragment() {
        return  buildFragment(getIntent());
    }

}
