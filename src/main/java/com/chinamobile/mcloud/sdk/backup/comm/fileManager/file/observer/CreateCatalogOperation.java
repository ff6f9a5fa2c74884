/*
 * Creates a cloud catalog through the SDK's CreateCatalog request. The constructor stores the
 * request parameters and the callback, and doRequest copies those parameters into a fresh request
 * input, adds an X-DeviceId header read from local config under "login_device_id", and sends the
 * request. Nothing is sent until doRequest is called.
 */
package com.chinamobile.mcloud.sdk.backup.comm.fileManager.file.observer;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.BaseFileOperation;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.huawei.mcs.cloud.file.request.CreateCatalog;

import java.util.HashMap;
import java.util.Map;

public class CreateCatalogOperation extends BaseFileOperation {
    private String msisdn;
    private String parentCatalogID;
    private String newCatalogName;
    private int manualRename;
    private int catalogType;
    private String path;

    public CreateCatalogOperation(Context context, String msisdn, String parentCatalogID, String newCatalogName, int manualRename, int catalogType, String path, BaseFileCallBack callBack) {
        super(context);
        this.msisdn = msisdn;
        this.parentCatalogID = parentCatalogID;
        this.newCatalogName = newCatalogName;
        this.manualRename = manualRename;
        this.catalogType = catalogType;
        this.path = path;
        // Kept in the callback field inherited from BaseFileOperation rather than in a field of
        // this class.
        this.callback = callBack;
    }

    @Override
    public void doRequest() {
        CreateCatalog createCatalog = new CreateCatalog("", this);
        createCatalog.input = new com.huawei.mcs.cloud.file.data.CreateCatalogInput();
        createCatalog.input.c = this.msisdn;
        createCatalog.input.a = this.parentCatalogID;
        createCatalog.input.b = this.newCatalogName;
        createCatalog.input.f = this.manualRename;
        createCatalog.input.d = this.catalogType;
        createCatalog.input.e = this.path;

        // 设置设备ID请求头
        String deviceId = ConfigUtil.LocalConfigUtil.getString(mContext, "login_device_id");
        Map<String, String> header = new HashMap<>();
        header.put("X-DeviceId", deviceId);
        createCatalog.addRequestHead(header);

        // Sent last, so the input fields and the device header are already on the request when it
        // goes out.
        createCatalog.send();
    }
}
