/*
 * Plays the live camera stream of a patrolled class full screen in landscape with seeking turned
 * off. It does this by rewriting the arguments the inherited video player reads before that player
 * starts.
 */
package cn.soldalix.architecture.patrol_class;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.ui.fragment.VideoPlayFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 巡堂课 - 直播详情：所选班级（"data"，VVisionResp.GroupInfo）摄像头的直播，全屏横放，直播不能拖动
 * 进度；标题是班级名。群号（"group_number"）和学校 id（"school_id"）随参数带着。
 */
@FragmentName("PatrolClassLiveDetailFragment")
public class PatrolClassLiveDetailFragment extends VideoPlayFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The player reads its own arguments in super.onCreate, so they are filled in from the
        // class first.
        Bundle args = getArguments();
        if (args != null && args.getSerializable("data") instanceof VVisionResp.GroupInfo) {
            VVisionResp.GroupInfo info = (VVisionResp.GroupInfo) args.getSerializable("data");
            String path = info.path;
            if (StringUtils.isNotEmpty(path) && !path.matches("[a-zA-Z]+://.*")) {
                path = "https://" + path;
            }
            args.putString("video_path", path);
            args.putString("title", StringUtils.emptyIfNull(info.groupName));
            args.putBoolean("can_seek", false);
            args.putBoolean("landscape", true);
            args.putBoolean("full_screen", true);
        }
        // When "data" is absent or not a GroupInfo, the arguments reach the player unchanged.
        super.onCreate(savedInstanceState);
    }
}
