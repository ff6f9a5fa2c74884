/*
 * Shows a message's replies in rows built in code: an avatar, then a column of name, time and
 * text. The holder is kept under the tag key tag_obj. The plain tag of the row, avatar and name
 * holds the reply they show. The adapter itself is the click listener of those three views.
 * onClick reads the reply from the tag and tells a row tap from an avatar or name tap by the
 * view's type.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The replies of a message in a list: the replier's avatar (when shown), name and time, and the
 * reply's text. A click on the avatar or name goes to the ReplyCallback as a user click, a click
 * on the row as a reply click.
 */
public class ReplyAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context context;

    private final boolean showAvatar;

    /**
     * Kept as given. setData does not notify, so the caller must call notifyDataSetChanged after
     * it.
     */
    private List<Reply> replies;

    private ReplyListView.ReplyCallback replyCallback;

    public ReplyAdapter(Context context, boolean showAvatar) {
        this.context = context;
        this.showAvatar = showAvatar;
    }

    public void setReplyCallback(ReplyListView.ReplyCallback replyCallback) {
        this.replyCallback = replyCallback;
    }

    public void setData(List<Reply> replies) {
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies == null ? 0 : replies.size();
    }

    @Override
    public Reply getItem(int position) {
        // No bounds check: the list view only asks for positions below getCount.
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = getItem(position).getId();
        // The reply's own id when it has one, else its position. Ids from the server and positions
        // may overlap.
        return id == null ? position : id;
    }

    private static class Holder {
        ImageView avatar;
        TextView name;
        TextView time;
        TextView content;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are built only for a new row; a recycled row reuses the holder saved on it.
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            holder = new Holder();
            holder.avatar = new ImageView(context);
            int size = context.getResources().getDimensionPixelSize(R.dimen.holder_avatar_size);
            row.addView(holder.avatar, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            holder.name = new TextView(context);
            holder.name.setTextColor(context.getResources().getColor(R.color.link_text));
            holder.time = new TextView(context);
            holder.time.setTextColor(context.getResources().getColor(R.color.second_text_color));
            holder.content = new TextView(context);
            texts.addView(holder.name);
            texts.addView(holder.time);
            texts.addView(holder.content);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // Taps on the avatar, the name and the whole row all reach onClick. The inner texts
            // column has no listener, so taps on it fall through to the row.
            holder.avatar.setOnClickListener(this);
            holder.name.setOnClickListener(this);
            row.setOnClickListener(this);
            // Stored under its own key because the plain tag is overwritten with the reply on
            // every bind.
            row.setTag(R.id.tag_obj, holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag(R.id.tag_obj);
        }
        Reply reply = getItem(position);
        // Set on every bind because rows are recycled. A hidden avatar is GONE, so the texts take
        // its space and no image is loaded.
        holder.avatar.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
        if (showAvatar) {
            // The sender's avatar is used first, then the reply's own avatar field.
            ImageLoader2.loadAvatar(holder.avatar, StringUtils.firstNotEmpty(reply.getFromUserAvatar(), reply.getAvatar()));
        }
        holder.name.setText(StringUtils.firstNotEmpty(reply.getFromUserName(), reply.getUserName()));
        // An empty create time shows an empty line instead of a formatted time.
        holder.time.setText(StringUtils.isEmpty(reply.getCreateTime()) ? ""
                : DateUtils.formatTime(context, reply.getCreateTime()));
        holder.content.setText(StringUtils.nullToEmpty(reply.getContent()));
        // The tags are reset on each bind, so a recycled row reports the reply it now shows, not
        // the one it was built for.
        holder.avatar.setTag(reply);
        holder.name.setTag(reply);
        convertView.setTag(reply);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Nothing is done without a callback or a reply on the tapped view.
        if (replyCallback == null || !(tag instanceof Reply)) {
            return;
        }
        Reply reply = (Reply) tag;
        // Of the three tapped views only the row is a LinearLayout, the avatar is an ImageView and
        // the name a TextView, so this picks a row tap.
        if (v instanceof LinearLayout) {
            replyCallback.onReplyClick(null, v, reply);
        } else {
            // The sender id is used first, then userId. For example, a null fromUserId and a
            // userId of 42 send "42"; if both are null the callback gets null.
            Long userId = reply.getFromUserId() != null ? reply.getFromUserId() : reply.getUserId();
            replyCallback.onReplyUserClick(userId == null ? null : String.valueOf(userId),
                    StringUtils.firstNotEmpty(reply.getFromUserName(), reply.getUserName()), null);
        }
    }
}
