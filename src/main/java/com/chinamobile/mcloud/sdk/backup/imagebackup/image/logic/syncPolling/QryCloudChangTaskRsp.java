package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import com.huawei.mcs.cloud.d.b.a;

/**
 * Filled by QryCloudChangTask.onSuccess. The whole object stays null if parsing fails.
 */
public class QryCloudChangTaskRsp {
    public a result;
    public Task qryCloudChangTask;
}
