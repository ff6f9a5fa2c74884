/*
 * Adapts the Agora RtcEngine to RtcEngineWrapper and also acts as the engine's event handler, so
 * one object both drives the engine and receives its callbacks. Some of those callbacks are
 * forwarded to an RtcEventListener. initialize must run first: it creates the engine with this
 * object as handler, and until that succeeds each control method does nothing or returns a failure
 * value. Remote muting is done on the engine or handed to the listener, depending on delegateMute,
 * and audio-quality reports are used to change the video profile.
 */
package cn.soldalix.groups.rtc.agora;

import android.content.Context;
import android.view.SurfaceView;

import cn.soldalix.groups.rtc.RtcEngineWrapper;
import cn.soldalix.groups.rtc.RtcEventListener;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class AgoraRtcEngineWrapper extends IRtcEngineEventHandler implements RtcEngineWrapper {

    private RtcEngine engine;
    /**
     * Weak, so this wrapper does not keep the listener alive; callbacks arriving after it has been
     * collected are dropped.
     */
    private WeakReference<RtcEventListener> listenerRef;
    /**
     * Counts audio-quality reports with a delay of 3000 or more; created in initialize and reset
     * to 0 whenever it triggers a profile change.
     */
    private AtomicInteger poorQualityCount;
    /**
     * When true, onPause and unmuteRemoteStreams call the listener's setRemoteMuted instead of
     * muting on the engine.
     */
    private boolean delegateMute;

    private RtcEventListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    @Override
    public SurfaceView createRendererView(Context context) {
        // Created from the application context rather than from the caller's context.
        return RtcEngine.CreateRendererView(context.getApplicationContext());
    }

    @Override
    public int setRemoteRenderView(SurfaceView surfaceView, int callUserId) {
        if (engine != null) {
            // Video is enabled before binding, and the fixed hidden render mode is used; without
            // an engine the result is -1, otherwise the engine's own result.
            engine.enableVideo();
            return engine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, callUserId));
        }
        return -1;
    }


    @Override
    public int setRemoteRenderViewWithMode(SurfaceView surfaceView, int renderMode, int callUserId) {
        if (engine != null) {
            engine.enableVideo();
            return engine.setupRemoteVideo(new VideoCanvas(surfaceView, renderMode, callUserId));
        }
        return -1;
    }

    @Override
    public int setLocalRenderView(SurfaceView surfaceView, int callUserId) {
        if (engine != null) {
            // Unlike the other setup methods, this one does not call enableVideo first, and it
            // uses the adaptive render mode.
            return engine.setupLocalVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_ADAPTIVE, callUserId));
        }
        return -1;
    }

    @Override
    public int setLocalRenderViewWithMode(SurfaceView surfaceView, int renderMode, int callUserId) {
        if (engine != null) {
            engine.enableVideo();
            // Puts the local surface above other SurfaceViews in the window so it can overlay a
            // remote view.
            surfaceView.setZOrderMediaOverlay(true);
            return engine.setupLocalVideo(new VideoCanvas(surfaceView, renderMode, callUserId));
        }
        return -1;
    }

    @Override
    public void enableVideo() {
        if (engine != null) {
            engine.enableVideo();
        }
    }

    @Override
    public void muteLocalAudio(boolean bMute) {
        if (engine == null) {
            return;
        }
        engine.muteLocalAudioStream(bMute);
    }

    @Override
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (engine != null) {
            return engine.joinChannel(token, channelName, optionalInfo, optionalUid);
        }
        return -1;
    }

    @Override
    public int leaveChannel() {
        if (engine != null) {
            return engine.leaveChannel();
        }
        // Returns 0 rather than -1 when there is no engine.
        return 0;
    }

    @Override
    public String getCallId() {
        if (engine != null) {
            return engine.getCallId();
        }
        return null;
    }

    @Override
    public void unmuteRemoteStreams() {
        if (engine != null) {
            // Undoes onPause: either the listener unmutes, or both remote video and remote audio
            // are unmuted on the engine.
            if (delegateMute) {
                RtcEventListener listener = getListener();
                if (listener != null) {
                    listener.setRemoteMuted(false);
                }
            } else {
                engine.muteAllRemoteVideoStreams(false);
                engine.muteAllRemoteAudioStreams(false);
            }
        }
    }

    @Override
    public void setLocalPreview(SurfaceView mLocalView) {
        if (engine != null) {
            // 设置本地视图
            engine.setupLocalVideo(new VideoCanvas(mLocalView));
        }
    }

    @Override
    public void setSpeakerAndMuteVideo(boolean streamPublisher) {
        if (engine != null) {
            // One flag drives both settings: true turns the speakerphone on and stops sending
            // local video, while false turns the speakerphone off and sends video.
            engine.setEnableSpeakerphone(streamPublisher);
            engine.muteLocalVideoStream(streamPublisher);
        }
    }

    @Override
    public void setLocalMediaEnabled(boolean enable, boolean enable_more_buffer) {
        if (engine == null) {
            return;
        }
        // Video is always enabled first. The profile is only set when enabling, and when
        // disabling, local video and audio are muted together.
        engine.enableVideo();
        if (enable) {
            engine.setVideoProfile(64, enable_more_buffer);
            engine.muteLocalVideoStream(false);
        } else {
            engine.muteLocalVideoStream(true);
        }
        engine.muteLocalAudioStream(!enable);
    }

    @Override
    public void configureMedia(boolean enableVideo, boolean muteAudio, int stream, boolean enable_more_buffer) {
        if (engine == null) {
            return;
        }
        // A false enableVideo does not disable video; it only mutes local video and all remote
        // video. The speakerphone is always turned on and remote audio is always unmuted.
        if (enableVideo) {
            engine.enableVideo();
        }
        engine.setEnableSpeakerphone(true);
        engine.setVideoProfile(stream, enable_more_buffer);
        engine.muteLocalAudioStream(muteAudio);
        engine.muteLocalVideoStream(!enableVideo);
        engine.muteAllRemoteAudioStreams(false);
        engine.muteAllRemoteVideoStreams(!enableVideo);
    }

    @Override
    public boolean initialize(Context context, RtcEventListener eventListener, String appId) {
        // The listener is stored even if engine creation fails.
        listenerRef = new WeakReference<RtcEventListener>(eventListener);
        try {
            engine = RtcEngine.create(context, appId, this);
        } catch (Exception e) {
            // A failed create leaves engine null, so initialize returns false and the control
            // methods stay no-ops.
            e.printStackTrace();
        }
        poorQualityCount = new AtomicInteger();
        poorQualityCount.set(0);
        return engine != null;
    }

    @Override
    public void switchCamera() {
        if (engine != null) {
            engine.switchCamera();
        }
    }

    @Override
    public boolean isInitialized() {
        return engine != null;
    }

    @Override
    public void onPause() {
        if (engine != null) {
            // Mutes every remote stream instead of pausing the engine, either through the listener
            // or on the engine directly.
            if (delegateMute) {
                RtcEventListener listener = getListener();
                if (listener != null) {
                    listener.setRemoteMuted(true);
                }
            } else {
                engine.muteAllRemoteVideoStreams(true);
                engine.muteAllRemoteAudioStreams(true);
            }
        }
    }

    @Override
    public void onApiCallExecuted(int err, String api, String result) {
        // Only passes the event to the base handler; like several events below, it is not
        // forwarded to the listener.
        super.onApiCallExecuted(err, api, result);
    }

    @Override
    public void onAudioQuality(int uid, int quality, short delay, short lost) {
        super.onAudioQuality(uid, quality, delay, lost);
        if (engine == null) {
            return;
        }
        // Reports with a delay of 3000 or more are counted. Good reports never lower the count, so
        // it tracks poor reports overall rather than in a row.
        if (delay >= 3000) {
            poorQualityCount.set(poorQualityCount.get() + 1);
        }
        // 延迟多次过高时，按通话质量调整视频配置
        if (delay > 3000 && poorQualityCount.get() > 5) {
            // A change needs the current delay above 3000 and at least six counted reports. For
            // example, the sixth report with delay 3200 makes the count 6, which resets it to 0
            // and picks a profile from quality. A delay of exactly 3000 is counted but cannot
            // trigger the change.
            poorQualityCount.set(0);
            // Quality values outside 1 to 4 leave the profile unchanged, even though the counter
            // has already been reset.
            switch (quality) {
                case 1:
                    engine.setVideoProfile(60, false);
                    break;
                case 2:
                    engine.setVideoProfile(55, false);
                    break;
                case 3:
                    engine.setVideoProfile(40, false);
                    break;
                case 4:
                    engine.setVideoProfile(30, false);
                    break;
            }
        }
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        super.onAudioVolumeIndication(speakers, totalVolume);
    }

    @Override
    public void onCameraReady() {
        super.onCameraReady();
    }

    @Override
    public void onConnectionInterrupted() {
        super.onConnectionInterrupted();
        // Each forwarding callback calls the base handler first, then calls the listener only if
        // it has not been collected.
        RtcEventListener listener = getListener();
        if (listener != null) {
            listener.onConnectionInterrupted();
        }
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        RtcEventListener listener = getListener();
        if (listener != null) {
            listener.onConnectionLost();
        }
    }

    @Override
    public void onError(int err) {
        super.onError(err);
        RtcEventListener listener = getListener();
        if (listener != null) {
            listener.onError(err);
        }
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        super.onFirstLocalVideoFrame(width, height, elapsed);
        RtcEventListener listener = getListener();
        if (listener != null) {
            listener.onFirstLocalVideoFrame(width, height, elapsed);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        RtcEventListener listener = getListener();
        if (listener != null) {
            listener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        RtcEventListener listener = getListener();
        if (listener != null) {
            listener.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
        RtcEventListener listener = getListener();
        if (listener != null) {
            listener.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    /**
     * Leave and statistics events stay with the base handler and are not forwarded.
     */
    @Override
    public void onLeaveChannel(RtcStats stats) {
        super.onLeaveChannel(stats);
    }

    @Override
    public void onLocalVideoStat(int deliveredFrameRate, int encodedBitrate) {
        super.onLocalVideoStat(deliveredFrameRate, encodedBitrate);
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onRejoinChannelSuccess(channel, uid, elapsed);
        RtcEventListener listener = getListener();
        if (listener != null) {
            listener.onRejoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onRemoteVideoStat(int uid, int deliveredFrameRate, int encodedBitrate, int delay) {
        super.onRemoteVideoStat(uid, deliveredFrameRate, encodedBitrate, delay);
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        super.onRtcStats(stats);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        RtcEventListener listener = getListener();
        if (listener != null) {
            listener.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        super.onUserMuteAudio(uid, muted);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        super.onUserMuteVideo(uid, muted);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        super.onUserOffline(uid, reason);
        RtcEventListener listener = getListener();
        if (listener != null) {
            listener.onUserOffline(uid, reason);
        }
    }

    /**
     * Like the mute and warning events, this one is handled by the base class only.
     */
    @Override
    public void onVideoStopped() {
        super.onVideoStopped();
    }

    @Override
    public void onWarning(int warn) {
        super.onWarning(warn);
    }
}
