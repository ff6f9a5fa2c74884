package cn.soldalix.groups.logic.model;

public class ViewImage {
    public ViewImage() {
    }

    public ViewImage(String localUri, String remoteUri, long id) {
        this.localUri = localUri;
        this.remoteUri = remoteUri;
        this.id = String.valueOf(id);
    }

    private int drawableResId;
    private String id;
    private String localUri;
    private String name;
    private String originalUri;
    private String remoteUri;
    private long size;
    private String fileId;
    private String hasOriginal;
    private String imageUrl;
    private int resId;
    private int resourceId;
    private String url;

    public int getDrawableResId() {
        return drawableResId;
    }

    public String getId() {
        return id;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalUri() {
        return originalUri;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setHasOriginal(String hasOriginal) {
        this.hasOriginal = hasOriginal;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
