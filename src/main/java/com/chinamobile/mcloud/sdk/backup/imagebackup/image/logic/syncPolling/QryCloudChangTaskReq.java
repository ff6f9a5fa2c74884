/*
 * Request body for the change task query. It carries the account, the task ID and an extra-info
 * map, and pack serializes them to JSON only after checkInput passes.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import com.huawei.mcs.core.request.McsInput;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.util.JsonSerializer;

import java.util.HashMap;
import java.util.Map;

public class QryCloudChangTaskReq extends McsInput {

    public String account;//用户账号

    public String taskID;//备份的云备份系统侧任务tasksn


    public Map<String, String> extInfo;

    public QryCloudChangTaskReq() {
        super();

        // Starts as an empty map, so callers can add entries without a null check.
        this.extInfo=new HashMap<String, String>();

    }
    /**
     * Validation runs first. A blank or over-long taskID is reported before account is checked,
     * and either failure throws instead of returning JSON.
     */
    @Override
    public String pack() throws McsException {
        // param check
        checkInput();
        // json serialize
        JsonSerializer serializer = new JsonSerializer();
        return serializer.toJson(this);
    }



    /**
     * taskID and account must pass the TextUtil.isBlank check and be at most 128 characters. A 129-character
     * value throws IllegalInputParam.
     */
    private void checkInput() throws McsException {
        // param check
        if(com.huawei.tep.utils.TextUtil.isBlank(taskID) ||  taskID.length()>128){
            throw new McsException(McsError.IllegalInputParam, "tasksn is error", 0);
        }

        if(com.huawei.tep.utils.TextUtil.isBlank(account) ||  account.length()>128){
            throw new McsException(McsError.IllegalInputParam, "account is error", 0);
        }
    }
}
