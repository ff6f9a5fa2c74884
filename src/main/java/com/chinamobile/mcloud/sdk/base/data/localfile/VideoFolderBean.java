package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.io.Serializable;
import java.util.List;

/**
 * A local video folder, its videos grouped by day (newest first).
 */
public class VideoFolderBean implements Serializable {
    public String name;
    public String path;
    public int count;
    public String firstVideoPath;
    public List<VideoBean> videoBeanList;
}
