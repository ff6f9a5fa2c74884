/*
 * Sends a client data request as an in-package broadcast when the remote callback cannot be used.
 * sendRequestBroadcast packs the method name and task id into an intent; onReceive unpacks them
 * and passes them, with all extras, to MGApp.handleHttpRequest.
 */
package cn.soldalix.groups.logic.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.utils.LogUtils;

public class GetDataReceiver extends BroadcastReceiver {
    public static void sendRequestBroadcast(Context context, String msgType, int taskId, Bundle data) {
        Intent intent = new Intent("com.cmcc.smartschool.action.UI_GET_DATA");
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        // Extras from data go in first, so any user_id or callback_id entry in data is overwritten
        // by the two puts below.
        if (data != null) {
            intent.putExtras(data);
        }
        // The method name travels under the user_id key and the task id under callback_id;
        // onReceive reads the same keys.
        intent.putExtra("user_id", msgType);
        intent.putExtra("callback_id", taskId);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra("user_id");
        int networkProxy = intent.getIntExtra("callback_id", 0);
        // Any exception from the handler is logged instead of escaping the receiver.
        try {
            MGApp.getInstance().handleHttpRequest(state, networkProxy, intent.getExtras());
        } catch (Exception e) {
            LogUtils.log("GetDataReceiver", "callHttpRequestFromService error", e);
        }
    }
}
