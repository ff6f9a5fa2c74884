package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The videos attached to a message card, one row each (play mark and name). A click on a row goes
 * to the VideoListener with the video and the id of its message.
 */
public class VideoView extends LinearLayout implements View.OnClickListener {

    public interface VideoListener {
        void onVideoClick(ContentHelper.AttachmentRecord attachment, String messageId);
    }

    private VideoListener listener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * @param type the message's type (the rows are the same for every type)
     */
    public void setVideos(ArrayList<ContentHelper.AttachmentRecord> videos, VideoListener listener, String type) {
        this.listener = listener;
        removeAllViews();
        if (videos == null) {
            return;
        }
        for (ContentHelper.AttachmentRecord video : videos) {
            if (video == null) {
                continue;
            }
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            ImageView play = new ImageView(getContext());
            play.setImageResource(R.drawable.ico_play);
            row.addView(play);
            TextView name = new TextView(getContext());
            name.setText(StringUtils.nullToEmpty(video.getName()));
            name.setSingleLine(true);
            row.addView(name);
            row.setTag(video);
            row.setOnClickListener(this);
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (listener != null && tag instanceof ContentHelper.AttachmentRecord) {
            ContentHelper.AttachmentRecord video = (ContentHelper.AttachmentRecord) tag;
            listener.onVideoClick(video, video.getMsgId());
        }
    }
}
