package com.chinamobile.mcloud.sdk.backup.bean.sms;

import java.io.Serializable;

/**
 * One event of the account's timeline (a backup, a share, a share withdrawn ...), as the cloud
 * returns it.
 */
public class EventInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Account that made the event happen. */
    private String operator;
    /** Account whose timeline holds the event. */
    private String eventOwner;
    /** Owner of the shared space the event is about. */
    private String spaceOwner;
    /** Kind of event: 15 and 17 shares, 20 message backup, 38 share withdrawn ... */
    private int eventType;
    /** Extra text of the event, such as the accounts shared with. */
    private String extInfo;

    public String getOperator() {
        return operator;
    }

    public String getEventOwner() {
        return eventOwner;
    }

    public String getSpaceOwner() {
        return spaceOwner;
    }

    public int getEventType() {
        return eventType;
    }

    public String getExtInfo() {
        return extInfo;
    }
}
