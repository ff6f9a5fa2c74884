// Stand-in for the Agora real-time SDK (io.agora.rtc.RtcEngine), a native engine no registry serves for the
// JVM: the engine can't be created here, so create() fails as the real one does when its library is missing,
// and callers take their "not initialised" path.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

public abstract class RtcEngine {

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        throw new Exception("the Agora engine is not available here");
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public abstract int enableVideo();

    public abstract String getCallId();

    public abstract int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);

    public abstract int leaveChannel();

    public abstract int muteAllRemoteAudioStreams(boolean muted);

    public abstract int muteAllRemoteVideoStreams(boolean muted);

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int muteLocalVideoStream(boolean muted);

    public abstract int setEnableSpeakerphone(boolean enabled);

    public abstract int setVideoProfile(int profile, boolean swapWidthAndHeight);

    public abstract int setupLocalVideo(VideoCanvas local);

    public abstract int setupRemoteVideo(VideoCanvas remote);

    public abstract int switchCamera();
}
