/*
 * Sets up the backup module when the host application calls init. init stores the Application in
 * static fields, initModule prepares ToastUtil, and initMcsConfig writes the network library's
 * SdkSettings. Within that setup, readCfgFile fills in server addresses from a private
 * SharedPreferences file, falling back to GlobalConstants defaults, and loads a server certificate
 * from assets when none is set yet. signOut hands off to CloudSdkBackupSignOutUtil.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.chinamobile.mcloud.sdk.backup.bean.GlobalConstants;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.AssetCryptUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.DeviceInfoRecordUtil;
import com.chinamobile.mcloud.sdk.backup.util.CloudSdkBackupSignOutUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.huawei.mcs.core.config.SdkSettings;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;

public class BackupApplication implements CloudSdkApplication.IApplication {
    /** The application */
    public static Application mApplication;

    public static Context mContext;

    private void initModule() {
        final Context context = mContext;
        // A null application passed to init leaves mContext null, so the whole setup is skipped
        // and SdkSettings is left untouched.
        if (context == null) {
            return;
        }
        // ToastUtil is given the context before initMcsConfig runs.
        ToastUtil.init(context);

        initMcsConfig();
    }

    private void readCfgFile() {
        try {
            // When a key is absent, getString returns the GlobalConstants default, so a stored
            // value only overrides that default.
            SharedPreferences sp = mApplication.getSharedPreferences("mcs_server_cfg_hidden", Context.MODE_PRIVATE);
            try {
                String aas_https_str = sp.getString("aas_url_https", GlobalConstants.Common.AAS_URL_HTTPS);
                // An empty stored value throws into the inner catch, which resets both AAS
                // addresses to their defaults. Example: a valid stored HTTPS address with an empty
                // HTTP address still ends with both addresses set to the defaults.
                if (TransStringUtil.isEmpty(aas_https_str))
                    throw new Exception("get aas https url fail ...");
                SdkSettings.set("addr_aas_https", aas_https_str + "/");

                String aas_str = sp.getString("aas_url_http", GlobalConstants.Common.AAS_URL_HTTP);
                if (TransStringUtil.isEmpty(aas_str))
                    throw new Exception("get aas http url fail ...");
                SdkSettings.set("addr_aas", aas_str + "/");

                // The OSE addresses are filled in only while still empty, here and in the catch,
                // so a value set before this runs is kept.
                if (TransStringUtil.isEmpty(SdkSettings.get("addr_rif"))) {
                    String ose_str = sp.getString("ose_url", GlobalConstants.Common.OSE_URL);
                    if (TransStringUtil.isEmpty(ose_str))
                        throw new Exception("get ose url fail ...");
                    SdkSettings.set("addr_rif", ose_str + "/");
                }

                if (TransStringUtil.isEmpty(SdkSettings.get("addr_rif_https"))) {
                    String ose_https_str = sp.getString("ose_url_https", GlobalConstants.Common.OSE_URL_HTTPS);
                    if (TransStringUtil.isEmpty(ose_https_str))
                        throw new Exception("get ose url https fail ...");
                    SdkSettings.set("addr_rif_https", ose_https_str + "/");
                }
            } catch (Exception e) {
                // Unlike the OSE addresses below, the AAS addresses are overwritten
                // unconditionally on failure.
                SdkSettings.set("addr_aas", GlobalConstants.Common.AAS_URL_HTTP + "/");
                SdkSettings.set("addr_aas_https", GlobalConstants.Common.AAS_URL_HTTPS + "/");
                if (TransStringUtil.isEmpty(SdkSettings.get("addr_rif"))) {
                    SdkSettings.set("addr_rif", GlobalConstants.Common.OSE_URL + "/");
                }
                if (TransStringUtil.isEmpty(SdkSettings.get("addr_rif_https"))) {
                    SdkSettings.set("addr_rif_https", GlobalConstants.Common.OSE_URL_HTTPS + "/");
                }
            }

        } catch (Exception e) {
            // Only an exception outside the inner try lands here, such as one from
            // getSharedPreferences. It is printed and no defaults are applied.
            e.printStackTrace();
        }

        // The certificate is loaded only if none is set. The not-before value is written only
        // together with a non-empty certificate.
        if (TransStringUtil.isEmpty(SdkSettings.get("server_cert_content"))) {
            String cert = AssetCryptUtil
                    .getEncryptProperty(mApplication, GlobalConstants.Common.AAS_CERT_PEM);
            if (!TransStringUtil.isEmpty(cert)) {
                SdkSettings.set("server_cert_content", cert);
                SdkSettings.set("server_cert_not_before", "1392940800000");
            }
        }
    }

    @Override
    public void init(Application application) {
        // Both static fields are set before initModule, which reads mContext.
        mApplication = application;
        mContext = application;
        initModule();
    }

    public void initMcsConfig() {
        // This call comes first, ahead of every SdkSettings setting and readCfgFile.
        com.huawei.mcs.core.AppContext.setContext(mApplication);

        // 设置应用层客户端类型
        SdkSettings.set("applicationClientType", "414"); // 客户端类型号: 414
        // 设置应用层版本号
        SdkSettings.set("applicationVersion", "200");
        // 设置应用渠道号
        if (TransStringUtil.isEmpty(SdkSettings.get("AppChannel")))
            SdkSettings.set("AppChannel", "10000023");
        // 关闭GZip压缩
        SdkSettings.setBoolean("Mcs_GZip_Response", false);
        // HTTP支持
        SdkSettings.set("NET_SNIFFER_MODEL", "HTTP");
        // 一级协议地址设定（platServer-AAS）
        readCfgFile();
        // 设置网络库连接超时时间为30秒
        com.huawei.mcs.api.patch.HttpConfig.setConnectTimeout(30000);
        // 设置网络库读取超时时间为30秒
        com.huawei.mcs.api.patch.HttpConfig.setReadTimeout(30000);
        // 设置网络库上传块为64K
        com.huawei.mcs.api.patch.HttpConfig.setBufferSize(65536);
        // 配置华为用户根目录fileID
        SdkSettings.set("hiCloud_userroot_id", "00019700101000000001");
        // 网络监测配置, 连续10次任务成功(流量)
        SdkSettings.set("NetMonitor_StableSignal_Mobile", 10);
        // 网络监测配置, 连续20次任务成功(WIFI)
        SdkSettings.set("NetMonitor_StableSignal_WIFI", 20);
        // 配置收集移动网络状态详细信息可能性
        SdkSettings.set("NET_SNIFFER_RETRY", 100);
        // 网络ping功能选择 USER:利用用户/老的api接口提供网络检测服务; DUMMY:总是返回成功; IP:使用老的IP检测方法(Config.psIpIndex); CNIP:使用新的CNIP检测方法
        SdkSettings.set("NET_PING_MODEL", "DUMMY");
        // 修改上传任务线程为10个
        SdkSettings.set("HiCloud_TransTask_MaxTotal", 10);
        // File task threads and the network, HTTP and service retry counts are all given as
        // integers.
        SdkSettings.set("HiCloud_FileTask_Threads", 2);
        SdkSettings.set("Mcs_Network_RetryCount", 6);
        SdkSettings.set("Mcs_Http_RetryCount", 6);
        SdkSettings.set("Mcs_Service_RetryCount", 6);
        // 不删除临时下载文件(*.mcs)
        SdkSettings.setBoolean("HiCloud_TransTask_DelTmpFile", false);
        // 应用备份开关 已备份
        SdkSettings.setBoolean("HiCloud_TimeLine_Backup_App", false);
        // 图片备份开关 已备份
        SdkSettings.setBoolean("HiCloud_TimeLine_Backup_Photo", true);
        // 视频备份开关 已备份
        SdkSettings.setBoolean("HiCloud_TimeLine_Backup_Video", true);
        // 应用恢复开关 已恢复
        SdkSettings.setBoolean("HiCloud_TimeLine_Restore_App", false);
        // 图片恢复开关 已恢复
        SdkSettings.setBoolean("HiCloud_TimeLine_Restore_Photo", true);
        // 视频恢复开关 已恢复
        SdkSettings.setBoolean("HiCloud_TimeLine_Restore_Video", true);
        // These two values are passed as strings, unlike the integer thread and retry counts
        // above.
        SdkSettings.set("HiCloudMsgBackupThreads", "1");
        SdkSettings.set("Mcs_Http_RetryCode", "403");
        //设备信息
        DeviceInfoRecordUtil.getInstance().init();
        // DeviceInfoRecordUtil must be initialised on the line above before getDeviceInfo. The
        // cast selects the Object overload of SdkSettings.set.
        SdkSettings.set("DEVICE_INFO", (Object) DeviceInfoRecordUtil.getInstance().getDeviceInfo());
    }

    @Override
    public void signOut(final Application application) {
        // Sign-out cleanup is left entirely to CloudSdkBackupSignOutUtil.
        CloudSdkBackupSignOutUtil.onSignOut(application);
    }
}
