/*
 * Acts as the process-wide application object: the constructor stores the one instance in a static
 * field that every static helper reads, so none of them may run before the application exists.
 * onCreate sets up libraries and logging and returns early in the special processes
 * isSpecialProcess detects. Otherwise it starts and binds the core service and registers the media
 * receiver, and in the main process only it also sets up language, users, the locale receiver and
 * analytics. Once bound, the core service calls back into ServiceCallbackImpl: its intents fan out
 * to callbacks registered per action, and its progress reports are queued to a handler thread that
 * feeds the progress listeners. The class also builds HTTP headers, the user agent and the client
 * id, resolves storage directories, picks intents for the main screens and tracks the resumed
 * activity and the login refresh state.
 */
package cn.soldalix.groups;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.http.concrete.RetrofitEngineProxy;
import cn.soldalix.groups.logic.ActivityStateHelper;
import cn.soldalix.groups.logic.AppRole;
import cn.soldalix.groups.logic.AppRoleBase;
import cn.soldalix.groups.logic.AppRoleSpecial;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.GroupSettings;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.logic.services.ICoreService;
import cn.soldalix.groups.logic.services.MGJobServer;
import cn.soldalix.groups.logic.services.MGTokenRefreshJobServer;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.FileServerDownloadUtil;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.rtc.RtcEngineWrapper;
import cn.soldalix.groups.rtc.agora.AgoraRtcEngineWrapper;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.VideoChat;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.view.LoadingDialog;
import cn.soldalix.groups.utils.CrashHandler;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.ProgressListener;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.i18n.LocaleUtils;
import cn.soldalix.groups.utils.tasks.BackgroundTask;
import cn.soldalix.groups.utils.tasks.CrashReporter;
import cn.soldalix.groups.utils.tasks.StatsReporter;
import cn.soldalix.oem.acvtivity.CMCCNewStyleActivity;
import cn.soldalix.oem.acvtivity.MainActivity;

