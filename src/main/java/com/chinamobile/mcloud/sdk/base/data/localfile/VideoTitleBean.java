package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.io.Serializable;

/**
 * Title row of one day in a flattened video list.
 */
public class VideoTitleBean implements Serializable {
    /** the day, ms */
    public long date;
    public int videoCount;
    public int selectVideoCount;
    public int firstVideoPosition;
    public int endVideoPosition;
    public boolean isSelectedAll;
}
