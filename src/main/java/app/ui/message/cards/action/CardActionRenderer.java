package app.ui.message.cards.action;

import android.content.Context;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.ui.view.MessageViewHolder;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The action label of a recitation card (category 1187) in the message list. A receiver who has
 * not submitted yet (not the sender, not identity "2", not already taken) is asked to do it;
 * everyone else gets the details.
 */
public class CardActionRenderer {

    public static void bindAction(Context context, MessageViewHolder holder, MessageModel item,
                                  String identityType, boolean grabStatus) {
        TextView textView = holder.getKeyView(true);
        if (textView == null) {
            return;
        }
        UserInfo me = UserInfo.current();
        String myUserId = me == null ? null : me.getUserId();
        boolean submitted = Constants.AnswerFlags.OWNER.intValue() == item.getRecipientStatus();
        boolean toDo = !submitted && !grabStatus && !"2".equals(identityType)
                && !StringUtils.isSame(item.getUserId(), myUserId);
        textView.setText(toDo ? R.string.action_start_recite : R.string.recite_detail);
    }
}
