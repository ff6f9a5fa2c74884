/*
 * Engine-neutral contract for real-time audio and video calls. A caller initializes it with an app
 * id and an event listener, creates render views and binds local or remote ones by user id, joins
 * a channel, toggles muting and then leaves. Integer results are status codes passed back from the
 * engine.
 */
package cn.soldalix.groups.rtc;

import android.content.Context;
import android.view.SurfaceView;

public interface RtcEngineWrapper {

    /** 初始化rtc引擎
     * @param context 上下文
     * @param appId app id
     * @param eventListener 回调
     *
     * @return 初始化是否成功
     */
    boolean initialize(Context context, RtcEventListener eventListener, String appId);

    /** 获取当前对象是否可用 */
    boolean isInitialized();

    /** 创建视图 */
    SurfaceView createRendererView(Context context);

    /** 设置远端视图 */
    int setRemoteRenderView(SurfaceView surfaceView, int callUserId);

    /**
     * Like setRemoteRenderView, but with the render mode chosen by the caller.
     */
    int setRemoteRenderViewWithMode(SurfaceView surfaceView, int renderMode, int callUserId);

    /** 设置本地视图 */
    int setLocalRenderView(SurfaceView surfaceView, int callUserId);

    int setLocalRenderViewWithMode(SurfaceView surfaceView, int renderMode, int callUserId);

    /** 开启视频模式 */
    void enableVideo();

    /** 设置本地音频流静音 **/
    void muteLocalAudio(boolean mute);

    /** 加入频道(开始通话) */
    int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);

    /** 离开频道(结束通话) */
    int leaveChannel();

    String getCallId();
    
    /**
     * Reverses the remote muting applied by onPause.
     */
    void unmuteRemoteStreams();

    /** 设置本地预览视图 */
    void setLocalPreview(SurfaceView mLocalView);

    /** 设置扬声器并静音本地视频 */
    void setSpeakerAndMuteVideo(boolean streamPublisher);

    void setLocalMediaEnabled(boolean enable, boolean enable_more_buffer);

    void configureMedia(boolean enableVideo, boolean muteAudio, int stream, boolean enable_more_buffer);

    void switchCamera();

    /**
     * Mutes remote streams rather than pausing the engine; unmuteRemoteStreams undoes it.
     */
    void onPause();
}
