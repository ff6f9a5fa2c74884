/*
 * Keeps a context and a package name set once by init, so resources can be read without passing a
 * Context; every getter goes through getResources and the stored context.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 不带 Context 取资源：应用启动时 {@link #init(Context, String)} 记下应用上下文与资源包名。
 */
public final class ResourceUtils {

    private static Context appContext;
    private static String packageName;

    private ResourceUtils() {
    }

    public static void init(Context context, String resourcePackage) {
        // Storing the application context keeps a passed Activity out of this static field; the
        // given context is used only when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        packageName = resourcePackage;
    }

    /** 应用上下文；init 之前为 null */
    static Context getContext() {
        return appContext;
    }

    public static Resources getResources() {
        // Before init, appContext is null, so this method and every getter built on it throw
        // NullPointerException.
        return appContext.getResources();
    }


    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public static String formatString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static float getDimension(int resId) {
        return getResources().getDimension(resId);
    }
}
