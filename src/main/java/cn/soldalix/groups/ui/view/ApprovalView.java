/*
 * Renders the approval block of a message card as a vertical layout, built in code: a state line
 * on top and a row of four link-styled actions below. bindApproval lists each recipient's state
 * and shows agree and refuse only when the current user is a recipient still at state "0".
 * bindMultiApproval shows one overall state, plus an extra action for the publisher or for
 * admin-published messages. Clicks on the state line and on agree, refuse and revise go to the
 * ApprovalCallback stored by the last bind; the extra action goes to the listener from
 * setMutiActinoListener. The revise flag and that listener are read at bind time, so set them
 * before binding.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The approval part of a card: who approves and how far each one got, and the actions the
 * current user may take. A pending approver gets agree and refuse, which go to the
 * ApprovalCallback (onAgree, onRefuse); the publisher may get a revise action, which goes to
 * the callback as a message action. A click on the states opens the approval detail.
 */
public class ApprovalView extends LinearLayout implements View.OnClickListener {

    /**
     * The view keeps the callback from the last bind, and its onClick calls only onAgree,
     * onRefuse, onMessageAction and onViewApprovalDetail.
     */
    public interface ApprovalCallback {
        void onAgree(MessageModel message);

        void onRefuse(String msgId, String type, MessageModel m);

        void onMessageAction(MessageModel msg);

        void onViewApprovalDetail(MessageModel m);

        /*
         * The approval steps that carry a form (MessageModel.ApprovalData), and the publisher's
         * own steps (operate, cancel). A page without them leaves them alone.
         */
        default void onAgreeWithData(MessageModel message, MessageModel.ApprovalData data) {
        }

        default void onRefuseWithData(String msgId, String type, MessageModel.ApprovalData data, MessageModel m) {
        }

        default void onOperate(String msgId, String type, String operation, String value, MessageModel m) {
        }

        default void onCancelApproval(MessageModel m) {
        }
    }

    public interface ApprovalListener {
        void onApprovalClick(ApprovalView view, MessageModel msg);
    }

    /**
     * In bindApproval this lists approvers one per line; in bindMultiApproval it shows the overall
     * state. A click asks the callback for the approval detail.
     */
    private final TextView stateText;

    private final TextView agreeText;

    private final TextView refuseText;

    private final TextView reviseText;

    /**
     * Only bindMultiApproval shows this action; its tag carries the bound MessageModel so the
     * multi-action listener can read it from the clicked view.
     */
    private final TextView actionText;

    private MessageModel model;

    private ApprovalCallback callback;

    /**
     * Only bindApproval reads this, so a change takes effect on the next bind.
     */
    private boolean showRevise;

    private View.OnClickListener multiActionListener;

    public ApprovalView(Context context) {
        this(context, null);
    }

