/*
 * Starts CoreService each time this receiver fires, using MGApp's service intent. For actions that
 * carry the app's own action prefix, the action and all extras are copied onto the start intent,
 * so CoreService sees what triggered the start.
 */
package cn.soldalix.groups.logic.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.MGApp;

public class ServiceBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        Intent startIntent = MGApp.getInstance().buildCoreServiceIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.startsWith("com.cmcc.smartschool.action.")) {
                startIntent.setAction(action);
                startIntent.putExtras(intent);
            }

        }
        // Any other action, or a null intent, still starts the service with the plain intent.
        context.startService(startIntent);
    }

}
