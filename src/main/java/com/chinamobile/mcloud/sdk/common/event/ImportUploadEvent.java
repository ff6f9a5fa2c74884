package com.chinamobile.mcloud.sdk.common.event;

/**
 * Contents were imported from the personal cloud; importType tells where to (0 share group, 1 to 3 a family cloud catalog kind).
 */
public class ImportUploadEvent {
    public int importType;

    public ImportUploadEvent(int importType) {
        this.importType = importType;
    }
}
