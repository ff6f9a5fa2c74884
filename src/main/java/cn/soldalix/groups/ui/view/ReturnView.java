/*
 * Shows a return action strip for a message and forwards the user's choice to a ReturnListener.
 * onFinishInflate must run before bind, since bind and clicks use the label and button looked up
 * there. bind sets visibility from the message type and from whether the given jid is the creator
 * (type "12") or the executor (type "9"). A click then either opens a reusable three-item
 * ActionMenu (type "12") or reports status "10" directly (type "9"), and menu choices come back
 * through onMenuItemSelected.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class ReturnView extends LinearLayout implements View.OnClickListener, ActionMenu.ActionMenuListener {

    private TextView label;
    private View returnButton;
    private cn.soldalix.groups.logic.model.MessageModel model;
    private ReturnListener listener;
    private ActionMenu menu;

    /**
     * Callbacks receive the bound model and the model's own jid, not the jid that was passed to
     * bind.
     */
    public interface ReturnListener {
        void onStatusChanged(cn.soldalix.groups.logic.model.MessageModel model, String status, String jid);

        void onSold(cn.soldalix.groups.logic.model.MessageModel model, String jid);
    }

    public ReturnView(Context context) {
        super(context);
    }

    public ReturnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReturnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReturnView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The menu is built once on first use and shown only when it is not already showing, so
     * repeated taps do not stack menus. Item ids 0, 1 and 2 are matched in onMenuItemSelected.
     */
    private void showMenu() {
        if (menu == null || !menu.isShowing()) {
            if (menu == null) {
                menu = new ActionMenu(getContext());
                menu.setListener(this);
                menu.addItem(0, R.string.menu_return);
                menu.addItem(1, R.string.menu_sold);
                menu.addItem(2, R.string.cancel);
            }
            menu.show();
        }
    }

    /**
     * Each early return leaves the view visible. Every other path falls through to hiding both the
     * view and the button.
     */
    public void bind(cn.soldalix.groups.logic.model.MessageModel m, String jid, ReturnListener l) {
        this.model = m;
        this.listener = l;
        String t = m.getType();
        if ("12".equals(t)) {
            if (StringUtils.isEqual(jid, m.getCreatorId())) {
                setVisibility(VISIBLE);
                returnButton.setVisibility(VISIBLE);
                this.label.setText(R.string.goods_return);
                return;
            }
        } else if ("9".equals(t)) {
            // When the message has no executor id, it is looked up from member records filtered by
            // message id, jid and the "executor" role. The result is then cached on the model, so
            // later binds skip the query.
            String recvJid = m.getExecutorId();
            if (StringUtils.isEmpty(recvJid)) {
                java.util.List<cn.soldalix.groups.logic.content.ContentHelper.ApprovalMemberRecord> mr = cn.soldalix.groups.logic.content.ContentHelper.ApprovalMemberRecord.
                        query(cn.soldalix.groups.logic.content.ContentUris2.MemberUris.CONTENT_URI,
                                getContext(), m.getMsgId(), jid, "executor");
                if (mr == null) {
                    recvJid = null;
                } else {
                    recvJid = mr.get(0).getUserId();
                }
                m.setExecutorId(recvJid);
            }
            if (StringUtils.isEmpty(recvJid)) {
                setVisibility(GONE);
                returnButton.setVisibility(GONE);
                return;
            }
            if (StringUtils.isEqual(jid, recvJid)) {
                setVisibility(VISIBLE);
                returnButton.setVisibility(VISIBLE);
                this.label.setText(R.string.confirm_return);
                return;
            }
        }
        setVisibility(GONE);
        returnButton.setVisibility(GONE);
    }

    @Override
    public void onMenuItemSelected(ActionMenu menu, ActionMenu.ActionMenuItem item) {
        // Only selections from this view's own menu are handled. Item 2 and any other id do
        // nothing.
        if (this.menu == menu) {
            int type = item.getId();
            switch (type) {
                case 0:
                    listener.onStatusChanged(model, "9", model.getJid());
                    break;
                case 1:
                    listener.onSold(model, model.getJid());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until bind has supplied both a listener and a model.
        if (listener == null) {
            return;
        }
        if (model == null) {
            return;
        }
        String t = model.getType();
        // Type "12" needs a choice between the two menu actions, so the menu is shown. Type "9"
        // reports status "10" immediately.
        if ("12".equals(t)) {
            showMenu();
        } else if ("9".equals(t)) {
            listener.onStatusChanged(model, "10", model.getJid());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        label = (TextView) findViewById(R.id.key);
        returnButton = findViewById(R.id.return_view);
        returnButton.setOnClickListener(this);
    }
}
