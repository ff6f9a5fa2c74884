/*
 * Loads backed-up SMS data page by page, either as conversation threads (show type "1") or as
 * messages of one thread (show type "2"), from the cloud or from the device. getNetSMS(showType)
 * restarts at page 1 with 20 items per page, and getNextNetSMS asks for the following page. Both
 * go through getNetSMS(start, end, showType), which starts a local or cloud task with a callback
 * that drops results of superseded fetches. getCloudCallback appends each page, updates
 * isHasNextPage, advances the page number, clears isGetting and posts a result code to the weakly
 * held Handler. getNextNetSMS needs an earlier getNetSMS(showType), since pageModel is null until
 * then.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.sms.FailSMS;
import com.chinamobile.mcloud.sdk.backup.bean.sms.SMSPageModel;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.chinamobile.mcloud.sdk.backup.util.DBSMSFailUtil;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.huawei.mcs.base.constant.McsError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 获取短信列表工具类
 */
public class CloudSMSManager {

    /**
     * Holds the application Context, which the constructor takes from the context passed in.
     */
    private Context mContext;
    /** 接收结果消息的Handler */
    private WeakReference<Handler> mHandler;
    /** 显示类型 1：会话列表 2：短信列表 */
    private String mShowType;
    /** 会话ID(mShowType为2时才生效) */
    private String mThreadId;
    /** 是否只显示本地短信，若为true则以获取本地短信为主 */
    private boolean mIsLoal = false;

    /**
     * Only one of these two lists is created, matching the show type, so the getter for the other
     * type can return null.
     */
    private List<SMSModel> curSMSLists; // 当前短信列表（当showType为2时）
    private List<SMSThreads> curSMSThreadLists; // 当前短信会话列表（当showType为1时）
    private List<FailSMS> failSMSs; // 失败短信列表
    /** 数据分页 */
    private SMSPageModel pageModel;
    /** 是否正在获取一页数据 */
    private boolean isGetting;
    /** 是否还有下一页数据 */
    private boolean isHasNextPage;

    /** 从云空间取已备份短信, value:1 */
    public static final String DATA_CLOUND_THREAD = "1";

    /** 从云空间取已备份短信所有号码 */
    public static final String DATA_CLOUND_SMS_BYTHREAD = "2";

    /** 云空间已备份短信, value: 1,2 */
    public static final String DATA_GET_AND_SEND = DATA_CLOUND_THREAD + "," + DATA_CLOUND_SMS_BYTHREAD;

    /** 获取短信回调 */
    private GetCloudSMSTask.GetSMSCallback getCloudCallback = new GetCloudSMSTask.GetSMSCallback() {
        @Override
        public void finishThread(List<SMSThreads> smsThreadsList, String showType) {
            // Results for a show type other than the current one are dropped.
            if (!showType.equals(mShowType)) {
                return;
            }
            // In local mode the last page is decided from the first thread's getNumber() rather
            // than the list size. Example: page size 20 and getNumber() 12 means no next page.
            if (mIsLoal && smsThreadsList != null && smsThreadsList.size() > 0) {
                if (smsThreadsList.get(0).getNumber() < pageModel.getPageSize()) {
                    isHasNextPage = false;
                }
            } else {
                // In cloud mode a page with fewer than 20 items is the last one. A null list
                // leaves isHasNextPage as it is.
                if (smsThreadsList != null && smsThreadsList.size() < pageModel.getPageSize()) {
                    isHasNextPage = false;
                }
            }
            if (smsThreadsList != null) {
                curSMSThreadLists.addAll(smsThreadsList);
            }
            if (mIsLoal) {
                // 本地数据获取成功
                sendMsm(-2147483631);
            } else {
                // 云端数据获取成功
                sendMsm(-2147483647);
            }
            isGetting = false;
            // The page number advances only after a page has arrived, so the next getNextNetSMS
            // asks for the following range.
            pageModel.setPageNo(pageModel.getPageNo() + 1);
        }

        @Override
        public void finishSMS(List<SMSModel> smsList, String showType) {
            if (!showType.equals(mShowType)) {
                return;
            }
            // Unlike finishThread, there is no null check here, so smsList must not be null.
            if (smsList.size() < pageModel.getPageSize()) {
                isHasNextPage = false;
            }
            // Fail flags are set before the models are appended, so the lists handed out already
            // carry them.
            checkSMSFail(smsList);
            curSMSLists.addAll(smsList);
            if (mIsLoal) {
                // 本地数据获取成功
                sendMsm(-2147483631);
            } else {
                // 云端数据获取成功
                sendMsm(-2147483647);
            }
            isGetting = false;
            pageModel.setPageNo(pageModel.getPageNo() + 1);
        }

        @Override
        public void getLocalFailed() {
        }

        @Override
        public void failed(McsError error) {
            // Socket and HTTP errors always post the cloud failure code, even in local mode, and
            // show a toast only when the app is not in the background. This branch leaves
            // isGetting set, so getNextNetSMS stays blocked until setGetting(false) or
            // getNetSMS(showType) is called.
            if (error == McsError.SocketError || error == McsError.HttpError) {
                // 云端获取失败
                sendMsm(-2147483617);
                if (!ShowSMSUtil.isBackground(mContext)) {

                    ToastUtil.showDefaultToast(mContext,mContext.getString(R.string.backup_cloud_error_sms));
                }
            } else {
                if (mIsLoal) {
                    // 本地获取失败
                    sendMsm(-2147483610);
                } else {
                    // 云端获取失败
                    sendMsm(-2147483617);
                }

                isGetting = false;
            }
        }
    };

