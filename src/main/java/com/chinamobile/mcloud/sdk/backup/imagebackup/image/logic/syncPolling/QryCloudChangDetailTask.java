package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import com.huawei.mcs.b.d.d_2;
import com.huawei.mcs.b.f.b;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.cloud.a;
import com.huawei.mcs.e.e_2;

public class QryCloudChangDetailTask extends a {
    private static final String TAG = "QryCloudChangDetailTask";
    public QryCloudChangDetailTaskReq input;
    public QryCloudChangDetailTaskRsp output;

    public QryCloudChangDetailTask(Object source, b callback) {
        super(source, callback);
    }

    @Override
    protected String getRequestUrl() throws McsException {
        return ISBORequestURLPrefix + "/openApi/qryCloudChangTaskDetail";
    }

    @Override
    protected com.huawei.mcs.api.patch.a getHttpClient() throws McsException {
        // The first client is chosen only when the flag is present and true. A missing or false
        // flag falls back to the other one.
        if (d_2.b("use_https_hicloud_file") != null && (Boolean) d_2.b("use_https_hicloud_file")) {
            return com.huawei.mcs.b.a.b();
        }

        return com.huawei.mcs.b.a.a();

    }

    @Override
    protected String getRequestBody() throws McsException {
        // input must be assigned before the task is sent.
        String packedData = input.pack();
        com.huawei.tep.utils.b.c(TAG, "input.pack, packedData = " + packedData);
        return packedData;
    }

    @Override
    protected int onSuccess() {
        // On a parse failure, the error is recorded in result and output stays null. The method
        // returns 0 either way, so callers must check result.
        try {
            output = new e_2().a(mcsResponse, QryCloudChangDetailTaskRsp.class);
            com.huawei.tep.utils.b.c(TAG,"mcsResponse："+mcsResponse);
            com.huawei.tep.utils.b.c(TAG,"parse json output"+output);
        } catch (Exception e) {
            result.mcsError = McsError.IllegalOutputParam;
            result.description = "parse json error";
            com.huawei.tep.utils.b.b(TAG, "parse(), exception = " + e);
        }
        return 0;
    }
}
