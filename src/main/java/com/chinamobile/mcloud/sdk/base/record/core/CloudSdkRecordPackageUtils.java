package com.chinamobile.mcloud.sdk.base.record.core;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the SDK's usage records (event key, account, time, extra) in memory until they are taken
 * for reporting; the oldest are dropped beyond MAX_RECORDS.
 */
public class CloudSdkRecordPackageUtils {

    private static final String TAG = "CloudSdkRecord";
    private static final int MAX_RECORDS = 500;

    private static CloudSdkRecordPackageUtils instance;

    private final List<String[]> mRecords = new ArrayList<>();
    private Context mContext;

    private CloudSdkRecordPackageUtils() {
    }

    public static CloudSdkRecordPackageUtils getInstance() {
        if (instance == null) {
            synchronized (CloudSdkRecordPackageUtils.class) {
                if (instance == null) {
                    instance = new CloudSdkRecordPackageUtils();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Keeps one record; nothing is kept before init.
     */
    public synchronized void record(String key, String extra) {
        if (mContext == null || key == null) {
            return;
        }
        String[] record = {key, CloudSdkAccountManager.getUserInfo().getAccount(),
                String.valueOf(System.currentTimeMillis()), extra == null ? "" : extra};
        mRecords.add(record);
        if (mRecords.size() > MAX_RECORDS) {
            mRecords.remove(0);
        }
        Logger.d(TAG, key + " " + record[3]);
    }
}
