/*
 * Runs a detail query for one task and subtask. query builds the request with the configured phone
 * number as account and a default PageParameter, attaches a fresh QryCloudChangDetailTask that
 * reports back to this operation, and sends it. doRequest depends on query having created the task
 * first.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.api.BaseFileOperation;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.huawei.mcs.cloud.data.PageParameter;

public class QryCloudChangDetailTaskOpr extends BaseFileOperation{
    private QryCloudChangDetailTask qryCloudChangDetailTask;

    public QryCloudChangDetailTaskOpr(Context context,BaseFileCallBack callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public void doRequest() {
        qryCloudChangDetailTask.send();
    }

    public void query(String taskID ,String subTaskID){
        String account = ConfigUtil.getPhoneNumber();
        PageParameter pageParameter = new PageParameter();
        QryCloudChangDetailTaskReq input = new QryCloudChangDetailTaskReq();
        input.taskID = taskID;
        input.subTaskID = subTaskID;
        input.account = account;
        input.pageParameter = pageParameter;
        // A new task object is made on each call, so every query is sent on its own request.
        qryCloudChangDetailTask = new QryCloudChangDetailTask("",this);
        qryCloudChangDetailTask.input = input;
        doRequest();
    }
}
