/*
 * Fetches cloud metadata for batches of file and catalog IDs under one parent catalog and stores
 * the results locally. doRequest claims the parent catalog in a static list shared by all
 * instances, so a second request for the same catalog cannot start while one is in flight. It then
 * takes up to fifty IDs from each list and sends a GetContentInfos request, whose result arrives
 * in mcsCallback. On success, handleOnResult converts the returned contents and catalogs on a
 * worker thread, reports them, saves them and removes their IDs from the new-contents table. Every
 * outcome then releases the claim and calls doRequest again, so the loop runs until both ID lists
 * are drained.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.db.NewContentsDao;
import com.chinamobile.mcloud.sdk.backup.util.BeanUtils;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.huawei.mcs.core.request.McsBaseRequest;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.cloud.file.request.GetContentInfos;
import com.huawei.mcs.cloud.file.data.ContentInfo;
import com.huawei.mcs.cloud.file.data.CatalogInfo;
import com.huawei.mcs.cloud.file.data.GetContentInfosOutput;

import java.util.ArrayList;
import java.util.List;

public class MultiGetCloudInfosOperation extends BaseFileOperation {
    private static final String TAG = "MultiGetCloudInfosOperation";
    /**
     * Maximum number of IDs taken from each list per request; with 120 file IDs the requests carry
     * 50, then 50, then 20.
     */
    private static final int PER_LIMIT = 50;
    /**
     * Parent catalog IDs with a request in flight, shared across all instances and guarded by
     * synchronizing on the list itself; a second operation for the same catalog returns early from
     * doRequest instead of sending.
     */
    private static final List<String> requestingList = new ArrayList<>();
    private String mMsisdn;
    private List<String> mFileIds;
    private List<String> mCatalogIds;
    private SucessCallback mSuccessCallback;
    private String mParentCatalogId;

    public MultiGetCloudInfosOperation(Context context, String msisdn, String parentCatalogId, List<String> fileIds, List<String> catalogIds, SucessCallback callback) {
        super(context);
        mMsisdn = msisdn;
        // The lists are kept by reference and drained in place by trimSub, so the caller's lists
        // shrink as batches are sent.
        mFileIds = fileIds;
        mCatalogIds = catalogIds;
        mParentCatalogId = parentCatalogId;
        mSuccessCallback = callback;
    }

    public interface SucessCallback {
        void onRequestSucess(String parentCatalogId, List<CloudFileInfoModel> cloudFiles);

        void onWriteDbSucess(String parentCatalogId);
    }

    /**
     * Releases this catalog's claim before calling doRequest, because otherwise the next batch
     * would be rejected by its own entry; doRequest stops by itself once both lists are empty.
     */
    private void doRequestAndClearFlag() {
        synchronized (requestingList) {
            requestingList.remove(mParentCatalogId);
        }
        doRequest();
    }

    /**
     * Runs off the callback thread. The callback receives the models before they are saved, and
     * onWriteDbSucess fires only when saveCloudFileInfos returns true, after the matching IDs are
     * deleted from the new-contents table.
     */
    private void handleOnResult(GetContentInfosOutput f) {
        ThreadRunner.runInThread(new Runnable() {
            @Override
            public void run() {
                List<CloudFileInfoModel> list = new ArrayList<>();
                // Collects content and catalog IDs alongside the models so that exactly the saved
                // entries are removed from the new-contents table.
                List<String> contents = new ArrayList<>();
                if (f.b != null) {
                    for (ContentInfo contentInfo : f.b) {
                        CloudFileInfoModel cloudFileInfoModel = BeanUtils.turnContentInfoToCloudFile(contentInfo);
                        list.add(cloudFileInfoModel);
                        contents.add(contentInfo.contentID);
                    }
                }
                if (f.a != null) {
                    for (CatalogInfo catalogInfo : f.a) {
                        list.add(BeanUtils.turnCatalogInfoToCloudFile(catalogInfo));
                        contents.add(catalogInfo.a);
                    }
                }
                if (list.size() > 0) {
                    if (mSuccessCallback != null) {
                        mSuccessCallback.onRequestSucess(mParentCatalogId, list);
                    }
                    boolean saved = CloudFileDao.getInstance(mContext, mMsisdn).saveCloudFileInfos(list);
                    if (saved) {
                        NewContentsDao.getInstance(mContext, mMsisdn).deleteContents(contents);
                        if (mSuccessCallback != null) {
                            mSuccessCallback.onWriteDbSucess(mParentCatalogId);
                        }
                    }
                }
                // Reached on every path, including a response with no contents or catalogs, so the
                // next batch is always requested.
                doRequestAndClearFlag();
            }
        });
    }

    /**
     * True when both lists are null or empty; this is the stop condition for the request loop.
     */
    private boolean isEmpty() {
        boolean hasFileIds = mFileIds != null && mFileIds.size() > 0;
        boolean hasCatalogIds = mCatalogIds != null && mCatalogIds.size() > 0;
        return !hasFileIds && !hasCatalogIds;
    }

    /**
     * Removes and returns the first PER_LIMIT entries of src, or all of them if there are fewer; a
     * null list gives null and an empty list gives an empty array. For example, 60 IDs yield 50
     * now and leave 10 for the next call.
     */
    private String[] trimSub(List<String> src) {
        if (src != null) {
            String[] target = null;
            if (src.size() > PER_LIMIT) {
                target = src.subList(0, PER_LIMIT).toArray(new String[0]);
                // Clearing the subList view removes those entries from src itself.
                src.subList(0, PER_LIMIT).clear();
            } else {
                target = src.toArray(new String[0]);
                src.clear();
            }
            return target;
        } else {
            return null;
        }
    }

    @Override
    public void doRequest() {
        if (isEmpty()) {
            return;
        }
        // Check and insert happen under one lock, so two threads cannot both start a request for
        // the same catalog.
        synchronized (requestingList) {
            if (requestingList.contains(mParentCatalogId)) {
                return;
            }
            requestingList.add(mParentCatalogId);
        }
        GetContentInfos multGetCloudInfos = new GetContentInfos("", this);
        multGetCloudInfos.input = new com.huawei.mcs.cloud.file.data.GetContentInfosInput();
        multGetCloudInfos.input.a = mMsisdn;
        // Each list is trimmed separately, so one request may carry up to 50 catalog IDs and 50
        // file IDs.
        multGetCloudInfos.input.b = trimSub(mCatalogIds);
        multGetCloudInfos.input.c = trimSub(mFileIds);
        multGetCloudInfos.send();
        LogUtil.i(TAG, "start request multi infos in catalog = " + mParentCatalogId);
    }

    @Override
    public int mcsCallback(Object bean, McsBaseRequest task, McsEvent event, com.huawei.mcs.base.constant.McsCallbackParam error) {
        switch (event) {
            case success:
                GetContentInfosOutput f = ((GetContentInfos) task).output.contents;
                if (f != null) {
                    handleOnResult(f);
                } else {
                    doRequestAndClearFlag();
                }
                LogUtil.i(TAG, "success multi infos in catalog = " + mParentCatalogId);
                break;
            default:
                if (task == null || task.result == null) {
                    LogUtil.w(TAG, "failed to get any cloud infos");
                } else {
                    LogUtil.w(TAG, "httpCode = " + task.result.httpCode + "; mcsCode = " + task.result.mcsCode + ":" + task.result.description);
                }
                doRequestAndClearFlag();
                break;
        }
        return 0;
    }
}
