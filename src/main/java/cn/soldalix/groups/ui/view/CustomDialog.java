/*
 * Builds a dialog whose whole window content is one layout inflated in the constructor. The title,
 * message, custom area and buttons are looked up in that layout by fixed ids, and any id the
 * layout lacks turns that part into a no-op. Because the views exist from construction, the
 * setters and getButton work before show. onCreate installs the layout into the window, and show
 * applies any width set by setWidth. Builder records two buttons, a gravity and a highlighted
 * button, and applies them to a new dialog in create.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.LoadingDialog;

/**
 * 应用的对话框：标题、提示语、可放一个自定义视图、至多三个按钮，都在自己的布局里
 * （默认 R.layout.custom_dialog；给出的布局用同样的 id：dialog_title、android:id/message、
 * dialog_custom、dialog_button_positive/negative/neutral，缺哪个就没有哪一部分）。
 * 按钮在 show() 之前就可取到（getButton / getButtonView）。点按钮先回调，再关闭对话框。
 */
public class CustomDialog extends LoadingDialog {

    private final View contentView;
    private final TextView titleView;
    private final TextView messageView;
    private final ViewGroup customContainer;
    /**
     * Window width in pixels or MATCH_PARENT; the WRAP_CONTENT default tells show to leave the
     * window size alone.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;

    public CustomDialog(Context context) {
        this(context, R.layout.custom_dialog);
    }

    public CustomDialog(Context context, int layoutId) {
        super(context);
        // Inflated with no parent, so the root's layout_ attributes are not applied; the window
        // width comes from setWidth instead.
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        titleView = (TextView) contentView.findViewById(R.id.dialog_title);
        messageView = (TextView) contentView.findViewById(android.R.id.message);
        customContainer = (ViewGroup) contentView.findViewById(R.id.dialog_custom);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(contentView);
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // Set after super.show, when the window exists; with the default WRAP_CONTENT nothing is
        // changed, and a set width is paired with a wrapping height.
        if (window != null && width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
            // Empty or null text hides the view, so a dialog without a title leaves no blank
            // space.
            titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /** 在提示语下面放一个自定义视图（替换之前的） */
    public void setCustomView(View view) {
        if (customContainer != null) {
            // Clears the container first so each call leaves at most one custom view; null just
            // empties it.
            customContainer.removeAllViews();
            if (view != null) {
                customContainer.addView(view);
            }
        }
    }

    /** false：点外面和返回键都不关闭 */
    public void setCancelEnabled(boolean enabled) {
        setCancelable(enabled);
        setCanceledOnTouchOutside(enabled);
    }

    /** 对话框宽度（像素，或 ViewGroup.LayoutParams.MATCH_PARENT = -1） */
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void setButton(final int whichButton, CharSequence text, final DialogInterface.OnClickListener listener) {
        super.setButton(whichButton, text, listener);
        Button button = getButton(whichButton);
        // Null for an unknown which value, or for a layout without that button id; then only the
        // super call runs.
        if (button == null) {
            return;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Replaces any earlier click handler on the layout button: the listener runs first with
        // this dialog and the which value, then the dialog is dismissed, even when the listener is
        // null.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CustomDialog.this, whichButton);
                }
                dismiss();
            }
        });
    }

    @Override
    public Button getButton(int whichButton) {
        int id;
        switch (whichButton) {
            case BUTTON_POSITIVE:
                id = R.id.dialog_button_positive;
                break;
            case BUTTON_NEGATIVE:
                id = R.id.dialog_button_negative;
                break;
            case BUTTON_NEUTRAL:
                id = R.id.dialog_button_neutral;
                break;
            default:
                // Any value other than the three DialogInterface button constants has no button.
                return null;
        }
        return (Button) contentView.findViewById(id);
    }

    public TextView getButtonView(int whichButton) {
        // Same layout button, typed as TextView.
        return getButton(whichButton);
    }

    /** 先记下各项设置，create()/build() 时建出对话框 */
    public static class Builder {
        private final Context context;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * -1 means no gravity was set, so create leaves the dialog's default.
         */
        private int gravity = -1;
        /**
         * 0 means no highlight; the DialogInterface button constants are all negative, so 0 never
         * names a button.
         */
        private int highlightButton;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setHighlightButton(int whichButton) {
            this.highlightButton = whichButton;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            // Only buttons given text are added; a listener alone adds nothing.
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (gravity != -1) {
                dialog.setGravity(gravity);
            }
            if (highlightButton != 0) {
                dialog.setDefaultButton(highlightButton);
            }
            return dialog;
        }

        /**
         * Same as create; each call builds a new dialog.
         */
        public CustomDialog build() {
            return create();
        }
    }
}
