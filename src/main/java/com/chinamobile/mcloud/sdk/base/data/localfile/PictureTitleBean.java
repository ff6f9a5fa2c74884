package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.io.Serializable;

/**
 * Title row of one day in a flattened picture list.
 */
public class PictureTitleBean implements Serializable {
    /** the day, ms */
    public long date;
    public int picCount;
    public int selectPicCount;
    public boolean isSelectedAll;
}
