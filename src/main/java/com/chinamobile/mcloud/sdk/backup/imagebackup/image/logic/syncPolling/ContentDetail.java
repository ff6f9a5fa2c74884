package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import java.io.Serializable;

/**
 * One changed content of a cloud change task: its id, name, size, digest and cloud path.
 */
public class ContentDetail implements Serializable {

    public String contentID;
    public String contentName;
    /** Size in bytes, as text. */
    public String contentSize;
    public String digest;
    public String path;
}
