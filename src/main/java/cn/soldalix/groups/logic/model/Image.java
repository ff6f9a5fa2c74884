/*
 * Holds an image's local URI, set and read without checks.
 */
package cn.soldalix.groups.logic.model;

public class Image {
    private String localUri;

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }
}
