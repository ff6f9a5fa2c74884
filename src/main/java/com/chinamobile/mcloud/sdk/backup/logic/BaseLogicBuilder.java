package com.chinamobile.mcloud.sdk.backup.logic;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates each registered logic once, initialises it with the application context and finds it
 * by the interface it was registered under.
 */
public class BaseLogicBuilder {

    private final Context mContext;
    private final Map<Class<?>, ILogic> mLogics = new HashMap<Class<?>, ILogic>();

    protected BaseLogicBuilder(Context context) {
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Registers the logic under its interface and initialises it. */
    protected final void registerLogic(Class<?> interfaceClass, ILogic logic) {
        logic.init(mContext);
        mLogics.put(interfaceClass, logic);
    }

    /** The logic registered under the interface, or null when there is none. */
    public ILogic getLogicByInterfaceClass(Class<?> interfaceClass) {
        return mLogics.get(interfaceClass);
    }

    public void addHandlerToAllLogics(Handler handler) {
        for (ILogic logic : mLogics.values()) {
            logic.addHandler(handler);
        }
    }
}