    public ApprovalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        stateText = new TextView(context);
        stateText.setOnClickListener(this);
        addView(stateText);
        // The four actions share one row with zero width and weight 1, so the visible ones split
        // the width equally and gone ones take no space.
        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(HORIZONTAL);
        agreeText = newAction(context, actions, R.string.approval_agree);
        refuseText = newAction(context, actions, R.string.holder_approval_refuse);
        reviseText = newAction(context, actions, R.string.edit_update);
        actionText = newAction(context, actions, R.string.action_message_detail);
        addView(actions);
    }

    /**
     * Builds one link-coloured action, wired to this view's onClick and hidden until a bind
     * decides to show it.
     */
    private TextView newAction(Context context, LinearLayout parent, int textRes) {
        TextView v = new TextView(context);
        v.setText(textRes);
        v.setTextColor(context.getResources().getColor(R.color.link_text));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        v.setOnClickListener(this);
        v.setVisibility(GONE);
        parent.addView(v, lp);
        return v;
    }

    public void setIsShowRevise(boolean showRevise) {
        this.showRevise = showRevise;
    }

    public void setMutiActinoListener(View.OnClickListener listener) {
        this.multiActionListener = listener;
    }

    /**
     * Lists the approvers with their states and offers the current user's actions.
     */
    public void bindApproval(MessageModel model, String categoryName, String publishChooseUrl,
                             ApprovalCallback callback, String extraJson) {
        this.model = model;
        this.callback = callback;
        UserInfo me = UserInfo.current();
        // myId is null when there is no current user.
        String myId = me == null ? null : me.getUserId();
        StringBuilder sb = new StringBuilder();
        boolean pending = false;
        List<MessageModel.MessageRecipient> recipients = model.getRecipients();
        if (recipients != null) {
            for (MessageModel.MessageRecipient r : recipients) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                // Each line is the name, two spaces and the state label, so a recipient with
                // status "1" shows its name followed by the agreed label; lines are joined with
                // newlines.
                sb.append(StringUtils.nullToEmpty(r.getName())).append("  ")
                        .append(getContext().getString(stateRes(r.getStatus())));
                // Only the current user's own entry at status "0" makes agree and refuse appear;
                // other users' pending entries just show the pending label.
                if ("0".equals(r.getStatus()) && StringUtils.isSame(r.getUserId(), myId)) {
                    pending = true;
                }
            }
        }
        stateText.setText(sb);
        // With no recipients the state line is hidden entirely.
        stateText.setVisibility(sb.length() > 0 ? VISIBLE : GONE);
        agreeText.setVisibility(pending ? VISIBLE : GONE);
        refuseText.setVisibility(pending ? VISIBLE : GONE);
        // Revise needs both the flag from setIsShowRevise and the current user being the
        // publisher.
        reviseText.setVisibility(showRevise && StringUtils.isSame(model.getPublisherId(), myId) ? VISIBLE : GONE);
        // The extra action belongs to bindMultiApproval, so it is hidden here in case a view
        // earlier bound that way is now bound with this method.
        actionText.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /**
     * Shows the overall approval state; the publisher, or an admin when an admin published, gets
     * the action that goes to the listener set with setMutiActinoListener.
     */
    public void bindMultiApproval(String messageId, String categoryName, String publisherId, String publishChooseUrl,
                                  String approvalState, ApprovalCallback callback, String extraJson,
                                  MessageModel model, boolean adminPublish) {
        this.model = model;
        this.callback = callback;
        UserInfo me = UserInfo.current();
        String myId = me == null ? null : me.getUserId();
        // Fills the state format string with the label that stateRes picks for the overall state.
        stateText.setText(getContext().getString(R.string.holder_approval_state_fmt,
                getContext().getString(stateRes(approvalState))));
        stateText.setVisibility(VISIBLE);
        agreeText.setVisibility(GONE);
        refuseText.setVisibility(GONE);
        reviseText.setVisibility(GONE);
        // adminPublish alone is enough; otherwise the publisher id must match the current user.
        // The action also stays hidden when no multi-action listener is set.
        boolean canAct = adminPublish || StringUtils.isSame(publisherId, myId);
        actionText.setVisibility(canAct && multiActionListener != null ? VISIBLE : GONE);
        actionText.setTag(model);
        setVisibility(VISIBLE);
    }

    /**
     * Maps a state code to its label: "1" gives agreed, "2" gives refused, and anything else,
     * including "0" and null, gives pending.
     */
    private static int stateRes(String state) {
        if ("1".equals(state)) {
            return R.string.holder_approval_agreed;
        } else if ("2".equals(state)) {
            return R.string.holder_approval_refused;
        }
        return R.string.holder_approval_pending;
    }

    @Override
    public void onClick(View v) {
        // The extra action is handled first because it needs neither the callback nor the bound
        // model.
        if (v == actionText) {
            if (multiActionListener != null) {
                multiActionListener.onClick(v);
            }
            return;
        }
        // Clicks before any bind, or with a null callback, are dropped.
        if (callback == null || model == null) {
            return;
        }
        if (v == agreeText) {
            callback.onAgree(model);
        } else if (v == refuseText) {
            callback.onRefuse(model.getMsgId(), model.getType(), model);
        } else if (v == reviseText) {
            callback.onMessageAction(model);
        } else if (v == stateText) {
            callback.onViewApprovalDetail(model);
        }
    }
}
