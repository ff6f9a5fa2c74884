/*
 * Shows a fixed tutorial screen: onCreate inflates the tutorial layout and then sets up the title
 * bar, whose back button closes the activity. handleMessage does nothing with any message it
 * receives.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

public class WeChatBackupManualTutorialActivity extends CloudSdkBaseActivity {
	
	private CloudSdkTitleBar mTitleBar;

	public void initTitleBar() {
		mTitleBar = (CloudSdkTitleBar) findViewById(R.id.title_bar);
		SystemUtil.resizeTitleBar(mTitleBar);
		SystemUtil.translucentStatusBar(this);
		SystemUtil.refreshStatusBarTextColor(this, true);
		mTitleBar.setBackClickListener(v -> finish());
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_we_chat_backup_manual_tutorial);
		// Must follow setContentView, because initTitleBar looks up title_bar in the inflated
		// layout and would find nothing before it.
		initTitleBar();
	}
}
