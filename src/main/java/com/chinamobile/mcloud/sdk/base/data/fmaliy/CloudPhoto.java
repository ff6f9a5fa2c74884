/*
 * Describes one family album for a list screen. Identity, name and update time have getters only,
 * so outside code cannot change them; only the class itself or reflection, as a deserializer uses,
 * can fill them. Item count, the three cover URLs, the cover-loaded flag and the selection flag
 * have setters, so callers can update them after the album is loaded.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy;

import java.io.Serializable;

/**
 * A family album: its first three cover pictures, its size and whether its cover is loaded.
 */
public class CloudPhoto implements Serializable {
    private String cloudID;
    private String photoID;
    private String photoName;
    private String lastUpdateTime;
    /**
     * Count of items in the album; its setter lets callers refresh it without touching the
     * identity fields.
     */
    private int contentNum;
    /**
     * The cover URLs are set one at a time through their setters; together with hasLoadCover they
     * record what the cover fetch produced.
     */
    private String firstURL;
    private String secondURL;
    private String thirdURL;
    /** 1 once the covers were fetched, 0 to fetch them again */
    private int hasLoadCover;
    private boolean selected;

    public String getCloudID() {
        return cloudID;
    }

    public String getPhotoID() {
        return photoID;
    }

    public String getPhotoName() {
        return photoName;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public int getContentNum() {
        return contentNum;
    }

    public void setContentNum(int contentNum) {
        this.contentNum = contentNum;
    }

    public String getFirstURL() {
        return firstURL;
    }

    public void setFirstURL(String firstURL) {
        this.firstURL = firstURL;
    }

    public String getSecondURL() {
        return secondURL;
    }

    public void setSecondURL(String secondURL) {
        this.secondURL = secondURL;
    }

    public String getThirdURL() {
        return thirdURL;
    }

    public void setThirdURL(String thirdURL) {
        this.thirdURL = thirdURL;
    }

    public int getHasLoadCover() {
        return hasLoadCover;
    }

    public void setHasLoadCover(int hasLoadCover) {
        this.hasLoadCover = hasLoadCover;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
