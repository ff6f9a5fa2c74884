/*
 * Runs the SMS backup main screen. It checks login, requests SMS read permission and shows backup
 * or restore progress in one shared progress view. Progress arrives as Messages in handleMessage,
 * through mHandler registered with MessageCenter in initLogics and with SmsProgressManager in
 * onCreate. Those registrations are removed in onDestroy and finish. Screen state comes from
 * ShowSMSUtil status checks, from preference flags such as "is_waiting_of_autobackup" and the
 * per-account auto-sync key, and from the isAutoOpen and mIsPause fields. reset and callBackOver
 * return the view to its idle last-operation display.
 */
package com.chinamobile.mcloud.sdk.backup.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.NetworkUtil;
import com.chinamobile.mcloud.sdk.backup.bean.RecordPackage;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.IBackupLogic;
import com.chinamobile.mcloud.sdk.backup.comm.sms.NotifySMSDataChange;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.DateUtil;
import com.chinamobile.mcloud.sdk.backup.contacts.view.ConfirmDialog;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.manager.SmsProgressManager;
import com.chinamobile.mcloud.sdk.backup.util.BackupUtil;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.PermissionUtil;
import com.chinamobile.mcloud.sdk.backup.util.RecordPackageUtils;
import com.chinamobile.mcloud.sdk.backup.util.SMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.backup.widget.sms.BackupProgressBaseView;
import com.chinamobile.mcloud.sdk.backup.widget.sms.SmsItem;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.data.sms.MarketTaskNotifyOutput;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.huawei.mcs.core.config.SdkSettings;
import com.huawei.mcs.cloud.msg.operation.MsgBackupOperation;
import com.huawei.tep.utils.TextUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 短信备份入口
 */
