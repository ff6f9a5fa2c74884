/*
 * Notifications a live screen receives from the TRTC proxy, the ParticipantRegistry and the
 * message channels: join, member list and member changes, media availability and statistics,
 * custom commands and replies. getActivity provides the Context the proxy and registry are built
 * from.
 */
package cn.soldalix.groups.liveroom.callback;

import android.content.Context;

import cn.soldalix.groups.logic.transport.data.Reply;

import com.tencent.trtc.TRTCStatistics;

import java.util.List;

public interface TrtcViewCallback<T> {
    void onRoomJoined();

    void onMembersLoaded();

    void onStatistics(TRTCStatistics statistics);

    void onAudioAvailable(String trtcId);

    void onVideoAvailable(String trtcId, boolean available);

    void onSubStreamAvailable(String trtcId, boolean available);

    void onFirstVideoFrame(String trtcId, int index);

    void onCustomCmd(int type, T requestBody, String uid);


    void onReplyAdded(Reply reply);

    void onRepliesLoaded(List<Reply> replies, boolean pending, Integer pageSize);

    void onMemberRemoved(String trtcId, int index);

    void onMemberAdded(String trtcId);

    Context getActivity();
}
