/*
 * Builds a small, centered loading popup with no dim behind it. The window look and size are set
 * once, in the constructor. setMessage and setMessageRes change the progress text, and do nothing
 * when the layout has no progress_text view.
 */
package cn.soldalix.groups.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.LoadingView;
import cn.soldalix.groups.utils.KeyboardUtils;

/**
 * 加载中 弹窗
 *
 */
public class LoadingDialog extends Dialog {

    private TextView progressText;
    /**
     * Size in dp, read only by initWindow during construction. Changing these on an existing
     * dialog does not resize it; the default is 150 by 100 dp.
     */
    public int height = 100;
    public int width = 150;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        initWindow();
    }

    private void initWindow() {
        setContentView(R.layout.progress_dialog_layout);
        Window window = getWindow();

        GradientDrawable gradientDrawable = new GradientDrawable();
        // The rounded, colored drawable replaces the window background, so the popup shows as a
        // rounded card.
        gradientDrawable.setCornerRadius(getContext().getResources().getDimensionPixelOffset(R.dimen.chat_bubble_left_margin_left));
        gradientDrawable.setColor(getContext().getResources().getColor(R.color.table_normal_text));
        window.setBackgroundDrawable(gradientDrawable);

        KeyboardUtils.getScreenWidth(getContext());
        window.setLayout(KeyboardUtils.dpToPx(getContext(), width), KeyboardUtils.dpToPx(getContext(), height));

        // A dim amount of 0 leaves the screen behind the popup undarkened.
        window.setDimAmount(0);
        window.setGravity(Gravity.CENTER);
        LoadingView progressBar = (LoadingView) findViewById(R.id.progress_bar);

        progressText = (TextView) findViewById(R.id.progress_text);
    }

    public void setMessage(CharSequence charSequence) {
        if (progressText != null) {
            progressText.setText(charSequence);
        }
    }

    public void setMessageRes(@StringRes int resId) {
        if (progressText != null) {
            progressText.setText(resId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
