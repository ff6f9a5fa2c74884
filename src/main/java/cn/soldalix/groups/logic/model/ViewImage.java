package cn.soldalix.groups.logic.model;

public class ViewImage {
    private String localUri;
    private String remoteUri;

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }
}
