/*
 * Helpers for SMS backup and restore. They build a contact-name lookup keyed by normalized phone
 * numbers, convert SMSModel lists into MsgNode arrays, derive per-account preference keys, cache a
 * user-agent string, and test the current status held by the GlobalConfig singleton. getValue and
 * initUserAgent share preference storage: the first read of the user-agent key builds and stores
 * the string, and later reads return it. Each status predicate reads the status afresh and
 * compares it with fixed codes, several shared between predicates. jumpSelectDefaultSmsPackage
 * works in pairs: a call with true records the previous default SMS app, and a later call with
 * false prompts to switch back to it.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupUtil {

  /**
   * Millisecond durations; ONE_DAY equals 86,400,000 and turns epoch millis into day numbers in
   * formatDaysSince.
   */
  public static final long ONE_SEC = 1000;
  public static final long ONE_MIN = 60 * ONE_SEC;
  public static final long ONE_HOUR = 60 * ONE_MIN;
  public static final long ONE_DAY = 24 * ONE_HOUR;

  /**
   * UserAgent 格式: platform|device|os|appVersion, 有 release 时追加 -release
   */

  /**
   * SDK 基础版本
   */
  public static final String MCS_SDK_VERSION_BASE = "SDKVersionBase";
  /**
   * 应用版本识别
   */
  public static final String MCS_APPLICATION_VERSION = "applicationVersion";
  /**
   * 版本序列号
   */
  public static final String MCS_APPLICATION_RELEASE = "mcs_application_release";
  /**
   * 操作系统版本
   */
  public static final String MCS_APPLICATION_OS = "mcs_application_os";
  /**
   * 设备型号
   */
  public static final String MCS_APPLICATION_DEVICE = "mcs_application_device";
  /**
   * 平台信息
   */
  public static final String MCS_APPLICATION_PLATFORM = "mcs_application_platform";
  /**
   * HiCloud自定义的UA
   */
  public static final String HICLOUD_X_USERAGENT = "hiCloud_X_UserAgent";
  /**
   * 客户端类型
   */
  public static final String MCS_APPLICATION_CLIENTTYPE = "applicationClientType";
  /**
   * Contact map filled by the background thread in getContactAllForCloud; it stays null until that
   * thread finishes.
   */
  public static Map<String, String> allContacts;

  public static String formatDaysSince(long time) {
    Date date = new Date(time);
    Calendar mcalc = Calendar.getInstance();
    // Both instants are integer-divided by ONE_DAY, so days change at UTC midnight, not local
    // midnight.
    long dayOfYear1 = date.getTime() / (ONE_DAY);
    long nowdayOfYear = mcalc.getTimeInMillis() / (ONE_DAY);
    int diff = (int) (nowdayOfYear - dayOfYear1);
    // Example: day numbers 19000 now and 18997 for the time give diff 3 and "3天未"; the same UTC
    // day or a future time gives "已".
    if (diff > 0) {
      return diff + "天未";
    }
    return "已";
  }

  /**
   * 获取联系人
   *
   * @param context
   * @return
   */
  public static Map<String, String> getContactAll(Context context) {

    Cursor cursor = null;
    String[] projection = {
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER
    };
    // Maps normalized phone number to display name, plus two prefixed variants per number.
    Map<String, String> map = new HashMap();
    try {
      cursor = context.getContentResolver().query(
          ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
          projection,
          null,
          null,
          null);
      // A null cursor makes getCount throw, which the catch absorbs, so an empty map is returned.
      for (int i = 0; i < cursor.getCount(); i++) {
        cursor.moveToPosition(i);
        String name = cursor.getString(cursor.getColumnIndex(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        String number = cursor.getString(
            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        if (number != null) {
          // Dashes and spaces are stripped first, so "+86 123-4567-8901" becomes "+8612345678901"
          // before prefix handling.
          number = number.replaceAll("-", "");
          number = number.replaceAll(" ", "");
          // When "+86" occurs anywhere and the length exceeds 3, the first three characters are
          // dropped, giving "12345678901" in the example.
          if (number.length() > 3 && number.indexOf("+86") != -1) {
            number = number.substring(3);
          }
          // A bare leading "86" is dropped too, so "8612345678901" also normalizes to
          // "12345678901".
          if (number.length() > 2 && number.substring(0, 2).equals("86")) {
            number = number.substring(2);
          }
        }
        // The first name seen for a number wins; later rows with the same number are ignored.
        if (!map.containsKey(number)) {
          map.put(number, name);
          // The "+86" and "12520" variants let lookups by prefixed sender addresses find the same
          // name.
          map.put("+86" + number, name);
          map.put("12520" + number, name);
        }

      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
    return map;

  }

  /**
   * 获取所有联系人
   */

  public static Map<String, String> getContactAllForCloud(final Context context) {
    // The first call starts a background load and returns the current value, which is still null;
    // callers must handle null until the load completes, and a call made before then starts
    // another load.
    if (allContacts == null) {
      Thread thread = new Thread() {
        public void run() {
          // Background priority keeps the contact query from competing with UI work.
          android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
          allContacts = getContactAll(context);
          super.run();
        }
      };
      thread.start();
      return allContacts;
    } else {
      return allContacts;
    }
  }

  public static MsgNode[] getMsgNodes(Context context, List<SMSModel> smsList, boolean included) {

    // A null list yields null; an empty list yields an empty array.
    if (smsList == null) {
      return null;
    }
    MsgNode[] infos = new MsgNode[smsList.size()];

    for (int i = 0; i < smsList.size(); i++) {
      SMSModel sms = smsList.get(i);
      MsgNode info = new MsgNode();
      // 内容
      info.body = sms.getBody();
      // 消息 id
      info.id = sms.getId();
      // 已读状态
      info.read = sms.getRead() == 0 ? false : true;

      // 锁定状态
      info.locked = sms.getLocked();

      // f: 信箱类型, g: 发送状态, b: 发送方, c: 接收方
      if (sms.getType() == 1) {
        info.boxType = MsgNode.BoxType.inbox;
        info.sent = false;

        if (info.receiver == null) {
          // The user's own number comes from preferences, with "" when unset.
          info.receiver = SharePreferencesUtil.getString("phone_number", "");
        }

      } else if (sms.getType() == 2) {
        info.boxType = MsgNode.BoxType.outbox;
        info.sent = true;

        if (info.sender == null) {
          info.sender = SharePreferencesUtil.getString("phone_number", "");
        }

      }

      // 消息类型
      if (sms.getProtocol() == 0) {
        info.msgType = MsgNode.MsgType.sms;
      } else {
        info.msgType = MsgNode.MsgType.mms;
      }
      // d: 日期
      if (included) {
        info.date = String.valueOf(sms.getDate());
        if (sms.getType() == 1) {
          info.sender = sms.getAddress();
          info.receiver = SharePreferencesUtil.getString("phone_number", "");
        } else if (sms.getType() == 2) {
          info.sender = SharePreferencesUtil.getString("phone_number", "");
          info.receiver = sms.getAddress();
        }
      } else {
        // Otherwise both address fields are taken from the model and passed through
        // SMSUtil.transUtf8, and direction is ignored.
        info.sender = SMSUtil.transUtf8(sms.getAddress());
        info.receiver = SMSUtil.transUtf8(sms.getReceidaddress());
        info.date = String.valueOf(sms.getDate());
      }
      infos[i] = info;
    }

    return infos;
  }

  /**
   * 以当前账号为前缀拼接 key
   *
   * @param key 原始 key
   * @return 带账号前缀的 key
   */
  public static String mixKeyWithNumber(String key) {
    // Example: account "A" and key "k" give "Ak", so each account's settings live under separate
    // keys.
    return CloudSdkAccountManager.getUserInfo().getAccount() + key;
  }

  public static boolean getSMSAutoSyncSeting() {
    // False when no value has been stored for the current account.
    return SharePreferencesUtil.
        getBoolean(mixKeyWithNumber("sms_suto_syn_setting"), false);
  }

  public static String getValue(String key) {
    String temp = "";
    // The user-agent key is built lazily: if nothing is stored yet, initUserAgent writes it, and
    // the stored value is then returned.
    if (BackupUtil.HICLOUD_X_USERAGENT.equals(key)) {
      if (TextUtils.isEmpty(
          SharePreferencesUtil.getString(BackupUtil.HICLOUD_X_USERAGENT, temp))) {
        initUserAgent();
      }
      return SharePreferencesUtil.getString(BackupUtil.HICLOUD_X_USERAGENT, temp);
    } else if (BackupUtil.MCS_APPLICATION_CLIENTTYPE.equals(key)) {
      temp = SharePreferencesUtil.getString(key, temp);
      if (TextUtils.isEmpty(temp)) {
        // Client type falls back to "414" when unset or empty.
        temp = "414";
      }
      return temp;
    }
    // Any other key returns its stored value, while unset or empty gives null rather than "".
    if (!TextUtils.isEmpty(SharePreferencesUtil.getString(key, temp))) {
      temp = SharePreferencesUtil.getString(key, temp);
      return temp;
    }
    return null;
  }

  public static void initUserAgent() {
    // Device and OS default to Build values, and each is replaced below when a non-empty override
    // is stored.
    String device = Build.MODEL == null ? "" : Build.MODEL;
    String os =
        Build.VERSION.RELEASE != null ? new StringBuffer("android ").append(Build.VERSION.RELEASE)
            .toString() : "";

    // These getValue calls use other keys, so building the user agent never re-enters the lazy
    // user-agent branch.
    String tempVersion = getValue(MCS_SDK_VERSION_BASE);
    String tempAppVersion = getValue(MCS_APPLICATION_VERSION);
    String appVersion;
    // The application version is preferred, and the SDK base version is used only when it is
    // empty.
    if (!TextUtils.isEmpty(tempAppVersion)) {
      appVersion = tempAppVersion;
    } else {
      appVersion = tempVersion;
    }

    String tempRelease = getValue(MCS_APPLICATION_RELEASE);

    String tempOs = getValue(MCS_APPLICATION_OS);
    if (!TextUtils.isEmpty(tempOs)) {
      os = tempOs;
    }
    String tempDevice = getValue(MCS_APPLICATION_DEVICE);
    if (!TextUtils.isEmpty(tempDevice)) {
      device = tempDevice;
    }
    String defaultPlatform = "android";
    String tempPlatform = getValue(MCS_APPLICATION_PLATFORM);
    if (!TextUtils.isEmpty(tempPlatform)) {
      defaultPlatform = tempPlatform;
    }

    // Example: no overrides, model "M1", release "10", app version "1.0" and release tag "7" give
    // "android|M1|android 10|1.0-7".
    StringBuffer buffer = new StringBuffer(defaultPlatform);
    buffer.append("|");
    buffer.append(device);
    buffer.append("|");
    buffer.append(os);
    buffer.append("|");
    buffer.append(appVersion);

    if (!TextUtils.isEmpty(tempRelease)) {
      buffer.append("-");
      buffer.append(tempRelease);
    }
    // Stored so later getValue calls for the user-agent key skip the rebuild.
    SharePreferencesUtil.putString(BackupUtil.HICLOUD_X_USERAGENT, buffer.toString());
  }

  /**
   * 是否为自动化备份
   */
  public static boolean isAutoDoing() {
    boolean result = false;
    int status = GlobalConfig.getInstance().getSmsBackupStatus();
    // True for either of two status codes, one shared with isBackupPendding and one with
    // isBackuping.
    if (status == -2147483608
        || status == -2147483609) {
      result = true;
    }

    return result;
  }

  /**
   * 程序是否切换到后台
   */
  public static boolean isBackground(Context context) {
    boolean result = false;
    String packageName = context.getPackageName();

    ActivityManager activityManager = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);
    // API 21 and up: finds the process whose name equals the package name and reports background
    // when its importance is not foreground.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      List<ActivityManager.RunningAppProcessInfo> processes =
          activityManager.getRunningAppProcesses();
      if (processes != null) {
        for (ActivityManager.RunningAppProcessInfo process : processes) {
          if (packageName.equals(process.processName)) {
            return process.importance
                != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
          }
        }
      }
      // If no process matched, or the list was null, the result is false.
      return result;
    }
    // Older releases compare the top task's package; an empty task list gives false.
    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

    if (!tasks.isEmpty()) {
      ComponentName topActivity = tasks.get(0).topActivity;
      if (!topActivity.getPackageName().equals(packageName)) {
        result = true;
      }
    }

    return result;
  }

  /**
   * 是否为备份等待状态
   */
  public static boolean isBackupPendding() {
    boolean result = false;
    int status = GlobalConfig.getInstance().getSmsBackupStatus();
    // One of these two codes is also accepted by isAutoDoing, and both are included in isPendding.
    if (status == -2147483613
        || status == -2147483608) {
      result = true;
    }

    return result;
  }

  /**
   * 是否备份成功
   */
  public static boolean isBackupSuccess() {
    boolean result = false;
    int status = GlobalConfig.getInstance().getSmsBackupStatus();
    // Single code, also accepted by isOperateSucess.
    if (status == -2147483635) {
      result = true;
    }

    return result;
  }

  /**
   * 是否为备份状态
   */
  public static boolean isBackuping() {
    boolean result = false;
    int status = GlobalConfig.getInstance().getSmsBackupStatus();
    // Shares one code with isAutoDoing; both codes are also accepted by isOperateing.
    if (status == -2147483636
        || status == -2147483609) {
      result = true;
    }

    return result;
  }

  /**
   * 是否为使用默认短信应用, API 21 以下视为是
   *
   * @return true:正在使用默认短信应用
   */
  public static boolean isDefaultSmsPackage() {
    Context globalContext = CloudSdkApplication.getInstance().getGlobalContext();
    String packageName = globalContext.getPackageName();
    // Checks run in order and any of them returns true: below API 21, isChuizi devices, an empty
    // package name, or this app holding the default SMS role.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return true;
    } else if (ModelAdaptationUtil.isChuizi()) {
      return true;
    } else if (TextUtils.isEmpty(packageName)) {
      return true;
    } else if (packageName.equals(Telephony.Sms.getDefaultSmsPackage(globalContext))) {
      return true;
    }
    return false;
  }

  /**
   * 恢复/备份/删除操作是否成功
   */
  public static boolean isOperateSucess() {
    boolean result = false;
    int status = GlobalConfig.getInstance().getSmsBackupStatus();
    // Includes the success codes of isRestoreSuccess and isBackupSuccess plus two others.
    if (status == -2147483633
        || status == -2147483635
        || status == -2147483611
        || status == -2147483614) {
      result = true;
    }

    return result;
  }

  /**
   * 恢复/备份/删除操作是否正在进行
   */
  public static boolean isOperateing() {
    boolean result = false;
    int status = GlobalConfig.getInstance().getSmsBackupStatus();
    // Includes the codes of isRestoring and isBackuping plus one other.
    if (status == -2147483634
        || status == -2147483636
        || status == -2147483609
        || status == -2147483615) {
      result = true;
    }

    return result;
  }

  /**
   * 是否为等待状态(识别所有等待状态)
   */
  public static boolean isPendding() {
    boolean result = false;
    int status = GlobalConfig.getInstance().getSmsBackupStatus();
    // Union of the codes from isBackupPendding and isRestorePendding.
    if (status == -2147483613
        || status == -2147483608
        || status == -2147483612) {
      result = true;
    }

    return result;
  }

  public static boolean isRedmiNote4X() {
    // Combines isXiaoMi with a case-insensitive exact match on the model.
    return BackupUtil.isXiaoMi()
        && "Redmi Note 4X".equalsIgnoreCase(android.os.Build.MODEL);
  }

  /**
   * 是否为恢复等待状态
   */
  public static boolean isRestorePendding() {
    boolean result = false;
    int status = GlobalConfig.getInstance().getSmsBackupStatus();
    if (status == -2147483612) {
      result = true;
    }

    return result;
  }

  /**
   * 是否恢复成功
   */
  public static boolean isRestoreSuccess() {
    boolean result = false;
    int status = GlobalConfig.getInstance().getSmsBackupStatus();
    if (status == -2147483633) {
      result = true;
    }

    return result;
  }

  /**
   * 是否为恢复状态
   */
  public static boolean isRestoring() {
    boolean result = false;
    int status = GlobalConfig.getInstance().getSmsBackupStatus();
    if (status == -2147483634) {
      result = true;
    }

    return result;
  }

  public static boolean isXiaoMi() {
    // True when the upper-cased brand equals the checked name or the model starts with the checked
    // prefix, which is case-sensitive.
    return Build.BRAND.toUpperCase() == "XIAOMI"
        || "XIAOMI".equals(android.os.Build.BRAND.toUpperCase())
        || android.os.Build.MODEL.startsWith("Xiaomi");
  }

  /**
   * 显示默认短信应用选择, API 21 及以上才处理
   *
   * @param activity        当前Activity对象
   * @param requestCode     请求码
   * @param moveDefaultSmsE 是否需要去掉默认引用
   */
  public static void jumpSelectDefaultSmsPackage(Activity activity, int requestCode,
      boolean moveDefaultSmsE) {
    // Does nothing below API 21, for a null activity, or for one that is finishing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || null == activity
        || activity.isFinishing()) {
      return;
    }
    String packageName = null;
    if (moveDefaultSmsE == true) {//去掉默认短信应用,进行备份/恢复
      // Taking the role for this app: the current default is remembered only when it is non-empty
      // and belongs to another app, otherwise any old record is cleared.
      packageName = activity.getPackageName();
      String defaultApplication = Telephony.Sms.getDefaultSmsPackage(activity);
      if (!TextUtils.isEmpty(defaultApplication)
          && !defaultApplication.equals(packageName)) {
        SharePreferencesUtil.putString("default_sms_app", defaultApplication);
      } else {
        SharePreferencesUtil.remove("default_sms_app");
      }
    } else {//恢复为之前的默认短信应用
      // Giving the role back: the target is the package saved by an earlier call with true.
      packageName = SharePreferencesUtil.getString("default_sms_app", "");
    }
    // With nothing saved, no prompt is shown.
    if (TextUtils.isEmpty(packageName)) {
      return;
    }
    //request the default SMS app
    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
    // The user's choice comes back through onActivityResult with the given requestCode.
    activity.startActivityForResult(intent, requestCode);
  }

}
