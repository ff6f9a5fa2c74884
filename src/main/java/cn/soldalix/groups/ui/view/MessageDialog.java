/*
 * A CustomDialog that, on show, hides its R.id.dialog_title view when setShowTitle(false) was
 * called.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.view.View;

import cn.soldalix.groups.R;

/**
 * 显示一段文字的对话框；setShowTitle(false) 时不显示标题栏。
 */
public class MessageDialog extends CustomDialog {

    private boolean showTitle = true;

    public MessageDialog(Context context) {
        super(context);
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public void show() {
        super.show();
        // Looked up after super.show(); the title is only ever hidden here and never set visible
        // again.
        View title = findViewById(R.id.dialog_title);
        if (title != null && !showTitle) {
            title.setVisibility(View.GONE);
        }
    }
}
