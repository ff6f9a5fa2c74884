/*
 * Holds an audio's duration and local URI as plain fields, set and read through accessors with no
 * checks.
 */
package cn.soldalix.groups.logic.model;

public class Audio {
    private long duration;
    private String localUri;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }
}
