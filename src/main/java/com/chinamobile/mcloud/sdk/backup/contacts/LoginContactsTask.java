package com.chinamobile.mcloud.sdk.backup.contacts;

import android.content.Context;

import com.chinamobile.icloud.im.sync.platform.ContactManager;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;

/**
 * Logs the contacts engine in with the SDK's account and token; on success the token and the
 * login time are kept (contacts_st, last_login_contacts_time) for ContactUtil's validity check.
 */
public class LoginContactsTask {

    /** Told whether the login went through. */
    public interface LoginCallback {
        void onResult(boolean success);
    }

    private final Context mContext;
    private final LoginCallback mCallback;

    public LoginContactsTask(Context context, LoginCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void thirdLogin() {
        UserInfo user = CloudSdkAccountManager.getUserInfo();
        boolean ok = ContactManager.getInstance().login(user.getAccount(), user.getToken());
        if (ok) {
            ConfigUtil.LocalConfigUtil.putString(mContext, "contacts_st", user.getToken());
            ConfigUtil.LocalConfigUtil.putLong(mContext, "last_login_contacts_time", System.currentTimeMillis());
        }
        if (mCallback != null) {
            mCallback.onResult(ok);
        }
    }
}
