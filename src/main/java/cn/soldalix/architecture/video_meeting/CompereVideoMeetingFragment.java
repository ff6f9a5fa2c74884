/*
 * Host side of the video meeting. Joining opens the mic and puts the host's own stream on the main
 * view, and tapping the self view brings it back. The member list swaps between its two adapters
 * when the member count crosses zero. Members who send command 4 are flagged and moved to the
 * first row. Each join broadcasts the current main user so that attendants follow it.
 */
package cn.soldalix.architecture.video_meeting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.LiveRoomData;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Collections;

@FragmentName("CompereVideoMeetingFragment")
public class CompereVideoMeetingFragment extends BaseVideoMeetingFragment {

    /**
     * Mode values compared by switchModeIfNeeded; currentMode starts in list mode.
     */
    public int listMode = 0;
    public int thumbMode = 1;

    public int currentMode = listMode;

    /**
     * Returns true when the adapter was replaced. For example, when the count goes from 0 to 1,
     * list mode 0 becomes thumb mode 1 and the thumb adapter is installed.
     */
    private boolean switchModeIfNeeded() {
        int oldMode = currentMode;
        int newMode;
        if (controller.getMemberCount() > 0) {
            newMode = thumbMode;
        } else {
            newMode = listMode;
        }
        if (oldMode != newMode) {
            setMode(newMode);
            return true;
        }
        return false;
    }

    @Override
    public void onRoomJoined() {
        super.onRoomJoined();
        setMicEnabled(true);
        showUserVideo(getCurrentUserId());
    }

    @Override
    public void onCustomCmd(int id, LiveRoomData.CustomCmdBody cmd, String srcUserId) {
        super.onCustomCmd(id, cmd, srcUserId);
        // Unlike the attendant side, the sender is not checked against the host.
        if (id == 4) {
            LiveRoomData.LiveUserInfo userInfo = controller.getUserInfo(srcUserId);
            if (userInfo != null) {
                userInfo.setDeclareStatus(true);
                int index = indexOfUser(srcUserId);
                if (index != -1) {
                    getCurrentAdapter().notifyItemChanged(index);
                    // The flagged user swaps places with whoever holds the first row, and row 0 is
                    // rebound.
                    Collections.swap(getCurrentAdapter().getData(), index, 0);
                    getCurrentAdapter().notifyItemChanged(0);
                }
            }
        }
    }

    @Override
    public void onFirstVideoFrame(String sender, int id) {

    }


    @Override
    public void onMemberRemoved(String userId, int index) {
        super.onMemberRemoved(userId, index);
        // After a mode switch the newly installed adapter is already bound, so no row updates are
        // needed.
        if (switchModeIfNeeded()) {
            return;
        }
        if (index >= 0) {
            BaseQuickAdapter adapter = getCurrentAdapter();
            if (adapter instanceof VideoListAdapter) {
                ((VideoListAdapter) adapter).clearVideoView(index);
            }
            // Adapter positions include headers. For example, index 2 with one header and 6 items
            // removes position 3 and rebinds 4 rows (6 - 2) from there so the shifted rows redraw.
            int realIndex = index + adapter.getHeaderLayoutCount();
            adapter.notifyItemRemoved(realIndex);
            adapter.notifyItemRangeChanged(realIndex, adapter.getData().size() - index);
        }
    }


    @Override
    public void onMemberAdded(String userId) {
        super.onMemberAdded(userId);
        if (!switchModeIfNeeded()) {
            BaseQuickAdapter adapter = getCurrentAdapter();
            adapter.notifyItemInserted(adapter.getData().size() + adapter.getHeaderLayoutCount());
        }
        // Sent on every join, even after a mode switch, so the new member learns who is on the
        // main view.
        sendCurrentUser();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.self_video_view == id) {
            String selfId = getCurrentUserId();
            showUserVideo(selfId);
        } else {
            super.onClick(v);
        }
    }

    public void setMode(int mode) {
        currentMode = mode;
        // getCurrentAdapter picks by member count, not by mode; the two agree because
        // switchModeIfNeeded derives the mode from the same count.
        recyclerView.setAdapter(getCurrentAdapter());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selfVideoView.setOnClickListener(this);
    }

    @Override
    public int getDefaultTab() {
        // Hosts open on the member tab, and isSplitLayout below shows the tab bar.
        return 1;
    }

    @Override
    public boolean isSplitLayout() {
        return true;
    }
}
