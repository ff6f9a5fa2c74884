/*
 * Shows a recitation message's text read-only. createIntent packs the message as JSON with the
 * group fields as extras, and onCreate reads back only the message and the group number.
 * onViewCreated first looks for text stored locally for that message, group and current user, and
 * uses the message's own content when none is found. The done button is hidden, so the screen
 * cannot act on the task.
 */
package app.recite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.logic.transport.data.Message;

/**
 * A recitation (answer) message with self-correcting rules (correct type "0"): shows the message's
 * text as kept for the group, or the text the passed message carries when nothing is kept. The
 * message goes as JSON under "message"; the group fields, the message type and the user type go as
 * extras too (BaseMessageFragment adds "message_type" / "user_type").
 */
@FragmentName("ReciteDetailFragment")
public class ReciteDetailFragment extends BaseFragment {

    /**
     * Rebuilt in onCreate from the "message" argument; stays null when the fragment has no
     * arguments.
     */
    private Message message;
    private String groupNumber;

    /**
     * A null message puts a null "message" extra rather than leaving the key out.
     */
    public static Intent createIntent(Context context, Message message, String groupId, String groupNumber,
            String schoolId, String groupType, String remark) {
        return BaseFragment.newIntent(context, ReciteDetailFragment.class)
                .putExtra("message", message != null ? message.toJson() : null)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("school_id", schoolId)
                .putExtra("group_type", groupType)
                .putExtra("remark", remark);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.execute_task;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both fields stay null, so onViewCreated skips the lookup and shows an
        // empty text.
        if (args != null) {
            message = Message.fromJson(args.getString("message"));
            groupNumber = args.getString("group_number");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.publish_recite_title);
        String content = null;
        // The local lookup needs both the message id and a non-empty group number, because the
        // query URI is built from the group number and the record is keyed by the id as a string.
        if (message != null && message.getId() != null && StringUtils.isNotEmpty(groupNumber)) {
            ContentHelper.ChannelRecord record = ContentHelper.ChannelRecord.query(getActivity(),
                    MessageService.getMessageUri(groupNumber), String.valueOf(message.getId()), getCurrentUserId());
            if (record != null) {
                content = record.getContent();
            }
        }
        // Falls back to the message's own content when no record exists or the record holds null
        // content.
        if (content == null && message != null) {
            content = message.getContent();
        }
        ((TextView) view.findViewById(R.id.task_content)).setText(StringUtils.nullToEmpty(content));
        view.findViewById(R.id.task_done_btn).setVisibility(View.GONE);
    }
}
