/*
 * Extends AlertDialog so that its settings are kept in fields and applied twice: at once by each
 * setter, and again in show(). The setters null-check every view they touch, so they can be called
 * before show(). setButton records each listener by button id. When auto-dismiss is off, show()
 * replaces each present button's click handler with one that calls the recorded listener without
 * closing the dialog. applyGravity sets the alignment of the message and the title, and
 * applyDefaultButton bolds and focuses the chosen button.
 */
package cn.soldalix.groups.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 确认对话框：一段提示语和至多三个按钮（DialogInterface.BUTTON_POSITIVE / NEGATIVE / NEUTRAL）。
 * Settings made before show() are applied when the dialog is shown: message and title gravity,
 * the window's gravity, the highlighted (default) button, and whether a button click closes the
 * dialog (it does unless setAutoDismiss(false)).
 */
public class Dialog extends AlertDialog {

    /** 提示语居中（默认） */
    public static final int MESSAGE_MODE_CENTER = 0;
    /** 提示语靠左，适合多行说明 */
    public static final int MESSAGE_MODE_LEFT = 1;

    /**
     * Keyed by the button constant passed to setButton and read by the handlers that
     * keepOpenOnClick installs.
     */
    private final SparseArray<DialogInterface.OnClickListener> listeners = new SparseArray<DialogInterface.OnClickListener>();
    private int messageGravity = Gravity.CENTER;
    /**
     * -1 means not set; applyGravity then leaves the title alone unless centerTitle is on.
     */
    private int contentGravity = -1;
    /**
     * -1 means not set, and show() then keeps the window's own gravity.
     */
    private int windowGravity = -1;
    /**
     * 0 means no default button; DialogInterface's button constants are -1, -2 and -3, so 0 cannot
     * clash with them.
     */
    private int defaultButton;
    private boolean autoDismiss = true;
    private boolean centerTitle;

    public Dialog(Context context) {
        super(context);
    }

    public Dialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    // ---- 内容 ----

    public void setMessageRes(int resId) {
        setMessage(getContext().getText(resId));
    }

    /**
     * The int overload treats its argument as a string resource; getText keeps any styling in that
     * resource.
     */
    public void setMessage(int resId) {
        setMessageRes(resId);
    }

    public void setTitleRes(int resId) {
        setTitle(resId);
    }

    public void setMessageGravity(int gravity) {
        this.messageGravity = gravity;
        applyGravity();
    }

    /** MESSAGE_MODE_LEFT：提示语靠左；其他：居中 */
    public void setMessageMode(int mode) {
        // MESSAGE_MODE_LEFT gives START | CENTER_VERTICAL; any other value, including unknown
        // ones, centres the message.
        setMessageGravity(mode == MESSAGE_MODE_LEFT ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
    }

    /** 标题与提示语的对齐 */
    public void setContentGravity(int gravity) {
        this.contentGravity = gravity;
        // Sets both fields together; a later setMessageGravity call changes only the message.
        this.messageGravity = gravity;
        applyGravity();
    }

    /** 对话框在屏幕上的位置 */
    public void setGravity(int gravity) {
        // Stored so that show() can apply it again once the window is showing.
        this.windowGravity = gravity;
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
    }

    /** 按应用的样式：标题居中 */
    public void applyTheme(Resources resources) {
        // contentGravity, when set, still takes precedence over this flag in applyGravity.
        centerTitle = true;
        applyGravity();
    }

    // ---- 按钮 ----

    @Override
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        // The listener is recorded before it is passed on, so that keepOpenOnClick can call the
        // same listener later.
        listeners.put(whichButton, listener);
        super.setButton(whichButton, text, listener);
    }

    /** 突出显示（加粗）这个按钮 */
    public void setDefaultButton(int whichButton) {
        this.defaultButton = whichButton;
        applyDefaultButton();
    }

    public void highlightButton(int whichButton) {
        setDefaultButton(whichButton);
    }

    /** false 时点按钮不关闭对话框 */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    @Override
    public void show() {
        // super.show() must run first; the reapplication and the button lookups below come after
        // it.
        super.show();
        if (windowGravity != -1 && getWindow() != null) {
            getWindow().setGravity(windowGravity);
        }
        applyGravity();
        applyDefaultButton();
        if (!autoDismiss) {
            // Each button that is present gets its handler replaced, so a click no longer closes
            // the dialog.
            keepOpenOnClick(BUTTON_POSITIVE);
            keepOpenOnClick(BUTTON_NEGATIVE);
            keepOpenOnClick(BUTTON_NEUTRAL);
        }
    }

    private void keepOpenOnClick(final int which) {
        Button button = getButton(which);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button added with a null listener does nothing when clicked, and the dialog
                // stays open.
                DialogInterface.OnClickListener listener = listeners.get(which);
                if (listener != null) {
                    listener.onClick(Dialog.this, which);
                }
            }
        });
    }

    private void applyGravity() {
        TextView message = (TextView) findViewById(android.R.id.message);
        if (message != null) {
            message.setGravity(messageGravity);
        }
        // The title has no public id constant, so it is looked up by name; 0 means it was not
        // found, and the title is then skipped.
        int titleId = getContext().getResources().getIdentifier("alertTitle", "id", "android");
        View title = titleId != 0 ? findViewById(titleId) : null;
        if (title instanceof TextView) {
            // An explicit content gravity wins; centerTitle applies only when none was set.
            if (contentGravity != -1) {
                ((TextView) title).setGravity(contentGravity);
            } else if (centerTitle) {
                ((TextView) title).setGravity(Gravity.CENTER);
            }
        }
    }

    private void applyDefaultButton() {
        if (defaultButton == 0) {
            return;
        }
        Button button = getButton(defaultButton);
        if (button != null) {
            button.setTypeface(Typeface.DEFAULT_BOLD);
            // Focusing the button makes it the one that key or D-pad input lands on.
            button.requestFocus();
        }
    }
}
