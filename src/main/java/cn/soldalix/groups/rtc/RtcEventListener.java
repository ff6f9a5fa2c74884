/*
 * Callbacks that an RTC engine wrapper forwards to its owner: first frames, joins and departures,
 * connection and error events, plus a request to mute or unmute remote streams when muting is
 * delegated.
 */
package cn.soldalix.groups.rtc;

public interface RtcEventListener {

    /** 本地视频首次显示 */
    void onFirstLocalVideoFrame(int width, int height, int elapsed);

    /** 接收到远端用户的一帧画面 */
    void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);

    /** 加入聊天室成功 */
    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    /** 重新加入聊天室成功 */
    void onRejoinChannelSuccess(String channel, int uid, int elapsed);

    /** 远端用户加入 */
    void onUserJoined(int uid, int elapsed);

    /** 远端用户退出 */
    void onUserOffline(int uid, int reason);

    /** 首次解码远端视频帧 */
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    /** 连接中断 */
    void onConnectionInterrupted();

    /** 连接丢失 */
    void onConnectionLost();

    /** 由监听方处理远端音/视频流的静音 **/
    void setRemoteMuted(boolean mute);

    /**
     * Receives the engine's error code unchanged.
     */
    void onError(int err);
}
