package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.io.Serializable;

/**
 * A local audio file offered for upload.
 */
public class MusicBean implements Serializable {
    public String name;
    public String path;
    public long size;
    /** last change, ms */
    public long date;
    public boolean isSelected;
}
