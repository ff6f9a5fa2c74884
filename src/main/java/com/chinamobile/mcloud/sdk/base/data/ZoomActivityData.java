package com.chinamobile.mcloud.sdk.base.data;

import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;

/**
 * What the picture viewer shows, set by the screen that opens it: the pictures (info) and the
 * one to start at (position), where they are (zoomType 1 personal, 3 family; groupID, photoID)
 * and whether the bottom bar shows.
 */
public class ZoomActivityData {
    public static McsTypeChangeInfo info;
    public static int position;
    public static boolean showBottom;
    public static Object bean;
    public static int zoomType;
    public static String groupID;
    public static String photoID;

    private ZoomActivityData() {
    }
}
