/*
 * Watches connectivity for the process through one shared instance and routes changes to a
 * NetworkUtil's handleNetworkChange. register picks the mechanism by API level: on Lollipop and
 * later it registers a NetworkCallbackImpl with ConnectivityManager, and on earlier levels it
 * registers the NetworkUtil itself as a receiver for CONNECTIVITY_ACTION. unregister must follow
 * register, because it reuses the context that register stored and removes whichever listener that
 * API level used. Failures in either call are logged, not thrown.
 */
package com.chinamobile.mcloud.sdk.backup.comm.component.observer;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.chinamobile.mcloud.sdk.backup.bean.NetworkUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;

public class NetworkObserver {
   public static final String TAG = "NetworkObserver";

   /**
    * Set by register to the application context and null until then.
    */
   private Context context = null;
   /**
    * 5.0及以上用于监听网络变化
    */
   private NetworkCallbackImpl networkCallback;
   /**
    * 5.0以前作为广播接收者监听网络变化，同时负责处理网络变化
    */
   private NetworkUtil networkUtil = new NetworkUtil();

   //单例模式
   private static class SingletonHolder {
      /**
       * Built when getInstance first loads the holder class; class initialization makes this a
       * single instance across threads.
       */
      private static NetworkObserver instance = new NetworkObserver();
   }

   private NetworkObserver() {
   }

   public static NetworkObserver getInstance() {
      return NetworkObserver.SingletonHolder.instance;
   }

   public void register(Context context) {
      //context如果是activity的会造成内存泄漏
      this.context = context.getApplicationContext();
      try {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            NetworkRequest request = builder.build();
            ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The callback is created once and reused, so a later register passes the same object
            // again.
            if (networkCallback == null) {
               networkCallback = new NetworkCallbackImpl(this.context);
            }
            // The request comes from an empty builder, so no transport or capability is added to
            // it here.
            manager.registerNetworkCallback(request, networkCallback);
         } else {
            if (networkUtil != null) {
               IntentFilter filter = new IntentFilter();
               filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
               this.context.registerReceiver(this.networkUtil, filter);
            }
         }
      } catch (Exception e) {
         // Swallows the failure, so callers cannot tell whether listening started.
         LogUtil.e(TAG, "register network state fail:", e);
      }
   }

   /**
    * If register has not run, the pre-Lollipop branch hits the null context and the exception is
    * caught and logged. The Lollipop branch skips because no callback exists yet.
    */
   public void unregister() {
      try {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (networkCallback != null) {
               ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
               manager.unregisterNetworkCallback(networkCallback);
            }
         } else {
            if (networkUtil != null) {
               context.unregisterReceiver(networkUtil);
            }
         }
      } catch (Exception e) {
         LogUtil.e(TAG, "unregister network state fail:", e);
      }
   }

   /**
    * Inner class, so it reads and may replace the outer networkUtil; its own context is the
    * application context handed over by register.
    */
   class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

      private Context context;

      public NetworkCallbackImpl(Context context) {
         this.context = context;
      }

      /**
       * 网络可用的回调
       */
      @Override
      public void onAvailable(Network network) {
         super.onAvailable(network);
         LogUtil.i(TAG, "network onAvailable");
         if (context == null) {
            return;
         }
         if (networkUtil == null) {
            return;
         }
         // onAvailable and onLost pass only the context to the same handler, so the handler gets
         // no indication of which event fired or on which network.
         networkUtil.handleNetworkChange(context);
      }

      /**
       * 网络丢失的回调
       */
      @Override
      public void onLost(Network network) {
         super.onLost(network);
         LogUtil.i(TAG, "network onLost");
         if (context == null) {
            return;
         }
         if (networkUtil == null) {
            return;
         }

         networkUtil.handleNetworkChange(context);
      }

      /**
       * 当建立网络连接时，回调连接的属性
       */
      @Override
      public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
         // Logs only; link and capability changes do not reach NetworkUtil.
         super.onLinkPropertiesChanged(network, linkProperties);
         LogUtil.i(TAG, "network onLinkPropertiesChanged");
      }

      /**
       * 当网络的某个能力发生变化时回调，可能会回调多次
       */
      @Override
      public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
         super.onCapabilitiesChanged(network, networkCapabilities);
         LogUtil.i(TAG, "network onCapabilitiesChanged:" + (networkCapabilities == null ? "" : networkCapabilities.toString()));
      }

      /**
       * 在网络失去连接的时候回调，但是如果是一个生硬的断开，他可能不回调
       */
      @Override
      public void onLosing(Network network, int maxMsToLive) {
         super.onLosing(network, maxMsToLive);
         LogUtil.i(TAG, "network onLosing");
      }

      /**
       * Unlike onAvailable and onLost, this recreates networkUtil when it is null instead of
       * returning, so the handler still runs.
       */
      @Override
      public void onUnavailable() {
         super.onUnavailable();
         LogUtil.i(TAG, "network onUnavailable");
         if (context == null) {
            return;
         }
         if (networkUtil == null) {
            networkUtil = new NetworkUtil();
         }
         networkUtil.handleNetworkChange(context);
      }
   }
}
