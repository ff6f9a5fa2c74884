package com.chinamobile.mcloud.sdk.family.bean;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of an album's detail list: images of one day ("yyyy年MM月dd日"). A day may take several
 * rows; its first row (newGroupDate) shows the day's header. selectList and selectNo run parallel
 * to contents: whether an image is chosen, and its 1-based place in the order of choosing (0: not
 * chosen).
 */
public class AlbumDetailItem {

    public String groupDate;

    public boolean newGroupDate;

    /** The day still has unchosen images, so its header offers "select all". */
    public boolean isSelectAll = true;

    public List<ContentInfo> contents = new ArrayList<>();

    public List<Boolean> selectList = new ArrayList<>();

    public List<Integer> selectNo = new ArrayList<>();
}
