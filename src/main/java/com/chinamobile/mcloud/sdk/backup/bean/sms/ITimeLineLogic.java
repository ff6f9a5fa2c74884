package com.chinamobile.mcloud.sdk.backup.bean.sms;

/**
 * The backup's timeline: an event (its type, who did it and how many items it concerned) told to
 * the account's timeline. Looked up through LogicBuilder; callers skip the event when no timeline
 * logic is registered.
 */
public interface ITimeLineLogic {

    void newEvent(String spaceId, String operator, int eventType, String target, String content, String extInfo,
            int count);
}
