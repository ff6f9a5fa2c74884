/*
 * Request body for the task detail query. pack serializes the public fields to JSON without any
 * validation, unlike QryCloudChangTaskReq.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import com.huawei.mcs.core.request.McsInput;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.cloud.data.PageParameter;
import com.huawei.mcs.util.JsonSerializer;

public class QryCloudChangDetailTaskReq extends McsInput {

        public String account;//用户原始账号
        public String taskID;//父任务ID
        public String subTaskID;//子任务ID
        public PageParameter pageParameter;//分页信息

        /***
         * 构造函数
         */
        public QryCloudChangDetailTaskReq() {
            super();
        }

        @Override
        public String pack() throws McsException {

                JsonSerializer serializer = new JsonSerializer();
                return serializer.toJson(this);

        }
}
