package cn.soldalix.architecture.comm.card;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The "more" menu of a message card, shared by every message list. show() pops a menu at the card's
 * more button for the message in the button's tag; the items reach the listener set last
 * (BaseMessageFragment sets itself right before each show). A tag that is not a message reaches
 * onEmptyAction. A read-only list offers the detail only; a recipient of a "1234" message may
 * accept ("4", onRecipientAction) or refuse ("5", onRecipientSelected); the types BaseMessageFragment's
 * execute action knows get "execute" (onExecuteAction).
 */
public class CardActionHelper {

    /** The card-menu callbacks. */
    public interface OnCardActionListener {
        void onRecipientAction(MessageModel msg, MessageModel.MessageRecipient recipient);

        void onSimpleAction(MessageModel msg, String userName, String s);

        void onRecipientSelected(String msg, String type, MessageModel.MessageRecipient recipient, MessageModel data);

        void onEmptyAction(String msg, String id, Object data);

        void onRequestAction(String msg, String groupNumber, String type, String remark, MessageModel data);

        void onOpenDetail(MessageModel msgData, String source);

        void onExecuteAction(String msgId, String type, MessageModel msg);

        void onMessageClick(MessageModel msgData);

        void onMessageDetail(MessageModel msgData);
    }

    private static final int ITEM_DETAIL = 1;
    private static final int ITEM_EXECUTE = 2;
    private static final int ITEM_ACCEPT = 3;
    private static final int ITEM_REFUSE = 4;

    /** The message types with an execute page or state (BaseMessageFragment.onExecuteAction). */
    private static final String[] EXECUTE_TYPES = {"1104", "1105", "1287", "128901", "1203", "1306", "130501"};

    private static CardActionHelper instance;

    private OnCardActionListener listener;

    public static synchronized CardActionHelper getInstance() {
        if (instance == null) {
            instance = new CardActionHelper();
        }
        return instance;
    }

    public void setListener(OnCardActionListener listener) {
        this.listener = listener;
    }

    public void show(Fragment fragment, Activity activity, View anchor, String userId, String groupId,
            String groupNumber, String schoolId, String groupType, String userType, boolean readOnly,
            boolean isManager, boolean isPrivate, Uri notifyUri, int sourceType) {
        if (activity == null || anchor == null || fragment == null || !fragment.isAdded()) {
            return;
        }
        final OnCardActionListener l = listener;
        if (l == null) {
            return;
        }
        Object tag = anchor.getTag();
        if (!(tag instanceof MessageModel)) {
            l.onEmptyAction(null, null, tag);
            return;
        }
        final MessageModel msg = (MessageModel) tag;
        final String type = msg.getType();
        final MessageModel.MessageRecipient recipient = findRecipient(msg, userId);

        PopupMenu popup = new PopupMenu(activity, anchor);
        Menu menu = popup.getMenu();
        menu.add(Menu.NONE, ITEM_DETAIL, Menu.NONE, R.string.action_message_detail);
        if (!readOnly) {
            if ("1234".equals(type) && recipient != null) {
                menu.add(Menu.NONE, ITEM_ACCEPT, Menu.NONE, R.string.agree);
                menu.add(Menu.NONE, ITEM_REFUSE, Menu.NONE, R.string.holder_approval_refuse);
            }
            if (isExecuteType(type)) {
                menu.add(Menu.NONE, ITEM_EXECUTE, Menu.NONE, R.string.execute_task_title);
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case ITEM_DETAIL:
                        l.onMessageDetail(msg);
                        return true;
                    case ITEM_EXECUTE:
                        l.onExecuteAction(msg.getMsgId(), type, msg);
                        return true;
                    case ITEM_ACCEPT:
                        l.onRecipientAction(msg, recipient);
                        return true;
                    case ITEM_REFUSE:
                        l.onRecipientSelected(msg.getMsgId(), type, recipient, msg);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    /** Whether the menu offers the user an action on msg beyond its detail (execute, accept or refuse). */
    public static boolean hasActions(MessageModel msg, String userId) {
        return isExecuteType(msg.getType()) || "1234".equals(msg.getType()) && findRecipient(msg, userId) != null;
    }

    private static boolean isExecuteType(String type) {
        for (String t : EXECUTE_TYPES) {
            if (t.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /** The user's own entry among the message's recipients, or null. */
    private static MessageModel.MessageRecipient findRecipient(MessageModel msg, String userId) {
        List<MessageModel.MessageRecipient> recipients = msg.getRecipients();
        if (recipients == null || StringUtils.isEmpty(userId)) {
            return null;
        }
        for (MessageModel.MessageRecipient r : recipients) {
            if (r != null && userId.equals(r.getUserId())) {
                return r;
            }
        }
        return null;
    }
}
