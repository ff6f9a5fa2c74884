/*
 * Reports whether the active network is connected, using the context kept by ResourceUtils rather
 * than one passed in.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络是否可用（用 ResourceUtils 记下的应用上下文）。
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable() {
        Context context = ResourceUtils.getContext();
        // False when ResourceUtils has no context yet, when there is no connectivity service, or
        // when there is no active network.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
