package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.io.Serializable;
import java.util.List;

/**
 * A local picture folder, its pictures grouped by day.
 */
public class PictureFolderBean implements Serializable {
    public String name;
    public String path;
    public int count;
    public List<PictureBean> list;
    public boolean isChoose;
}
