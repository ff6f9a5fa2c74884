package com.chinamobile.mcloud.sdk.trans.download;

import android.content.Context;
import android.widget.Toast;

import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;

/**
 * Checks the network before a download is queued: none shows the given toast and queues nothing;
 * a mobile network asks first (unless the user chose not to be asked again).
 */
public class DownLoadUtil {

    public interface OnDownloadListener {
        void onDownload();
    }

    private DownLoadUtil() {
    }

    public static void checkNetBeforeDown(Context context, String noNetTip, OnDownloadListener listener) {
        if (context == null || listener == null) {
            return;
        }
        if (!NetworkUtil.isActiveNetworkConnected(context)) {
            Toast.makeText(context, noNetTip, Toast.LENGTH_SHORT).show();
            return;
        }
        if (NetworkUtil.isMobileNetType(context) && CloudSdkDialogUtil.isShowDownloadTips()) {
            CloudSdkDialogUtil.createDownloadDialog(context, "当前为移动网络，是否继续下载？", "", "取消", null,
                    "继续下载", v -> listener.onDownload(), v -> listener.onDownload()).show();
            return;
        }
        listener.onDownload();
    }
}
