package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import com.huawei.mcs.b.f.c_2;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.cloud.d.a;
import com.huawei.mcs.e.e_2;

public class QryCloudChangDetailTaskReq extends c_2 {

        public String account;//用户原始账号
        public String taskID;//父任务ID
        public String subTaskID;//子任务ID
        public a pageParameter;//分页信息

        /***
         * 构造函数
         */
        public QryCloudChangDetailTaskReq() {
            super();
        }

        @Override
        public String pack() throws McsException {

                e_2 serializer = new e_2();
                return serializer.a(this);

        }
}
