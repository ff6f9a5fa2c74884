package com.chinamobile.mcloud.sdk.backup.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Asks whether all messages or only the picked ones are meant. While the total is being counted a
 * progress spinner shows; then the total (or "unknown" when it could not be counted) replaces it.
 */
public class ShowSmsSelectDialog extends Dialog {

    /** The user's answer: all messages, or the picked ones. */
    public interface SMSSelectCallback {
        void onSelect(boolean all);
    }

    private final ProgressBar progress;
    private final TextView totalNum;

    public ShowSmsSelectDialog(Context context, final SMSSelectCallback callback) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        progress = new ProgressBar(context);
        root.addView(progress);
        totalNum = new TextView(context);
        totalNum.setVisibility(View.GONE);
        root.addView(totalNum);
        Button all = new Button(context);
        all.setText("全部短信");
        all.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onSelect(true);
            }
        });
        root.addView(all);
        Button picked = new Button(context);
        picked.setText("已选短信");
        picked.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onSelect(false);
            }
        });
        root.addView(picked);
        setContentView(root);
    }

    public void isShosProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void isShosTotalNum(boolean show) {
        totalNum.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows the total when it is known, else that it could not be counted. */
    public void setAllNum(boolean known, int count) {
        totalNum.setText(known ? "共" + count + "条" : "短信总数未知");
    }
}
