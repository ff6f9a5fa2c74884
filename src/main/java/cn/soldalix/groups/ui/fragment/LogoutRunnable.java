/*
 * Finishes a logout on the handler thread chosen by LogoutCallback, using the fields that callback
 * holds. It clears login data and the user cache and, if asked, finishes all base activities. It
 * then calls the caller's listener before deciding whether to start a login screen. Shared app
 * state (notifications, caches, IM table, login state) is reset last.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.ActivityStateHelper;
import cn.soldalix.groups.logic.ImTableResolver;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.utils.CacheManager;
import cn.soldalix.groups.utils.NotificationHelper;
import cn.soldalix.groups.utils.Utility;

class LogoutRunnable implements Runnable {
    final LogoutCallback callback;

    LogoutRunnable(LogoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Utility.clearLoginData(this.callback.appContext);
        UserManager.clearCache(this.callback.appContext);
        if (this.callback.finishCurrent) {
            MGBaseActivity.finishAll(this.callback.context);
        }

        // The listener runs before the login activity is started, so anything it launches is sent
        // before the login intent.
        if (this.callback.listener != null) {
            this.callback.listener.onDone();
        }

        // With no intent supplied, a relogin intent is built; FLAG_ACTIVITY_NEW_TASK is added
        // because the context may not be an activity. Without a login launch, only the saved
        // activity state is cleared.
        if (this.callback.launchLogin) {
            Intent i = this.callback.intent;
            if (i == null) {
                i = MGApp.getInstance().buildReloginIntent(this.callback.context, true);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.callback.context.startActivity(i);
        } else {
            ActivityStateHelper.clear(this.callback.context);
        }

        NotificationHelper.setEnabled(this.callback.context, false);
        CacheManager.getInstance(this.callback.appContext).clear();
        ImTableResolver.getInstance(this.callback.appContext).reset();
        MGApp.getInstance().resetLoginState();
    }
}
