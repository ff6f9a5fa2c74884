/*
 * Bootstraps the SDK from the host Application. init stores the application and starts ARouter and
 * the X5 web core on a background thread. On the calling thread it then sets header constants,
 * loads resources, registers a foreground and background watcher and starts record reporting.
 * Last, it reflectively creates each class listed in modules and calls its init. signOutModule
 * repeats the reflection but calls signOut, and the lifecycle watcher refreshes the token whenever
 * the app changes state.
 */
package com.chinamobile.mcloud.sdk.base.manager;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkDeviceInfoRecordUtil;
import com.chinamobile.mcloud.sdk.base.record.core.CloudSdkRecordPackageUtils;
import com.chinamobile.mcloud.sdk.base.util.CloudSdkResourcesUtil;
import com.chinamobile.mcloud.sdk.base.util.DeviceUtils;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.tencent.smtt.sdk.QbSdk;

public class CloudSdkApplication {
    private final String LOG_TAG = CloudSdkApplication.class.getSimpleName();
    /**
     * 模块列表，如有新模块，只用在这里添加路径即可
     */
    private String[] modules = {
            "com.chinamobile.mcloud.sdk.backup.manager.BackupApplication",
            "com.chinamobile.mcloud.sdk.trans.TransApplication"
    };
    /**
     * 模块初始化接口，各模块Application需要实现的接口，完成一些初始化的工作
     */
    public interface IApplication {
         /**
          * Called once per listed module from initModule, with the host Application.
          */
         void init(Application app);
         /**
          * signOutModule calls this on a freshly created instance, so a module cannot rely on
          * state left in the object that ran init.
          */
         void signOut(Application app);
    }

    /**
     * The singleton keeps a Context in a static field; init stores the Application there, which
     * lives as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static CloudSdkApplication INSTANCE;
    private Context mGlobalContext;
    private Application mApplication;

    private CloudSdkApplication() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static CloudSdkApplication getInstance() {
        if (INSTANCE == null) {
            synchronized (CloudSdkApplication.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CloudSdkApplication();
                }
            }
        }
        return INSTANCE;
    }

    public Application getApplication() {
        return mApplication;
    }

    public Context getGlobalContext() {
        return mGlobalContext;
    }

    /**
     * Call this before getApplication or getGlobalContext, which return null until then.
     */
    public void init(Application application) {
        this.mGlobalContext = application;
        mApplication = application;

        // ARouter and X5 start off the caller's thread, so routing may not be ready when init
        // returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initARouter(getApplication());
                initX5Environment(getGlobalContext());
            }
        }).start();

        // initModule runs last, so modules start after the constants, resources, lifecycle watcher
        // and record reporting are set up.
        initConfig();
        CloudSdkResourcesUtil.getInstance().init(getGlobalContext());
        initCrashReport(getApplication());
        initLifeCycleManager(application);
        initCrashHandlerUtils(getGlobalContext());
        initThirdDataManager();
        initRecordReport();
        initModule();
    }


    private void initX5Environment(Context context) {
        // x5内核初始化接口
        QbSdk.setDownloadWithoutWifi(true);


        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {

            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // Both callback methods are empty, so nothing waits for or reacts to X5 finishing.
        QbSdk.initX5Environment(context, cb);
    }

    private  void initARouter(Application application){
        // 这两行必须写在init之前，否则这些配置在init过程中将无效
        ARouter.openLog();
        ARouter.openDebug();
        // The route table is registered before ARouter.init so that init sees it.
        CloudSdkRouteTable.register();
        ARouter.init(application);
    }

    /**
     *  初始化各模块的application
     */
    private void initModule(){
        if (modules == null || modules.length == 0) {
            return;
        }
        for (String className : modules) {
            try {
                // An absent module class throws ClassNotFoundException, which is printed and
                // skipped, so the loop moves on to the next module.
                Class<?> aClass = Class.forName(className);
                // newInstance needs an accessible no-argument constructor; otherwise
                // IllegalAccessException or InstantiationException is caught. A class that does
                // not implement IApplication is created and then ignored.
                Object object = aClass.newInstance();
                if (object instanceof IApplication) {
                    ((IApplication)object).init(mApplication);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     *  sdk退出时，各模块的退出方法
     */
   public void signOutModule(){
        if (modules == null || modules.length == 0) {
            return;
        }
        for (String className : modules) {
            try {
                Class<?> aClass = Class.forName(className);
                // Creates a new module object for each sign-out rather than reusing the one that
                // was initialised.
                Object object = aClass.newInstance();
                if (object instanceof IApplication) {
                    ((IApplication)object).signOut(mApplication);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化应用信息
     */
    private void initConfig() {
        // Fills static Constant fields from the device. The service type is fixed at "1", and the
        // channel comes from shared preferences, defaulting to an empty string.
        Constant.xDeviceInfo = DeviceUtils.getxDeviceInfo(getGlobalContext());
        Constant.xUserAgent = DeviceUtils.getXUserAgent(getGlobalContext());
        Constant.xSvcType = "1";
        Constant.xhuaweichannedSrc = SharePreferencesUtil.getString("channel", "");
    }

    private void initLifeCycleManager(Application application) {
        // 初始化生命周期管理
        CloudSdkLifeCycleManager.getInstance().init(application);
        // 注册APP状态监听
        CloudSdkLifeCycleManager.getInstance().registerAppStateWatcher(CloudSdkApplication.this, new CloudSdkLifeCycleManager.AppStateWatcher() {
            @Override
            public void onApplicationPause() {
                Logger.i(LOG_TAG, "app 进入后台运行");
                // Pause and resume both pass the current cached token to refreshToken; the first
                // call to getUserInfo loads that token from the cache.
                CloudSdkTokenManager.getInstance().refreshToken(CloudSdkAccountManager.getUserInfo().getToken());
            }

            @Override
            public void onApplicationResume() {
                Logger.i(LOG_TAG, "app 进入前台运行");
                CloudSdkTokenManager.getInstance().refreshToken(CloudSdkAccountManager.getUserInfo().getToken());
            }
        });

    }

    private void initCrashReport(Context context) {
    }


    private void initCrashHandlerUtils(Context context) {
    }

    private void initThirdDataManager() {
    }

    private void initRecordReport(){
        // The record packaging utility gets the global context before the device-info recorder
        // starts.
        CloudSdkRecordPackageUtils.getInstance().init(getGlobalContext());
        CloudSdkDeviceInfoRecordUtil.getInstance().init();
    }

}
