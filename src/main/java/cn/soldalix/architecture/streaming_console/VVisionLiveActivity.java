/*
 * Builds the intent that opens a live stream in the shared video player: full screen, landscape
 * and with seeking turned off, with the class, cover and room ids carried as extras.
 */
package cn.soldalix.architecture.streaming_console;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.VideoPlayer;

/**
 * 班级直播（V-Vision 直播卡片）：全屏横屏播放直播流 path，直播不能拖动进度。班级、封面和直播间
 * 随 intent 带上（"class_id"、"cover_url"、"room_id"）。
 */
public class VVisionLiveActivity extends VideoPlayer {

    public static Intent newIntent(Context context, String path, String classId, String coverUrl, String roomId) {
        Intent intent = new Intent(context, VVisionLiveActivity.class)
                .putExtra("video_path", path)
                .putExtra("class_id", classId)
                .putExtra("cover_url", coverUrl)
                .putExtra("room_id", roomId);
        // A live stream has no fixed timeline to drag through.
        setCanSeek(intent, false);
        setLandscape(intent, true);
        setFullScreen(intent, true);
        return intent;
    }
}
