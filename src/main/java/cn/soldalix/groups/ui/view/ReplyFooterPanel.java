package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The reply bar of a message's detail (show_message_detail's footer_panel_stub). With closePanel
 * set the bar closes to its input row whenever the keyboard is down and no panel stands in its
 * place, and shows its buttons again while the keyboard is up.
 */
public class ReplyFooterPanel extends ImFooterPanel {

    private boolean closePanel;

    public ReplyFooterPanel(Context context) {
        super(context);
    }

    public ReplyFooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClosePanel(boolean closePanel) {
        this.closePanel = closePanel;
        if (closePanel && getPanelsView() != null && !isKeyboardShown() && !isPanelShown()) {
            collapse();
        }
    }

    @Override
    public void onKeyboardShow(int keyboardHeight) {
        super.onKeyboardShow(keyboardHeight);
        if (closePanel && getPanelsView() != null) {
            expand();
        }
    }

    @Override
    public boolean onKeyboardHide(int keyboardHeight) {
        boolean panelShown = super.onKeyboardHide(keyboardHeight);
        if (closePanel && getPanelsView() != null && !panelShown && !isLocked()) {
            collapse();
        }
        return panelShown;
    }
}
