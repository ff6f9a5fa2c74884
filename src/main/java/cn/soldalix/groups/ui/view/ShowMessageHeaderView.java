package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.LinkSpan;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The head of a message's detail screen: MessageHeaderView, plus what the detail screen listens
 * to. A click on the avatar, name or time goes to the header's click listener with the message as
 * the tag; a message with a link gets a link line that goes to the span listener; a click on an
 * approval message's text goes to the approval listener. A tap on the head closes the keyboard of
 * the screen's root. Online groups keep no copy of their messages, so the message is always asked
 * from the server there.
 */
public class ShowMessageHeaderView extends MessageHeaderView implements View.OnClickListener {

    private View.OnClickListener headerClickListener;

    private ApprovalView.ApprovalListener approvalListener;

    private LinkSpan.LinkClickListener spanClickListener;

    private DetectKeyboardRelativeLayout rootView;

    private boolean onlineGroup;

    private boolean manager;

    public ShowMessageHeaderView(Context context) {
        this(context, null);
    }

    public ShowMessageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (View v : getHeadViews()) {
            v.setOnClickListener(this);
        }
        getContentView().setOnClickListener(this);
        getContentView().setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setMsgHeaderViewOnClicKListener(View.OnClickListener listener) {
        this.headerClickListener = listener;
    }

    public void setApprovalListener(ApprovalView.ApprovalListener listener) {
        this.approvalListener = listener;
    }

    public void setSpanClickListener(LinkSpan.LinkClickListener listener) {
        this.spanClickListener = listener;
    }

    public void setRootView(DetectKeyboardRelativeLayout rootView) {
        this.rootView = rootView;
    }

    public void setIsOnlineGroup(boolean onlineGroup) {
        this.onlineGroup = onlineGroup;
    }

    /** Whether the viewer manages the group. */
    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public void load(Fragment fragment, String userId, String msgId, String groupId, String groupNumber,
                     String groupName, String groupType) {
        bind(fragment, userId, msgId, groupId, groupNumber, groupName, groupType);
    }

    @Override
    protected boolean shouldRequest() {
        return onlineGroup;
    }

    @Override
    protected void show(MessageModel message) {
        super.show(message);
        String link = StringUtils.firstNotEmpty(message.getLinkUrl(), message.getUrl());
        if (StringUtils.isEmpty(link)) {
            return;
        }
        TextView content = getContentView();
        SpannableStringBuilder sb = new SpannableStringBuilder(content.getText());
        if (sb.length() > 0) {
            sb.append('\n');
        }
        int start = sb.length();
        sb.append(getContext().getString(R.string.holder_open_link));
        sb.setSpan(new LinkSpan(message, spanClickListener), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(sb);
        content.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (rootView != null) {
            KeyboardUtils.hideKeyboard(rootView);
        }
        MessageModel message = getSimpleMessage();
        if (message == null) {
            return;
        }
        if (v == getContentView()) {
            if (approvalListener != null && isApprovalType(message.getType())) {
                approvalListener.onApprovalClick(null, message);
            }
            return;
        }
        if (headerClickListener != null) {
            v.setTag(message);
            headerClickListener.onClick(v);
        }
    }

    /** The approval types (the ones a card shows its approval part for). */
    private static boolean isApprovalType(String type) {
        return "1039".equals(type) || "1235".equals(type) || "1081".equals(type) || "1104".equals(type)
                || "1105".equals(type) || "1102".equals(type) || "1142".equals(type) || "1109".equals(type)
                || "1111".equals(type) || "1050".equals(type) || "1185".equals(type) || "1203".equals(type)
                || "1306".equals(type) || "1310".equals(type) || "1001".equals(type) || "1248".equals(type);
    }
}
