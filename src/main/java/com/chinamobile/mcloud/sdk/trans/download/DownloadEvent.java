/*
 * Starts downloads of personal-cloud or family-cloud contents into files under the download
 * folder. On the caller's thread, each usable content gets a TransferUtil record and a type 1
 * TRANSFER_ACTION event. A job on TransferUtil's executor then asks the matching service for a
 * download address, fetches the file with TransferHttp, stores the outcome and posts
 * ON_DOWNLOAD_FINISH. Callers share one lazily created instance, and the per-content work lives in
 * static helpers.
 */
package com.chinamobile.mcloud.sdk.trans.download;

import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.config.McsUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.TransferHttp;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.UpdateNotifyEvent;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Queues downloads of cloud contents into Constant.MCS_DOWNLOAD_PATH. Each content is recorded as
 * a transfer, its address asked of the service that holds it (the personal cloud or a family
 * cloud), and the file fetched on TransferUtil's executor. UpdateNotifyEvent (type 1) tells the
 * screens when a download is added (TRANSFER_ACTION) and when one ends (ON_DOWNLOAD_FINISH).
 */
public class DownloadEvent {

    /**
     * Transfer type 1 marks download records in TransferUtil, and TransManagerActivity lists them
     * under its second tab.
     */
    private static final int TASK_DOWNLOAD = 1;

    /**
     * Declared volatile so a thread that sees the reference set also sees a fully built instance
     * under the double-checked lock below.
     */
    private static volatile DownloadEvent instance;

    private DownloadEvent() {
    }

    /**
     * Double-checked locking: only early callers take the lock, and the second null test stops two
     * threads that both passed the first test from each building an instance.
     */
    public static DownloadEvent getInstance() {
        if (instance == null) {
            synchronized (DownloadEvent.class) {
                if (instance == null) {
                    instance = new DownloadEvent();
                }
            }
        }
        return instance;
    }

    /** Downloads personal-cloud contents. */
    public void startMcsListDownload(List<McsContentInfo> contentInfoList) {
        if (contentInfoList == null) {
            return;
        }
        for (final McsContentInfo info : contentInfoList) {
            // Null entries and entries without a content ID are skipped, with no record and no
            // event.
            if (info == null || TextUtils.isEmpty(info.contentID)) {
                continue;
            }
            final File target = targetFile(info.contentName, info.contentID);
            // The record is made before the job is queued, so the transfer list can show the row
            // while its address is still being requested.
            final long taskId = TransferUtil.addTask(TASK_DOWNLOAD, info.contentID, target.getPath(), info.contentName);
            notifyEvent(EventTag.TRANSFER_ACTION);
            // Both the address request and the fetch run on the executor, never on the caller's
            // thread; info and target are captured separately for each content.
            TransferUtil.mExecutor.execute(() -> finish(taskId, download(requestMcsUrl(info.contentID), target)));
        }
    }

    /**
     * Downloads family-cloud contents of the catalog path; music goes in the download folder's
     * music subfolder.
     */
    public void startFileFamilyDownload(List<ContentInfo> contentList, final String cloudId, final String path, boolean isMusic) {
        if (contentList == null) {
            return;
        }
        for (final ContentInfo info : contentList) {
            if (info == null || TextUtils.isEmpty(info.contentID)) {
                continue;
            }
            File file = targetFile(info.contentName, info.contentID);
            // Music goes one level deeper, e.g. song.mp3 is saved as
            // MCS_DOWNLOAD_PATH/music/song.mp3 instead of MCS_DOWNLOAD_PATH/song.mp3.
            final File target = isMusic ? new File(new File(file.getParentFile(), "music"), file.getName()) : file;
            final long taskId = TransferUtil.addTask(TASK_DOWNLOAD, info.contentID, target.getPath(), info.contentName);
            notifyEvent(EventTag.TRANSFER_ACTION);
            TransferUtil.mExecutor.execute(() -> finish(taskId, download(requestFamilyUrl(cloudId, path, info.contentID), target)));
        }
    }

