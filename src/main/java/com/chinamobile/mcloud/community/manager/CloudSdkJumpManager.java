/*
 * Gives host code one entry point into the cloud SDK. It opens SDK screens by route path through
 * ActivityUtil, and it builds a member-center link that it hands either to a host-supplied
 * callback or to the SDK web view. It also asks the server for family-cloud and personal-disk
 * space. Every navigation method first passes isSdkInitAndLogin, which needs the SDK's global
 * context and a stored token. The space queries report through callbacks with a success flag and
 * two sizes, and each failure path they handle reports false with zeros. One lazily created
 * instance keeps the member-click callback between calls.
 */
package com.chinamobile.mcloud.community.manager;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ServiceDiskInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getuserinfo.GetUserInfoReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getuserinfo.GetUserInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsDiskInfo;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsGetDiskInfoReq;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsGetDiskInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkLifeCycleManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class CloudSdkJumpManager {
    private static CloudSdkJumpManager instance;

    private CloudSdkJumpManager() {
    }

    /**
     * Creates the shared instance on first call. The second null check inside the class lock keeps
     * two threads that both saw null from each building an instance.
     */
    public static CloudSdkJumpManager getInstance() {
        if (null == instance) {
            synchronized (CloudSdkJumpManager.class) {
                if (null == instance) {
                    instance = new CloudSdkJumpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set through setMcsOnMemberClickCallback and read by jumpMemberWeb. While it is null, the
     * member link opens in the SDK's own web view. Because it sits on the single instance, it
     * stays in effect for every later call until it is replaced.
     */
    private McsOnMemberClickCallback mcsOnMemberClickCallback;

    /**
     * 跳转备份Activity
     */
    public void jumpBackupActivity(Context contexts) {
        // Nothing opens and nothing is reported to the caller when the SDK is not set up or has no
        // token. Only isSdkInitAndLogin writes a log line.
        if (isSdkInitAndLogin()) {
            ActivityUtil.startActivity("/backup/cloudSdk/NewCloudBackupActivity");
        }
    }

    /**
     * 跳转家庭云Activity
     */
    public void jumpFamilyActivity(Context contexts) {
        if (isSdkInitAndLogin()) {
            ActivityUtil.startActivity("/family/cloudSdk/FamilyMainActivity");
        }
    }

    /**
     * 跳转文件Activity
     */
    public void jumpFileActivity(Context contexts) {
        if (isSdkInitAndLogin()) {
            ActivityUtil.startActivity("/file/cloudSdk/CloudSdkFileListActivity");
        }
    }

    /**
     * 跳转移动云盘CloudSdkMainActivity
     */
    public void jumpHomeActivity(Context contexts) {
        if (isSdkInitAndLogin()) {
            ActivityUtil.startActivity("/main/cloudSdk/CloudSdkMainActivity");
        }
    }

    /**
     * 跳转会员界面
     */
    public void jumpMemberWeb() {
        if (isSdkInitAndLogin()) {
            // The token goes into the link's placeholder, so an empty token ends the call before
            // any URL is built.
            final String token = CloudSdkAccountManager.getUserInfo().getToken();
            if (TextUtils.isEmpty(token)) {
                return;
            }
            // The login info's memberLinkUrl replaces the built-in default only when it is
            // non-empty, so url is never null when it reaches getMemberLink.
            String url = CloudSdkBaseUrlConfig.MEMBER_DEFAULT_LINK_URL;
            McsLoginInfo mcsLoginInfo = CloudSdkLoginManager.getInstance().getLoginInfo();
            if (mcsLoginInfo != null && !TextUtils.isEmpty(mcsLoginInfo.memberLinkUrl)) {
                url = mcsLoginInfo.memberLinkUrl;
            }
            // Placeholders must be filled here, before the branch, so both the host callback and
            // the web view get the same finished link.
            url = getMemberLink(url, token);
            if (mcsOnMemberClickCallback != null) {
                // The host gets the top activity when there is one, otherwise the application
                // context, so the callback always receives a non-null context from this code
                // whenever the SDK context is set.
                Context activity=CloudSdkLifeCycleManager.getInstance().getTopActivity();
                Context context=null;
                if(activity==null){
                    context=CloudSdkApplication.getInstance().getGlobalContext();
                }else{
                    context=activity;
                }
                mcsOnMemberClickCallback.jumpToMember(context, "会员中心", url);
            } else {
                // The web view route reads the link under the key "URL".
                Map<String, Object> params = new HashMap<>();
                params.put("URL", url);
                ActivityUtil.startActivity("/common/cloudSdk/CloudSdkWebViewActivity", params);
            }

        }
    }

    /**
     * 和亲友圈页面
     */
    public void jumpShareGroupActivity(Context context) {
        if (isSdkInitAndLogin()) {
            ActivityUtil.startActivity("/shareGroup/cloudSdk/CloudSdkShareGroupActivity");
        }
    }

    /**
     * 替换会员链接中的占位符
     *
     * @param url   会员链接
     * @param token 替换token占位符的值
     * @return 替换后的链接
     */
    public String getMemberLink(String url, String token) {
        // Only the first token placeholder found is filled, in the order #ssotoken#, #token#,
        // #rcstoken#; for example, a link holding both #ssotoken# and #token# keeps #token# as
        // literal text. String.replace changes every copy of the chosen placeholder. url must be
        // non-null.
        if (url.contains("#ssotoken#")) {
            url = url.replace("#ssotoken#", token);
        } else if (url.contains("#token#")) {
            url = url.replace("#token#", token);
        } else if (url.contains("#rcstoken#")) {
            url = url.replace("#rcstoken#", token);
        }
        // Example: "page?t=#token#&s=#source#" with token "abc" becomes "page?t=abc&s=android".
        // #source# and #account# are checked on their own, so each can appear alongside any token
        // placeholder.
        if (url.contains("#source#")) {
            url = url.replace("#source#", "android");
        }
        if (url.contains("#account#")) {
            url = url.replace("#account#", CloudSdkAccountManager.getUserInfo().getAccount());
        }
        return url;
    }

    /**
     * 下载文件夹文件接口
     *
     * @param itemId：文件id
     * @param savePath：文件保存路径
     * @param groupId:组id
     * @param fileName:文件名称
     * @param mcsDownloadShareGroupFileCallback:回调
     */
    public void downloadShareGroupFile(String itemId, String savePath, final String groupId, String fileName, final McsDownloadShareGroupFileCallback mcsDownloadShareGroupFileCallback) {

    }

    /**
     * 下载家庭云文件接口
     *
     * @param itemId：文件id
     * @param savePath：文件保存路径
     * @param familyId:家庭id
     * @param fileName:文件名称
     * @param mcsDownloadFamilyFileCallback:回调
     */
    public void downloadFamilyFile(String itemId, String savePath, final String familyId, String fileName, final McsDownloadFamilyFileCallback mcsDownloadFamilyFileCallback) {

    }

    /**
     * 下载移动云盘文件接口
     */
    public void downloadFile(String itemId, String savePath, final McsDownloadFileCallback mcsDownloadFileCallback) {

    }

    /**
     * 上传文件夹文件
     *
     * @param itemId：文件id
     * @param savePath：文件保存路径
     * @param groupId:群组id
     * @param fileName:文件名称
     * @param mcsUploadShareGroupFileCallback:回调
     */
    public void uploadShareGroupFile(String itemId, String savePath, final String groupId, String fileName, final McsUploadShareGroupFileCallback mcsUploadShareGroupFileCallback) {

    }

    /**
     * 上传家庭云文件
     *
     * @param filePath：文件路径
     * @param destPath:上传路径
     * @param fileName:文件名称
     */
    public void uploadFamilyFile(String filePath, String destPath, String familyId, String fileName, McsUploadFamilyFileCallback mcsUploadFamilyFileCallback) {

    }

    /**
     * 上传移动云盘文件
     *
     * @param filePath               需要上传的文件的路径
     * @param fpath                  移动云盘文件的路径
     * @param mcsUploadFileCallback 上传成功和失败的回调
     */
    public void uploadFile(String filePath, String fpath, final McsUploadFileCallback mcsUploadFileCallback) {

    }


    /**
     * 与其他客户端交互 获取到家庭云的用户文件目录
     */
    public void getFamilyDisk(long start, long limit, String orderBy, String descFlag, String path,
                              final McsGetFamilyDiskCallback mcsGetFamilyDiskCallback) {

    }

    /**
     * 与其他客户端交互 获取到移动云盘的用户文件目录
     */
    public void getFileDisk(long start, long limit, String path,
                            final McsGetFileDiskCallback mcsGetFileDiskCallback) {

    }

    /**
     * 与其他客户端交互 获取到群组的用户文件目录
     */
    public void getShareGroupDisk(long start, long limit, String groupId, String descFlag, String path, final McsGetGroupDiskCallback mcsGetGroupDiskCallback) {

    }

    /**
     * Passing null restores the built-in web view path in jumpMemberWeb.
     */
    public void setMcsOnMemberClickCallback(McsOnMemberClickCallback onMemberClickCallback) {
        this.mcsOnMemberClickCallback = onMemberClickCallback;
    }

    /**
     * 调用sdk家庭云文件上传成功和失败的回调
     */
    public interface McsUploadFamilyFileCallback {

        /**
         * Shown code declares this callback but never invokes it.
         */
        public void onResult(boolean success, McsContentInfo mcsContentInfo);
    }

    /**
     * 调用sdk移动云盘文件上传成功和失败的回调
     */
    public interface McsUploadFileCallback {

        public void onResult(boolean success, McsContentInfo mcsContentInfo);
    }

    /**
     * 调用sdk和亲友群文件上传成功和失败的回调
     */
    public interface McsUploadShareGroupFileCallback {
        public void onResult(boolean success, McsContentInfo mcsContentInfo);
    }

    /**
     * 调用sdk家庭云空间信息回调
     */
    public interface McsGetFamilyDiskInfoCallback {
        /**
         * On success, freeSize is worked out as totalSize minus usedSize from the server reply; on
         * every failure path both sizes are 0.
         */
        public void onResult(boolean success, long freeSize, long totalSize);
    }

    /**
     * 调用sdk移动云盘空间信息回调
     */
    public interface McsGetFileDiskInfoCallback {
        /**
         * On success both numbers come straight from the server's disk info, in whatever unit the
         * server uses.
         */
        public void onResult(boolean success, long freeSize, long totalSize);
    }

    /**
     * 调用sdk和亲友群文件下载成功和失败的回调
     */
    public interface McsDownloadShareGroupFileCallback {
        public void onResult(boolean success);
    }

    /**
     * 调用sdk家庭云文件下载成功和失败的回调
     */
    public interface McsDownloadFamilyFileCallback {
        public void onResult(boolean success);
    }

    /**
     * 调用sdk移动云盘文件下载成功和失败的回调
     */
    public interface McsDownloadFileCallback {
        public void onResult(boolean success);
    }

    /**
     * 调用sdk查询群组文件目录成功和失败的回调
     */
    public interface McsGetGroupDiskCallback {
        public void onResult(boolean success, List<McsCatalogInfo> catalogs, List<McsCatalogInfo> manualFiles);
    }


    /**
     * 调用sdk查询文件目录成功和失败的回调
     */
    public interface McsGetFamilyDiskCallback {
        public void onResult(boolean success, List<McsCatalogInfo> catalogs, List<McsCatalogInfo> manualFiles);
    }

    /**
     * 调用sdk查询文件目录成功和失败的回调
     */
    public interface McsGetFileDiskCallback {
        public void onResult(boolean success, List<McsCatalogInfo> catalogs, List<McsCatalogInfo> manualFiles);
    }

    /**
     * 移动和家庭会员入口点击时候的回调
     */
    public interface McsOnMemberClickCallback {
        /**
         * Called from jumpMemberWeb with the fixed title "会员中心" and the link with its placeholders
         * already filled in.
         */
        public void jumpToMember(Context mContext, String title, String url);

    }


    public boolean isSdkInitAndLogin() {
        // Both parts must hold. The global context shows the SDK was set up, and a non-empty token
        // shows a user is logged in. Either missing makes every jump method do nothing.
        boolean flag = CloudSdkApplication.getInstance().getGlobalContext() != null && !TextUtils.isEmpty(CloudSdkAccountManager.getUserInfo().getToken());
        if (!flag) {
            Logger.i("onCreate() error", "sdk 未初始化或未登录");
        }
        return flag;
    }


    /**
     * 调用sdk查询家庭云空间信息
     * mcsGetFamilyDiskInfoCallback:回调
     */
    public void getFamilyDiskInfo(final McsGetFamilyDiskInfoCallback mcsGetFamilyDiskInfoCallback) {

        // A null callback means there is nowhere to send the result, so no request is made.
        if (null == mcsGetFamilyDiskInfoCallback) {
            return;
        }
        // Unlike the jump methods, neither space query calls isSdkInitAndLogin, so the request
        // uses whatever account and token are stored at the time of the call.
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        final CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
        commonAccountInfo.account = userInfo.getAccount();
        commonAccountInfo.accountType = "1";
        // The request body wraps just the current account in a one-element list and is sent as
        // JSON, while the headers carry account and token.
        List<CommonAccountInfo> list = new ArrayList<>();
        list.add(commonAccountInfo);
        GetUserInfoReq getUserInfoReq = new GetUserInfoReq();
        getUserInfoReq.commonAccountInfoList = list;
        String param = JsonUtil.object2JsonString(getUserInfoReq);
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());

        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/getUserInfo", param, headers, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                // A network failure reports false with zero sizes after printing the stack trace.
                mcsGetFamilyDiskInfoCallback.onResult(false, 0, 0);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                GetUserInfoRsp getUserInfoRsp = JsonUtil.parseObject(response, GetUserInfoRsp.class);
                // Success needs a parsed reply, a result whose code is the string "0", and a
                // non-null serviceDiskInfo; any other reply falls through to the false report
                // below.
                if (null != getUserInfoRsp && null != getUserInfoRsp.result && "0".equals(getUserInfoRsp.result.getResultCode()) && null != getUserInfoRsp.serviceDiskInfo) {
                    ServiceDiskInfo serviceDiskInfo = getUserInfoRsp.serviceDiskInfo;
                    // Example: totalSize 100 and usedSize 30 give freeSize 70, with totalSize 100
                    // passed as the second size.
                    mcsGetFamilyDiskInfoCallback.onResult(true, serviceDiskInfo.totalSize - serviceDiskInfo.usedSize, serviceDiskInfo.totalSize);
                    return;
                }
                mcsGetFamilyDiskInfoCallback.onResult(false, 0, 0);
            }
        });
    }

    /**
     * 调用sdk查询移动云盘空间信息
     * mcsGetFileDiskInfoCallback:回调
     */
    public void getFileDiskInfo(final McsGetFileDiskInfoCallback mcsGetFileDiskInfoCallback) {

        if (null == mcsGetFileDiskInfoCallback) {
            return;
        }
        McsGetDiskInfoReq mcsGetDiskInfoReq = new McsGetDiskInfoReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        // The only request field set here is msisdn, taken from the logged-in account, and the
        // request is sent as XML rather than JSON.
        mcsGetDiskInfoReq.msisdn = userInfo.getAccount();
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        CloudSdkBaseNetWork.getInstance().requestXml("", CloudSdkBaseUrlConfig.BASE_URL_OSE + "richlifeApp/devapp/IUser", XmlUtil.Object2XmlString(mcsGetDiskInfoReq), headers, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                mcsGetFileDiskInfoCallback.onResult(false, 0, 0);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // A missing body cannot be parsed, so it is reported as failure right away.
                if (null == responseBody) {
                    mcsGetFileDiskInfoCallback.onResult(false, 0, 0);
                    return;
                }
                String text;
                try {
                    text = responseBody.string();
                } catch (IOException e) {
                    // Reading the body can fail partway. Sending that error through onFailure
                    // gives the caller the same false-with-zeros result as a network error.
                    onFailure(call, e);
                    return;
                }
                McsGetDiskInfoRsp diskInfoRsp = XmlUtil.xml2Object(text, McsGetDiskInfoRsp.class);
                // Here success is a numeric resultCode of 0 together with a non-null diskInfo.
                // freeDiskSize is reported as the server gives it, unlike the family query, which
                // works it out by subtraction.
                if (null != diskInfoRsp && diskInfoRsp.resultCode == 0L && null != diskInfoRsp.diskInfo) {
                    McsDiskInfo mcsDiskInfo = diskInfoRsp.diskInfo;
                    mcsGetFileDiskInfoCallback.onResult(true, mcsDiskInfo.freeDiskSize, mcsDiskInfo.diskSize);
                    return;
                }
                mcsGetFileDiskInfoCallback.onResult(false, 0, 0);
            }
        });
    }
}