    /**
     * The Handler is held weakly, so this manager does not keep it alive.
     */
    public CloudSMSManager(Context context, Handler handler, String showType, String threadId, boolean isLoal) {
        this.mContext = context.getApplicationContext();
        this.mHandler = new WeakReference<Handler>(handler);
        this.mShowType = showType;
        this.mThreadId = threadId;
        this.mIsLoal = isLoal;
        if (DATA_CLOUND_THREAD.equals(mShowType)) {
            curSMSThreadLists = new ArrayList<SMSThreads>();
        } else {
            curSMSLists = new ArrayList<SMSModel>();
        }
    }

    /** 标识失败的短信 */
    private void checkSMSFail(List<SMSModel> smsLists) {
        if (failSMSs == null) {
            // The failure list is read once for the current account and then cached for this
            // manager's lifetime, so failures recorded later are not reflected.
            failSMSs = DBSMSFailUtil.getSMSFailLists(mContext, 2, CloudSdkAccountManager.getUserInfo().getAccount());
        }

        // Each model is compared by id with the failure list, and the first match marks it as
        // failed.
        for (SMSModel model : smsLists) {
            for (FailSMS failSMS : failSMSs) {
                if (model.getId().equals(failSMS.getSmsId())) {
                    model.setFail(true);
                    break;
                }
            }
        }
    }

    /** 发送消息 */
    private void sendMsm(int what) {
        // If the Handler has been collected, the result code is silently dropped.
        if (mHandler != null && mHandler.get() != null) {
            Message msg = mHandler.get().obtainMessage();
            msg.what = what;
            msg.sendToTarget();
        }
    }

    /** 取新的第一页短信或者列表,showType: 1 短信列表 2:短信 */
    public void getNetSMS(String showType) {
        this.mShowType = showType;
        // A new SMSPageModel makes earlier in-flight fetches stale, because their wrapped
        // callbacks compare against it.
        pageModel = new SMSPageModel(20, 1);
        if (DATA_CLOUND_THREAD.equals(mShowType)) {
            curSMSThreadLists = new ArrayList<SMSThreads>();
        } else {
            curSMSLists = new ArrayList<SMSModel>();
        }
        isHasNextPage = true;
        // A new first page is started even while a fetch is in flight. What the earlier fetch
        // brings back is dropped, as its pageModel is no longer the current one.
        if (isGetting) {
            isGetting = false;
        }
        // 上锁
        isGetting = true;
        int start = 1;
        // The first page covers items 1 to 20.
        getNetSMS(start, pageModel.getPageNo() * pageModel.getPageSize(), showType);
    }

    /** 取下一页短信或者列表,showType: 1 短信列表 2:短信 */
    public void getNextNetSMS(String showType) {
        if (isGetting) {
            return;
        }
        if (!isHasNextPage) {
            return;
        }
        isGetting = true;
        int start = 1;
        // Example: at page 3 with size 20, the range is start 41 and end 60.
        getNetSMS(start + (pageModel.getPageNo() - 1) * pageModel.getPageSize(), pageModel.getPageNo()
                * pageModel.getPageSize(), showType);
    }

    public List<SMSModel> getSMSLists() {
        return curSMSLists;
    }

    public List<SMSThreads> getThreadLists() {
        return curSMSThreadLists;
    }

    public boolean hasNextPage() {
        return isHasNextPage;
    }

    /**
     * Lets a caller release or set the fetch lock directly, for example after a failure that left
     * it set.
     */
    public void setGetting(boolean isLocker) {
        isGetting = isLocker;
    }

    /** 取短信或者列表 */
    public void getNetSMS(int start, int end, String showType) {
        // The result reaches getCloudCallback only while no new first page has been requested
        // since, so a refresh does not get an earlier fetch's page appended or counted.
        final SMSPageModel fetchPage = pageModel;
        // Every callback checks that pageModel is still the one captured when this fetch began.
        GetCloudSMSTask.GetSMSCallback callback = new GetCloudSMSTask.GetSMSCallback() {
            @Override
            public void finishSMS(List<SMSModel> smsList, String type) {
                if (fetchPage == pageModel) {
                    getCloudCallback.finishSMS(smsList, type);
                }
            }

            @Override
            public void finishThread(List<SMSThreads> smsThreadsList, String type) {
                if (fetchPage == pageModel) {
                    getCloudCallback.finishThread(smsThreadsList, type);
                }
            }

            @Override
            public void getLocalFailed() {
                if (fetchPage == pageModel) {
                    getCloudCallback.getLocalFailed();
                }
            }

            @Override
            public void failed(McsError error) {
                if (fetchPage == pageModel) {
                    getCloudCallback.failed(error);
                }
            }
        };
        // Local tasks count from zero, so only start is shifted. Example: 41..60 becomes 40..60.
        if (mIsLoal) {
            // 本地是从0开始的
            new GetLocalSMSTask(mContext, start - 1, end, callback, showType, mThreadId).getLocalSMSTask();
        } else {
            new GetCloudSMSTask(mContext, start, end, callback, showType, mThreadId).getCloudSMSTask();
        }
    }
}