    private static File targetFile(String name, String contentId) {
        // Only the last segment of the content name is used, so a name like a/b.jpg is saved as
        // b.jpg directly in the download folder. With no name, the content ID becomes the file
        // name.
        return new File(Constant.MCS_DOWNLOAD_PATH, TextUtils.isEmpty(name) ? contentId : new File(name).getName());
    }

    private static boolean download(String url, File target) {
        // A missing address counts as a failure and skips the HTTP fetch.
        return !TextUtils.isEmpty(url) && TransferHttp.download(url, target);
    }

    private static void finish(long taskId, boolean success) {
        // The outcome is stored before the event is posted, so a screen reloading on
        // ON_DOWNLOAD_FINISH reads the final state. Failures post the same tag as successes.
        TransferUtil.finishTask(taskId, success);
        notifyEvent(EventTag.ON_DOWNLOAD_FINISH);
    }

    private static void notifyEvent(String tag) {
        EventBus.getDefault().post(new UpdateNotifyEvent(1, tag));
    }

    private static Map<String, String> headers(UserInfo userInfo) {
        return NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
    }

    /**
     * Runs on the executor. It sends the account and content ID as XML to the personal-cloud
     * endpoint and returns the address only when the reply parses with resultCode 0. A null reply,
     * an unparsable one or any other code gives null.
     */
    private static String requestMcsUrl(String contentId) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsDownloadReq req = new McsDownloadReq();
        req.msisdn = userInfo.getAccount();
        req.contentID = contentId;
        String answer = TransferHttp.post(CloudSdkBaseUrlConfig.BASE_URL_OSE + McsUrlConfig.IUPLOAD_AND_DOWNLOAD,
                "text/xml;charset=UTF-8", XmlUtil.Object2XmlString(req), headers(userInfo));
        McsDownloadRsp rsp = answer == null ? null : XmlUtil.xml2Object(answer, McsDownloadRsp.class);
        return rsp != null && rsp.resultCode == 0 ? rsp.downloadURL : null;
    }

    /**
     * Runs on the executor. It sends the account (type "1"), the family cloud ID, the catalog path
     * and the content ID as JSON, and returns the address only when the reply's result code is the
     * string "0".
     */
    private static String requestFamilyUrl(String cloudId, String path, String contentId) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        FamilyDownloadReq req = new FamilyDownloadReq();
        req.commonAccountInfo = new CommonAccountInfo();
        req.commonAccountInfo.account = userInfo.getAccount();
        req.commonAccountInfo.accountType = "1";
        req.cloudID = cloudId;
        req.path = path;
        req.contentID = contentId;
        String answer = TransferHttp.post(CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/getFileDownLoadURL",
                "application/json;charset=UTF-8", JsonUtil.object2JsonString(req), headers(userInfo));
        FamilyDownloadRsp rsp = answer == null ? null : JsonUtil.parseJsonObject(answer, FamilyDownloadRsp.class);
        return rsp != null && rsp.result != null && "0".equals(rsp.result.getResultCode()) ? rsp.downloadURL : null;
    }

    /** Asks the personal cloud for a content's download address. */
    @Root(name = "downloadRequest", strict = false)
    static class McsDownloadReq {
        @Element(name = "MSISDN", required = false)
        public String msisdn;
        @Element(name = "contentID", required = false)
        public String contentID;
    }

    /**
     * strict=false lets the reply carry elements not mapped here. resultCode starts at -1 so that
     * a reply without it is not taken as success.
     */
    @Root(name = "root", strict = false)
    static class McsDownloadRsp {
        @Element(name = "resultCode", required = false)
        public int resultCode = -1;
        @Element(name = "downloadURL", required = false)
        public String downloadURL;
    }

    /** Asks a family cloud for a content's download address. */
    static class FamilyDownloadReq {
        public CommonAccountInfo commonAccountInfo;
        public String cloudID;
        public String path;
        public String contentID;
    }

    /**
     * A reply with no result object is treated as a failure by requestFamilyUrl.
     */
    static class FamilyDownloadRsp {
        public Result result;
        public String downloadURL;
    }
}
