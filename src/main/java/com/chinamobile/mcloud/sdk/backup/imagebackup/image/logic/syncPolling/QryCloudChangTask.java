/*
 * Sends the query for a cloud change task, built the same way as the detail request but aimed at
 * /openApi/qryCloudChangTask. On success the reply is parsed into QryCloudChangTaskRsp. input must
 * be assigned before sending.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import com.huawei.mcs.core.config.SdkSettings;
import com.huawei.mcs.core.request.McsCallback;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.cloud.McsJsonRequest;
import com.huawei.mcs.util.JsonSerializer;

public class QryCloudChangTask extends McsJsonRequest {
    private static final String TAG = "QryCloudChangTask";
    public QryCloudChangTaskReq input;
    public QryCloudChangTaskRsp output;

    public QryCloudChangTask(Object tag, McsCallback callback) {
        super(tag, callback);
    }

    @Override
    protected String getRequestUrl() throws McsException {
        return ISBORequestURLPrefix + "/openApi/qryCloudChangTask";
    }

    @Override
    protected com.huawei.mcs.api.patch.McsHttpClient getHttpClient() throws McsException {
        // HTTPS is used only when the use_https_hicloud_file setting is present and true;
        // otherwise the request goes over plain HTTP.
        if (SdkSettings.getObject("use_https_hicloud_file") != null && (Boolean) SdkSettings.getObject("use_https_hicloud_file")) {
            return com.huawei.mcs.core.HttpClients.https();
        }
        return com.huawei.mcs.core.HttpClients.http();
    }

    @Override
    protected String getRequestBody() throws McsException {
        // pack validates taskID and account first, so invalid input throws McsException here, from
        // getRequestBody.
        String packedData = input.pack();
        com.huawei.tep.utils.TransLogger.i(TAG, "input.pack, packedData = " + packedData);
        return packedData;
    }

    @Override
    protected int onSuccess() {
        try {
            output = new JsonSerializer().fromJson(mcsResponse, QryCloudChangTaskRsp.class);
            com.huawei.tep.utils.TransLogger.i(TAG,"mcsResponse："+mcsResponse);
            com.huawei.tep.utils.TransLogger.i(TAG,"parse json output"+output);
        } catch (Exception e) {
            result.mcsError = McsError.IllegalOutputParam;
            result.description = "parse json error";
            com.huawei.tep.utils.TransLogger.e(TAG, "parse(), exception = " + e);
        }
        // Returns 0 even after a parse failure; callers must check result.mcsError for
        // IllegalOutputParam rather than rely on the return value.
        return 0;
    }
}
