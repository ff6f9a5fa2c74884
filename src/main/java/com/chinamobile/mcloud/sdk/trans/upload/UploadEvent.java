/*
 * Starts uploads of local files to one of three destinations, chosen by a target code: a
 * personal-cloud catalog, a share group's path or a family cloud's path. The picture and video
 * entry points reduce their beans to file paths, and every entry point passes into startUpload.
 * startUpload records one transfer for each path and queues one executor job for each. A job asks
 * the destination's service for an upload address (XML for the personal cloud, JSON for the other
 * two), sends the file there with TransferHttp and stores the outcome. Events use type 0:
 * ADD_UPLOAD_TASK once per batch after queuing, and ON_UPLOAD_FINISH once per file.
 */
package com.chinamobile.mcloud.sdk.trans.upload;

import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.McsUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoInfoBean;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.TransferHttp;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.UpdateNotifyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Queues uploads of local files to a personal-cloud catalog, a share group's path or a family
 * cloud's path. Each file is recorded as a transfer; on TransferUtil's executor the service is
 * asked for an upload address and the file is sent there. UpdateNotifyEvent (type 0) tells the
 * screens when uploads are added (ADD_UPLOAD_TASK) and when one ends (ON_UPLOAD_FINISH).
 */
public class UploadEvent {

    /**
     * Transfer type 0 marks upload records in TransferUtil, matching the first tab of
     * TransManagerActivity.
     */
    private static final int TASK_UPLOAD = 0;

    /**
     * Target codes choose the request that requestUploadUrl builds. Any code other than TARGET_MCS
     * or TARGET_GROUP takes the family branch.
     */
    private static final int TARGET_MCS = 0;
    private static final int TARGET_GROUP = 1;
    private static final int TARGET_FAMILY = 2;

    /**
     * Declared volatile so the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile UploadEvent instance;

    private UploadEvent() {
    }

    public static UploadEvent getInstance() {
        if (instance == null) {
            synchronized (UploadEvent.class) {
                if (instance == null) {
                    instance = new UploadEvent();
                }
            }
        }
        return instance;
    }

    /**
     * Personal-cloud targets have no owner ID, so null is passed.
     */
    public void startPictureMcsUpload(List<PictureInfoBean> list, String catalogId) {
        startUpload(picturePaths(list), TARGET_MCS, null, catalogId);
    }

    public void startPictureGroupUpload(List<PictureInfoBean> list, String groupId, String groupPath) {
        startUpload(picturePaths(list), TARGET_GROUP, groupId, groupPath);
    }

    public void startVideoMcsUpload(List<VideoInfoBean> list, String catalogId) {
        startUpload(videoPaths(list), TARGET_MCS, null, catalogId);
    }

    public void startVideoGroupUpload(List<VideoInfoBean> list, String groupId, String groupPath) {
        startUpload(videoPaths(list), TARGET_GROUP, groupId, groupPath);
    }

    /** Local files (by path) to a personal-cloud catalog. */
    public void startFileMcsUpload(List<String> paths, String catalogId) {
        startUpload(paths, TARGET_MCS, null, catalogId);
    }

    /** Local files (by path) to a share group's catalog path. */
    public void startFileGroupUpload(List<String> paths, String groupId, String groupPath) {
        startUpload(paths, TARGET_GROUP, groupId, groupPath);
    }

    /** Local files (by path) to a family cloud's catalog path. */
    public void startFileFamilyUpload(List<String> paths, String cloudId, String path) {
        startUpload(paths, TARGET_FAMILY, cloudId, path);
    }

    /**
     * Null beans and beans with empty paths are dropped. A list made only of such beans gives an
     * empty list, so startUpload does nothing.
     */
    private static List<String> picturePaths(List<PictureInfoBean> list) {
        List<String> paths = new ArrayList<>();
        if (list != null) {
            for (PictureInfoBean bean : list) {
                if (bean != null && !TextUtils.isEmpty(bean.path)) {
                    paths.add(bean.path);
                }
            }
        }
        return paths;
    }

    /**
     * Uses the same filtering as picturePaths, applied to video beans.
     */
    private static List<String> videoPaths(List<VideoInfoBean> list) {
        List<String> paths = new ArrayList<>();
        if (list != null) {
            for (VideoInfoBean bean : list) {
                if (bean != null && !TextUtils.isEmpty(bean.path)) {
                    paths.add(bean.path);
                }
            }
        }
        return paths;
    }

