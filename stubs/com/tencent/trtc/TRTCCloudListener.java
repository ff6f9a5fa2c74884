// Stand-in for Tencent TRTC (com.tencent.trtc.TRTCCloudListener): the room callbacks, each doing nothing until
// a subclass overrides it.
package com.tencent.trtc;

import android.os.Bundle;

/**
 * Declares far fewer callbacks than TRTC's listener, so only overrides of these names compile
 * against this stub.
 */
public abstract class TRTCCloudListener {

    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onFirstAudioFrame(String userId) {
    }

    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
    }

    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
    }

    public void onStatistics(TRTCStatistics statistics) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }

    public void onUserEnter(String userId) {
    }

    public void onUserExit(String userId, int reason) {
    }

    public void onUserSubStreamAvailable(String userId, boolean available) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }
}
