/*
 * Turns each MessageModel into a message card. getView reuses or inflates the card, keeps its
 * MessageViewHolder under a keyed tag, and runs the holder's bind steps in a fixed sequence:
 * avatar and text, then media, actions, approval, counts, praise and replies. Each listener
 * argument is found by asking whether the fragment implements that type, so one fragment object
 * serves as all of the card's callbacks. The lists and view caches held in the adapter are shared
 * by every card it binds, so their contents outlast the recycling of any single card.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageViewHolder;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.ReturnView;
import cn.soldalix.groups.ui.view.TaskTimeView;
import cn.soldalix.groups.ui.view.TopicClickSpan;
import cn.soldalix.groups.ui.view.VideoView;
import cn.soldalix.groups.ui.view.span.AtSpan;
import cn.soldalix.groups.utils.ItemView;

/**
 * The message cards of a list (R.layout.card_message_list_item), bound through MessageViewHolder.
 * The card's listeners are the list's fragment, for each listener type it implements; a part
 * whose listener the fragment does not implement is shown without one. Selected cards (by message
 * id, in a list that picks messages) are drawn selected. A card tap goes to the list's item clicks, or
 * to the item action listener when one is set.
 */
public class MessageAdapter extends BaseAdapter {

    private final Context context;

    private final Fragment fragment;

    private final String listType;

    private List<MessageModel> messages;

    private ArrayList<String> selectedIds;

    private View.OnClickListener itemActionListener;

    private boolean showGroupEntry = true;

    private boolean showSource;

    private boolean showCategory;

    private boolean discoverMode;

    /**
     * Holds image addresses shared by every card's images and replies, through bindImages and
     * bindReplies.
     */
    private final ArrayList<String> failedUrls = new ArrayList<>();

    /**
     * A shared list handed to bindImages for every card, kept for the adapter's lifetime rather
     * than per card view.
     */
    private final ArrayList<String> expandedIds = new ArrayList<>();

    /**
     * A shared list handed to bindMessage for every card, so its contents persist while card views
     * are recycled.
     */
    private final ArrayList<String> rememberExpandIds = new ArrayList<>();

    /**
     * These view caches go to the holder's reply, attachment, audio and action binds; one set
     * serves all cards.
     */
    private final HashMap<String, ArrayList<View>> replyViewCaches = new HashMap<>();

    private final ArrayList<View> attachmentViewCaches = new ArrayList<>();

    private final ArrayList<View> audioViewCaches = new ArrayList<>();

    private final ArrayList<View> actionViewCaches = new ArrayList<>();

    /**
     * @param listType the list's type ("5" class cards, "9" preview ...), as the cards read it
     */
    public MessageAdapter(Context context, Fragment fragment, String listType) {
        this.context = context;
        this.fragment = fragment;
        this.listType = listType;
    }

    /** The cards' messages; the caller notifies the change. */
    public void setData(List<MessageModel> messages) {
        this.messages = messages;
    }

    /** A tap on a card goes here, with the card's MessageModel as the view's tag. */
    public void setOnItemActionListener(View.OnClickListener listener) {
        this.itemActionListener = listener;
    }

    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /** The group name in the card's column line, which opens the group. */
    public void setShowGroupEntry(boolean show) {
        this.showGroupEntry = show;
    }

    /** The "forwarded" mark of messages that came from elsewhere. */
    public void setShowSource(boolean show) {
        this.showSource = show;
    }

    /** The category line under the card's head. */
    public void setShowCategory(boolean show) {
        this.showCategory = show;
    }

    /** Discover lists show each card's view and reply counts. */
    public void setDiscoverMode(boolean discoverMode) {
        this.discoverMode = discoverMode;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public MessageModel getItem(int position) {
        // Expects setData to have been called with a list that covers the position; getCount
        // reports zero before that, so the list view asks for no items until then.
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the message's id when it has one, so ids stay stable as messages move; a message
        // without an id falls back to its position, so position 3 gives 3.
        Long id = getItem(position).getId();
        return id == null ? position : id;
    }

    /** Without a resolver of the fragment's own, a card shows its sender's avatar and name. */
    private static final MessageViewHolder.AvatarUrlResolver SENDER_AVATAR = new MessageViewHolder.AvatarUrlResolver() {
        @Override
        public String[] getTexts(MessageModel msg, String type) {
            // Gives the sender's avatar address, then the sender's name, whatever type is passed.
            return new String[]{msg.getFromUserAvatar(), msg.getFromUserName()};
        }
    };

    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        // Returns the fragment, typed as the listener, when it implements that type, and null
        // otherwise. For example, a fragment that implements View.OnClickListener but not
        // ReturnView.ReturnListener gives bindReturn a null listener.
        return type.isInstance(fragment) ? (T) fragment : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.card_message_list_item, parent, false);
            holder = new MessageViewHolder(convertView);
            // The holder is stored under the R.id.tag_convert_view key so the plain tag stays free
            // for the MessageModel, which is set below when an item action listener exists.
            convertView.setTag(R.id.tag_convert_view, holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag(R.id.tag_convert_view);
        }
        MessageModel m = getItem(position);
        // When UserInfo is absent, the user id and identity type passed to the binds are null.
        UserInfo me = UserInfo.getInstance();
        String userId = me == null ? null : me.getUserId();
        String identityType = me == null ? null : me.getUserType();
        View.OnClickListener click = listener(View.OnClickListener.class);
        int width = parent.getWidth();

