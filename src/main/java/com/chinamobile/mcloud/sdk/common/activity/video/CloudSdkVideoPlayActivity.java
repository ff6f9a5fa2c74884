/*
 * Plays one cloud or local video in full screen. getIntent packs the content info into the intent.
 * onCreate builds a black frame around a VideoView, picks the address with playUrl and starts
 * playback, or closes at once when there is no address. onPause pauses a playing video, onDestroy
 * stops playback, and reaching the end of the video closes the screen.
 */
package com.chinamobile.mcloud.sdk.common.activity.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;

/**
 * Plays a cloud video in full screen with the system controls. Of the three play addresses the
 * standard one (presentURL) is taken first, then the high (presentHURL), then the low one
 * (presentLURL); a local video gives its path as presentURL.
 */
public class CloudSdkVideoPlayActivity extends CloudSdkBaseActivity {

    /**
     * Extra key shared by getIntent and onCreate. The family list's document preview intent uses
     * the same key text.
     */
    private static final String INTENT_CONTENT = "INTENT_CONTENT_CLASS";

    private VideoView mVideoView;

    public static Intent getIntent(Context context, McsContentInfo info) {
        Intent intent = new Intent(context, CloudSdkVideoPlayActivity.class);
        intent.putExtra(INTENT_CONTENT, info);
        return intent;
    }

    /**
     * Returns null when info is null or all three addresses are empty. For example, an empty
     * presentURL with presentHURL set returns presentHURL even if presentLURL is also set.
     */
    static String playUrl(McsContentInfo info) {
        if (info == null) {
            return null;
        }
        if (!TextUtils.isEmpty(info.presentURL)) {
            return info.presentURL;
        }
        if (!TextUtils.isEmpty(info.presentHURL)) {
            return info.presentHURL;
        }
        return TextUtils.isEmpty(info.presentLURL) ? null : info.presentLURL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        // The view fills the width, takes its content's height and is centred, so the video sits
        // in the middle of the black frame.
        root.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        String url = playUrl((McsContentInfo) getIntent().getSerializableExtra(INTENT_CONTENT));
        // With no usable address the user is told and the screen closes before any player setup.
        if (url == null) {
            showToast("无法播放该视频");
            finish();
            return;
        }
        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            showToast("播放失败");
            // Returning true marks the error as handled, so VideoView shows no dialog of its own
            // and the completion listener does not run.
            return true;
        });
        mVideoView.setOnCompletionListener(mp -> finish());
        // An address starting with '/' is treated as a local file path and made into a file Uri;
        // any other address is parsed as a URL.
        mVideoView.setVideoURI(url.startsWith("/") ? Uri.fromFile(new java.io.File(url)) : Uri.parse(url));
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only while playing; onDestroy later stops playback.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
