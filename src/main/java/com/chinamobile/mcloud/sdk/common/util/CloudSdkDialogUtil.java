/*
 * Builds each dialog in code as a vertical LinearLayout with an optional title, the message, a row
 * of two equal-width buttons and, for the download warning, a third full-width button below. Every
 * button runs its listener first and then dismisses the dialog. The two warning flags live in
 * shared preferences and read as true until the third button writes false.
 */
package com.chinamobile.mcloud.sdk.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;

/**
 * The SDK's two-button dialogs, and whether the mobile-data warnings before a backup or a download
 * are still wanted (the user can turn each off with "不再提醒").
 */
public class CloudSdkDialogUtil {

    private static final String KEY_SHOW_BACKUP_TIPS = "key_show_mobile_backup_tips";
    private static final String KEY_SHOW_DOWNLOAD_TIPS = "key_show_mobile_download_tips";

    private CloudSdkDialogUtil() {
    }

    public static boolean isShowBackupTips() {
        // Defaults to true, so the warning shows until a "不再提醒" press stores false.
        return SharePreferencesUtil.getBoolean(KEY_SHOW_BACKUP_TIPS, true);
    }

    public static boolean isShowDownloadTips() {
        return SharePreferencesUtil.getBoolean(KEY_SHOW_DOWNLOAD_TIPS, true);
    }

    /**
     * Title, message, a left and a right button; each button runs its listener (if any) and closes.
     */
    public static Dialog createCustomDialog(Context context, String title, String message, String left,
                                            View.OnClickListener leftListener, String right, View.OnClickListener rightListener) {
        return build(context, title, message, left, leftListener, right, rightListener, null, null);
    }

    public static Dialog createCustomDialog(Context context, String title, String message, String left,
                                            View.OnClickListener leftListener, String right,
                                            final CloudSdkBaseDialog.OnRightClickListener rightListener) {
        // The right-click listener is adapted to a View.OnClickListener by method reference; a
        // null listener stays null, so that button only closes the dialog.
        return build(context, title, message, left, leftListener, right,
                rightListener == null ? null : (View.OnClickListener) rightListener::onRightClick, null, null);
    }

    /**
     * The mobile-data warning before a transfer: a third button "不再提醒" runs noMoreListener and
     * turns the warning off for good.
     */
    public static Dialog createDownloadDialog(Context context, String message, String title, String left,
                                              View.OnClickListener leftListener, String right, View.OnClickListener rightListener,
                                              final View.OnClickListener noMoreListener) {
        // In this signature message comes before title, unlike createCustomDialog. The third
        // button clears both the download flag and the backup flag, so one press silences both
        // warnings, and then it runs noMoreListener.
        return build(context, title, message, left, leftListener, right, rightListener, "不再提醒", v -> {
            SharePreferencesUtil.putBoolean(KEY_SHOW_DOWNLOAD_TIPS, false);
            SharePreferencesUtil.putBoolean(KEY_SHOW_BACKUP_TIPS, false);
            if (noMoreListener != null) {
                noMoreListener.onClick(v);
            }
        });
    }

    private static Dialog build(Context context, String title, String message, String left, final View.OnClickListener leftListener,
                                String right, final View.OnClickListener rightListener, String third, final View.OnClickListener thirdListener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels: with density 2 this gives 32 px of padding, and the message
        // gets half of that above and below.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        // An empty or null title leaves the title view out; the message view is always added.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(17);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);
        }
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        // Zero width with weight 1 for each button splits the row evenly between left and right.
        buttons.addView(button(context, dialog, left, leftListener, Color.DKGRAY), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(context, dialog, right, rightListener, Color.rgb(0x1e, 0x7c, 0xf0)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        if (third != null) {
            // Only createDownloadDialog passes a third label, so the custom dialogs have two
            // buttons.
            root.addView(button(context, dialog, third, thirdListener, Color.GRAY));
        }
        dialog.setContentView(root);
        // getWindow can return null, so it is checked before the white background replaces the
        // default one.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        return dialog;
    }

    private static TextView button(Context context, final Dialog dialog, String text, final View.OnClickListener listener, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            // Dismiss runs after the listener, so the listener still finds the dialog showing; a
            // null listener makes the button close only.
            dialog.dismiss();
        });
        return button;
    }
}
