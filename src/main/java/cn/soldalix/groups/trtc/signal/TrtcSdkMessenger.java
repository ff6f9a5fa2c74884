/*
 * Message channel over TRTC custom commands. onReplyFailed sends the JSON as UTF-8 bytes with the
 * action as command id; onRequestFailed logs what is received, treats action 1 as a text reply,
 * action 2 as a custom command for the screen, and drops any other.
 */
package cn.soldalix.groups.trtc.signal;

import cn.soldalix.groups.liveroom.BaseReplyPresenter;
import cn.soldalix.groups.liveroom.callback.TrtcViewCallback;
import cn.soldalix.groups.logic.transport.data.LiveRoomData;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.tencent.trtc.TRTCCloud;

import java.io.UnsupportedEncodingException;

public class TrtcSdkMessenger extends BaseReplyPresenter {

    public TrtcSdkMessenger(TrtcViewCallback viewCallback) {
        super(viewCallback);
    }

    @Override public void onRequestFailed(int action, String json, String clientId) {
        LogUtils.debug("TRTC", StringUtils.toLogText(json));
        if (action == 1) {
            sendReplyText(json);
        } else if (action == 2) {
            handleCustomCmd(json, clientId);
        }
    }

    @Override public void onReplyFailed(int action, String json) {
        // Uses the shared TRTCCloud that the proxy also binds, so sending needs no reference to
        // the proxy.
        TRTCCloud trtcCloud = TRTCCloud.sharedInstance(getContext());
        try {
            byte[] buffer = json.getBytes("UTF-8");
            if (trtcCloud != null) {
                // reliable, unordered
                trtcCloud.sendCustomCmdMsg(action, buffer, true, false);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息传递
     */
    public void handleCustomCmd(String cmdJson, final String userId) {
        if (view == null) {
            return;
        }
        // Decoded in two steps: the outer command gives the action, its msgJson the body passed to
        // onCustomCmd.
        LiveRoomData.CustomCmd customCmd = LiveRoomData.CustomCmd.fromJson(cmdJson);
        LiveRoomData.CustomCmdBody data = LiveRoomData.CustomCmdBody.fromJson(customCmd.msgJson);
        Integer action = customCmd.action;
        view.onCustomCmd(action, data, userId);
    }
}