        holder.setSourceTag(listType);
        // The expanded state is reset before binding, because a recycled card may still carry it
        // from the message it showed before.
        holder.setExpanded(false);
        holder.setMentionListener(listener(ItemView.LinkClickListener.class));
        MessageViewHolder.AvatarUrlResolver resolver = listener(MessageViewHolder.AvatarUrlResolver.class);
        // When the group entry is shown, "10" replaces the list type here and in bindNameSpans;
        // the fragment's own resolver takes precedence over SENDER_AVATAR.
        holder.bindAvatar(m, showGroupEntry ? "10" : listType, resolver != null ? resolver : SENDER_AVATAR);
        holder.bindStatus(context, m, m.getFromUserName(), userId, click);
        holder.bindTitle(context, m, true, null, click);
        holder.bindNameSpans(m, showGroupEntry ? "10" : listType,
                listener(MessageViewHolder.GroupNameSpan.OnGroupNameClickListener.class),
                listener(MessageViewHolder.CategoryNameSpan.ModelClickListener.class));
        // The category line is bound only when enabled; otherwise this bind step is skipped for
        // the card.
        if (showCategory) {
            holder.bindSubtitle(m, listType, click, false);
        }
        holder.bindMessage(fragment, m, context, width, listener(TopicClickSpan.Listeners.OnTopicClickListener.class),
                listener(AtSpan.AtClickListener.class), listener(ExpandTextLayout.ClickCallback.class),
                rememberExpandIds, listType, false, click, 7, listener(MessageViewHolder.TextFormatter.class), listType);
        holder.bindImages(m, listener(ImagesView.ImagesClickListener.class), listener(ImageLoadingListener.class),
                failedUrls, false, expandedIds, userId, false);
        holder.bindAttachments(m, listener(AttachmentsView.ValueGetter.class), attachmentViewCaches,
                listener(AttachmentsView.AttachmentListener.class), true, listener(VideoView.VideoListener.class), listType);
        holder.bindAudios(m, true, listener(MessageAudiosView.ClickListener.class), audioViewCaches,
                listener(MessageAudiosView.ValueGetter.class), listener(MessageAudiosView.ValueBinder.class));
        holder.bindActionView(context, m, click, userId, identityType, false, false);
        holder.bindActionItems(m, actionViewCaches, click);
        holder.bindFooter(m);
        holder.bindApproval(m, false, m.getTitle(), listener(ApprovalView.ApprovalCallback.class), false, click);
        holder.bindReturn(m, listType, listener(ReturnView.ReturnListener.class));
        holder.bindTaskTime(m, listType, true, listener(TaskTimeView.TaskTimeListener.class));
        holder.bindQuestion(m, listener(QuestionView.QuestionListener.class));
        holder.bindCount(m, true, context, click, listType);
        holder.bindCounts(m, discoverMode);
        holder.bindDate(context, m);
        holder.bindStatus(m, true, context, click, listType);
        if (showSource) {
            holder.bindSource(context, m);
        }
        holder.bindPraise(m, listener(PraiseShowView.PraiseListener.class),
                listener(PraiseShowView.PraiseItemListener.PraiseCallback.class));
        holder.bindReplies(m, true, listener(ReplyListView.ValueGetter.class),
                listener(ReplyListView.AttachmentValueGetter.class), replyViewCaches,
                listener(ReplyListView.ReplyCallback.class), listener(ReplyListView.ExpandClickListener.class),
                listener(ReplyListView.ReplyListener.class), 0, listener(AtSpan.AtClickListener.class),
                listener(ReplyListView.ClickAudioListener.class), failedUrls, listener(ImageLoadingListener.class),
                listener(ReplyListView.ValueBinder.class));
        holder.bindTitle(m);
        // the card's like and more buttons go to the list's fragment, with the card's message
        for (View button : new View[]{holder.likeButton, holder.moreButton}) {
            // A button the holder left null is skipped; each present button carries the message as
            // its tag, so the shared click listener knows which card was tapped.
            if (button != null) {
                button.setTag(m);
                button.setOnClickListener(click);
            }
        }
        // Ids are matched as text, so message id 42 is selected when selectedIds holds "42".
        boolean selected = selectedIds != null && selectedIds.contains(String.valueOf(m.getId()));
        convertView.setSelected(selected);
        // The card's tag and click listener are set only when an item action listener exists;
        // otherwise taps are left to the list's item clicks.
        if (itemActionListener != null) {
            convertView.setTag(m);
            convertView.setOnClickListener(itemActionListener);
        }
        return convertView;
    }
}
