/*
 * A confirmation dialog whose layout is built in code in onCreate. It is a vertical column of
 * title, message and a row of two equal-width buttons. The setters only store values, and onCreate
 * reads them once, so they must be called before the dialog is first shown; later calls do not
 * update the views. The right button dismisses the dialog and then runs the sure callback, if one
 * is set.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A question with two buttons: the left one closes the dialog, the right one ("确定") closes it and
 * calls the sure callback. In no-title mode the title line is hidden.
 */
public class ConfirmDialog extends Dialog {

    /** Called when the user confirms. */
    public interface DialogSureCallback {
        void submit();
    }

    private DialogSureCallback sureCallback;
    private boolean noTitleMode;
    private CharSequence title;
    private CharSequence text;
    /**
     * The left button's label defaults to "取消" until setLeftBtn replaces it.
     */
    private CharSequence leftBtn = "取消";

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setSureCallback(DialogSureCallback callback) {
        sureCallback = callback;
    }

    public void setNoTitleMode(boolean noTitle) {
        noTitleMode = noTitle;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only stores the text and does not call the superclass, so the platform window title
        // stays unset. The title appears only in the custom view.
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLeftBtn(String text) {
        leftBtn = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Converts 16 dp to pixels; a density of 2.0 gives 32 px, used for the outer padding and
        // for the message's vertical padding.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(17);
        titleView.setGravity(Gravity.CENTER);
        // Hidden when no-title mode is on or no title was given. GONE also removes the space the
        // view would take.
        titleView.setVisibility(noTitleMode || title == null ? View.GONE : View.VISIBLE);
        root.addView(titleView);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setPadding(0, pad, 0, pad);
        root.addView(textView);
        LinearLayout buttons = new LinearLayout(context);
        Button left = new Button(context);
        left.setText(leftBtn);
        left.setOnClickListener(v -> dismiss());
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(v -> {
            // Dismissing first closes the dialog before the callback runs, even if the callback
            // throws or opens another dialog.
            dismiss();
            if (sureCallback != null) {
                sureCallback.submit();
            }
        });
        // A width of 0 with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }
}
