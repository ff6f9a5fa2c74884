// Stand-in for Tencent TRTC (com.tencent.trtc.TRTCCloud), a native real-time video SDK no registry serves for
// the JVM. Settings are kept; no room can be entered here, so enterRoom answers onEnterRoom with a negative
// result (failure) and custom messages are not sent.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    public static final int ERR_ROOM_ENTER_FAIL = -3301;

    private static TRTCCloud instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCVideoEncParam encParam;
    private boolean encoderMirror;
    private int role;
    private boolean inRoom;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /**
     * No room is ever entered in this stub: the listener always gets onEnterRoom with
     * ERR_ROOM_ENTER_FAIL on the main looper, unlike TRTC, which reports a positive elapsed time
     * on success.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        this.role = params != null ? params.role : role;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEnterRoom(ERR_ROOM_ENTER_FAIL);
                }
            }
        });
    }

    public void exitRoom() {
        final boolean wasInRoom = inRoom;
        inRoom = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && wasInRoom) {
                    listener.onExitRoom(0);
                }
            }
        });
    }

    public void switchRole(int role) {
        this.role = role;
    }

    /**
     * Nothing is sent, and false is always returned because inRoom is never set true here, unlike
     * TRTC, which sends the message while in a room.
     */
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        return inRoom;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        this.encParam = param;
    }

    public void setVideoEncoderMirror(boolean mirror) {
        this.encoderMirror = mirror;
    }

    public void setBeautyStyle(int beautyStyle, int beautyLevel, int whitenessLevel, int ruddinessLevel) {
    }

    public void startLocalAudio() {
    }

    public void stopLocalAudio() {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
    }

    public void stopLocalPreview() {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId) {
    }

    public void setRemoteSubStreamViewFillMode(String userId, int mode) {
    }

    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
    }

    public void stopRemoteSubStreamView(String userId) {
    }
}
