package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.transport.data.CategoryResp;

/** Told of a tap on a chapter of a ChapterTabFragment list, with the group and app it was opened for. */
public interface ChapterClickHandler {

    void onChapterClick(CategoryResp.Category chapter, String groupNumber, String groupId, String groupName,
                        String messageType);
}
