package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.io.Serializable;
import java.util.List;

/**
 * The videos of one day.
 */
public class VideoBean implements Serializable {
    /** the day, ms */
    public long date;
    public List<VideoInfoBean> list;
    public boolean isSelectedAll;
}
