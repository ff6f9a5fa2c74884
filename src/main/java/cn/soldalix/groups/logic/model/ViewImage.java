/*
 * Holds one image for the viewer, found by local URI, remote URI or resource ids, and carries it
 * between components as a Parcel. writeToParcel writes the thirteen fields in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in exactly that order, so both
 * lists must change together. Of these fields, drawableResId and originalUri get values only when
 * read from a parcel.
 */
package cn.soldalix.groups.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image the image viewer shows. Parcelable, as the viewer is handed its list in the arguments.
 */
public class ViewImage implements Parcelable {
    /**
     * Leaves every string null and every number zero; writeString accepts null, so such an
     * instance still parcels.
     */
    public ViewImage() {
    }

    public ViewImage(String localUri, String remoteUri, long id) {
        this.localUri = localUri;
        this.remoteUri = remoteUri;
        // Keeps the numeric id as its decimal text, so 42 becomes "42"; all fields not passed here
        // stay null or zero.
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

    /**
     * Reads each field with the same type and in the same position that writeToParcel wrote it;
     * one mismatch would shift every later field.
     */
    protected ViewImage(Parcel in) {
        drawableResId = in.readInt();
        id = in.readString();
        localUri = in.readString();
        name = in.readString();
        originalUri = in.readString();
        remoteUri = in.readString();
        size = in.readLong();
        fileId = in.readString();
        hasOriginal = in.readString();
        imageUrl = in.readString();
        resId = in.readInt();
        resourceId = in.readInt();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and types here are the contract the Parcel constructor reads back.
        dest.writeInt(drawableResId);
        dest.writeString(id);
        dest.writeString(localUri);
        dest.writeString(name);
        dest.writeString(originalUri);
        dest.writeString(remoteUri);
        dest.writeLong(size);
        dest.writeString(fileId);
        dest.writeString(hasOriginal);
        dest.writeString(imageUrl);
        dest.writeInt(resId);
        dest.writeInt(resourceId);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable needs this static creator so the framework can rebuild instances; newArray serves
     * typed arrays of them.
     */
    public static final Creator<ViewImage> CREATOR = new Creator<ViewImage>() {
        @Override
        public ViewImage createFromParcel(Parcel in) {
            return new ViewImage(in);
        }

        @Override
        public ViewImage[] newArray(int size) {
            return new ViewImage[size];
        }
    };
}
