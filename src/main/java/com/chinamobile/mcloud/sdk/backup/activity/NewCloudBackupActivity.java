/*
 * Builds the backup centre's page in code rather than from a layout. CloudSdkRows.page returns a
 * page whose first child is the title bar, and each row call appends a labelled row that starts
 * one backup screen when tapped. Rows appear in the order of the calls.
 */
package com.chinamobile.mcloud.sdk.backup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.activity.ImageBackupActivity;
import com.chinamobile.mcloud.sdk.backup.wechat.activity.WeChatBackupActivity;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkRows;

/**
 * The backup centre (CloudSdkJumpManager.jumpBackupActivity, the function card's 手机备份): a row for each
 * backup the SDK holds, SMS, photos and WeChat files, opening its screen.
 */
@Route(path = "/backup/cloudSdk/NewCloudBackupActivity")
public class NewCloudBackupActivity extends CloudSdkBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = CloudSdkRows.page(this, "手机备份");
        // The cast depends on page placing the title bar at index 0; any other view there throws
        // ClassCastException.
        CloudSdkTitleBar titleBar = (CloudSdkTitleBar) page.getChildAt(0);
        titleBar.setBackClickListener(v -> finish());
        CloudSdkRows.row(page, "短信备份", v -> startActivity(new Intent(this, MainSMSActivity.class)));
        CloudSdkRows.row(page, "相册备份", v -> startActivity(new Intent(this, ImageBackupActivity.class)));
        CloudSdkRows.row(page, "微信备份", v -> startActivity(new Intent(this, WeChatBackupActivity.class)));
        setContentView(page);
    }
}
