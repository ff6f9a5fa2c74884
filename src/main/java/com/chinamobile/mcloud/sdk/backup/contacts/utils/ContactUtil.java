/*
 * Holds the shared state and helpers around a contacts sync run. startContactsTask and
 * stopContactsTask set and clear a static running flag and operation code. cancelOP stops the
 * contact manager and any auto sync before resetting that state. The contacts token, its issue
 * time and its lifetime in seconds are saved through ConfigUtil.LocalConfigUtil, so they are
 * scoped to the current account; isEffectiveToken checks them before checkAndExchangeToken logs in
 * again. A failed operation is recorded as a "flag-oprId-count" string that checkIfNeedRetryOpr
 * later parses to re-queue the work. Local and cloud contact counts are fetched on new threads and
 * posted to the caller's Handler.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.chinamobile.contacts.sdk.model.CapacityContact;
import com.chinamobile.icloud.im.sync.data.ContactAccessor;
import com.chinamobile.icloud.im.sync.platform.ContactManager;
import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.contacts.IContactsLogic;
import com.chinamobile.mcloud.sdk.backup.contacts.LoginContactsTask;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.HashSet;

/**
 * 通信录内部工具类
 */
public final class ContactUtil {
	private static final String TAG = "ContactUtil";

	/**
	 * Operation code of the current run. startContactsTask sets it, and stopContactsTask resets it
	 * to 0.
	 */
	private static int conatctsOpState;
	/**
	 * Running flag that isContactsRunning returns. It lives only in this process and is not
	 * persisted.
	 */
	private static boolean isRunning;
	private static final int THOUSAND = 1000;
	/**
	 * setLastOprErrorMsg writes oprId and count into the retry record, so callers must set them
	 * before recording an error.
	 */
	public static int oprId = 0;
	public static int count = 0;

	private ContactUtil() {
	}

