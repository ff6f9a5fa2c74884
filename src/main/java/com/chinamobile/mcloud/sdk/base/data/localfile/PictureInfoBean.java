package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.io.Serializable;

/**
 * One local picture (or cloud picture shown the same way).
 */
public class PictureInfoBean implements Serializable {
    public long id;
    public String name;
    public String path;
    public long size;
    /** taken or changed, ms */
    public long date;
    public boolean isSelected;
    /** position of its day's title row in a flattened list */
    public int titleBeanPosition;
}
