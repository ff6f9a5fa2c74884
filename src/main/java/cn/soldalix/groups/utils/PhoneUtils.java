/*
 * Opens the system dialer or SMS editor for a phone number. call and sendSms skip an empty number,
 * build the intent and pass it to start, which launches it.
 */
package cn.soldalix.groups.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨号与短信：打开系统的拨号盘或短信编辑页。
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    public static void call(Context context, String phone) {
        if (StringUtils.isEmpty(phone)) {
            return;
        }
        // ACTION_DIAL only fills the dialer with the number; the user still places the call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** body 为 null 时不预填内容 */
    public static void sendSms(Context context, String phone, String body) {
        if (StringUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        if (body != null) {
            intent.putExtra("sms_body", body);
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the intent, the failure is only logged and the method
            // returns.
            LogUtils.warn("PhoneUtils", "no app for " + intent.getAction());
        }
    }
}