import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class MGApp extends Application implements Handler.Callback, Response.ResponseListener {

	private static final String TAG = "MGApp";
	/**
	 * Set once in the constructor; every static method here dereferences it, so they throw if
	 * called before the application object exists.
	 */
	private static MGApp instance;

    private static File externalDataDir;
	private static File appRootDir;
	private static String clientId;
	private String language;
	private String languageTag;
	/**
	 * Starts true so the first initLanguage call computes the language; the locale receiver and
	 * refreshLanguage set it again to force a recompute.
	 */
	private boolean localeChanged = true;
	private LocaleChangeReceiver localeReceiver;
	private static String userAgent;
	private static IRetrofitEngineProxy httpEngine;
	/**
	 * Held weakly so a finished activity can still be collected; read by the page state and
	 * visibility checks the core service asks for through the callback.
	 */
	private static WeakReference<Activity> currentActivity;

	/**
	 * int loginState 0 = not refreshed 1 = refreshing 2 = refresh ok
	 */
	private int loginState;
	//
	private String sessionInfo;
	private MediaMountReceiver mediaReceiver;

	/**
	 * Random objects used only as monitors: receiverLock guards both callback maps and
	 * progressLock guards the progress listener list, on top of the class lock the static
	 * synchronized methods also take.
	 */
	private static final Object receiverLock = UUID.randomUUID();
	private static final Object progressLock = UUID.randomUUID();

	/**
	 * Static holder with a plain setter and getter; nothing else in this class reads it.
	 */
	private static long mediaTimestamp;

	/** Core service */
	private ICoreService coreService;
	private CoreServiceConnectionImpl coreConnection;
	private CoreServiceCallback serviceCallback;
	/**
	 * True between a handled connect and the matching disconnect or binder death; it turns a
	 * repeated connect or disconnect into a no-op.
	 */
	private boolean coreBound;
	/**
	 * Set in onCreate before the BLE and core services start, and both of them skip binding while
	 * it is false.
	 */
	private boolean inMainProcess;
	/** Progress listeners */
	private ArrayList<ProgressListener> progressListeners;
	/**
	 * Created by startCoreService in the main process only; notifyProgress posts to it, so
	 * progress reports need that call to have happened first.
	 */
	private Handler progressHandler;
	private HandlerThread progressThread;

	/** Callback mapping */
	private HashMap<String, List<BroadcastCallback>> receiversByAction;
	/**
	 * Two-way index between actions and callbacks: receiversByAction drives dispatch, and
	 * actionsByReceiver lets unregisterCallback find every list a callback sits in without
	 * scanning all actions. registerCallback creates both maps on first use.
	 */
	private HashMap<BroadcastCallback, List<String>> actionsByReceiver;

	private RtcEngineWrapper rtcEngineWrapper;

	public CoreServiceConnection bleConnection;
	public BLEServices bleService;
	public LoadingDialog loadingDialog = null;
	private Handler mainHandler;
    /**
     * Filled from Utility.getCommonHeaders on the first buildHeaders call and reused afterwards,
     * so later changes to those common headers are not picked up.
     */
    private Map<String, String> extraHeaders;
    private String channelId;
	//使用封装好的回调接口监听断开到重连的连接使用
	private BinderDeathWatcher deathRecipient;

    /**
     * Starts from the default headers, which may already carry the stored user's token as tokenId;
     * a non-empty token argument replaces it, and an empty or null one leaves the default in
     * place.
     */
    public static Map<String, String> buildTokenHeaders(Context context, String token) {
        Map<String, String> headers = getDefaultHeaders(context);
        if (!StringUtils.isEmpty(token)) {
            headers.put("tokenId", token);
        }
        return headers;
    }

	/**
	 * The password goes in the accessToken header next to account; any tokenId and Authorization
	 * taken from the default headers stay in the map.
	 */
	public static Map<String, String> buildAccountHeaders(Context context, String account, String password) {
		Map<String, String> headers = getDefaultHeaders(context);
		headers.put("accessToken", password);
		headers.put("account", account);
		return headers;
	}

	/**
	 * Each argument is added only when present (authorization and time when not null, the others
	 * when not empty), and tokenId from the defaults is always dropped. With a null authorization,
	 * the Authorization the defaults set from the stored token remains. Example: time T and openId
	 * o add Date=T, MFDate=T, openId=o and requestType=mobileApp on top of the defaults.
	 */
	public static Map<String, String> buildRequestHeaders(Context context, String time, String authorization, String openId, String accessToken,String appId) {
		Map<String, String> headers = getDefaultHeaders(context);
		if (authorization != null) {
			headers.put("Authorization", authorization);
		}
		if (time != null) {
			headers.put("Date", time);
			headers.put("MFDate", time);
		}
		if(StringUtils.isNotEmpty(openId)){
			headers.put("openId", openId);
			headers.put("requestType", "mobileApp");
		}
		if(StringUtils.isNotEmpty(accessToken)){
			headers.put("AccessToken", accessToken);
		}
		if(StringUtils.isNotEmpty(appId)){
			headers.put("appId", appId);
		}
		if(headers.containsKey("tokenId")){
			headers.remove("tokenId");
		}
		return headers;
	}

	public static void setMediaTimestamp(long mediaTimestamp) {
		MGApp.mediaTimestamp = mediaTimestamp;
	}

	/**
	 * Removes the reverse entry first, then the callback from each action list it was recorded
	 * under. A callback registered twice for one action has that action twice in its list, so the
	 * loop removes both copies. A callback that was never registered returns after the reverse
	 * lookup yields null.
	 */
	public static synchronized void unregisterCallback(BroadcastCallback receiverCallback) {
		synchronized (receiverLock) {
			HashMap<BroadcastCallback, List<String>> actionsByReceiver = instance.actionsByReceiver;
			if (actionsByReceiver == null) {
				return;
			}
			List<String> actions = actionsByReceiver.get(receiverCallback);
			actionsByReceiver.remove(receiverCallback);
			if (actions == null || actions.isEmpty()) {
				return;
			}
			HashMap<String, List<BroadcastCallback>> receiversByAction = instance.receiversByAction;
			if (receiversByAction != null) {
				for (String action : actions) {
					List<BroadcastCallback> list = receiversByAction.get(action);
					if (list != null) {
						list.remove(receiverCallback);
					}
				}
			}
			LogUtils.debug(TAG, "unregisterReceiver(" + receiverCallback + ")");
		}
	}

	/**
	 * Creates both maps on first use and appends to both sides without a duplicate check, so
	 * registering the same callback for the same action twice makes dispatchCallback call it
	 * twice. Action lists emptied by unregisterCallback stay in the map.
	 */
	public static synchronized void registerCallback(BroadcastCallback receiverCallback, String action) {
		synchronized (receiverLock) {
			HashMap<String, List<BroadcastCallback>> receiversByAction = instance.receiversByAction;
			if (receiversByAction == null) {
				receiversByAction = instance.receiversByAction = new HashMap<String, List<BroadcastCallback>>();
			}
			HashMap<BroadcastCallback, List<String>> actionsByReceiver = instance.actionsByReceiver;
			if (actionsByReceiver == null) {
				actionsByReceiver = instance.actionsByReceiver = new HashMap<BroadcastCallback, List<String>>();
			}
			List<BroadcastCallback> list = receiversByAction.get(action);
			if (list == null) {
				list = new ArrayList<BroadcastCallback>();
				receiversByAction.put(action, list);
			}

			list.add(receiverCallback);
			List<String> actionList = actionsByReceiver.get(receiverCallback);
			if (actionList == null) {
				actionList = new ArrayList<String>();
				actionsByReceiver.put(receiverCallback, actionList);
			}

			actionList.add(action);
			LogUtils.debug(TAG, "registerReceiver(" + receiverCallback + "," + action + ")");
		}
	}

	/**
	 * A second add of an equal listener is ignored, so a single remove takes it out again.
	 */
	public static synchronized void addProgressListener(ProgressListener listener) {
		synchronized (progressLock) {
			ArrayList<ProgressListener> listeners = instance.progressListeners;
			if (listeners == null) {
				listeners = new ArrayList<ProgressListener>();
				instance.progressListeners = listeners;
			}
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * Does nothing when no listener list has been created yet.
	 */
	public static synchronized void removeProgressListener(ProgressListener listener) {
		synchronized (progressLock) {
			ArrayList<ProgressListener> listeners = instance.progressListeners;
			if (listeners != null) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * mainHandler is created in onCreate, which runs on the main thread, so tasks run on the main
	 * looper; in processes where onCreate returned early it stays null.
	 */
	public static void postToMainThread(Runnable task) {
		instance.mainHandler.post(task);
	}


	/**
	 * Dispatch a service callback to the registered receivers.
	 *
	 * @param intent
	 */
	private void dispatchCallback(Intent intent) {
		// This emptiness check reads the map without the lock as a fast exit; the real lookup
		// below is done under receiverLock.
		HashMap<String, List<BroadcastCallback>> receiversByAction = this.receiversByAction;
		if (receiversByAction == null || receiversByAction.isEmpty()) {
			return;
		}

		String action = intent.getAction();
		if (action == null) {
			return;
		}

		synchronized (receiverLock) {
			List<BroadcastCallback> list = this.receiversByAction.get(action);
			if (list != null && !list.isEmpty()) {
				// Iterating a copy lets a callback register or unregister during dispatch without
				// a concurrent modification error; callbacks run while receiverLock is held, so
				// registrations from other threads wait until dispatch ends.
				for (BroadcastCallback callback : new ArrayList<BroadcastCallback>(list)) {
					LogUtils.debug(TAG, "Callback[" + intent + "] to [" + callback + "]");
					callback.onBroadcast(intent);
				}
			}
		}
	}

    /**
     * Reacts to storage becoming available by rechecking the log directory and, outside the main
     * process, reopening the log writer.
     */
    private class MediaMountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Removal, unmount and bad-removal actions are registered as well but take no branch
            // here.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)
                    || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                LogUtils.checkLogDir();
                if (!inMainProcess) {
                    LogUtils.releaseWriter();
                    LogUtils.prepareWriter();
                }
            }
        }

        public void register(Context context) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            // Media intents carry a file URI as their data, and a filter without a data scheme
            // would not match them.
            intentFilter.addDataScheme("file");
            context.registerReceiver(this, intentFilter);
        }
    }

    /**
     * Receiving side of the callback handed to the core service in onServiceConnected: intents go
     * to the registered callbacks, request ids to handleHttpRequest and progress reports to the
     * progress thread.
     */
    private class ServiceCallbackImpl extends CoreServiceCallback.CoreServiceCallbackStub {
        @Override
        public void onCallbackReceived(Intent intent) {
            LogUtils.debug(TAG, "Received callback[" + intent + "]");
			final String action = intent.getAction();
            // On the kick-out action the user is logged out and loginState reset before dispatch,
            // so receivers already see the logged-out state and the next refreshLoginState asks
            // again.
            if ("com.cmcc.smartschool.action.KICK_OUT".equals(action)) {
                UserManager.logout();
                loginState = 0;
            }
			dispatchCallback(intent);
		}

		@Override
		public void onHttpRequestFromService(String accountId, int requestId, Bundle params) {
			UserInfo userInfo = UserInfo.get();
			String account = userInfo.getUserId();
			// Requests meant for an account other than the current user are dropped.
			if (!StringUtils.isEqual(accountId, account)) {
				return;
			}

			// Errors are logged here instead of being thrown back across the callback into the
			// service.
			try {
				instance.handleHttpRequest(accountId, requestId, params);
			} catch (Exception e) {
				LogUtils.error(TAG, "callHttpRequestFromService error", e);
			}
		}

		@Override
		public void onProgressFromService(String key, long timeStamp, long progress, long maxLength) {
            notifyProgress(key, timeStamp, progress, maxLength);
		}

		@Override
		public boolean isActivityVisible() {
			return isCurrentActivityVisible();
		}

		@Override
		public int getPageState() {
			return getCurrentPageState();
		}
	}

    private class CoreServiceConnectionImpl implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
			LogUtils.debug("MGAppEvent", "onServiceConnected()");
			// This locks the same monitor as the synchronized methods obtainCoreService and
			// startCoreService, so coreService is not read halfway through a connect or
			// disconnect. coreBound makes a repeated connect or disconnect a no-op.
			synchronized (MGApp.this) {
				if (coreBound) {
					return;
				}
				//设置回调监听
				try {
					// The watcher is kept in a field so binderDied can unlink the same object; if
					// linkToDeath throws, the connection still goes ahead, just without death
					// notification.
					deathRecipient = new BinderDeathWatcher();
					//give it the binder to register
					binder.linkToDeath(deathRecipient, 0);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				coreBound = true;
				// asInterface wraps the binder in the service interface; one callback object is
				// created once and reused across reconnects.
				coreService = ICoreService.ICoreServiceStub.asInterface(binder);
				if (serviceCallback == null) {
					serviceCallback = new ServiceCallbackImpl();
				}
				try {
					coreService.setServiceCallback(serviceCallback);
				} catch (Exception e) {
					LogUtils.error("MGAppEvent", "setServiceCallback error.", e);
				}

				// Sent after coreService changes in both directions, so receivers of this local
				// broadcast can call getCoreService to see the current state.
				sendServiceBindChanged();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			LogUtils.debug("MGAppEvent", "onServiceDisconnected()");
			synchronized (MGApp.this) {
				if (!coreBound) {
					return;
				}
				coreBound = false;
				coreService = null;
				sendServiceBindChanged();
			}
		}

		private void sendServiceBindChanged() {
			LocalBroadcastManager.getInstance(MGApp.this).sendBroadcast(new Intent("com.cmcc.smartschool.action.SERVICE_BIND_CHANGED"));
		}
	}

	/**
	 * Builds Android/data/<package>/files under the external storage root by hand, creating it if
	 * missing, for getExternalDirFor below API 8. The result is cached after the first call under
	 * the class lock.
	 */
	private static File getExternalDataDir() {
        if (externalDataDir == null) {
            synchronized (MGApp.class) {
                if(externalDataDir == null) {
                    //Before api level 8, getting external storage is a little bit complicated...
                    //Here is a short version that should work for most devices:
                    File externalStorageDir = Environment.getExternalStorageDirectory();
                    File externalStorageDir_Android = new File(externalStorageDir, "Android");
                    File externalStorageDir_Android_data = new File(externalStorageDir_Android, "data");
                    File externalStorageDir_my_package_name = new File(externalStorageDir_Android_data, instance.getPackageName());
                    File externalStorageDir_files = new File(externalStorageDir_my_package_name, "files");
                    if (!externalStorageDir_files.exists()) {
                        externalStorageDir_files.mkdirs();
                    }
                    externalDataDir = externalStorageDir_files;
                }
            }
        }

        return externalDataDir;
	}

	/**
	 * Returns a fixed folder at the external storage root, or null when FileUtils reports no
	 * sdcard; a null result is not cached, so the next call checks again.
	 */
	private static File getAppRootDir() {
        if (appRootDir == null) {
            synchronized (MGApp.class) {
                if(appRootDir == null) {
                    if (FileUtils.isSdcardReady()) {
                        File sdcard = Environment.getExternalStorageDirectory();
                        File dir = new File(sdcard, "cn.soldalix.cmcc");
                        dir.mkdirs();
                        appRootDir = dir;
                    }
                }
            }
        }

        return appRootDir;
	}

	/**
	 * May start and bind the service as a side effect; binding completes later on the main thread,
	 * so the first call can still return null.
	 */
	public static ICoreService getCoreService() {
		return instance.obtainCoreService();
	}

    public static File getAppDir() {
        return getAppRootDir();
    }

	/**
	 * Null when the root dir is unavailable; otherwise a subfolder created on demand.
	 */
	public static File getAppImageDir() {
		File appDir = getAppRootDir();
		if (appDir == null) {
			return null;
		}
		File imageDir = new File(appDir, "Xiaolaba-Images");
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		return imageDir;
	}

    public static File getAudioDir() {
		return getExternalDirFor("audio");
	}

	public static File getFileDir() {
		return getExternalDirFor("file");
	}

	public static File getImageDir() {
		return getExternalDirFor("image");
	}

	public static File getShareDir() {
		return getExternalDirFor("share");
	}

	public static File getVideoDir() {
		return getExternalDirFor("video");
	}

	public static File getWelcomeCoverDir() {
		return getExternalDirFor("welcomeCover");
	}

	/**
	 * From API 8 the platform's per-app external files dir for the type is used, which is null
	 * when external storage is unavailable; older devices fall back to the hand-built path. Either
	 * way the dir is created if missing and passed to FileUtils.prepareDir. Example: getImageDir
	 * asks for the type image.
	 */
	private static File getExternalDirFor(String type) {
		if (Build.VERSION.SDK_INT >= 8) {
			File dir = instance.getExternalFilesDir(type);
			if (dir == null) {
				return null;
			}
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileUtils.prepareDir(dir);
			return dir;
		}
		File dataDir = getExternalDataDir();
		if (dataDir == null) {
			LogUtils.warn(TAG, "external files dir is Null.");
			return null;
		}
		File dir = new File(dataDir, type);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileUtils.prepareDir(dir);
		return dir;
	}

	/**
	 * @return 0 no known page, 1 focused, 2 visible, 3 not visible
	 */
	public static int getCurrentPageState() {
		// Focus takes precedence: a focused page gives 1 before visibility is checked, and an
		// activity outside the two base classes gives 0 like a missing one.
		if (currentActivity == null) return 0;
		Activity activity = currentActivity.get();
		if (activity == null) return 0;
		if (activity instanceof MGBaseActivity) {
			MGBaseActivity ma = (MGBaseActivity) activity;
			if (ma.isPageFocused()) {
				return 1;
			} else if (!ma.isPageVisible()) {
				return 3;
			} else {
				return 2;
			}
		} else if (activity instanceof MGBaseFragmentActivity) {
			MGBaseFragmentActivity ma = (MGBaseFragmentActivity) activity;
			if (ma.isPageFocused()) {
				return 1;
			} else if (!ma.isPageVisible()) {
				return 3;
			} else {
				return 2;
			}
		}

        return 0;
	}

	/** As getInstance(). */
	public static MGApp getApp() {
		return getInstance();
	}

	public synchronized static MGApp getInstance() {
		return instance;
	}

    public MGApp() {
		instance = this;
	}

	/**
	 * When the model's UTF-8 byte length differs from its char count it holds non-ASCII characters
	 * and goes through StringUtils.encode; null or empty names are returned unchanged.
	 */
	protected static String getDeviceModel() {
		String model = Build.MODEL;
		if (model != null && model.length() > 0) {
			if (model.length() != model.getBytes().length) {// 包含中文
				model = StringUtils.encode(model);
			}
		}
		return model;
	}

	private synchronized ICoreService obtainCoreService() {
		if (coreService == null) {
			startDefaultCoreService();
		}

		return coreService;
	}

	public static long getMediaTimestamp() {
		return mediaTimestamp;
	}

	/**
	 * Same weak-reference lookup as getCurrentPageState, but reports only visibility; focus is not
	 * consulted.
	 */
	public static boolean isCurrentActivityVisible() {
		if (currentActivity == null) return false;
		Activity activity = currentActivity.get();
		if (activity == null) return false;
		if (activity instanceof MGBaseActivity) {
			MGBaseActivity ma = (MGBaseActivity) activity;
			return ma.isPageVisible();
		} else if (activity instanceof MGBaseFragmentActivity) {
			MGBaseFragmentActivity ma = (MGBaseFragmentActivity) activity;
			return ma.isPageVisible();
		}
		return false;
	}

	/**
	 * Runs first in onCreate, before the special-process check, so these libraries are set up in
	 * every process.
	 */
	private void initLibraries() {
		CrashReporter.init(this);
		StatsReporter.init(this);
		// Resource manager
		ResourceUtils.init(this, R.class.getPackage().getName());
		// Image loader (ImageLoader2's displays need it configured once)
		ImageLoader2.getInstance().init(buildImageLoaderConfig().build());
	}

	private void logSystemInfo() {
		Log.i("SystemInfo", buildSystemInfo(this));
	}

	private static String buildSystemInfo(Context context) {
		int sdk = android.os.Build.VERSION.SDK_INT;
		String releaseVersion = android.os.Build.VERSION.RELEASE;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return "SDK=" + sdk + ", Release=" + releaseVersion + ", Density=" + dm.density + ", Width=" + dm.widthPixels
				+ ", Height=" + dm.heightPixels + ", ScaledDensity=" + dm.scaledDensity + ", xdpi=" + dm.xdpi + ", ydpi="
				+ dm.ydpi + ", DensityDpi=" + dm.densityDpi;
	}

	/**
	 * Find client id
	 *
	 * @param context
	 * @return
	 */
	public static String findClientId(Context context) {
		// Uses the telephony device id unless it is missing or, at three or more characters, one
		// repeated character such as 000000000000000; then the Android ID is used, which may
		// itself be null.
		String did = getDeviceId(context);
		LogUtils.debug(TAG, "findClientId DeviceId: " + did);
		if (did != null && did.length() > 2) {// 检查是否全部是相同的字符
			if(isRepeatedChars(did)){
				did = null;
			}
		}
		if (StringUtils.isEmpty(did)) {
			did = getAndroidId(context);
		}
		LogUtils.debug(TAG, "ClientId: " + did);
		return did;
	}

	public static boolean isRepeatedChars(String did) {
		// The whole string must be one captured character followed by copies of it, so 1111
		// matches and 1121 does not.
		boolean b = Pattern.matches("([a-zA-z0-9])(\\1)*",did);
		return b;
	}

    /**
     * 将所有的头信息都放到header中，包括AccessToken等头信息
     */
    public static Map<String, String> getDefaultHeaders(Context context) {
        return instance.buildHeaders(context);
    }

    public Intent buildLoginIntent(Context context) {
        return Login.buildIntent(context);
    }

    /**
     * Prefixes the found id with A-; when both the device id and the Android ID are null,
     * String.format produces A-null.
     */
    protected String buildClientId() {
        String pkgName = getPackageName();
        String pkgName2 = pkgName.substring(pkgName.indexOf('.')+1);
        return String.format("A-%s", findClientId(this));
    }

	/**
	 * Computed once per process and cached in a static field; the context argument is not used.
	 */
	public static synchronized String getClientId(Context context) {
		if (clientId == null) {
			clientId = instance.buildClientId();
		}
		return clientId;
	}

	public static String getAndroidId(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (final Exception e) {
			LogUtils.error(TAG, "getAndroidId error", e);
		}

		return null;
	}

    public static String getDeviceId(Context context) {
        // getDeviceId throws a SecurityException without the phone-state permission; that and any
        // other error yield null.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
        	return tm.getDeviceId();
        } catch (final Exception e) {
        	LogUtils.error(TAG, "getDeviceId error", e);
        }
        return null;
    }

	/**
	 * Created once through the overridable createHttpEngine; debug output and log-file writing are
	 * switched on each time the engine is fetched.
	 */
	public static synchronized IRetrofitEngineProxy getHttpEngine(Context context) {
		if (httpEngine == null) {
			httpEngine = instance.createHttpEngine(context);
		}

		if (httpEngine != null) {
			httpEngine.setDebug(true);
			httpEngine.writeLogFileEnable(true);
		}
		return httpEngine;
	}

	/**
	 * Create a default http engine.
	 */
	protected IRetrofitEngineProxy createHttpEngine(Context ctx) {
		return new RetrofitEngineProxy();
	}

	/**
	 * Cached after the first success; if the package lookup fails the field stays null, null is
	 * returned and the next call tries again.
	 */
	public static synchronized String getUserAgent(Context context) {
		if (userAgent == null) {
			try {
				userAgent = instance.buildUserAgent(context);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return userAgent;
	}

	/**
	 * The version name is cut at its first space, so X.Y beta becomes X.Y, and is encoded when it
	 * holds non-ASCII characters. Example: version code 45 on a 1080x1920 screen gives
	 * version=[<app
	 * name>(X.Y_45)/Android(<release>)];screen=[w:1080,h:1920];info=[identify:<package>];model=[<model>].
	 */
	protected String buildUserAgent(Context context) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		DisplayMetrics DM = context.getResources().getDisplayMetrics();
		String versionName = packageInfo.versionName;
		if (versionName.indexOf(' ') > -1) {
			versionName = versionName.substring(0, versionName.indexOf(' '));
		}

		if (versionName.length() != versionName.getBytes().length) {// 包含中文
			versionName = StringUtils.encode(versionName);
		}

		String model = getDeviceModel();
		if (model == null) {
			model = "";
		}

		String ua = String.format("version=[%s(%s_%d)/Android(%s)];screen=[w:%d,h:%d];info=[identify:%s];model=[%s]",
				AppConfig.environment.getAppName(), versionName, packageInfo.versionCode, Build.VERSION.RELEASE, DM.widthPixels, DM.heightPixels, packageInfo.packageName, model);
		return ua;
	}

	public static void initMap(Context context) {
		SDKInitializer.initialize(context.getApplicationContext());
	}

	/**
	 * Stopping first means the service is created anew instead of only receiving another start
	 * command.
	 */
	public static void restartTokenRefreshJob(Context context) {
		Intent intent = new Intent(context, MGTokenRefreshJobServer.class);
		context.stopService(intent);
		context.startService(intent);
	}

    /**
     * 构造视频聊天意图
     */
    public Intent buildVideoChatIntent(Context context, Message message) {
        Intent intent = VideoChat.buildIntent(context, message);
        // NEW_TASK allows starting the activity from a non-activity context such as this
        // application; SINGLE_TOP reuses an instance already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

    /**
     * 构造会话的意图
     */
    public Intent buildChatIntent(Context context, String groupId,
                                  String name, String groupNumber) {
        Intent intent = Chat.buildIntent(context,"0", "1" ,groupId, name, null, groupNumber, true);
        Chat.setDirectOpen(intent, true);
        return intent;
    }

    /**
     * 构造重新登陆的意图
     */
    public Intent buildReloginIntent(Context context, boolean send401) {
        return Login.buildReloginIntent(context);
	}

	public Resources adjustResources(Resources resources) {
		return resources;
	}

	/**
	 * Build the intent of the home activity.
	 */
	public Intent buildHomeIntent(Context context , boolean clearTask) {
		// The two role classes route to buildMainIntent; any other role, including null, uses
		// Main.createIntent. setFlags replaces the flags, so CLEAR_TOP ends up as the only one.
		AppRole appRole = AppRoleHolder.role;
		if(appRole instanceof AppRoleSpecial || appRole instanceof AppRoleBase){
			Intent intent = buildMainIntent(context);
			if (clearTask) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			return intent;
		}
		return Main.createIntent(context ,clearTask);
	}

	/**
	 * 构造主页意图
	 */
	private Intent buildMainIntent(Context context) {
		// Style 3 from the user preferences selects the new-style screen only when CardTypeUtil
		// reports it supported; every other case opens MainActivity.
		boolean mIsImitateSmsgjy = CardTypeUtil.isNewStyleSupported();
		if(mIsImitateSmsgjy){
			if(3 == UserPreferences.getStyle()){
				return new Intent(context,CMCCNewStyleActivity.class);
			}
		}
		return new Intent(context,MainActivity.class);
	}

	/**
	 * Be called when activity's state changed.
	 *
	 * @param activity
	 */
	public void onActivityCreated(Activity activity) {
	}

	/**
	 * Be called when activity's state changed.
	 *
	 * @param activity
	 */
	public void onActivityStarted(Activity activity) {
	}

	/**
	 * Be called when activity's state changed.
	 *
	 * @param activity
	 */
	public void onActivityResumed(Activity activity) {
		// Records the resumed activity and, when the service is already bound, tells it the top
		// component; nothing is sent while unbound.
		setCurrentActivity(activity);

		ICoreService tcService = instance.coreService;
		if (tcService != null) {
			try {
				tcService.setTopActivity(activity.getComponentName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Be called when activity's state changed.
	 *
	 * @param activity
	 */
	public void onActivityPausedHook(Activity activity) {
	}

	/**
	 * Be called when activity's state changed.
	 *
	 * @param activity
	 */
	public void onActivityStopped(Activity activity) {
		// Only the stop event is forwarded; the other lifecycle hooks here are empty for
		// subclasses to fill.
		ActivityStateHelper.onStopped(activity);
	}

	/**
	 * Be called when activity's state changed.
	 *
	 * @param activity
	 */
	public void onActivityDestroyed(Activity activity) {
	}

	public static void setCurrentActivity(Activity activity) {
		// Replacing the reference only for a different activity avoids a new WeakReference on
		// every resume of the same one.
		if (currentActivity != null && currentActivity.get() == activity) {
			return;
		}
		currentActivity = new WeakReference<Activity>(activity);
	}

	public RtcEngineWrapper getRtcEngineWrapper() {
		// Created on first use and then returned unchanged on later calls.
		if(rtcEngineWrapper == null){
			rtcEngineWrapper = new AgoraRtcEngineWrapper();
		}
		return rtcEngineWrapper;
	}

	public void onAppHook(Context context) {
	}

	public void onAppHookTwo(Context context) {

	}

    public Intent buildCoreServiceIntent() {
        return new Intent(this, CoreService.class);
    }

	/**
	 * The service is started before it is bound so that it keeps running after an unbind. Binding
	 * and the progress thread happen only in the main process. A later call binds only while no
	 * connection is kept, and the kept one is unbound in onTerminate.
	 */
	public synchronized void startCoreService(Intent serviceIntent) {
		LogUtils.debug(TAG, "startCoreService()");

		if (serviceIntent == null) {
            serviceIntent = buildCoreServiceIntent();
		}

		// shouldStartCoreService lets subclasses skip the explicit start; the bind below still
		// creates the service through BIND_AUTO_CREATE.
		if(shouldStartCoreService()) {
            startService(serviceIntent);
			LogUtils.debug(TAG, "startCoreService sent.");
		}

		if (!inMainProcess) {
			return;
		}

		if (this.coreConnection == null) {
			// Create new connection.
			CoreServiceConnectionImpl coreConnection = new CoreServiceConnectionImpl();
			// A failed bind leaves coreConnection null, so the next call to this method tries to
			// bind again.
			boolean bindResult = bindService(serviceIntent, coreConnection, BIND_AUTO_CREATE);
			if (bindResult) {
				LogUtils.debug(TAG, "bindCoreService sent.");
				//只有绑定服务执行成功后才可以缓存对象
				this.coreConnection = coreConnection;
			}
		}

		// Started once; later calls find progressHandler set and skip this block.
		if (inMainProcess && progressHandler == null) {
			progressThread = new HandlerThread("ProgressHandlerThread");
			progressThread.start();

			progressHandler = new Handler(progressThread.getLooper(), this);
		}
	}

	/**
	 * Like getCoreService without the return value; while a bind is pending and coreService is
	 * still null, each call reaches startCoreService again, which starts the service again but
	 * binds only when no connection is kept.
	 */
	public synchronized void ensureCoreService() {
		if (coreService == null) {
			startDefaultCoreService();
		}
	}

	public void bindBleService(CoreServiceConnection conn) {
		Intent serviceIntent = new Intent(MGApp.this, BLEServices.class);
		bindService(serviceIntent, conn, BIND_AUTO_CREATE);
	}

	/**
	 * Replays a request the core service asked for by id: 259 reloads the group list for the
	 * requesting account, 1034 requests a parent group using group_number and parent_id from
	 * params, and other ids are ignored. params is read only for 1034.
	 */
	public void handleHttpRequest(String requester, int requestId, Bundle params) {
		switch (requestId) {
		case 259:
			// 重走群组列表请求
			new GroupManager(this).getGroupList(requester, (Long) null, null);
			break;
		case 1034:
			String groupNumber = params.getString("group_number");
			String familyId = params.getString("parent_id");
			MessageService.getInstance(this).requestParentGroup(familyId, groupNumber, requester, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Send a progress to monitor.
	 *
	 * @param id
	 * @param progress
	 * @param total
	 * @param speed
	 */
	public void notifyProgress(String id, long progress, long total, long speed) {
		// Boxes the values into an array and queues them as message 0 on the progress thread, so
		// listeners never run on the caller's thread.
		progressHandler.obtainMessage(0, new Object[] { id, progress, total, speed }).sendToTarget();
	}

	@Override
	public boolean handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 0: {
			Object[] args = (Object[]) msg.obj;
			String id = (String) args[0];
			long progress = (Long) args[1];
			long total = (Long) args[2];
			long speed = (Long) args[3];
			// Listeners are called on the progress thread while progressLock is held, so add and
			// remove calls from other threads wait until the loop ends.
			synchronized (progressLock) {
				ArrayList<ProgressListener> listeners = this.progressListeners;
				if (listeners == null || listeners.isEmpty()) {
					break;
				}
				for (ProgressListener listener : listeners) {
					listener.onProgress(id, progress, total, speed);
				}
			}
			break;
		}
		}

		// Returning true marks every message handled, unknown what values included.
		return true;
	}

	public boolean isDifferentLanguage(String language) {
		return !StringUtils.isEqual(language, this.language);
	}

	public String getLanguage() {
		return language;
	}

	public String getLanguageTag() {
		return languageTag;
	}

	/**
	 * Order matters: user agent, content type, the token (as both tokenId and Authorization),
	 * client id and lang go in first, and the common extra headers are added last with putAll, so
	 * any key they share overrides the earlier value. lang comes from initLanguage and is missing
	 * until that has run.
	 */
	protected Map<String, String> buildHeaders(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		String ua = getUserAgent(context);

		headers.put("User-Agent", ua);
		headers.put("MFUser-Agent", ua);
		headers.put("Content-type", "application/json;charset=UTF-8");

		UserInfo userInfo = UserInfo.get();
		String token = userInfo.getToken();
		if (token != null) {
			headers.put("tokenId", token);
            headers.put("Authorization", token);
        }
        headers.put("clientId", getClientId(context));

		String language = getInstance().getLanguageTag();
		if (language != null) {
			headers.put("lang", language);
		}
        if (extraHeaders == null) {
            extraHeaders = Utility.getCommonHeaders(context);
        }
        headers.putAll(extraHeaders);
        StringUtils.isNotEmpty(sessionInfo);
		return headers;
	}

	/**
	 * 是否需要启动CoreService
	 */
	protected boolean shouldStartCoreService() {
		return true;
	}

	/**
	 * Finds this process by pid among the running app processes and compares its name with the
	 * package name plus :remote, :fix or :update. Example: package p running as p:remote gives
	 * true, the plain p process gives false.
	 */
	protected boolean isSpecialProcess() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		int pid = android.os.Process.myPid();
		String packageName = getPackageName();
		String remoteCoreName = packageName + ":remote";
		String fixProcess = packageName + ":fix";
		String updateProcess = packageName + ":update";

		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.pid == pid) {
				String processName = process.processName;
				if (StringUtils.isEqual(processName, remoteCoreName)) {
					return true;
				} else if (StringUtils.isEqual(processName, fixProcess)) {
					return true;
				} else if (StringUtils.isEqual(processName, updateProcess)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Matches this pid's process entry against an exact name; isMainProcess passes the bare
	 * package name.
	 */
	protected boolean isProcessNamed(String processName) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		int pid = android.os.Process.myPid();

		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.pid == pid) {
				if (StringUtils.isEqual(process.processName, processName)) {
					return true;
				}
			}
		}

		return false;
	}

    /**
     * 是否在主进程中运行
     */
    public final boolean isMainProcess() {
        return isProcessNamed(getPackageName());
    }

	protected void onPreInit() {
	}

	/**
	 * Be called when the application is created.
	 */
	@Override
	public void onCreate() {
        super.onCreate();

		// initLibraries and onPreInit run in every process, ahead of the special-process check.
		initLibraries();

		onPreInit();

		// The job server is started only from API 21, and startJobServer further requires the job
		// config to enable it.
		if (Build.VERSION.SDK_INT >= 21) {
			startJobServer();
		}

		// open log print
		LogUtils.init(this);
		LogUtils.checkLogDir();
        LogUtils.debug("MGAppEvent", "onCreate()");

		// The special processes stop here, so they get no main handler, core service binding,
		// crash handler or media receiver.
		if (isSpecialProcess()) {
			return;
		}

		mainHandler = new Handler();

		long currentMillis = SystemClock.uptimeMillis();
		// Must be set before initBleService and startCoreServiceIfNeeded, which both read it to
		// decide whether to bind.
		inMainProcess = isMainProcess();
		if (AppConfig.environment.isBleEnabled()) {
			initBleService();
		}
		// 启动核心服务
		startCoreServiceIfNeeded();
		// 记住错误信息
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "cn.soldalix.cmcc"));
		// Registered in every process that gets this far and unregistered in onTerminate.
		mediaReceiver = new MediaMountReceiver();
		mediaReceiver.register(this);

		if (inMainProcess) {
			// Fills language and languageTag, which buildHeaders reads for the lang header.
			initLanguage();
			UserManager.init((Context)this);
			// app info
			logSystemInfo();

			PackageManager pm = getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
                LogUtils.debug("VersionInfo", String.format("%1$s %2$d", packageInfo.versionName, packageInfo.versionCode));
			} catch (PackageManager.NameNotFoundException e) {
			}

			localeReceiver = new LocaleChangeReceiver();
			// Registered only in the main process, so only there does a system locale change mark
			// the language for recompute.
			registerReceiver(localeReceiver, new IntentFilter("android.intent.action.LOCALE_CHANGED"), null, null);

            if (AppConfig.environment.isAnalyticsEnabled()) {
				UMConfigure.init(getApplicationContext(),UMConfigure.DEVICE_TYPE_PHONE,"");
                CrashReporter.getInstance().execute(new BackgroundTask() {
                    @Override
                    protected void doInBackground() {
                        // sessionInfo is written from the background task's thread.
                        sessionInfo = Utility.buildSessionInfo(MGApp.getInstance());
                    }

                });
            }
            // 语音输入工具
            SpeechUtility.createUtility(MGApp.this, "appid=YOUR_IFLYTEK_APP_ID");
        } else {
            // Processes other than the main one do their setup in the background instead.
            CrashReporter.getInstance().execute(new BackgroundTask() {
                @Override
                protected void doInBackground() {
                    Utility.initInBackground(instance);
                }

            });
        }
		// The measured time covers only the part after the special-process check.
		LogUtils.debug(TAG, "onCreate() cost " + (SystemClock.uptimeMillis() - currentMillis) + " ms");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Glide.get(this).clearMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// When the UI is hidden the memory cache is cleared outright; trimMemory then runs for
		// every level.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			Glide.get(this).clearMemory();
		}
		Glide.get(this).trimMemory(level);
	}

    /**
     * A stored setting of zh or en pins the language, so only other settings mark it for
     * recompute; nothing is recomputed until initLanguage is next called.
     */
    private class LocaleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String language = GroupSettings.getLanguageSetting(context);
            if (!"zh".equals(language) && !"en".equals(language)) {
                localeChanged = true;
            }
		}
	}

    /** Return the initialized language that maybe not the language that is now. */
    public String initLanguage() {
        // languageTag is en for English and zh-hant for every other language. Below API 24 the
        // locale is also written into the base context's resource configuration; from 24 on only
        // the fields change.
        if (localeChanged) {
            localeChanged = false;
            String lang = GroupSettings.getLanguageSetting(this);
            Locale ln = LocaleUtils.toLocale(lang);
            MGApp.this.language = ln.getLanguage();
            if ("en".equals(MGApp.this.language)) {
                MGApp.this.languageTag = "en";
            } else {
                MGApp.this.languageTag = "zh-hant";
            }

            if (Build.VERSION.SDK_INT < 24) {
                Configuration conf = getResources().getConfiguration();
                conf.locale = ln;
                getBaseContext().getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
            }
        }
        return language;
    }

	/** Refresh the language that is now. */
	public boolean refreshLanguage() {
		String lang = GroupSettings.getLanguageSetting(this);
		Locale ln = LocaleUtils.toLocale(lang);
		// Stores the new language and sets localeChanged so the next initLanguage also recomputes
		// languageTag and, below API 24, the resources; returns true only on a change.
		if(!StringUtils.isEqual(ln.getLanguage(), language)) {
			localeChanged = true;
			language = ln.getLanguage();
			return true;
		}
		return false;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
		// loaded during startup.
		MultiDex.install(this);
	}

	public String getChannelId() {
		return channelId;
	}

	@Override
	public void onResponse(Response response) {
		// Only request 302 is handled: a response code of 1 marks the refresh done (2), and
		// anything else, missing data included, returns to 0 so the next refreshLoginState
		// retries.
		if (response.getRequestInfo().getRequestId() == 302) {
			BaseResp resp = (BaseResp) response.getData();
			loginState = (resp != null && resp.getCode() == 1) ? 2 : 0;
		}

	}

	/**
	 * reset login state, so need to refresh next time
	 */
	public void resetLoginState(){
		loginState = 0;
	}

	/**
	 * refresh login status
	 */
	public void refreshLoginState() {
		// Sends only from state 0 with a current user, and sets state 1 before the request so
		// repeated calls do nothing while it is pending; onResponse later sets 2 or 0. A null user
		// id leaves the state at 0.
		if (loginState == 0 && UserInfo.get().getCurrentUser() != null) {
			String userId = UserInfo.get().getUserId();
			if (userId == null) {
				return;
			}

			loginState = 1;
			GroupManager mgr = new GroupManager(this.getApplicationContext());
			mgr.getForbidImData(userId, MGApp.this);
		}
	}

    @Override
    public void onTerminate() {
        // Undoes the registrations and the bind made by onCreate and startCoreService; each field
        // is cleared so a second call skips it.
        super.onTerminate();

        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }

        if (coreConnection != null) {
            unbindService(coreConnection);
            coreConnection = null;
        }

        if (localeReceiver != null) {
            unregisterReceiver(localeReceiver);
            localeReceiver = null;
        }
    }

	/**
	 * Fixed defaults that subclasses can override.
	 */
	public boolean isStagingEnv() {
		return false;
	}

	public boolean isLogEnabled() {
		return false;
	}

	public boolean isPushEnabled() {
		return true;
	}

	/** Videos play in the app's own player (VideoPlayer), not in an outside one. */
	public boolean isExternalVideoPlayer() {
		return false;
	}

    /** Get the image compress ratio. Default is 0.625 */
    public float getImageCompressRatio() {
        return 0.625f;
    }

    /** Get the max file bytes. Default is 5MB. */
    public long getImageMaxBytes() {
        // 5 * 1024 * 1024 = 5 242 880 bytes.
        return 5 * 1024 * 1024;
    }

    /**
     * 构造Image loader配置
     */
    public com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder buildImageLoaderConfig() {
        // The memory cache gets an eighth of the memory class in megabytes, at least 4. Example: a
        // memory class of 256 gives 32 MB; 24 gives 3, raised to 4 MB.
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        int memoryClass = am.getMemoryClass();
        memoryClass = memoryClass / 8;
        if (memoryClass < 4) {
            memoryClass = 4;
        }
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this);
        builder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(memoryClass * 1024 * 1024));
        builder.threadPoolSize(4);
        builder.threadPriority(3);
        // Images are fetched through the file-server downloader, carrying the same user agent as
        // the HTTP requests.
        builder.imageDownloader(new FileServerDownloadUtil.FileServerImageDownloader(this, getUserAgent(this), 12 * 1000, 30 * 1000));
        builder.defaultDisplayImageOptions(ImageLoader2.defaultOptions);
        try {
            // The disk cache lives in the external image dir with a 500 MB limit and the
            // file-server name generator; if that dir cannot be used, the exceptions below leave
            // the loader on its default disk cache.
            builder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(getImageDir(), new FileServerDownloadUtil.FileServerImageNameGenerator(), 500 * 1024 * 1024));
        } catch (java.io.IOException e) {
            // the loader keeps its default disk cache
        } catch (IllegalArgumentException e) {
            // no image dir, so the loader keeps its default disk cache
        }
        return builder;
    }

	/**
	 * Connection used for the BLE service; the cast to BLEBinder holds only when the service runs
	 * in this process and returns its local binder. The private constructor means only this class
	 * creates it, in initBleService.
	 */
	public class CoreServiceConnection implements ServiceConnection {

		private CoreServiceConnection() {
		}

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			BLEServices.BLEBinder bleBinder = (BLEServices.BLEBinder) binder;
			bleService = bleBinder.getService();
			// The service is initialised with the application context on every connect.
			bleService.init(MGApp.this.getApplicationContext());
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	}

	/**
	 * Main process only: the service is started, in the foreground from Oreo on, before binding,
	 * so it keeps running after an unbind.
	 */
	public void initBleService() {
		if (!inMainProcess) {
			return;
		}
		startBleForeground();
		bleConnection = new CoreServiceConnection();
		bindBleService(bleConnection);
	}

	private class BinderDeathWatcher implements IBinder.DeathRecipient{
		@Override
		public void binderDied() {
			// This runs on a binder thread once the remote service process dies. It unlinks,
			// clears the service, unbinds the stored connection and binds with a fresh one, which
			// is stored only when the bind succeeds.
			synchronized (MGApp.this) {
				// A second death notification, or one after a disconnect already cleared the
				// service, returns here.
				if (coreService == null){
					return;
				}
				coreService.asBinder().unlinkToDeath(deathRecipient, 0);
				coreService = null;
				coreBound = false;
				if (MGApp.this.coreConnection != null) {
					unbindService(MGApp.this.coreConnection);
					MGApp.this.coreConnection = null;
				}
				final CoreServiceConnectionImpl coreConnection = new CoreServiceConnectionImpl();
				final boolean bindResult = bindService(buildCoreServiceIntent(), coreConnection, BIND_AUTO_CREATE);
				if (bindResult) {
					MGApp.this.coreConnection = coreConnection;
				}
			}
		}
	}

	public synchronized void startDefaultCoreService() {
		startCoreService(null);
	}

	/**
	 * Subclasses can override this to change what onCreate starts; the default always goes through
	 * startCoreService with the default intent.
	 */
	protected void startCoreServiceIfNeeded() {
		startDefaultCoreService();
	}

	protected void startJobServer() {
		if(!ContentHelper.jobConfig.isEnabled(this)) {
			return;
		}
        startService(new Intent(getApplicationContext(), MGJobServer.class));
	}

	public void startBleForeground(){

        Intent serviceIntent = new Intent(this, BLEServices.class);
		// From Oreo on, startForegroundService is needed to start a service from the background,
		// and the service must then call startForeground promptly.
		if(CardTypeUtil.isOreoOrLater()){
			startForegroundService(serviceIntent);
		}else{
			startService(serviceIntent);
		}
	}
}
