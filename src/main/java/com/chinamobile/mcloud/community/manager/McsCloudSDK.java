package com.chinamobile.mcloud.community.manager;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;

/**
 * The SDK's entry for a host application: login and logout, login state and the jumps to the
 * SDK's main screens.
 */
public class McsCloudSDK {

    private static McsCloudSDK instance;

    private McsCloudSDK() {
    }

    public static McsCloudSDK getInstance() {
        if (instance == null) {
            synchronized (McsCloudSDK.class) {
                if (instance == null) {
                    instance = new McsCloudSDK();
                }
            }
        }
        return instance;
    }

    public void login(McsLoginInfo info, CloudSdkLoginManager.CloudSdkLoginCallback callback) {
        CloudSdkLoginManager.getInstance().login(info, callback);
    }

    public void loginOut() {
        CloudSdkLoginManager.getInstance().loginOut();
    }

    /**
     * Whether the SDK is initialised and holds a user's token.
     */
    public boolean checkIsLogined() {
        return CloudSdkLoginManager.getInstance().isLogin();
    }

    public void jumpFileActivity(Context context) {
        CloudSdkJumpManager.getInstance().jumpFileActivity(context);
    }

    public void jumpShareGroupActivity(Context context) {
        CloudSdkJumpManager.getInstance().jumpShareGroupActivity(context);
    }

    public void jumpHomeActivity(Context context) {
        CloudSdkJumpManager.getInstance().jumpHomeActivity(context);
    }
}
