/*
 * Answers connectivity questions for the rest of the SDK and, as a broadcast receiver, reacts to
 * connectivity changes. onReceive ignores intents until the user-protocol gate in isAgreeProtocol
 * opens, then handleNetworkChange runs the change hooks and records the current type.
 * getNetworkType collapses the active network into one int code: one value when no network is
 * connected, one for Wi-Fi, and for mobile whatever getMobileNetworkType maps the telephony type
 * to. Most of the yes/no helpers and the type-name helper derive their answers from those codes.
 * dealBackTask moves the heavier work onto a new thread: starting the push service and notifying
 * the task, calendar and WeChat backup logic.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ICalendarLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupManager;

public final class NetworkUtil extends BroadcastReceiver {

	private static final String TAG = "NetworkUtil";
	
	// 上次网络类型
	private int lastNetworkType = -1;

	/**
	 * 判断网络状态
	 * @param context
	 * @return 设备是否有网络
	 */
    @Deprecated
	public static boolean checkNetwork (Context context)
	{
		// Scans every network returned by getAllNetworkInfo and returns true on the first one in
		// the CONNECTED state, so a connected network that is not the active one also counts; a
		// null context, a null manager or an empty array gives false.
		if (context == null)
			return false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null)
		{
			final NetworkInfo[] ai = connectivityManager.getAllNetworkInfo();
			if (ai != null && ai.length > 0)
			{
				for (NetworkInfo anAi : ai)
				{
					if (anAi != null && anAi.getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}
    /**
     * Unlike checkNetwork, looks only at the active network and also accepts the connecting state,
     * so it can return true before the link is usable.
     */
    public static boolean checkNetworkV2 (final Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni;
        boolean flag = false;
        if (cm != null) {
            ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnectedOrConnecting()) {
                flag = true;
            }
        }
        return flag;
    }

	private void checkPushMsg(final Context context)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		}).start();
	}

    /**
     * Runs on a new thread, off the receiver's thread. The push service starts only when
     * checkNetwork passes and the user is logged in. The task and calendar logic are notified on
     * every change unless LogicBuilder returns null for them, and the WeChat manager is always
     * notified.
     */
    private synchronized void dealBackTask(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (checkNetwork(context.getApplicationContext())
                        && GlobalConfig.getInstance().isLogined(context)) {
                    ActivityUtil.startPushService(context.getApplicationContext());
                }

                ITasksManagerLogic logic =
                        (ITasksManagerLogic) LogicBuilder.getInstance(context.getApplicationContext()).getLogicByInterfaceClass(ITasksManagerLogic.class);
                if (logic != null)
                    logic.handleNetworkChange();

                ICalendarLogic calendarLogic =
                        (ICalendarLogic) LogicBuilder.getInstance(context.getApplicationContext()).getLogicByInterfaceClass(ICalendarLogic.class);
                if (calendarLogic != null)
                    calendarLogic.notifyNetworkUpdated();

                WeChatBackupManager.getInstance().handleNetworkChange();
            }
        }).start();


    }

	private void reportNetWorkErrorTask(Context context) {
        if (checkNetwork(context)) {
            getNetworkType(context);
        }
    }

    /**
     * 获取网络链接类型
     *
     * @param context
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetworkInfo() == null) {
            LogUtil.d(TAG, "checkNetStatus -0 ConnectivityManager = null or getActiveNetworkInfo() = null");
            // 无网络
            return 335544326;
        }
        // netType starts as the no-network code, so an active network that is not connected, or is
        // neither Wi-Fi nor mobile, also reports no network.
        int netType = 335544326;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                // wifi
                netType = 335544325;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                //2G,3G,4G,5G
                netType = getMobileNetworkType(context);
            }
        }
        return netType;
    }

    /**
     * Uses the same checks as getNetworkType: "UNKNOWN" when there is no connected Wi-Fi or mobile
     * network, "WIFI" for Wi-Fi, and for mobile a generation label chosen from
     * getMobileNetworkType's code.
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String netTypeName = "UNKNOWN";
        if (cm == null || cm.getActiveNetworkInfo() == null) {
            return netTypeName;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netTypeName = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                //移动网络
                int type = getMobileNetworkType(context);
                switch (type) {
                    case 335544323:
                        netTypeName = "2G";
                        break;
                    case 335544324:
                        netTypeName = "3G";
                        break;
                    case 335544330:
                        netTypeName = "4G";
                        break;
                    case 335544331:
                        netTypeName = "5G";
                        break;
                    // Any other mobile code is labelled 2G.
                    default:
                        netTypeName = "2G";
                }
            }
        }
        return netTypeName;
    }

    /**
     * 获取移动网络类型
     *
     * @param context
     */
    public static int getMobileNetworkType(Context context) {
        // Maps TelephonyManager's network type onto four codes, which getNetworkTypeName labels
        // 2G, 3G, 4G and 5G. GPRS, EDGE, CDMA, 1xRTT and iDEN give the first code; the EVDO, UMTS,
        // HSPA-family and eHRPD types give the second; LTE gives the third. A missing
        // TelephonyManager gives the 2G code.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 无法获取时按2G处理
        if (tm == null)
            return 335544323;
        int mobileType = tm.getNetworkType();
        int netType;
        switch (mobileType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                netType = 335544323;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                netType = 335544323;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                netType = 335544323;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                netType = 335544323;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netType = 335544323;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                netType = 335544324;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                netType = 335544324;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                netType = 335544324;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netType = 335544324;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                netType = 335544324;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                netType = 335544324;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                netType = 335544324;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                netType = 335544324;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                netType = 335544324;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netType = 335544330;
                break;
            // Every type not listed above, including NETWORK_TYPE_UNKNOWN, falls through to the
            // code labelled 5G.
            default:
                netType = 335544331;
        }
        return netType;
    }


    /**
     * Opens the system wireless settings screen by explicit component name; if no activity
     * matches, startActivity throws ActivityNotFoundException.
     */
    public static void startSetNetworkActivity(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"));
        intent.setAction("android.intent.action.VIEW");
        context.startActivity(intent);
    }

    /**
     * Every hook receives the application context rather than the receiver's context;
     * lastNetworkType is assigned only after all the hooks have been started.
     */
    public void handleNetworkChange(final Context context){
        tryStartBackgroundLoginServer(context.getApplicationContext());
        dealBackTask(context.getApplicationContext());
        checkPushMsg(context.getApplicationContext());
        checkLogoAdvert(context.getApplicationContext());
        reportNetWorkErrorTask(context.getApplicationContext());
        lastNetworkType = getNetworkType(context.getApplicationContext());
    }

    /**
     * 处理网络变化
     *
     * @param context
     * @param intent
     */

    @Override
    public void onReceive(Context context, Intent intent) {
        // Drops every broadcast while the protocol gate is closed, and only the
        // connectivity-change action leads to handleNetworkChange.
        if (intent == null
                || !isAgreeProtocol(context)) {
            return;
        }
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

            LogUtil.v(TAG, "sendNetMessage!");
            LogUtil.v(TAG, "start service");
            handleNetworkChange(context);
        }
    }

    /**
     * Normal builds always pass. Other builds pass only once "is_first_show_user_protocol" has
     * been stored as false; an unset flag reads as true and keeps the gate closed. The same check
     * gates uploads in RecordPackageQueue.deal.
     */
    private boolean isAgreeProtocol(Context context) {
        boolean first = ConfigUtil.LocalConfigUtil.getBoolean(context, "is_first_show_user_protocol", true);
        if (VersionControl.VersionType.isNormalVer()) {
            return true;
        }
        return !first;
    }

    private void checkLogoAdvert(Context context) {

    }

    private void tryStartBackgroundLoginServer(Context context) {

    }

    /*
     * 判断飞行模式是否打开
     */
    public static boolean isAirModeOn(Context context) {
        // Reads AIRPLANE_MODE_ON, treating 1 as on and a missing value, which defaults to 0, as
        // off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * True only when the active network is connected and of mobile type; a missing manager or no
     * active network gives false.
     */
    public static boolean isMobileNet(Context ctx){
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null || connMgr.getActiveNetworkInfo() == null){
            return false;
        }
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        boolean isMobile = false;
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE){
            if(info.isConnected()){
                isMobile = true;
            }else {
                isMobile = false;
            }
        }

        return isMobile;
    }

	/**
     * 网络链接
     *
     * @param context
     */
    public static boolean isNet(Context context) {
        // Any code other than the no-network one counts as connected, including every mobile
        // generation.
        int netType = getNetworkType(context);
        if (netType != 335544326) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 网络链接且为wifi
     *
     * @param context
     */
    public static boolean isWifiConn(Context context) {
        // True when getNetworkType reports the Wi-Fi code, which it returns only for a connected
        // Wi-Fi network.
        if (getNetworkType(context) == 335544325 && getNetworkType(context) != 335544326) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * wifi网络
     *
     * @param context
     */
    public static boolean isWifi(Context context) {
        // Gives the same answer as isWifiConn: true only for the Wi-Fi code.
        int netType = getNetworkType(context);
        if (netType == 335544325) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests isAvailable on the active network instead of a connected state, so its answer can
     * differ from checkNetwork and checkNetworkV2; a null context gives false.
     */
    public static boolean isNetworkConected(Context context) {

        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null && network.isAvailable()) {
            return true;
        }

        return false;
    }

}
