/*
 * Attendee side of the video meeting. It acts only on custom commands sent by the host user, and
 * it adds a declare button. Command 1 changes which user fills the main video, command 2 makes the
 * named user leave the meeting, and command 3 sets that user's microphone from the mute flag. The
 * declare button sends command 4, which CompereVideoMeetingFragment handles by flagging the
 * sender's row.
 */
package cn.soldalix.architecture.video_meeting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.LiveRoomData;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("AttendantVideoMeetingFragment")
public class AttendantVideoMeetingFragment extends BaseVideoMeetingFragment {

    /**
     * Declare button, kept in a field so the delayed task in onClick can enable it again after the
     * cooldown.
     */
    private View declareView;

    @Override
    public void onRoomJoined() {
        super.onRoomJoined();
        // Once joined, the self view gets the same controller setup that resetMainVideo later
        // restores.
        controller.setViewResource(selfVideoView,1);
    }

    @Override
    public void onCustomCmd(int id, LiveRoomData.CustomCmdBody cmd, String srcUserId) {
        super.onCustomCmd(id, cmd, srcUserId);
        // Commands with no sender, or from anyone but the host, are dropped, so other members'
        // commands have no effect here.
        if (srcUserId == null || !srcUserId.equals(hostUserId)) {
            return;
        }
        switch (id) {
            case 1:
                String userId = cmd.getUserIdString();
                // A real user id moves that user onto the main video. "0" instead makes the
                // sender's (the host's) stream the main video; the host sends "0" after
                // closeMainVideo.
                if (!"0".equals(userId)) {
                    closeMainVideo(mainVideoView.getUserId());
                    showUserVideo(cmd.getUserIdString());
                } else {
                    String mainVideoUserId = mainVideoView.getUserId();
                    // If the host's stream is already forced onto the main view, a repeated "0"
                    // changes nothing.
                    if (srcUserId.equals(mainVideoUserId) && isMainVideoOverriddenState()) {
                        return;
                    }
                    // When this user was on the main view, the local preview is first put back.
                    // Otherwise the previous main user gets the same setViewDescription call that
                    // onItemClickListener makes when a user changes place.
                    if (getCurrentUserId().equals(mainVideoUserId)) {
                        resetMainVideo();
                    } else {
                        controller.setViewDescription(mainVideoView, mainVideoUserId);
                    }
                    // Only the controller and icon close the mic here; isMicEnabled keeps its
                    // value.
                    updateMicState(false);
                    openMainVideo(srcUserId);

                    updateUserName(srcUserId);
                }
                break;
            case 2:
                userId = cmd.getUserIdString();
                // Only the named user reacts, with a notice, and then leaves the screen.
                if (getCurrentUserId().equals(userId)) {
                    showToast(R.string.video_meeting_on_kick_out);
                    goBack();
                }
                break;
            case 3:
                userId = cmd.getUserIdString();
                if (getCurrentUserId().equals(userId)) {
                    // mute true closes the mic and false opens it. Unlike updateMicState, this
                    // also stores the choice.
                    setMicEnabled(!cmd.mute);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onFirstVideoFrame(String sender, int id) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.declare_view) {
            // The command carries only the meeting id; the host reads the sender from the message
            // to find which row to flag.
            LiveRoomData.CustomCmd command = new LiveRoomData.CustomCmd(meetingId, 4);
            sendCommand(2, command.toJson());
            // The button stays disabled for 10 * 1000 ms, so at most one declare goes out every
            // ten seconds.
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    declareView.setEnabled(true);
                }
            }, 10  * 1000);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        declareView = view.findViewById(R.id.declare_view);
        declareView.setOnClickListener(this);
        // Only this subclass looks up this button, wires it and makes it visible.
        declareView.setVisibility(View.VISIBLE);
    }
}
