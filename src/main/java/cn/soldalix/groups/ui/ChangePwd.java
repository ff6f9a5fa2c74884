package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChangePwdFragment;

/**
 * 修改密码
 *
 */
@SuppressWarnings("unused")
public class ChangePwd extends MGBaseFragmentActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, ChangePwd.class);
    }

    /**
     * This is the only builder that sets both extras hasRequiredExtras checks.
     */
    public static Intent createLoginIntent(Context context, String accountName, String password, String token) {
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
        // An intent from createIntent(Context) alone has neither key, so it fails this check.
        // "old_pwd" is not checked and may be absent.
        return intent.hasExtra("account_name") && intent.hasExtra("token");
    }

    @Override
    protected Fragment createFragment() {
        return  buildFragment(getIntent());
    }

}
