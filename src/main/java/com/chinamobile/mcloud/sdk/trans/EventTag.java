package com.chinamobile.mcloud.sdk.trans;

/**
 * Tags of the transfer notifications (UpdateNotifyEvent) the screens listen to.
 */
public final class EventTag {

    public static final String ADD_UPLOAD_TASK = "add_upload_task";
    public static final String ON_UPLOAD_FINISH = "on_upload_finish";
    public static final String TRANSFER_ACTION = "transfer_action";
    public static final String ON_DOWNLOAD_FINISH = "on_download_finish";

    private EventTag() {
    }
}
