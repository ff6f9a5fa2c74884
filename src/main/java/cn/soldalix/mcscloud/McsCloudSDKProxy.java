/*
 * Wraps the cloud SDK behind one lazily created instance. init sets up the SDK and transfer
 * utilities. loginSdk maps an MLoginInfo onto the SDK's login info, logs in, and forwards each
 * outcome to an optional callback. It also tracks an in-progress flag. isLogined combines the
 * SDK's own login state with a current-user flag that callers set. The jump methods open SDK
 * screens.
 */
package cn.soldalix.mcscloud;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.community.manager.McsCloudSDK;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsCloudModuleType;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;

public class McsCloudSDKProxy {
    public static final String TAG = "McsCloudSDK";

    /**
     * Set to true when the SDK reports that login has started, and cleared on every outcome or
     * when given null info.
     */
    private boolean mIsLogining;
    /**
     * Changed only through setIsCurUser; isLogined requires it to be true.
     */
    private boolean mIsCurUser;

    private McsCloudSDKProxy() {
    }

    private static McsCloudSDKProxy instance;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static McsCloudSDKProxy getInstance() {
        if (instance == null) {
            synchronized (McsCloudSDKProxy.class) {
                if (instance == null) {
                    instance = new McsCloudSDKProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Exceptions are printed and swallowed, so init returns normally even if setup failed. The
     * elapsed milliseconds are logged either way.
     */
    public void init(Application context) {
        long tims1 = System.currentTimeMillis();
        try {
            CloudSdkApplication.getInstance().init(context);
            TransferUtil.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long tims2 = System.currentTimeMillis();
        Log.d(TAG, "total time:" + (tims2 - tims1));
    }


    public void loginOut() {
        McsCloudSDK.getInstance().loginOut();
    }

    public boolean isCurUser() {
        return mIsCurUser;
    }

    public void setIsCurUser(boolean isCurUser) {
        this.mIsCurUser = isCurUser;
    }

    /**
     * Returns false whenever mIsCurUser is false, even if the SDK itself reports a login.
     */
    public boolean isLogined() {
        boolean checkIsLogined = McsCloudSDK.getInstance().checkIsLogined();
        return checkIsLogined && mIsCurUser;
    }

    public boolean isLogining() {
        return mIsLogining;
    }

    public void setLogining(boolean logining) {
        this.mIsLogining = logining;
    }

    /**
     * With null info the flag is cleared and no callback fires.
     */
    public void loginSdk(MLoginInfo mLoginInfo, CloudSdkLoginProxyCallback loginCallback) {
        if (mLoginInfo == null) {
            setLogining(false);
            return;
        }
        McsLoginInfo mcsLoginInfo = new McsLoginInfo();
        mcsLoginInfo.passid = mLoginInfo.passid;
        mcsLoginInfo.ssoToken = mLoginInfo.ssoToken;
        // The int version code is converted to a String, for example 12 becomes "12".
        mcsLoginInfo.versionCode = String.valueOf(mLoginInfo.versionCode);
        mcsLoginInfo.clientType = mLoginInfo.clientType;
        mcsLoginInfo.pintype = mLoginInfo.pintype;
        mcsLoginInfo.cpid = mLoginInfo.cpid;
        mcsLoginInfo.ssoKey = mLoginInfo.ssoKey;

        mcsLoginInfo.channel = mLoginInfo.channel;
        // Five modules are requested at login.
        McsCloudModuleType[] cloudModuleTypes = {
                McsCloudModuleType.FILE,
                McsCloudModuleType.FAMILY,
                McsCloudModuleType.BACKUP,
                McsCloudModuleType.SHARE_GROUP,
                McsCloudModuleType.MEMBER};
        mcsLoginInfo.cloudModuleTypes = cloudModuleTypes;

        McsCloudSDK.getInstance().login(mcsLoginInfo, new CloudSdkLoginManager.CloudSdkLoginCallback() {
            @Override
            public void onLogin() {
                if (loginCallback != null) {
                    loginCallback.onLogin();
                }
                // The caller is notified before the flag is set, so isLogining() checked inside
                // the caller's onLogin still returns the old value.
                setLogining(true);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                Log.i(TAG, String.format("login fail %1$d:%2$s", code, msg));
                // On every failure path the flag is cleared before the caller is notified.
                setLogining(false);
                if (loginCallback != null) {
                    loginCallback.onLoginFailed();
                }
            }

            @Override
            public void onLoginInvalid() {
                Log.i(TAG, "login Invalid");
                // An invalid login reaches the caller as onLoginFailed, indistinguishable from an
                // ordinary failure.
                setLogining(false);
                if (loginCallback != null) {
                    loginCallback.onLoginFailed();
                }
            }

            @Override
            public void onLoginSuccess() {
                Log.i(TAG, "login success");
                setLogining(false);
                if (loginCallback != null) {
                    loginCallback.onLoginSuccess();
                }
            }
        });
    }

    // 跳转相关接口
    public void jumpFile(Context context) {
        McsCloudSDK.getInstance().jumpFileActivity(context);
    }

    public void jumpShareGroup(Context context) {
        McsCloudSDK.getInstance().jumpShareGroupActivity(context);
    }

    public void jumpHome(Context context) {
        McsCloudSDK.getInstance().jumpHomeActivity(context);
    }
}
