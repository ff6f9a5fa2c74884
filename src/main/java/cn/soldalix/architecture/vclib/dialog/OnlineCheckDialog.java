/*
 * Shows a non-cancelable alert that asks the user to confirm they are present. On confirm, it
 * hands the shared PainterEventManager a report carrying the stored msgId and the current user id.
 * Callers must call setData before show, because show does nothing while item is null. Each show
 * dismisses this object's previous dialog before building a new one, so isShowing and dismiss
 * always act on the most recent dialog.
 */
package cn.soldalix.architecture.vclib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PainterEventManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The classroom screen asks who is in class (painter type "32", InClassFragment): the check's text (its
 * content, name or text) is shown, and the student answers that they are there (an online report, type "7",
 * in the class's session msgId). Users of type "2" are not asked.
 */
public class OnlineCheckDialog {

    /**
     * Only the application context of this is passed to PainterEventManager.getInstance; the
     * dialog itself is built on it directly.
     */
    private final Context context;
    private DictationItem item;
    private String userType;
    private String msgId;
    private AlertDialog dialog;

    public OnlineCheckDialog(Context context) {
        this.context = context;
    }

    /**
     * The values are only read when show runs and when the confirm button is clicked, so calling
     * setData again changes the next dialog, not one already open.
     */
    public void setData(DictationItem item, String userType, String msgId) {
        this.item = item;
        this.userType = userType;
        this.msgId = msgId;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (item == null || "2".equals(userType)) {
            return;
        }
        // Picks the first non-empty text in the order content, then text, then the string
        // resource. For example, an empty content with text "Roll call" shows "Roll call".
        String text = StringUtils.isNotEmpty(item.getContent()) ? item.getContent()
                : StringUtils.isNotEmpty(item.getText()) ? item.getText() : context.getString(R.string.vc_online_check_message);
        // Closes a dialog still open from an earlier show, so repeated checks never stack dialogs
        // from this object.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // setCancelable(false) means back and outside taps do not close it; the confirm button is
        // the only way out.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.vc_online_check_title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(R.string.vc_online_check_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The user id and msgId are read when the button is pressed, not when the
                        // dialog was built, so a setData call in between changes the session that
                        // gets reported.
                        final String userId = UserInfo.get().getUserId();
                        final String session = msgId;
                        final PainterEventManager manager = PainterEventManager.getInstance(context.getApplicationContext());
                        // The send is wrapped in a Runnable and passed to the manager's execute
                        // rather than made directly in the click handler.
                        manager.execute(new Runnable() {
                            @Override
                            public void run() {
                                manager.sendOnlineQuery(session, userId);
                            }
                        });
                    }
                })
                .show();
    }
}
