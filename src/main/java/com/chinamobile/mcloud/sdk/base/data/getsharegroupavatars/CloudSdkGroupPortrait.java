package com.chinamobile.mcloud.sdk.base.data.getsharegroupavatars;

import java.io.Serializable;

/**
 * A picture a share group may take as its head.
 */
public class CloudSdkGroupPortrait implements Serializable {
    public int portraitType;
    public String url;
    public boolean selected;
}
