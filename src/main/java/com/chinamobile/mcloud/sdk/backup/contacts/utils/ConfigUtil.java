/*
 * Keeps the contacts backup settings of the signed-in account in a preference store through the
 * nested LocalConfigUtil, which prefixes each key with the current account from
 * CloudSdkAccountManager before reading, writing or removing it. The outer getters and setters
 * choose a key name and a default. Some of them also pass the key through mixKeyWithNumber, which
 * adds the account a second time, so the value lives under account+account+name.
 * removeContractConfig must rebuild that same doubled form to clear it. The class also checks the
 * installed version of a fixed companion package, builds random digit strings and identifiers, and
 * tells whether this app's process is in the foreground.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.backup.util.NumberUtils;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

import java.util.Date;
import java.util.List;

/**
 * 联系人内部配置工具类
 */
public class ConfigUtil {

	public static final int TYPE_CONFIG = 1;
	public static final int TYPE_CONFIG_EX = 2;
	public static final int TYPE_CONFIG_SUPER = 3;

	private static final String TAG = "ConfigUtil";
	/**
	 * Number of random digits that getOID appends after the millisecond timestamp.
	 */
	private static final int OID_RANDOM_LENGTH = 5;

	/**
	 * 判断是否安装可同步版本应用蜂信
	 */
	public static boolean checkAppShoudBind(Context context) {
		// Returns true only when the fixed package is installed with versionCode 30 or higher. If
		// the package is absent, getPackageInfo throws NameNotFoundException, the trace is printed
		// and the result is false.
		PackageManager pManager = context.getApplicationContext().getPackageManager();
		try {
			if (pManager.getPackageInfo("com.chinamobile.contacts.im", 0).versionCode >= 30) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断蜂信版本是否能够同步
	 */
	public static boolean checkAppVersionCanSync(Context context) {
		PackageManager pManager = context.getApplicationContext().getPackageManager();
		int version = 0;
		try {
			version = pManager.getPackageInfo("com.chinamobile.contacts.im", 0).versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Version codes 24 and 25 are lifted to 30, so they pass the same threshold as 30 and
		// above. A missing package leaves version at 0, which fails. Example: 25 becomes 30 and
		// gives true, while 29 gives false.
		if (version == 24) {
			version = 30;
		} else if (version == 25) {
			version = 30;
		}
		return version >= 30 ? true : false;
	}

	public static int getAddressAutoSyncType(Context context) {
		// The key goes through mixKeyWithNumber and then gets LocalConfigUtil's own prefix as
		// well. -1 is returned when no type has been stored for this account.
		return LocalConfigUtil.getInt(context, mixKeyWithNumber(context, "address_book_syn_type"),
				-1);
	}

	public static long getAddressLastIntervalTime(Context context) {
		// 0 means no interval time has been stored yet. removeContractConfig clears this key
		// through the same doubled prefix.
		return LocalConfigUtil.getLong(context, mixKeyWithNumber(context, "contacts_the_lastest_interval_time"), 0L);
	}

	public static boolean getContactBackupRemindFirstState(Context context) {
		// Unlike the mixed keys above, this key gets only LocalConfigUtil's single account prefix.
		return LocalConfigUtil.getBoolean(context, "remind_contact_backup_first", false);
	}

	/** 获取本地通讯录变化标记 */
	public static boolean getContactLocalChanged(Context context) {
		return LocalConfigUtil.getBoolean(context, "contacts_local_changed", false);
	}

	/**
	 * 获取保存的本地联系人数量
	 * */
	public static int getContactLocalNum(Context context) {
		return LocalConfigUtil.getInt(context, "contacts_local_number", 0);
	}

	/**
	 * 获取通讯录服务器最后更新时间
	 */
	public static String getContactsServerUpDateTime(Context context) {
		// Returns null rather than an empty string when nothing is stored, so callers must check
		// for null before using the value.
		return LocalConfigUtil.getString(context, mixKeyWithNumber(context, "contacts_server_up_date_tiem"), null);
	}

	/**
	 * 用时间戳与五位随机数生成唯一标识
	 * 
	 * @return OID
	 */
	public static String getOID() {
		String randomStr = getRadomNum(OID_RANDOM_LENGTH);
		// Concatenates the current milliseconds with five random digits. Example: a 13-digit
		// millisecond value followed by "40917" gives an 18-character string. Two calls in the
		// same millisecond differ only in the random suffix.
		String oid = System.currentTimeMillis() + randomStr;
		return oid;
	}

	/** 获取当前账号 */
	public static String getPhoneNumber(Context context) {
		// The context is not used. Because the account comes straight from CloudSdkAccountManager,
		// every account-scoped key changes as soon as the signed-in user does.
		return CloudSdkAccountManager.getUserInfo().getAccount();
	}

	/**
	 * 生成指定位数的随机数字串，位数不大于0时取10位
	 */

	public static String getRadomNum(int count) {

		// Counts of zero or less fall back to ten digits.
		if (count <= 0) {
			count = 10;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			// nextDouble is in [0,1), so the product truncates to a single digit from 0 to 9.
			// Example: 0.73 times 10 gives 7.
			int ran = (int) (NumberUtils.getRandom().nextDouble() * 10);
			sb.append(ran);
		}
		return sb.toString();
	}

	public static String initPhoneNumber(Context context) {
		UserInfo wapUserInfo = CloudSdkAccountManager.getUserInfo();
		String num = CloudSdkAccountManager.getUserInfo().getAccount();
		// An empty account is stored as phone_number. An account that differs from the UserInfo
		// account first clears the contacts settings, then stores the new account. The
		// phone_number key itself also receives LocalConfigUtil's account prefix.
		if (num == null || num.length() == 0) {// 首次初始化
			num = wapUserInfo.getAccount();
			LocalConfigUtil.putString(context, "phone_number", num);
		} else if (!num.equals(wapUserInfo.getAccount())) {// 切换号码
			ConfigUtil.removeContractConfig();
			num = wapUserInfo.getAccount();
			LocalConfigUtil.putString(context, "phone_number", num);
		}
		return num;
	}

	/**
	 * * 判断应用是否在前台
	 * 
	 * @param context
	 *            Context
	 * @return 是否处于前台
	 */
	@SuppressWarnings("deprecation")
	public static boolean isReception(Context context) {
		boolean isAppOnForeground = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (null != activityManager) {
			// On API 21 and later, this scans the running processes for any with foreground
			// importance whose package list holds this app's package. Older versions look only at
			// the top activity of the most recent task.
			if (Build.VERSION.SDK_INT > 20) {
				List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
				if (appProcesses != null && !appProcesses.isEmpty()) {
					for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
						if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
							String[] activeProcesses = appProcess.pkgList;
							for (String activeProcess : activeProcesses) {
								if (activeProcess.equals(context.getPackageName())) {
									isAppOnForeground = true;
									// The break leaves only the inner package loop. The outer scan
									// goes on, but the flag stays true.
									break;
								}
							}
						}
					}
				}
			} else {
				// getRunningTasks(1) asks for the single most recent task, and get(0) takes it.
				ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
				String currentPackageName = cn.getPackageName();
				if (currentPackageName.equals(context.getPackageName())) {
					isAppOnForeground = true;
				}
			}
		}
		return isAppOnForeground;
	}

	public static String mixKeyWithNumber(Context context, String key) {
		// Example: account "A" and key "address_book_syn_type" give "Aaddress_book_syn_type".
		// LocalConfigUtil then prefixes again, so the value is stored as
		// "AAaddress_book_syn_type".
		return getPhoneNumber(context) + key;
	}

	public static void removeContractConfig() {
		// Each key passes through remove, which adds the current account prefix. This clears the
		// settings of whichever account is signed in at call time. Keys that were written through
		// mixKeyWithNumber are rebuilt here by prepending the account by hand, so that they match.
		LocalConfigUtil.remove("last_login_contacts_time");
		LocalConfigUtil.remove("contacts_st");
		LocalConfigUtil.remove("contacts_user_id");
		LocalConfigUtil.remove("contacts_last_opr_error");
		LocalConfigUtil.remove("contacts_get_status");
		LocalConfigUtil.remove("contacts_backup_frequency_type");
		LocalConfigUtil.remove("contacts_the_lastest_operate_time");
		LocalConfigUtil.remove("contacts_last_cloud_num");
		LocalConfigUtil.remove("contacts_last_local_num");
		LocalConfigUtil.remove("contacts_last_backup_num");
		LocalConfigUtil.remove("contacts_last_text");
		LocalConfigUtil.remove("contacts_last_recover_add_num");
		LocalConfigUtil.remove("contacts_last_text");
		LocalConfigUtil.remove(CloudSdkAccountManager.getUserInfo().getAccount() + "contacts_the_lastest_interval_time");
		LocalConfigUtil.remove(CloudSdkAccountManager.getUserInfo().getAccount() + "contacts_differences_close_autosync");
		LocalConfigUtil.remove(CloudSdkAccountManager.getUserInfo().getAccount() + "contacts_differences_close_autosync_by");
		LocalConfigUtil.remove(CloudSdkAccountManager.getUserInfo().getAccount() + "contacts_server_up_date_tiem");
		LocalConfigUtil.remove("menu_contacts_small_red_num");
		LocalConfigUtil.remove("contacts_change_red");
		LocalConfigUtil.remove("contacts_change");
		LocalConfigUtil.remove("remind_contact_backup_time");
		LocalConfigUtil.remove("remind_contact_backup_first");
		LocalConfigUtil.remove(CloudSdkAccountManager.getUserInfo().getAccount() + "contacts_change_greater_cont");
		LocalConfigUtil.remove("contacts_auto_sync_is_end_complete");
	}

	public static void setAddressAutoSyncType(Context context, int type) {
		// Writes to the same doubled key that getAddressAutoSyncType reads.
		LocalConfigUtil.putInt(context, mixKeyWithNumber(context, "address_book_syn_type"), type);
	}

	public static void setContactBackupRemindDate(Context context, Date date) {
		// Stores the date as epoch milliseconds. The log shows it in locale form.
		LocalConfigUtil.putLong(context, "remind_contact_backup_time", date.getTime());
		Logger.d(TAG, "更新通讯录备份提醒时间：" + date.toLocaleString());
	}

	/** 保存本地通讯录变化标记 */
	public static void setContactLocalChanged(Context context, boolean isOn) {
		LocalConfigUtil.putBoolean(context, "contacts_local_changed", isOn);
	}

	/**
	 * 通讯录本地保存联系人的数量
	 */
	public static void setContactLocalNum(Context context, int num) {
		LocalConfigUtil.putInt(context, "contacts_local_number", num);
	}
	/**
	 * 设置当前账号的通讯录变化标记
	 */
	public static void setContactsChange(Context context, boolean is) {
		// Uses the doubled-prefix key that removeContractConfig clears as account plus
		// "contacts_change_greater_cont".
		LocalConfigUtil.putBoolean(context, mixKeyWithNumber(context, "contacts_change_greater_cont"),
				is);
	}

	public static void setContactsDifferencesClose(Context context, boolean isClose) {
		// This flag and the "_by" flag below sit under separate mixed keys, and
		// removeContractConfig clears both.
		LocalConfigUtil.putBoolean(context,
				mixKeyWithNumber(context, "contacts_differences_close_autosync"), isClose);
	}

	public static void setContactsDifferencesCloseBy(Context context, boolean isClose) {
		LocalConfigUtil.putBoolean(context,
				mixKeyWithNumber(context, "contacts_differences_close_autosync_by"), isClose);
	}

	/**
	 * 参数存储，键名前加当前账号
	 */
	public static final class LocalConfigUtil {

		private static final String DEFAULT_SP_NAME = "CCLOUND";

		/**
		 * Default that the two-argument getString returns when the key is absent.
		 */
		private static final String DEFAULT_STRING_VALUE = "";

		/**
		 * Default for the two-argument getLong when the key is absent.
		 */
		private static final long DEFAULT_LONG_VALUE = 0;

		/**
		 * Default for the two-argument getInt when the key is absent.
		 */
		private static final int DEFAULT_INT_VALUE = 0;

		private static final boolean DEFAULT_BOOLEAN_VALUE = false;

		private static final float DEFAULT_FLOAT_VALUE = 0;

		private LocalConfigUtil() {

		}

		/**
		 * 获取boolean值
		 *
		 * @return boolean 若key不存在, 则取默认值false
		 */

		public static boolean getBoolean(Context context, String key) {
            // Reads account+key with false as the default. Unlike the three-argument form, this
            // does not check context or key for null.
            return SharePreferencesUtil.getBoolean(CloudSdkAccountManager.getUserInfo().getAccount() + key, DEFAULT_BOOLEAN_VALUE);
		}

		/**
		 * 获取int值
		 *
		 * @return int 若key不存在, 则取默认值0
		 */

		public static int getInt(Context context, String key) {
			// Delegates with 0, so a null context or key also yields 0.
			return getInt(context, key, DEFAULT_INT_VALUE);
		}

		/**
		 * 获取long值
		 *
		 * @return long 若key不存在, 则取默认值0
		 */

		public static long getLong(Context context, String key) {
			return getLong(context, key, DEFAULT_LONG_VALUE);
		}

		/**
		 * 取得SharedPreferences
		 */
		private static SharedPreferences getSharePre(Context context) {
			return context.getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_PRIVATE);
		}

		/**
		 * 获取String值
		 *
		 * @return String 若key不存在, 则取默认值空字符串
		 */

		public static String getString(Context context, String key) {
			return getString(context, key, DEFAULT_STRING_VALUE);
		}

		/**
		 * 设置boolean值
		 *
		 * @return boolean 若参数Context或key为空, 则返回false.
		 */
		public static boolean putBoolean(Context context, String key, boolean value) {
			// A null context or key writes nothing and reports false. Otherwise the value is
			// written under account+key, and true is returned without checking how the write
			// turned out. The other put methods follow the same pattern.
			if (null == context || null == key) {
				return false;
			}
            SharePreferencesUtil.putBoolean(CloudSdkAccountManager.getUserInfo().getAccount() + key, value);
            return true;
		}

		/**
		 * 设置int值
		 *
		 * @return boolean 若参数Context或key为空, 则返回false.
		 */
		public static boolean putInt(Context context, String key, int value) {
			if (null == context || null == key) {
				return false;
			}
            SharePreferencesUtil.putInt(CloudSdkAccountManager.getUserInfo().getAccount() + key, value);
            return true;
		}

		/**
		 * 设置long值
		 *
		 * @return boolean 若参数Context或key为空, 则返回false.
		 */
		public static boolean putLong(Context context, String key, long value) {
			if (null == context || null == key) {
				return false;
			}
            SharePreferencesUtil.putLong(CloudSdkAccountManager.getUserInfo().getAccount() + key, value);
            return true;
		}

		/**
		 * 设置String值
		 *
		 * @return boolean 若参数Context或key为空, 则返回false.
		 */
		public static boolean putString(Context context, String key, String value) {
			if (null == context || null == key) {
				return false;
			}
            SharePreferencesUtil.putString(CloudSdkAccountManager.getUserInfo().getAccount() + key, value);
            return true;
		}

		/**
		 * 删除相应的值
		 */
		public static void remove(String key) {
			// A null key is ignored. The removal uses the same account prefix as the writers, so
			// only the current account's entry goes.
			if (null == key) {
				return;
			}
            SharePreferencesUtil.remove(CloudSdkAccountManager.getUserInfo().getAccount() + key);
		}

		/**
		 * 获取int值
		 *
		 * @return int 若key不存在, 则取defValue
		 */

		public static int getInt(Context context, String key, int defValue) {
			// A null context or key returns defValue without touching storage.
			if (null == context || null == key) {
				return defValue;
			}
            return SharePreferencesUtil.getInt(CloudSdkAccountManager.getUserInfo().getAccount() + key, defValue);
		}

		/**
		 * 获取long值
		 *
		 * @return long 若key不存在, 则取defValue
		 */

		public static long getLong(Context context, String key, long defValue) {
			if (null == context || null == key) {
				return defValue;
			}
            return SharePreferencesUtil.getLong(CloudSdkAccountManager.getUserInfo().getAccount() + key, defValue);
		}

		/**
		 * 获取String值
		 *
		 * @return String 若key不存在, 则取defValue
		 */

		public static String getString(Context context, String key, String defValue) {
            // Passes context and key straight through, without the null checks that the int, long
            // and boolean getters make.
            return SharePreferencesUtil.getString(CloudSdkAccountManager.getUserInfo().getAccount() + key, defValue);
		}

		/**
		 * 获取boolean值
		 *
		 * @return boolean 若key不存在, 则取defValue
		 */

		public static boolean getBoolean(Context context, String key, boolean defValue) {

			if (null == context || null == key) {
				return defValue;
			}
            return SharePreferencesUtil.getBoolean(CloudSdkAccountManager.getUserInfo().getAccount() + key, defValue);
		}

	}

}