	public static void cancelOP(Context context) {
		// Cancels the contact manager and the auto sync only when each reports that it is running.
		if (ContactManager.getInstance().isRunning()) {
			ContactManager.getInstance().cancel();
		}

		IContactsLogic contactsLogic = (IContactsLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(
				IContactsLogic.class);
		if (contactsLogic.getContactsRunning()) {
			contactsLogic.cancelAutoSync();
		}
		// Runs even when nothing was active, so the state is reset and listeners are cleared on
		// every cancel.
		stopContactsTask(context);
	}
	/**
	 * 检查当前登录token是否有效，无效时重新登录
	 */
	public static void checkAndExchangeToken(Context context) {
		// Logs in again only when the stored token is empty or past half its lifetime.
		if (!ContactUtil.isEffectiveToken(context)) {
			LoginContactsTask loginContactsTask = new LoginContactsTask(context, null);
			loginContactsTask.thirdLogin();
		}
	}
	/**
	 * 检查应用是否声明了通讯录权限
	 * @return 是否声明了读或写通讯录权限
	 */
	public static boolean checkContactsPermissions(Context context) {
		// Reads the permissions declared in a fixed package's manifest, not whether they were
		// granted. A missing package or no declared permissions yields false.
		PackageManager manager = context.getPackageManager();
		try {
			String[] requestPermissions = manager.getPackageInfo("com.chinamobile.mcloud",
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (requestPermissions != null) {
				for (String permission : requestPermissions) {
					if (permission.equals("android.permission.READ_CONTACTS")
							|| permission.equals("android.permission.WRITE_CONTACTS")) {
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;

	}

	public static void checkIfNeedRetryOpr(Context context, IContactsLogic contactsLogic) {
		// Example: a stored "true-3-2" splits into three parts and calls addToTaskMgr(3, 2). The
		// record is then rewritten as "false-oprId-count", so the retry runs once. An empty record
		// or a null logic does nothing, and non-numeric parts make parseInt throw.
		String oprErrorMsg = getLastOprErrorMsg(context);
		if (contactsLogic == null || ContactsLog.StringUtil.isNullOrEmpty(oprErrorMsg)) {
			return;
		}
		String[] parts = oprErrorMsg.split("-");
		if (parts.length == 3 && "true".equals(parts[0])) {
			contactsLogic.addToTaskMgr(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
			ContactUtil.setLastOprErrorMsg(context, false);
		}
	}

	/*
	 * 创建同步失败日志
	 */
		public static void createContactsSyncFailLog(Context context, ContactsLog contactsLog, int type) {
		if (contactsLog == null) {
			return;
		}

		String time = DateUtil.getCurrentTime(true);
		ContentValues values = new ContentValues();
	}

	/*
	 * 创建同步成功日志
	 */
	public static void createContactsSyncSuccessLog(Context context, ContactsLog contactsLog, int type) {
		if (contactsLog == null) {
			return;
		}

		String time = DateUtil.getCurrentTime(true);
		String content = "";
		// Comma-separated: the type, an empty field, then local add, update and delete counts,
		// then server add, update and delete counts. Example: type 1 with counts 2,0,1,3,0,0 gives
		// "1,,2,0,1,3,0,0".
		content = type + ",," + contactsLog.getAdd() + "," + contactsLog.getUpdate() + "," + contactsLog.getDel() + ","
				+ contactsLog.getServerAdd() + "," + contactsLog.getServerUpdate() + "," + contactsLog.getServerDel();
		ContentValues values = new ContentValues();
		
	}

	/**
	 * 重新登录以刷新token
	 */
	public static void exchangeToken(Context context) {
		// Logs in without condition, unlike checkAndExchangeToken.
		LoginContactsTask loginContactsTask = new LoginContactsTask(context, null);
		loginContactsTask.thirdLogin();
	}

	public static int getConatctsOpState() {
		return conatctsOpState;
		
	}

	public static String getLastOprErrorMsg(Context context) {
		// Empty string when no error has been recorded for this account.
		return ConfigUtil.LocalConfigUtil.getString(context, "contacts_last_opr_error", "");
	}

	public static int getLocalContactNum(Context context) {
		// Returns -1 when READ_CONTACTS is not granted. notifyChangeLocalNum passes that value on
		// as it is.
		if (!com.chinamobile.mcloud.sdk.backup.util.PermissionUtil.checkPermissions(context, android.Manifest.permission.READ_CONTACTS)) {
			return -1;
		}
		return ContactAccessor.getInstance().getLocalContactsCount(context);
	}

	public static Long getMcloudAccountExpires(Context context) {
		// The lifetime is stored as a string of seconds, "0" by default. An empty value gives 0,
		// and any other value is converted to milliseconds, e.g. "7200" becomes 7,200,000. A
		// non-numeric value makes Long.valueOf throw NumberFormatException.
		String mCloudAccountExpires = ConfigUtil.LocalConfigUtil.getString(context, "contacts_expires_second", "0");
		if (TextUtils.isEmpty(mCloudAccountExpires)) {
			return 0L;
		}

		return Long.valueOf(mCloudAccountExpires) * 1000L;
	}
	/**
	 * 获取当前通讯录账号token
	 */
	public static String getMcloudAccountToken(Context context) {
		ConfigUtil.LocalConfigUtil.getString(context, "contacts_st", "");
		// Empty string when no token has been saved.
		return ConfigUtil.LocalConfigUtil.getString(context, "contacts_st", "");
	}

	/** 获取当前通讯录用户id */
	public static String getMcloudContactUserId(Context context) {
		// The two-argument getString is used here, so the default is an empty string.
		return ConfigUtil.LocalConfigUtil.getString(context, "contacts_user_id");
	}

	/**
	 * Miss联系人item显示名称
	 */
	public static String getMissListName(Context context, CapacityContact contacts) {
		// Falls back from the display name to one mobile number, then one email, then a fixed
		// resource string. HashSet order is unspecified, so with several numbers the one shown is
		// not fixed.
		String name = contacts.getDisplayName();
		if (TextUtils.isEmpty(name)) {
			HashSet<String> numbers = contacts.getMobile();
			HashSet<String> emails = contacts.getEmail();
			if (numbers != null && numbers.size() > 0) {
				name = numbers.iterator().next();
			} else if (emails != null && emails.size() > 0) {
				name = emails.iterator().next();
			} else {
				name = context.getString(R.string.contacts_merge_no_name);
			}
		}
		return name;
	}

	public static int[] getRandomHead() {
		return new int[] { 0, 0 };
	}

	public static boolean isContactsRunning(Context context) {
		// The context is not used. The value reflects the last startContactsTask or
		// stopContactsTask call in this process.
		return isRunning;
	}

	/**
	 * token有效性验证，已使用时间不到有效期一半时视为有效
	 */
	public static boolean isEffectiveToken(Context context) {
		long loginTime = ConfigUtil.LocalConfigUtil.getLong(context, "last_login_contacts_time", 0);
		// The token itself is never logged, only whether one exists.
		Logger.d(TAG, "当前彩云号token：" + (TextUtils.isEmpty(getMcloudAccountToken(context)) ? "" : "******"));
		Logger.d(TAG, "当前彩云号获取时间：" + loginTime);
		Logger.d(TAG, "当前彩云号token有效期" + getMcloudAccountExpires(context) / THOUSAND + "s");
		Logger.d(TAG, "当前时间:" + System.currentTimeMillis());
		Logger.d(TAG, "当前彩云号已使用时间：" + ((System.currentTimeMillis() - loginTime) / THOUSAND) + "s");
		// Valid only while the elapsed time is under half the lifetime. Example: expires "7200"
		// gives 7,200,000 ms, so half is 3,600,000. A login exactly one hour ago gives an elapsed
		// time of 3,600,000, which is not less, so the token counts as invalid.
		boolean isEffective = (System.currentTimeMillis() - loginTime) < getMcloudAccountExpires(context) / 2;
		return (!TextUtils.isEmpty(getMcloudAccountToken(context)) && isEffective);
	}

	/**
	 * 通知获取云通讯录的总数，uihandler中调用
	 */
	public static void notifyChangeCloudNum(final Context context, final Handler handler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The lookup runs on a new thread, and only the Message reaches the handler. A
				// null handler still lets the lookup and the token check run.
				Message msg = new Message();
				msg.what = 1342177284;
				int cloudNum = ((IContactsLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(
						IContactsLogic.class)).getCloudContactNum();
				msg.arg1 = cloudNum;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				// A cloud count of -1 triggers a token check. The three-second sleep comes after
				// the message is sent, at the end of this worker thread.
				if (cloudNum == -1) {
					ContactUtil.checkAndExchangeToken(context);
					SystemClock.sleep(3000);
				}
			}
		};
		thread.setName("getCloudContactsNumThread");
		thread.start();
	}

	/**
	 * 更新本地联系人数量，uihanlder中调用
	 */
	public static void notifyChangeLocalNum(final Context context, final Handler handler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1342177285;
				// Carries -1 when READ_CONTACTS is missing; otherwise it carries the provider's
				// contact count.
				msg.arg1 = getLocalContactNum(context);
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};
		thread.setName("getLocalCotanctsNumThread");
		thread.start();
	}

	/**
	 * 存储彩云号token
	 */
	public static void saveMcloudAccountToken(Context context, String token, String expires) {
		// A null context or token saves nothing. Otherwise the login time is set to now, which
		// starts the lifetime that isEffectiveToken measures against the stored expires seconds.
		if (context == null || token == null) {
			return;
		}
		ConfigUtil.LocalConfigUtil.putString(context, "contacts_st", token);
		ConfigUtil.LocalConfigUtil.putLong(context, "last_login_contacts_time", System.currentTimeMillis());
		ConfigUtil.LocalConfigUtil.putString(context, "contacts_expires_second", expires);
	}

	/** 存储当前通讯录用户id */
	public static void saveMcloudContactUserId(Context context, String userId) {
		if (context == null || userId == null) {
			return;
		}
		ConfigUtil.LocalConfigUtil.putString(context, "contacts_user_id", userId);
	}

	public static void setLastOprErrorMsg(Context context, boolean isLastOprError) {
		Logger.i(TAG, "setLastOprErrorMsg: " + isLastOprError + oprId + "-" + count);
		// Example: oprId 3 and count 2 with an error give "true-3-2", which checkIfNeedRetryOpr
		// can later parse.
		ConfigUtil.LocalConfigUtil.putString(context, "contacts_last_opr_error", isLastOprError + "-" + oprId + "-"
				+ count);
	}

	public static void startContactsTask(int op) {
		// Marks a run as active, with its operation code, until stopContactsTask or cancelOP
		// resets it.
		conatctsOpState = op;
		isRunning = true;
	}

	public static void stopContactsTask(Context context) {
		conatctsOpState = 0;
		isRunning = false;
		GlobalConfig.getInstance().setmContactsStatus(1342177291);
		IContactsLogic inf = (IContactsLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(
				IContactsLogic.class);
		// Progress is reset and listeners are cleared, so the next run starts with no stale
		// observers.
		inf.setProgress(0);
		inf.getListener().clear();
		// 延迟发送同步完成消息
		MessageCenter.getInstance().sendEmptyMessageDelayed(536871028,
				THOUSAND);
	}

	public boolean isRoot(Context context) {
		boolean isRoot = false;
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			Uri rawContactsUri = ContactsContract.AUTHORITY_URI;
			// Returns true when the contacts provider gives at least one row for account_type. Any
			// exception, including one from a null cursor, leaves the result false, and the cursor
			// is always closed in finally.
			cursor = cr.query(rawContactsUri, new String[] { "account_type" }, null, null, null);
			isRoot = cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isRoot;
	}

	public static String getLoginType(Context context) {
		return "cytoken";
	}
}
