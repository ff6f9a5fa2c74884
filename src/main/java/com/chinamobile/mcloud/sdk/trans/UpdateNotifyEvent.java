package com.chinamobile.mcloud.sdk.trans;

/**
 * A transfer notification posted on the event bus: msgType 0 for uploads, 1 for downloads, and
 * the EventTag of what happened.
 */
public class UpdateNotifyEvent {

    public final int msgType;
    public final String eventTag;

    public UpdateNotifyEvent(int msgType, String eventTag) {
        this.msgType = msgType;
        this.eventTag = eventTag;
    }
}
