/*
 * Renders one message card as a video, live, meeting, live-class or recording preview, and opens
 * the matching player or room when the card is tapped. bindData, or one of the two setData
 * overloads, fills the preview and stores typeCode, path, roomId and the related ids. onClick
 * reads only those stored fields, so a card must be bound before it is tapped, and a tap follows
 * the most recent bind. The layout is inflated once in the constructor and reused across binds, so
 * the binding code sets each view's visibility itself rather than relying on layout defaults.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.live.LiveConsoleFragment;
import cn.soldalix.architecture.live.LiveViewFragment;
import cn.soldalix.architecture.streaming_console.VVisionLiveActivity;
import cn.soldalix.architecture.video_meeting.AttendantVideoMeetingFragment;
import cn.soldalix.architecture.video_meeting.BaseVideoMeetingFragment;
import cn.soldalix.architecture.video_meeting.CompereVideoMeetingFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.VideoCardResp;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.utils.BackgroundHelper;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;

public class VVisionCardVideoView extends FrameLayout implements View.OnClickListener {

    /**
     * Kept from bindData because onClick for types 1293 and 1304 reads the title, room id, author,
     * user name and content JSON from it.
     */
    private MessageModel model;

    protected View rootView;
    protected ScaleFixedImageView videoImage;
    protected TextView watcherTimeText;

    protected String typeCode;
    private String classId;
    private String coverUrl;
    private String path;
    private View stateItem;
    private View stateTag;
    private TextView stateText;
    private ImageView playIcon;
    private String roomId;

    /**
     * Author of the bound message; onClick compares it with currentUserId to choose between the
     * host and attendee screens.
     */
    public String ownerId;

    /**
     * Read once when the view is built, so it reflects the user signed in at that moment.
     */
    public String currentUserId;

    public VVisionCardVideoView(@NonNull Context context) {
        this(context, null);
    }

    public VVisionCardVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VVisionCardVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the card layout into this view and makes the whole card the click target, so a tap
     * anywhere on it reaches onClick.
     */
    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.vvision_video_item, this, true);
        videoImage = (ScaleFixedImageView) rootView.findViewById(R.id.video_item);
        // The preview keeps a 16:9 width-to-height ratio.
        videoImage.setMode(1);
        videoImage.setWidthScale(16);
        videoImage.setHeightScale(9);
        watcherTimeText = (TextView) rootView.findViewById(R.id.watcher_time);
        stateItem = findViewById(R.id.state_item);
        stateTag = findViewById(R.id.state_tag);
        playIcon = findViewById(R.id.play);
        stateText = findViewById(R.id.state_text);
        setOnClickListener(this);
        currentUserId = UserInfo.getInstance().getUserId();
    }

    public String toFullUrl(String url) {
        return StringUtils.isNotEmpty(url) && !url.matches("[a-zA-Z]+://.*") ? "https://" + url : url;
    }


    /**
     * Chooses the card's look from the message type. 128002 shows a duration and a playable path;
     * 128001 shows a cover, a watch address and a coloured state badge; 1293 shows a blank meeting
     * card; 1304 shows a class state; 131201 and 131301 show the processing state of a recording.
     * Any other type only updates the stored ids.
     */
    public void bindData(MessageModel item, String classId) {
        this.model = item;
        typeCode = model.getMsgType();
        roomId = item.getMsgId();
        this.classId = classId;
        ownerId = item.getUserId();
        // The content JSON is parsed only when present. Branches that need it return early on
        // null, but by then typeCode, roomId and ownerId have already been replaced, while the
        // path and the views keep what the previous bind left.
        MessageContent content = StringUtils.isNotEmpty(item.getContentJson()) ? MessageContent.fromJson(item.getContentJson()) : null;

        // Hidden here by default; only the 1304 and recording branches turn it back on.
        playIcon.setVisibility(GONE);

        switch (item.getMsgType()) {
            case "128002": {
                if (content == null) return;
                watcherTimeText.setVisibility(VISIBLE);
                stateItem.setVisibility(GONE);
                setPath(toFullUrl(content.path));
                // A missing duration is shown as zero.
                watcherTimeText.setText(DateUtils.formatDuration(content.duration == null ? 0 : content.duration));
            }
            break;
            case "128001": {
                if (content == null) return;
                stateItem.setVisibility(VISIBLE);
                watcherTimeText.setVisibility(GONE);
                coverUrl = content.cover;
                setPath(content.watchUrl);
                ImageLoader2.displayImage(videoImage, coverUrl);

                // Sub-status 2 shows paused and 6 shows ended; any other value, including 1, keeps
                // the living text.
                int stateText = R.string.status_liveing;
                switch (item.getSubStatus()) {
                    case "2":
                        stateText = R.string.status_live_pause;
                        break;
                    case "6":
                        stateText = R.string.status_live_end;
                        break;
                }
                this.stateText.setText(stateText);
                // The badge colour is decided separately from the text: only sub-status 1 gets the
                // living colour, and every other value gets the ended one.
                int stateTagBg = "1".equals(item.getSubStatus()) ? R.color.vvision_state_living : R.color.vvision_state_end;
                BackgroundHelper.BackgroundBuilder builder = BackgroundHelper.builder();
                builder.rectangle();
                builder.setView(stateTag);
                builder.setColorRes(stateTagBg);
                builder.setRadiusRes(R.dimen.shape_round);
                builder.apply();
            }
            break;
            case "1293": {
                stateItem.setVisibility(GONE);
                watcherTimeText.setVisibility(GONE);
                // Passing null clears any cover left from an earlier bind, since this branch sets
                // no cover.
                ImageLoader2.displayImage(videoImage, null);
                int stateText = R.string.status_liveing;
                switch (item.getSubStatus()) {
                    case "2":
                        stateText = R.string.status_live_pause;
                        break;
                    case "6":
                        stateText = R.string.status_live_end;
                        break;
                }
                this.stateText.setText(stateText);
                int stateTagBg = "1".equals(item.getSubStatus()) ? R.color.vvision_state_living : R.color.vvision_state_end;
                BackgroundHelper.BackgroundBuilder builder = BackgroundHelper.builder();
                builder.rectangle();
                builder.setView(stateTag);
                builder.setColorRes(stateTagBg);
                builder.setRadiusRes(R.dimen.shape_round);
                builder.apply();
            }
            break;
            case "1304": {
                if (content == null) return;
                stateItem.setVisibility(VISIBLE);
                watcherTimeText.setVisibility(GONE);
                coverUrl = content.cover;
                this.stateText.setVisibility(VISIBLE);

                playIcon.setVisibility(GONE);
                ImageLoader2.displayImage(videoImage, coverUrl);

                int stateText = R.string.status_liveing;
                switch (item.getSubStatus()) {
                    // Sub-status 3 means the class has not started. The author sees a start prompt
                    // and the play icon, and everyone else sees a not-started notice. The item's
                    // user id must be non-null here.
                    case "3":
                        if (item.getUserId().equals(currentUserId)) {
                            stateText = R.string.start_live;
                            playIcon.setVisibility(VISIBLE);
                        } else {
                            stateText = R.string.vr_class_not_start;
                        }
                        break;
                    case "2":
                        stateText = R.string.status_live_pause;
                        break;
                    case "6":
                        stateText = R.string.status_live_end;
                        break;
                }
                this.stateText.setText(stateText);
            }
            break;
            case "131201":
            case "131301": {
                if (content == null) return;
                // The path is cleared first, so a tap shows the uploading notice unless the
                // default sub-status below supplies a path.
                setPath(null);
                stateItem.setVisibility(GONE);
                watcherTimeText.setVisibility(GONE);
                ImageLoader2.displayImage(videoImage, content.cover);

                int stateText;
                switch (item.getSubStatus()) {
                    // Sub-status 1 shows the encoding state and 2 shows the failure, both without
                    // a play icon. Any other value hides the badge and offers playback.
                    case "1":
                        stateItem.setVisibility(VISIBLE);
                        playIcon.setVisibility(GONE);
                        stateText = R.string.status_recording_encod;
                        break;
                    case "2":
                        playIcon.setVisibility(GONE);
                        stateItem.setVisibility(VISIBLE);
                        stateText = R.string.status_record_fail;
                        break;
                    default:
                        stateItem.setVisibility(GONE);
                        playIcon.setVisibility(VISIBLE);
                        // An empty path leaves the path unset.
                        if (!StringUtils.isEmpty(content.path))
                            setPath(content.path);
                        stateText = R.string.status_liveing;
                        break;
                }
                this.stateText.setText(stateText);

            }
            break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Context context;
        // The five video codes share one player route. When the path is empty they show the
        // uploading toast instead of opening the player.
        switch (typeCode) {
            case "131201":
            case "131301":
            case "1312":
            case "1286":
            case "128002": {
                if (StringUtils.isEmpty(path)) {
                    ToastUtils.showToast(getContext(), R.string.video_uploading);
                    return;
                }
                context = getContext();
                // The player receives the stored path as it is, under a fixed recording title.
                intent = VideoPlayer.newIntent(getContext(), path, getContext().getString(R.string.v_record));
            }
            break;
            case "128001": {
                context = getContext();
                // Passes the stream's watch address, class id, cover and the message id as the
                // room id.
                intent = VVisionLiveActivity.newIntent(getContext(), path, classId, coverUrl, roomId);
            }
            break;
            case "1293": {
                // The message author opens the host screen, and everyone else opens the attendee
                // screen.
                Class<? extends BaseVideoMeetingFragment> cls = currentUserId.equals(ownerId) ?
                        CompereVideoMeetingFragment.class : AttendantVideoMeetingFragment.class;
                String roomId = this.roomId;
                // A room id on the model takes precedence over the message id stored at bind time.
                if (StringUtils.isNotEmpty(model.getRoomId())){
                    roomId = model.getRoomId();
                }
                context = getContext();
                intent = BaseVideoMeetingFragment.createIntent(getContext(), model.getTitle(), ownerId, classId, roomId, cls);
            }
            break;
            case "1304":
                // The content is parsed again from the model. The author opens the live console
                // and others open the viewer; both are started here directly because these
                // branches build no shared intent.
                MessageContent mc = MessageContent.fromJson(model.getContentJson());
                if (currentUserId.equals(model.getUserId())) {
                    getContext().startActivity(LiveConsoleFragment.newIntent(getContext(), StringUtils.toSafeString(mc.getLiveId()), classId, roomId, typeCode));
                } else {
                    getContext().startActivity(LiveViewFragment
                            .newIntent(getContext(), roomId, StringUtils.toSafeString(mc.getLiveId()), model.getUserName(), classId));
                }
                return;
            default:
                // Types with no case here do nothing on tap.
                return;
        }
        context.startActivity(intent);
    }


    /**
     * Binds a bare message as a playable recording. typeCode 128002 routes taps to the video
     * player, and the path is stored without toFullUrl. With empty JSON, only roomId and typeCode
     * change.
     */
    public void setData(Message message) {
        roomId = String.valueOf(message.getId());
        typeCode = "128002";
        String json = message.getMsgJson();
        if (StringUtils.isNotEmpty(json)) {
            MessageContent content = MessageContent.fromJson(json);
            ImageLoader2.displayImage(videoImage, content.cover);
            watcherTimeText.setVisibility(VISIBLE);
            playIcon.setVisibility(VISIBLE);
            watcherTimeText.setText(DateUtils.formatDuration(content.duration == null ? 0 : content.duration));
            setPath(content.path);
        }
    }

    /**
     * Binds a card-list entry. typeCode 1286 also routes taps to the player, this time with the
     * path completed by toFullUrl.
     */
    public void setData(VideoCardResp.CardVideo item) {
        ImageLoader2.displayImage(videoImage, item.cover);
        watcherTimeText.setVisibility(GONE);
        typeCode = "1286";
        setPath(toFullUrl(item.path));
    }


    /**
     * This is the value onClick plays for the video codes; an empty or null path makes the tap
     * show the uploading notice.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