    private void startUpload(List<String> paths, final int target, final String ownerId, final String catalog) {
        // A null or empty batch returns before anything is recorded or posted.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        for (String path : paths) {
            final File file = new File(path);
            // Uploads record no content ID; the local path and the file name identify the row.
            final long taskId = TransferUtil.addTask(TASK_UPLOAD, null, file.getPath(), file.getName());
            TransferUtil.mExecutor.execute(() -> {
                String url = requestUploadUrl(target, ownerId, catalog, file);
                // With no address the upload fails without sending anything. The headers for the
                // send are rebuilt from the current user info.
                boolean success = !TextUtils.isEmpty(url) && TransferHttp.upload(url, file, headers());
                // The result is stored before ON_UPLOAD_FINISH is posted, so a reload after the
                // event sees it. A failed upload posts the same tag.
                TransferUtil.finishTask(taskId, success);
                EventBus.getDefault().post(new UpdateNotifyEvent(0, EventTag.ON_UPLOAD_FINISH));
            });
        }
        // Posted once after every job of the batch is queued, not once per file, so it may reach
        // subscribers before any of those jobs has finished.
        EventBus.getDefault().post(new UpdateNotifyEvent(0, EventTag.ADD_UPLOAD_TASK));
    }

    /**
     * Reads the account and token at call time, so each request uses whichever user is current
     * then.
     */
    private static Map<String, String> headers() {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        return NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
    }

    /**
     * Runs on the executor. The file's name and length go into every request; File.length() is 0
     * for a file that does not exist, so such a file is still asked about with size 0.
     */
    private static String requestUploadUrl(int target, String ownerId, String catalog, File file) {
        String account = CloudSdkAccountManager.getUserInfo().getAccount();
        if (target == TARGET_MCS) {
            McsUploadReq req = new McsUploadReq();
            req.msisdn = account;
            req.parentCatalogID = catalog;
            req.contentName = file.getName();
            req.contentSize = file.length();
            String answer = TransferHttp.post(CloudSdkBaseUrlConfig.BASE_URL_OSE + McsUrlConfig.IUPLOAD_AND_DOWNLOAD,
                    "text/xml;charset=UTF-8", XmlUtil.Object2XmlString(req), headers());
            McsUploadRsp rsp = answer == null ? null : XmlUtil.xml2Object(answer, McsUploadRsp.class);
            // Only resultCode 0 gives the redirection address. A null or unparsable reply, or any
            // other code, gives null.
            return rsp != null && rsp.resultCode == 0 ? rsp.redirectionUrl : null;
        }
        // Group and family requests share UploadUrlReq, and the fields that belong to the other
        // destination stay null.
        UploadUrlReq req = new UploadUrlReq();
        req.contentName = file.getName();
        req.contentSize = file.length();
        req.path = catalog;
        String url;
        // Share groups use an account object with accountName plus the group ID. The family branch
        // uses a common account plus the cloud ID. Both set account type "1".
        if (target == TARGET_GROUP) {
            req.accountInfo = new McsAccountInfo();
            req.accountInfo.accountName = account;
            req.accountInfo.accountType = "1";
            req.groupID = ownerId;
            url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + McsUrlConfig.GET_GROUP_FILE_UPLOAD_URL;
        } else {
            req.commonAccountInfo = new CommonAccountInfo();
            req.commonAccountInfo.account = account;
            req.commonAccountInfo.accountType = "1";
            req.cloudID = ownerId;
            url = CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/getFileUploadURL";
        }
        String answer = TransferHttp.post(url, "application/json;charset=UTF-8", JsonUtil.object2JsonString(req), headers());
        UploadUrlRsp rsp = answer == null ? null : JsonUtil.parseJsonObject(answer, UploadUrlRsp.class);
        // Success needs a result object whose code is the string "0". Anything else gives null,
        // which the job treats as a failed upload.
        return rsp != null && rsp.result != null && "0".equals(rsp.result.getResultCode()) ? rsp.uploadURL : null;
    }

    /** Asks the personal cloud where to send a file for a catalog. */
    @Root(name = "pcUploadFileRequest", strict = false)
    static class McsUploadReq {
        @Element(name = "ownerMSISDN", required = false)
        public String msisdn;
        @Element(name = "parentCatalogID", required = false)
        public String parentCatalogID;
        @Element(name = "contentName", required = false)
        public String contentName;
        @Element(name = "contentSize", required = false)
        public long contentSize;
    }

    @Root(name = "root", strict = false)
    static class McsUploadRsp {
        /**
         * Defaults to -1 so that a reply lacking resultCode is not read as success.
         */
        @Element(name = "resultCode", required = false)
        public int resultCode = -1;
        @Element(name = "redirectionUrl", required = false)
        public String redirectionUrl;
    }

    /** Asks a share group or a family cloud where to send a file for a path. */
    static class UploadUrlReq {
        /**
         * Filled only for share groups, together with groupID.
         */
        public McsAccountInfo accountInfo;
        /**
         * Filled only for family clouds, together with cloudID.
         */
        public CommonAccountInfo commonAccountInfo;
        public String groupID;
        public String cloudID;
        public String path;
        public String contentName;
        public long contentSize;
    }

    static class UploadUrlRsp {
        public Result result;
        public String uploadURL;
    }
}
