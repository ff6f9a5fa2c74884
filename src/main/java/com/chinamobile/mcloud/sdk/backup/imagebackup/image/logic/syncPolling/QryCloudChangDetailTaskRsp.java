/*
 * Parsed reply of the task detail query; the annotations bind the JSON keys result and
 * qryCloudChangTaskDetail to these fields.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import com.google.gson.annotations.SerializedName;
import com.huawei.mcs.cloud.data.Result;

import java.io.Serializable;

public class QryCloudChangDetailTaskRsp implements Serializable {

    @SerializedName("result")
    public Result result;

    @SerializedName("qryCloudChangTaskDetail")
    public QryCloudChangTaskDetail qryCloudChangTaskDetail;
}
