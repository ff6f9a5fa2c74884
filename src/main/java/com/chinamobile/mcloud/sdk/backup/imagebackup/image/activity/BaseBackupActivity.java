/*
 * Base activity that gives each screen a shared logic builder and decides how the activity's
 * handler is attached to logics. onCreate makes sure the static builder exists, then either adds
 * the handler to every logic at once (the default) or leaves it for getLogicByInterfaceClass to
 * add to each logic on its first lookup, when isPrivateHandler returns true.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.chinamobile.mcloud.sdk.backup.logic.BaseLogicBuilder;
import com.chinamobile.mcloud.sdk.backup.logic.ILogic;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * 本sdk中的所有Activity 都将继承此Activity，此Activity增加了几个sdk特有的方法，以便使用新的架构思想来统一管理handler
 */
public class BaseBackupActivity extends CloudSdkBaseActivity{
    private static final String TAG = "BaseBackupActivity";
    /**
     * Logics that already hold this activity's handler in private-handler mode, so a repeated
     * lookup does not add the same handler again.
     */
    private final Set<ILogic> mLogicSet = new HashSet<ILogic>();
    /**
     * Static, so one builder is shared by every instance of this class and its subclasses in the
     * process once any of them creates it.
     */
    private static BaseLogicBuilder sLogicBuilder;

    private static BaseLogicBuilder createLogicBuilder(Context context) {
        return LogicBuilder.getInstance(context);
    }

    /**
     * Matches by fully qualified name: checks the class's direct interfaces, then each of their
     * superinterfaces recursively, then repeats the search on the superclass chain until it ends.
     */
    private boolean isInterface(Class<?> c, String szInterface) {

        Class<?>[] face = c.getInterfaces();
        for (int i = 0, j = face.length; i < j; i++) {
            if (face[i].getName().equals(szInterface)) {
                return true;
            } else {
                Class<?>[] face1 = face[i].getInterfaces();
                for (int x = 0; x < face1.length; x++) {
                    if (face1[x].getName().equals(szInterface)) {
                        return true;
                    } else if (isInterface(face1[x], szInterface))
                        return true;
                }
            }
        }
        if (null != c.getSuperclass()) {
            return isInterface(c.getSuperclass(), szInterface);
        }
        return false;
    }

    /**
     * 是否使用私有handler
     * 默认为false，如果为false，则注册到logic builder中；否则注册到每个使用到的logic上
     */
    protected boolean isPrivateHandler(){
        return false;
    }

    @Override
    protected void handleMessage(Message msg){

    }
    protected final Handler getHandler(){
        return mHandler;
    }

    /**
     * Creates the builder lazily from the application context, so later calls from any activity
     * return the same object.
     */
    public final BaseLogicBuilder getLogicBuilder(){
        if(sLogicBuilder == null){
            //保证相同的context不会创建两次logicbuilder
            sLogicBuilder = createLogicBuilder(getApplicationContext());
        }
        return sLogicBuilder;
    }

    /**
     * 根据接口Class对象返回注册此接口的Logic对象
     * 严禁跨线程操作
     * @param interfaceClass 需要获取的Logic的对应的接口Class对象
     */
    public final ILogic getLogicByInterfaceClass(Class<?> interfaceClass){
        // Reads the static field directly, so onCreate or getLogicBuilder must have run before
        // this is called.
        ILogic logic = sLogicBuilder.getLogicByInterfaceClass(interfaceClass);
            if(null == logic){
                Logger.e(TAG, "Not found logic by interface class ("+ interfaceClass + ")",new Throwable());
                return null;
            }
        if(isPrivateHandler()){
            // The set makes the first lookup of a logic attach the handler and every later lookup
            // skip it.
            if(!mLogicSet.contains(logic)){
                logic.addHandler(getHandler());
                mLogicSet.add(logic);
            }
        }
        return logic;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(sLogicBuilder == null) {
            sLogicBuilder = getLogicBuilder();
        }
        // In the default mode the handler is registered with every logic up front, so lookups
        // never attach it again.
        if(!isPrivateHandler())sLogicBuilder.addHandlerToAllLogics(getHandler());
    }
}
