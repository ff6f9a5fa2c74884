/*
 * One family-cloud news line: the actor under two names, and the message text.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy;

import java.io.Serializable;

/**
 * A family-cloud news entry.
 */
public class DynamicInfo implements Serializable {
    public String nickname;
    public String cloudNickName;
    public String msgCotent;
}
