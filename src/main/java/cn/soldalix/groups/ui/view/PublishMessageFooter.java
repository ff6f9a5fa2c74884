package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;

/**
 * The bar under a page that lets the user publish a message of the page's type in its group: once
 * bound, a tap opens the publish screen (NormalActivity.createPublishIntent).
 */
public class PublishMessageFooter extends LinearLayout implements View.OnClickListener {

    private Fragment host;
    private String messageType;
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    public PublishMessageFooter(Context context) {
        super(context);
        init(context);
    }

    public PublishMessageFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        TextView text = new TextView(context);
        text.setText(R.string.publish_message_footer_text);
        addView(text);
        setOnClickListener(this);
        setVisibility(GONE);
    }

    /**
     * The group and message type to publish in; shown only when there is a group. The dual panel
     * flag and the user are those of the page (the publish screen reads the user itself).
     */
    public void bind(Fragment fragment, String messageType, String groupId, String groupNumber, String groupName,
                     String groupType, boolean dualPanel, String userId) {
        this.host = fragment;
        this.messageType = messageType;
        this.groupId = groupId;
        this.groupNumber = groupNumber;
        this.groupName = groupName;
        this.groupType = groupType;
        setVisibility(groupNumber == null ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (host == null || host.getActivity() == null || groupNumber == null) {
            return;
        }
        host.startActivity(NormalActivity.createPublishIntent(host.getActivity(), groupId, groupNumber, groupName,
                groupType, messageType));
    }
}
