/*
 * Carries everything a logout needs from the worker thread back to the caller's thread: logoutInUI
 * builds it with the settings, contexts and Handler, hands it to a Utility.WorkThread, and onDone
 * posts a LogoutRunnable that reads these fields to finish the logout.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.soldalix.groups.utils.Utility;

class LogoutCallback implements Utility.DoneCallback {
    final Handler handler;
    final Context appContext;
    final boolean finishCurrent;
    final Context context;
    final Utility.DoneCallback listener;
    final boolean launchLogin;
    final Intent intent;

    LogoutCallback(SettingsFragment settingsFragment, Handler handler, Context appContext,
                   boolean finishCurrent, Context context, Utility.DoneCallback listener, boolean launchLogin, Intent intent) {
        this.handler = handler;
        this.appContext = appContext;
        this.finishCurrent = finishCurrent;
        this.context = context;
        this.listener = listener;
        this.launchLogin = launchLogin;
        this.intent = intent;
    }

    @Override
    public void onDone() {
        // postAtFrontOfQueue runs the cleanup on the handler's thread (the thread that called
        // logoutInUI) ahead of any messages already queued there.
        this.handler.postAtFrontOfQueue(new LogoutRunnable(this));
    }
}
