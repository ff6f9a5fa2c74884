package com.chinamobile.mcloud.sdk.trans;

import android.app.Application;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;

/**
 * The transfer module's part of the SDK's start and sign-out (CloudSdkApplication loads it by
 * name): it opens the transfer records, and on sign-out drops the files transfers left behind.
 */
public class TransApplication implements CloudSdkApplication.IApplication {

    @Override
    public void init(Application app) {
        TransferUtil.init(app);
    }

    @Override
    public void signOut(Application app) {
        TransferUtil.clearTransferCache(app);
    }
}
