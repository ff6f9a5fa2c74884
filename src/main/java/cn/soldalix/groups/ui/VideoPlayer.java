package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.VideoPlayFragment;

/**
 * Plays a video or an audio (VideoPlayFragment): its path (a file or a url) and name; from a
 * message also the media uri it is kept under, the message, the attachment and its mime type, and
 * whether the position reached is kept (resume). The setters change how it plays.
 */
public class VideoPlayer extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, Uri mediaUri, String msgId, String path, String name,
                                      String mimeType, boolean resume) {
        return new Intent(context, VideoPlayer.class)
                .putExtra("media_uri", mediaUri)
                .putExtra("msg_id", msgId)
                .putExtra("video_path", path)
                .putExtra("title", name)
                .putExtra("mime_type", mimeType)
                .putExtra("resume", resume);
    }

    /** A file or a url of the given content type. */
    public static Intent createIntent(Context context, String url, String contentType) {
        return new Intent(context, VideoPlayer.class)
                .putExtra("video_path", url)
                .putExtra("mime_type", contentType);
    }

    /** A video of a message's attachment (attachmentId), as createIntent. */
    public static Intent newIntent(Context context, Uri mediaUri, String msgId, String path, String name,
                                   String attachmentId, boolean resume) {
        return createIntent(context, mediaUri, msgId, path, name, null, resume)
                .putExtra("attachment_id", attachmentId);
    }

    /** A video (path) under a title. */
    public static Intent newIntent(Context context, String path, String title) {
        return new Intent(context, VideoPlayer.class)
                .putExtra("video_path", path)
                .putExtra("title", title);
    }

    /** Where the time watched is reported. */
    public static void setWatchTimeUrl(Intent intent, String url) {
        intent.putExtra("watch_time_url", url);
    }

    public static void setReportUrl(Intent intent, String url) {
        setWatchTimeUrl(intent, url);
    }

    public static void setCanSeek(Intent intent, boolean canSeek) {
        intent.putExtra("can_seek", canSeek);
    }

    public static void setLandscape(Intent intent, boolean landscape) {
        intent.putExtra("landscape", landscape);
    }

    public static void setShowMore(Intent intent, boolean showMore) {
        intent.putExtra("show_more", showMore);
    }

    public static void setFullScreen(Intent intent, boolean fullScreen) {
        intent.putExtra("full_screen", fullScreen);
    }

    @Override
    protected Fragment createFragment() {
        return MGBaseFragmentActivity.newFragment(VideoPlayFragment.class, getIntent());
    }
}