public class MainSMSActivity extends CloudSdkBaseActivity implements BackupProgressBaseView.AnimatorFinishCallback {
	/**
	 * Request code given to requestPermissions for READ_SMS; onRequestPermissionsResult matches on
	 * it and finishes the activity when any grant is denied.
	 */
	private final int CODE_PERMISSION = 100;
	/**
	 * Set when the user switches auto backup on. It is cleared when an auto SmsItem starts, when
	 * auto backup is switched off, or after restartBackup registers the observer once.
	 */
	private boolean isAutoOpen = false;
	public IBackupLogic mBackupLogic;
	protected BackupProgressBaseView mProgressView;
	private RelativeLayout mBackupLayout;
	private CheckedTextView backupSyncSMSTextView;
	private CloudSdkBaseDialog mDialog;
	protected TextView mTvBackup;
	private SmsItem smsItem;
	/**
	 * Request code passed to jumpSelectDefaultSmsPackage from the dialog in showChangeDefualtSms;
	 * onActivityResult reacts only to request code 1.
	 */
	private static final int REQUEST_PERMISSION_SMS = 10;
	/**
	 * True from onPause until onRestart or onResume; while set, handleMessage skips the backing-up
	 * text updates for backup messages.
	 */
	private boolean mIsPause = false;
	/**
	 * Banner tied to the default SMS app; handleMessage, the tv_open click and dealSMSPrivilege
	 * show or hide it.
	 */
	protected LinearLayout llPermission;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The no-title feature must be requested before any content view is set, so it comes
		// before super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_sms_base);
		SystemUtil.translucentStatusBar(this);
		SystemUtil.refreshStatusBarTextColor(this,true);
		SystemUtil.resizeTitleBar(findViewById(R.id.backup_tab));
		// initLogics registers mHandler with MessageCenter early, so messages can arrive even if
		// the login check below finishes the activity.
		initLogics();
		mTvBackup = findViewById(R.id.tv_backup);
		mProgressView = findViewById(R.id.progressView);
		llPermission = findViewById(R.id.ll_permission);
		FrameLayout footerLayout = findViewById(R.id.footerLayout);
		LayoutInflater factory = LayoutInflater.from(this);
		View actvityMainSms = factory.inflate(R.layout.layout_actvity_main_sms, null);
		footerLayout.addView(actvityMainSms);
		initIntent();
		// Without a token the screen shows a toast and finishes; the return skips initView and the
		// SmsProgressManager registration, while finish still calls removeHandler.
		if (TextUtils.isEmpty(CloudSdkAccountManager.getUserInfo().getToken())) {
			showToast(this.getResources().getString(R.string.is_not_login));
			finish();
			return;
		}
		initView();
		mProgressView.setmAnimatorFinishCallback(this);
		SmsProgressManager.getInstance().setHandler(mHandler);
		SMSUtil.getContactAllForCloud(this);
		// The first launch shows an explanatory dialog whose buttons call checkPermission; later
		// launches request READ_SMS directly. The flag is written as soon as the dialog is shown,
		// not when it is closed.
		if (SharePreferencesUtil.getBoolean("sms_backup_first_tip", false)) {
			checkPermission();
		} else {
			showFirstPermissionDialog();
			SharePreferencesUtil.putBoolean("sms_backup_first_tip", true);
		}
		// Copies the login token into SdkSettings under "user_token".
		SdkSettings.set("user_token", CloudSdkAccountManager.getUserInfo().getToken());
	}

	private void initIntent() {
		// Any non-empty "sms_body" extra leads to the default-SMS-app dialog.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("sms_body"))){
			showChangeDefualtSms();
		}
	}

	public void showChangeDefualtSms() {
		// The dialog appears only when SMSUtil.isDefaultSmsPackage() returns true and the activity
		// is not finishing; confirming opens the default-app chooser.
		if(SMSUtil.isDefaultSmsPackage() && !this.isFinishing()) {
			ConfirmDialog dialog = new ConfirmDialog(this, R.style.dialog);
			dialog.setSureCallback(new ConfirmDialog.DialogSureCallback() {
				@Override
				public void submit() {
					SMSUtil.jumpSelectDefaultSmsPackage(MainSMSActivity.this, REQUEST_PERMISSION_SMS,false);
				}
			});
			dialog.setNoTitleMode(false);
			dialog.setTitle(getString(R.string.cloud_migrate_sms_privilege_title));
			dialog.setText(getString(R.string.cloud_migrate_sms_privilege_tips));
			dialog.setLeftBtn("知道了");
			dialog.show();
		}
	}

	@Override
	public void finish() {
		// Detaches from SmsProgressManager before finishing so its progress messages stop reaching
		// this screen; the MessageCenter registration is removed later, in onDestroy.
		SmsProgressManager.getInstance().removeHandler(mHandler);
		super.finish();
	}

	@Override
	protected void handleMessage(Message msg) {
		// Each case only updates the progress view, the permission banner or stored flags; no case
		// starts a new operation except through restartBackup.
		switch (msg.what) {
		case -2147483638: { // 开始备份
			// arg1 carries the current progress. Example: with arg1 = 40 and no network, the view
			// shows 40 with the waiting-for-network text; with a network and mIsPause false it
			// shows 40 with the backing-up text; while paused nothing is redrawn.
			int currentSyncProgress = msg.arg1;
			// 备份已有进度，清除等待自动备份标记
			if (currentSyncProgress > 1) {
				SharePreferencesUtil.putBoolean("is_waiting_of_autobackup", false);
			}
			if (!NetworkUtil.checkNetwork(this)) {
				setProgress(currentSyncProgress, getString(R.string.sms_waiting_net));
			} else if (!mIsPause) {
				setProgress(currentSyncProgress, getString(R.string.sms_status_backuping));
			}
			break;
		}
		case -2147483637: { // 开始恢复
			// Restore hides the default-SMS banner before progress is drawn.
			if (llPermission != null) {
				llPermission.setVisibility(View.GONE);
			}
			int currentSyncProgress = msg.arg1;
			if (!NetworkUtil.checkNetwork(this)) {
				setProgress(currentSyncProgress, getString(R.string.sms_waiting_net));
			} else if (currentSyncProgress < 100) {
				setProgress(currentSyncProgress, getString(R.string.sms_status_restoring));

			}
			break;
		}
		case -2147483635: { // 备份完成
			// callHideProgress animates only if ShowSMSUtil reports a backup or restore success.
			SharePreferencesUtil.putBoolean("is_waiting_of_autobackup", false);
			callHideProgress("备份成功");
			break;
		}
		case -2147483633: { // 恢复完成
			callHideProgress("恢复完成");
			break;
		}
		case -2147483607: {
			// msg.obj is cast to SmsItem. A backup item resets the view to 0 with backing-up text
			// unless paused. A restore item resets it to 0 with restoring text even while paused.
			this.smsItem = (SmsItem) msg.obj;
			if (this.smsItem != null) {
				if (this.smsItem.isBackup()) {
					if (!mIsPause) {
						setProgress(0, getString(R.string.sms_status_backuping));
					}
					// 自动备份已开始，清除开启标记
					if (smsItem.isAuto()) {
						isAutoOpen = false;
					}
				} else {
					setProgress(0, getString(R.string.sms_status_restoring));
				}
			}
			break;
		}
		case -2147483606: {
			if (llPermission != null) {
				llPermission.setVisibility(View.VISIBLE);
			}
			break;
		}
		// All four codes return the screen to idle via reset, which also clears
		// SmsProgressManager's stored progress.
		case -2147483625:
		case -2147483617:
		case -2147483611:
		case -2147483604: {
			reset();
			break;
		}
		case -2147483613: {
			// Redraws the stored progress rather than a message value, with the
			// waiting-for-network text.
			setProgress(SmsProgressManager.getInstance().getProgress(), getString(R.string.sms_waiting_net));
			break;
		}
		case -2147483612: {
			setProgress(SmsProgressManager.getInstance().getProgress(), getString(R.string.sms_waiting_net));
			break;
		}
		case 335544327: {
			int progress = SmsProgressManager.getInstance().getProgress();
			// A stored progress of exactly 1 counts as an active backup even when ShowSMSUtil
			// reports no backup state; this branch also lets restartBackup register the SMS
			// observer if auto backup was just switched on.
			if (ShowSMSUtil.isBackuping() || ShowSMSUtil.isBackupPendding() || progress == 1) {
				setProgress(progress, getString(R.string.sms_status_backuping));
				restartBackup();
			} else if (ShowSMSUtil.isRestoring() || ShowSMSUtil.isRestorePendding()) {
				setProgress(progress, getString(R.string.sms_status_restoring));
			}
			break;
		}
		case 335544326: {
			int progress = SmsProgressManager.getInstance().getProgress();
			// Uses the same test as the case above, widened to restore states; a match shows the
			// stored progress with the waiting-for-network text.
			if (ShowSMSUtil.isBackuping() || ShowSMSUtil.isBackupPendding() || ShowSMSUtil.isRestoring() || ShowSMSUtil.isRestorePendding() || progress == 1) {
				setProgress(progress, getString(R.string.sms_waiting_net));
				if (!NetworkUtil.checkNetwork(this)) {
					setProgress(progress, getString(R.string.sms_waiting_net));
				}
			}
			break;
		}
		case -2147483605: {
			if (llPermission != null) {
				llPermission.setVisibility(View.GONE);
			}
			break;
		}
		case 1107296257: {
			LogUtil.i("TAG", "prize sms showWinningPrizeDialog");
			MarketTaskNotifyOutput marketTaskNotifyOutput = (MarketTaskNotifyOutput) msg.obj;
			int taskResult = msg.arg1;
			break;
		}
		default:
			break;
		}
	}

	private void checkPermission() {
		String[] perms = new String[]{Manifest.permission.READ_SMS};
		// Requests READ_SMS only when PermissionUtil reports it missing; the answer comes back in
		// onRequestPermissionsResult.
		boolean result = PermissionUtil.checkPermissions(this, perms);
		if (!result) {
			ActivityCompat.requestPermissions(this, perms, CODE_PERMISSION);
		}
	}

	protected void initLogics() {
		// The IBackupLogic found here is used later by restoreSmsAll; this must run before any
		// restore can start.
		mBackupLogic = (IBackupLogic) LogicBuilder.getInstance(this).getLogicByInterfaceClass(IBackupLogic.class);
		MessageCenter.getInstance().addHandler(mHandler);
	}

	public void initView() {
		// smsLastTime runs before the views below are bound; it only touches mProgressView and
		// mTvBackup, which onCreate has already found.
		this.smsLastTime();
		mBackupLayout = this.findViewById(R.id.rl_manual_sync);
		TextView view = findViewById(R.id.tv_title);
		findViewById(R.id.top_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.background_grey));
		view.setText(getString(R.string.sms_backup));
		view.setTextColor(ContextCompat.getColor(this, R.color.black));
		view.setTypeface(Typeface.DEFAULT_BOLD);
		backupSyncSMSTextView = findViewById(R.id.check_auto_sync);
		// The auto-sync setting is kept per account by prefixing the account to the key;
		// onClickNoDouble writes the same key.
		boolean isAutoSync = SharePreferencesUtil.getBoolean(CloudSdkAccountManager.getUserInfo().getAccount() + "sms_suto_syn_setting", false);
		backupSyncSMSTextView.setChecked(isAutoSync);
		int[] viewList = {R.id.rl_manual_sync, R.id.rl_recovery, R.id.btn_back, R.id.check_auto_sync, R.id.rl_cloud_sms, R.id.tv_open};
		// All six views are sent to onClickNoDouble through the base class's no-double-click
		// listener.
		this.setOnNoDoubleClickListener(viewList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from restoreAkey's default-app switch. The restore starts only if
		// the result is RESULT_OK and SMSUtil.isDefaultSmsPackage() is true; otherwise a toast is
		// shown.
		if (requestCode == 1) {
			LogUtil.d("TAG", "paramInt2 = " + resultCode);
			if (resultCode == RESULT_OK && SMSUtil.isDefaultSmsPackage()) {
				// Same three steps as the confirm path in restoreAkey: set the status, start the
				// restore, show 0 with restoring text.
				GlobalConfig.getInstance().setSmsBackupStatus(-2147483634);
				restoreSmsAll();
				setProgress(0, getString(R.string.sms_status_restoring));
			} else {
				showToast(getResources().getString(R.string.sms_restore_defaultapp));
			}
		}
	}

	@Override
	public void onClickNoDouble(View view) {
		super.onClickNoDouble(view);
		// Read once per click; the recovery and cloud-list branches use it to block while auto
		// backup waits to start.
		boolean isWaitingAutoBackup = SharePreferencesUtil.getBoolean("is_waiting_of_autobackup", false);
		int id = view.getId();
		if (id == R.id.check_auto_sync) {    //点击自动备份，要判断当前是否在恢复，如果在恢复，则不能切换自动备份
			// The click is recorded before the restore check, so a refused toggle is still logged.
			RecordPackage rp = RecordPackageUtils.getInstance().get("30300301");
			rp.builder().setDefault(getBaseContext());
			rp.finish(true);
			if (ShowSMSUtil.isRestoring() || ShowSMSUtil.isRestorePendding()) {
				showToast(this.getResources().getString(R.string.sms_restoring_please_wait));
				return;
			}

			// The checkbox still shows its old state here, so unchecked means auto backup is being
			// switched on.
			if (!backupSyncSMSTextView.isChecked()) { //点击确认开启自动备份
				LogUtil.d("TAG", "open backup");
				setProgress(0, getString(R.string.sms_status_backuping));
				SmsProgressManager.getInstance().setSmsBackupProgress(0);
				// The wait flag and the per-account setting are saved before anything starts, so
				// onResume can redraw 0 progress if the screen comes back.
				SharePreferencesUtil.putBoolean("is_waiting_of_autobackup", true);
				this.isAutoOpen = true;
				this.showToast(this.getResources().getString(R.string.sms_auto_backup_opened));
				mBackupLayout.setVisibility(View.GONE);
				backupSyncSMSTextView.toggle();
				SharePreferencesUtil.putBoolean(CloudSdkAccountManager.getUserInfo().getAccount() + "sms_suto_syn_setting", true);
				// The observer is registered now only if BackupUtil.isOperateSucess() is true;
				// otherwise isAutoOpen stays set and restartBackup can register it when
				// handleMessage takes its backup branch.
				if (BackupUtil.isOperateSucess()) {
					this.autoBackup();
				}
				LogUtil.d("TAG", "ShowSMSUtil.isOperateSucess():" + ShowSMSUtil.isOperateSucess());
			} else {
				// 关闭自动备份
				LogUtil.d("TAG", "close autoBackup");
				reset();
				SharePreferencesUtil.putBoolean("is_waiting_of_autobackup", false);
				this.isAutoOpen = false;
				this.showToast(this.getResources().getString(R.string.sms_auto_backup_closed));
				mBackupLayout.setVisibility(View.VISIBLE);
				SharePreferencesUtil.putBoolean(CloudSdkAccountManager.getUserInfo().getAccount() + "sms_suto_syn_setting", false);
				backupSyncSMSTextView.toggle();
				// The content observer is removed if an earlier operation succeeded or auto work
				// is running; running auto work is also cancelled through MsgBackupOperation.
				if (BackupUtil.isOperateSucess() || BackupUtil.isAutoDoing()) {
					NotifySMSDataChange.unregisterContentObserver(getApplicationContext());
					if (BackupUtil.isAutoDoing()) {
						MsgBackupOperation.getInstance().cancel();
					}
				}
			}
		} else if (id == R.id.btn_back) {
			// Same result code and finish as the back-key path in onKeyDown.
			setResult(11013);
			finish();
		} else if (id == R.id.rl_manual_sync) {
			// plsWait shows a toast and returns true while any backup or restore is running or
			// pending, which stops the navigation.
			if (plsWait()) {
				return;
			}
			Intent intent = new Intent(getContext(), ShowLocThreadActivity.class);
			this.startActivity(intent);
		} else if (id == R.id.rl_recovery) {
			if (plsWait()) {
				return;
			}
			if (isWaitingAutoBackup) {
				this.showToast(this.getResources().getString(R.string.sms_backuping_please_wait));
				return;
			}
			restoreAkey();
		} else if (id == R.id.rl_cloud_sms) {
			RecordPackageUtils.getInstance().get("AC.BU.MMS.CloudMessage").finishSimple(this, true);
			if (plsWait()) {
				return;
			}
			if (isWaitingAutoBackup) {
				this.showToast(this.getResources().getString(R.string.sms_backuping_please_wait));
				return;
			}
			startActivity(new Intent(getContext(), ShowCloudThreadActivity.class));
		} else if (id == R.id.tv_open) {
			// When SMSUtil.isDefaultSmsPackage() is true the chooser opens with request code 2;
			// otherwise only the banner is hidden.
			if (SMSUtil.isDefaultSmsPackage()) {
				SMSUtil.jumpSelectDefaultSmsPackage(MainSMSActivity.this, 2, false);
			} else if (llPermission != null) {
				llPermission.setVisibility(View.GONE);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void restoreAkey() {
		// The back key and outside taps cannot dismiss this dialog, so only its two buttons close
		// it.
		CloudSdkBaseDialog aKeyRestoreDialog = new CloudSdkBaseDialog.Builder(this).setWidthScale(0.7f)
				.canBack(false)
				.setTouchOutside(false)
				.setTitle(getResources().getString(R.string.sms_restore_dialog_title))
				.setMessage(getResources().getString(R.string.sms_restore_dialog_info_select))
				.setLeft("取消")
				.setRight("确定").setOnRightClickListener(view -> {
					// If this app is not the default SMS app, the chooser opens with code 1 and
					// the restore continues in onActivityResult; otherwise the restore starts at
					// once.
					if (SMSUtil.isNotDefaultSmsPackage()) {
						SMSUtil.jumpSelectDefaultSmsPackage(MainSMSActivity.this, 1, true);
					} else {
						GlobalConfig.getInstance().setSmsBackupStatus(-2147483634);
						restoreSmsAll();
						setProgress(0, getString(R.string.sms_status_restoring));
					}
				}).create();
		aKeyRestoreDialog.show();
	}

	// 开启自动备份功能
	private void autoBackup() {
		// Uses the same tag string as restoreSmsAll and restartBackup; the record event is sent
		// only when ConfigUtil also reports auto sync as on.
		NotifySMSDataChange.registerContentObserver(this.getApplicationContext(), true, "com.chinamobile.mcloud.sdk.backup.activity.mainsmsactivity");
		boolean smsAutoSyncSeting = ConfigUtil.getSMSAutoSyncSeting(this);
		if (smsAutoSyncSeting) {
			RecordPackageUtils.getInstance().get("30300301").finishSimple(this, true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and treated like the back button: result 11013, then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(11013);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Set before super.onPause so that messages handled after this point already see the
		// paused state.
		mIsPause = true;
		super.onPause();
		CloudSdkRecordUtil.onPagePauseSimple(this, "SDK.Android.backup.message.mainpage.load");
	}

	// 权限请求回调
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case CODE_PERMISSION: // 短信读取权限是必须的，未授权则退出
			// Any single denied grant finishes the screen; an empty grantResults array leaves it
			// open.
			for (int grantResult : grantResults) {
				if (grantResult == PackageManager.PERMISSION_DENIED) {
					finish();
					return;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		mIsPause = false;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		mIsPause = false;
		// While auto backup is waiting to start, both the view and the stored progress are forced
		// back to 0.
		if (SharePreferencesUtil.getBoolean("is_waiting_of_autobackup", false)) {
			setProgress(0, getString(R.string.sms_status_backuping));
			SmsProgressManager.getInstance().setSmsBackupProgress(0);
		}
		boolean smsAutoSyncSeting = ConfigUtil.getSMSAutoSyncSeting(this);
		if (smsAutoSyncSeting) {
			mBackupLayout.setVisibility(View.GONE);
		}
		// Backup states are checked before restore states. Only when no state applies does
		// callBackOver show the last-operation time and clear the stored progress.
		if (ShowSMSUtil.isBackuping()) { //正在备份
			if (!NetworkUtil.checkNetwork(this)) {
				setProgress(SmsProgressManager.getInstance().getProgress(), getString(R.string.sms_waiting_net));
			} else {
				setProgress(SmsProgressManager.getInstance().getProgress(), getString(R.string.sms_status_backuping));
			}
		} else if (ShowSMSUtil.isBackupPendding()) { //等待备份中
			setProgress(SmsProgressManager.getInstance().getProgress(), getString(R.string.sms_waiting_net));
		} else if (ShowSMSUtil.isRestoring()) { //恢复中.
			if (!NetworkUtil.checkNetwork(this)) {
				setProgress(SmsProgressManager.getInstance().getProgress(), getString(R.string.sms_waiting_net));
			} else {
				setProgress(SmsProgressManager.getInstance().getProgress(), getString(R.string.sms_status_restoring));
			}
		} else if (ShowSMSUtil.isRestorePendding()) {
			setProgress(SmsProgressManager.getInstance().getProgress(), getString(R.string.sms_waiting_net));
		} else {
			//初始状态，可能是上次操作记录.
			callBackOver();
		}
		SMSUtil.packageSMSAndMMS(this);
		preferenceswithout();
		// 检测默认短信应用
		dealSMSPrivilege();
		super.onResume();
		CloudSdkRecordUtil.onPageLoad("SDK.Android.backup.message.mainpage.load");
	}

	private void dealSMSPrivilege() {
		String defaultSmsPackage = "";
		// Below API 21 defaultSmsPackage stays empty, so the check below fails and the banner is
		// hidden.
		if (Build.VERSION.SDK_INT >= 21) {
			defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this);
		}
		String defaultSmsApp = SharePreferencesUtil.getString("default_sms_app","");
		String defaultApp = getPackageName();
		// The banner shows only when this app is the current default SMS app and differs from the
		// saved "default_sms_app" value, and no restore is running or pending. Example: package
		// equals the system default and nothing is saved, so the banner shows unless a restore is
		// running.
		if (Build.VERSION.SDK_INT >= 21 && !TextUtil.isBlank(defaultApp) && !defaultApp.equals(defaultSmsApp) && defaultApp.equals(defaultSmsPackage)) {
			if (ShowSMSUtil.isRestoring() || ShowSMSUtil.isRestorePendding()) {
				llPermission.setVisibility(View.GONE);
			} else {
				llPermission.setVisibility(View.VISIBLE);
			}
		} else {
			llPermission.setVisibility(View.GONE);
		}
	}

	// 空闲时记录本地短信总数
	private void preferenceswithout() {
		// The count is saved only when no backup, restore or pending operation is running, under
		// the phone number plus "menu_sms_small_red_num".
		if (!ShowSMSUtil.isBackuping() && !ShowSMSUtil.isRestoring() && !ShowSMSUtil.isPendding()) {
			String phoneNumber = ConfigUtil.getPhoneNumber(this);
			int totalCount = SMSUtil.getTotalCount(this, 0);
			SharePreferencesUtil.putInt(phoneNumber + "menu_sms_small_red_num", totalCount);
		}
	}

	private void smsLastTime() {
		// The key adds the phone number to a fixed prefix, so each number keeps its own last time;
		// 0 means none is stored.
		String recentlyOperateTimeKey = "sms_the_lastest_operate_time"
				+ ConfigUtil.getPhoneNumber(this);
		long recentlyOperationTime = SharePreferencesUtil.getLong(recentlyOperateTimeKey, 0L);
		String displayText;
		if (recentlyOperationTime != 0) {
			// The state line uses DateUtil's display text; the tips line uses the exact
			// "yyyy-MM-dd  HH:mm" form in Locale.CHINA and becomes empty if formatting throws.
			setOnlyState(DateUtil.formatDisplayTime(recentlyOperationTime) + "备份");
			SimpleDateFormat displayDateTemplate = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.CHINA);//精确时间模版
			long smsLastOperationTime = SharePreferencesUtil.getLong("sms_the_lastest_operate_time"
					+ ConfigUtil.getPhoneNumber(this), 0L);
			if (smsLastOperationTime != 0) {
				try {
					displayText = displayDateTemplate.format(smsLastOperationTime);
				} catch (Exception e) {
					displayText = "";
				}
				setTips(displayText);
			} else {
				setTips("");
			}
		} else {
			setOnlyState("短彩信\n还未备份过");
			setTips("");
		}
	}

	protected void setProgress(int currentSyncProgress, String s) {
		LogUtil.i("TAG", "setProgress  progress, " + " state : " + s);
		// Every progress change goes through here, so each update is logged before mProgressView
		// draws it.
		mProgressView.setProgressAndState(currentSyncProgress, s);
	}

	protected void setFinishWithAnimate(String state) {
		LogUtil.i("TAG", "setFinishWithAnimate state: " + state);
		mProgressView.setFinishWithAnimate(state);
	}

	protected void setOnlyState(String state) {
		// Draws only the state text, at size 12 with R.color.main_black_text_color_70.
		mProgressView.setOnlyState(state, 12, R.color.main_black_text_color_70);
	}

	protected void setTips(String tips) {
		mTvBackup.setText(tips);
	}

	@Override
	protected void onDestroy() {
		// These SMSUtil and ShowSMSUtil fields are static and outlive the activity; they are
		// cleared here, and onCreate calls getContactAllForCloud again on the next open.
		if (SMSUtil.allContacts != null){
			SMSUtil.allContacts = null;
		}
		ShowSMSUtil.mhasDeleted = false;
		SMSUtil.release();
		// Pairs with the addHandler call in initLogics.
		MessageCenter.getInstance().removeHandler(mHandler);
		super.onDestroy();
	}

	private boolean plsWait() {
		// Backup states are tested first, so if both kinds are reported the backup toast wins.
		if (ShowSMSUtil.isBackuping() || ShowSMSUtil.isBackupPendding()) {
			this.showToast(this.getResources().getString(R.string.sms_backuping_please_wait));
			return true;
		} else if (ShowSMSUtil.isRestoring() || ShowSMSUtil.isRestorePendding()) {
			this.showToast(this.getResources().getString(R.string.sms_restoring_please_wait));
			return true;
		}
		return false;
	}

	private void reset() {
		// Clears the view to 0 with an empty state, then callBackOver redraws the last time and
		// clears the stored progress.
		setProgress(0, "");
		callBackOver();
	}

	private void callBackOver() {
		this.smsLastTime();
		SmsProgressManager.getInstance().clearProgress();
	}

	// 备份或恢复成功时播放完成动画
	private void callHideProgress(String state) {
		// Without a reported success the view is left unchanged until another message arrives.
		if (ShowSMSUtil.isBackupSuccess() || ShowSMSUtil.isRestoreSuccess()) {
			setFinishWithAnimate(state);
		}
	}

	private void restoreSmsAll() {
		// Stored progress is cleared before restoreMsg is called with two nulls and this screen's
		// tag; mBackupLogic.showToast(true) follows.
		SmsProgressManager.getInstance().clearProgress();
		mBackupLogic.restoreMsg(null, null, "com.chinamobile.mcloud.sdk.backup.activity.mainsmsactivity");
		mBackupLogic.showToast(true);
	}

	/**
	 * 自动备份刚开启时，重新注册短信变化监听
	 */
	private void restartBackup() {
		// Runs at most once per switch-on, because isAutoOpen is cleared right after registering.
		if (isAutoOpen) {
			NotifySMSDataChange.registerContentObserver(this.getApplicationContext(), true, "com.chinamobile.mcloud.sdk.backup.activity.mainsmsactivity");
			isAutoOpen = false;
		}
	}

	private void showFirstPermissionDialog() {
		View customView = View.inflate(getContext(), R.layout.dialog_sms_backup_permission_tip, null);
		TextView tvTitle = customView.findViewById(R.id.tv_title);
		tvTitle.setText("权限提示");
		TextView tvContent = customView.findViewById(R.id.tv_content);
		tvContent.setText(getResources().getString(R.string.sms_backup_permission_dialog_content_tip));
		TextView tvOk = customView.findViewById(R.id.btn_ok);
		tvOk.setText("知道了");
		customView.findViewById(R.id.btn_ok).setOnClickListener(v -> {
			// OK and close behave the same: dismiss, request READ_SMS, then drop the reference.
			// The isAdded check stops a second tap from repeating this after dismissal.
			if (mDialog != null && mDialog.isAdded()) {
				mDialog.dismiss();
				checkPermission();
				mDialog = null;
			}
		});
		customView.findViewById(R.id.iv_close).setOnClickListener(v -> {
			if (mDialog != null && mDialog.isAdded()) {
				mDialog.dismiss();
				checkPermission();
				mDialog = null;
			}
		});
		// The back key and outside taps cannot close this dialog, so checkPermission runs only
		// through one of the two buttons.
		mDialog = new CloudSdkBaseDialog.Builder(getContext())
				.setWidthScale(0.8f)
				.canBack(false)
				.setTouchOutside(false)
				.setCustomView(customView)
				.create();
		mDialog.show();
	}

	@Override
	public void onFinish() {
		// Called by mProgressView through the callback set in onCreate; it returns the screen to
		// its idle state.
		reset();
	}

}
