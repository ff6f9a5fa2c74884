package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.io.Serializable;
import java.util.List;

/**
 * The pictures of one day.
 */
public class PictureBean implements Serializable {
    /** the day, ms */
    public long date;
    public List<PictureInfoBean> list;
    public boolean isSelectedAll;
}
