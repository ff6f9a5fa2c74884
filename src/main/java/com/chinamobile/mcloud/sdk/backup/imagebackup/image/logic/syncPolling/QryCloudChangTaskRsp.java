/*
 * Parsed reply of the change task query: a result and a Task.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import com.huawei.mcs.cloud.data.Result;

public class QryCloudChangTaskRsp {
    public Result result;
    public Task qryCloudChangTask;
}
