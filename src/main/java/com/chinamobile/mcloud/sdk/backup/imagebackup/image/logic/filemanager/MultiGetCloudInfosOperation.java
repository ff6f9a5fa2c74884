/*
 * Fetches summary information for cloud files and folders under one parent catalog, sending at
 * most 50 ids from each list per request. doRequest uses trimSub to take the next chunk from each
 * id list, which removes those ids from the caller's lists, then sends a GetContentInfos request
 * with this object as callback. Every outcome of mcsCallback leads to doRequestAndClearFlag, which
 * clears the parent's in-flight mark and calls doRequest again, until both lists are empty. A
 * static list shared by all instances records the parents in flight, so a second operation for the
 * same parent is dropped while one runs.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.filemanager;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.huawei.mcs.core.request.McsBaseRequest;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.cloud.file.request.GetContentInfos;
import com.huawei.mcs.cloud.file.data.ContentInfo;
import com.huawei.mcs.cloud.file.data.CatalogInfo;
import com.huawei.mcs.cloud.file.data.GetContentInfosOutput;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量获取相册文件夹下 文件或者文件夹的简略信息。
 */
public class MultiGetCloudInfosOperation extends BaseFileOperation
{
    private static final String TAG = "MultiGetCloudInfosOperation";

    /**
     * Example: 120 file ids and 30 catalog ids are sent as 50 files with 30 catalogs, then 50
     * files with an empty catalog array, then 20 files, after which isEmpty stops doRequest.
     */
    private static final int PER_LIMIT = 50;

    /**
     * Guarded by synchronizing on itself. A parent id found here makes doRequest return on any
     * instance.
     */
    private static final List<String> requestingList = new ArrayList<String>();

    private List<String> mFileIds;

    private List<String> mCatalogIds;

    private String mParentCatalogId;

    private String mMsisdn;

    private SucessCallback mSuccessCallback;

    public MultiGetCloudInfosOperation(Context context, String msisdn, String parentCatalogId, List<String> fileIds,
            List<String> catalogIds, SucessCallback sucessCallback)
    {
        super(context);

        mMsisdn = msisdn;
        mFileIds = fileIds;
        mCatalogIds = catalogIds;
        mParentCatalogId = parentCatalogId;
        mSuccessCallback = sucessCallback;
    }

    public interface SucessCallback
    {
        /**
         * 云端返回数据回调
         * 
         * @param catalogId
         * @param cl
         */
        public void onRequestSucess(String catalogId, List<CloudFileInfoModel> cl);

        /**
         * 数据写入数据库成功后回调
         */
        public void onWriteDbSucess(String catalogId);

    }

    /**
     * Clears the mark before calling doRequest. Otherwise doRequest would find its own parent id
     * and return without sending the next chunk.
     */
    private void doRequestAndClearFlag()
    {
        synchronized (requestingList)
        {
            if (requestingList.contains(mParentCatalogId))
            {
                requestingList.remove(mParentCatalogId);
            }
        }

        doRequest();
    }

    private void handleOnResult(final GetContentInfosOutput gfiOut)
    {

        // The processing runs through ThreadRunner.runInThread. The next round starts from inside
        // that runnable, only after onRequestSucess has returned.
        ThreadRunner.runInThread(new Runnable()
        {

            @Override
            public void run()
            {
                List<CloudFileInfoModel> list = new ArrayList<CloudFileInfoModel>();
                List<String> fileIds = new ArrayList<String>();
                if (gfiOut.b != null)
                {
                    for (ContentInfo info : gfiOut.b)
                    {
                    }
                }

                if (gfiOut.a != null)
                {
                    for (CatalogInfo info2 : gfiOut.a)
                    {
                    }
                }

                // onRequestSucess is skipped for an empty list. onWriteDbSucess is never called
                // from this class.
                if (list.size() > 0 && mSuccessCallback != null)
                {
                    mSuccessCallback.onRequestSucess(mParentCatalogId, list);
                }
                doRequestAndClearFlag();
            }
        });
    }

    private boolean isEmpty()
    {
        boolean isFileEmpty = true;

        if (mFileIds != null && mFileIds.size() > 0)
        {
            isFileEmpty = false;
        }

        boolean isFolderEmpty = true;

        if (mCatalogIds != null && mCatalogIds.size() > 0)
        {
            isFolderEmpty = false;
        }

        if (isFileEmpty && isFolderEmpty)
        {
            return true;
        }

        return false;

    }

    @Override
    public void doRequest()
    {
        // Returns before marking the parent, so once both lists are drained the in-flight mark
        // stays cleared.
        if (isEmpty())
        {
            return;
        }
        synchronized (requestingList)
        {
            if (requestingList.contains(mParentCatalogId))
            {
                return;
            }
            requestingList.add(mParentCatalogId);
        }
        // The msisdn and the next chunks of catalog and file ids are then set on a new input
        // object.
        GetContentInfos gfiReq = new GetContentInfos("", this);
        // 每次最多请求 PER_LIMIT 个，剩余的在回调后继续请求
        gfiReq.input = new com.huawei.mcs.cloud.file.data.GetContentInfosInput();
        gfiReq.input.a = mMsisdn;
        gfiReq.input.b = trimSub(mCatalogIds);

        gfiReq.input.c = trimSub(mFileIds);
        gfiReq.send();
        Logger.i(TAG, "start request multi infos in catalog = " + mParentCatalogId);
    }

    @Override
    public int mcsCallback(Object usrData, McsBaseRequest response, McsEvent event, com.huawei.mcs.base.constant.McsCallbackParam cause)
    {
        // Replaces the base handler entirely: CommonMcsCallback and BaseFileCallBack are not used
        // here. Failures are only logged before the next round, and the ids of a failed chunk were
        // already removed by trimSub, so they are not requested again.
        switch (event)
        {
            case success:
                GetContentInfos gfiRsp = (GetContentInfos) response;
                GetContentInfosOutput gfiOut = gfiRsp.output.contents;
                if (gfiOut != null)
                {
                    handleOnResult(gfiOut);
                }
                else
                {
                    doRequestAndClearFlag();
                }
                Logger.i(TAG, "success multi infos in catalog = " + mParentCatalogId);
                break;

            default:
                if (response != null && response.result != null)
                {
                    Logger.w(TAG, "httpCode = " + response.result.httpCode + "; mcsCode = " + response.result.mcsCode + ":"
                            + response.result.description);
                }
                else
                {
                    Logger.w(TAG, "failed to get any cloud infos");
                }
                doRequestAndClearFlag();
                break;

        }

        return 0;
    }

    /**
     * A null list gives null. Otherwise this copies up to PER_LIMIT ids into an array and removes
     * them from src through subList(...).clear(), so src must be a modifiable list shared with the
     * caller. Example: 70 ids return the first 50 and leave 20.
     */
    private String[] trimSub(List<String> src)
    {
        if (src != null)
        {
            if (src.size() > PER_LIMIT)
            {
                String[] strs = src.subList(0, PER_LIMIT).toArray(new String[] {});
                src.subList(0, PER_LIMIT).clear();
                return strs;
            }
            else
            {
                String[] strs = src.toArray(new String[] {});
                src.clear();
                return strs;
            }
        }
        return null;
    }
}
