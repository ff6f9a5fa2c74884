package com.chinamobile.mcloud.sdk.family.bean;

import java.io.Serializable;

/**
 * A picture or video of the phone chosen for a family album; an addition item stands for the
 * "add more" tile.
 */
public class LocalMedia implements Serializable {
    private String path;
    /** the MIME type, e.g. "image/jpeg" or "video/mp4" */
    private String pictureType;
    /** playing time in milliseconds (videos) */
    private long duration;
    private boolean addition;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isAddition() {
        return addition;
    }

    public void setAddition(boolean addition) {
        this.addition = addition;
    }
}
