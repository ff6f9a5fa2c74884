/*
 * Shows a task's start and end times as one line and, for the task's receiver, a clickable
 * complete action. bind fills both from the model's time entries and the ids it is given. It also
 * keeps the listener, message id and model that onClick later sends to onTaskAction.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The time span of a task card (type 1039), from its "start" and "end" entries, and for the task's
 * receiver the action that marks it done. The action goes to the TaskTimeListener with the
 * message id and the done state "4".
 */
public class TaskTimeView extends LinearLayout implements View.OnClickListener {

    /**
     * The two default methods let a listener implement only onTaskAction; isDetailPage answers
     * false unless it is overridden.
     */
    public interface TaskTimeListener {
        void onTaskAction(String status, String id, MessageModel data);

        /** The task's time was changed on the page (a detail page only). */
        default void onTaskTimeChanged(int value) {
        }

        /** Whether the listener shows one message (a detail page) rather than a list. */
        default boolean isDetailPage() {
            return false;
        }
    }

    private final TextView timeText;

    private final TextView actionText;

    private TaskTimeListener listener;

    private String messageId;

    private MessageModel model;

    public TaskTimeView(Context context) {
        this(context, null);
    }

    public TaskTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        timeText = new TextView(context);
        actionText = new TextView(context);
        actionText.setText(R.string.holder_task_complete);
        actionText.setTextColor(context.getResources().getColor(R.color.link_text));
        actionText.setOnClickListener(this);
        addView(timeText);
        addView(actionText);
    }

    public void bind(String content, String type, String messageId, String from, String userId,
                     boolean showCallback, TaskTimeListener listener, MessageModel model) {
        this.listener = listener;
        this.messageId = messageId;
        this.model = model;
        String start = null;
        String end = null;
        // model must not be null; a null entry list leaves both times empty.
        ArrayList<ContentHelper.ContentEntry> entries = model.getTimeEntries();
        if (entries != null) {
            for (ContentHelper.ContentEntry entry : entries) {
                long t = entry.getTime();
                // Entries with a zero or negative time are skipped, and only the first valid
                // 'start' and the first valid 'end' are used.
                if (t <= 0) {
                    continue;
                }
                if (start == null && "start".equals(entry.getType())) {
                    start = DateUtils.formatDate(getContext(), new Date(t));
                } else if (end == null && "end".equals(entry.getType())) {
                    end = DateUtils.formatDate(getContext(), new Date(t));
                }
            }
        }
        if (start == null && end == null) {
            timeText.setVisibility(GONE);
        } else {
            // A missing side is printed empty: with only an end time, the line reads ' ~ '
            // followed by that date.
            timeText.setText(StringUtils.nullToEmpty(start) + " ~ " + StringUtils.nullToEmpty(end));
            timeText.setVisibility(VISIBLE);
        }
        UserInfo me = UserInfo.current();
        // The action is shown only when showCallback is true and userId is the current user's id;
        // with no current user it stays hidden.
        boolean isReceiver = me != null && StringUtils.isSame(userId, me.getUserId());
        actionText.setVisibility(showCallback && isReceiver ? VISIBLE : GONE);
        // Set on every bind, so the view shows again even if it was hidden before.
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Before the first bind the listener is null, so a click sends nothing.
            listener.onTaskAction(messageId, "4", model);
        }
    }
}
