package com.chinamobile.mcloud.sdk.base.data.getsharegroupavatars;

import java.io.Serializable;

/**
 * A picture a share group may take as its head.
 */
public class CloudSdkGroupPortrait implements Serializable {
    public int portraitType;
    public String url;
    public boolean selected;
    /** The picture shown until the one at url has loaded. */
    public int resId;

    public static CloudSdkGroupPortrait create(int resId, int portraitType, String url) {
        CloudSdkGroupPortrait portrait = new CloudSdkGroupPortrait();
        portrait.resId = resId;
        portrait.portraitType = portraitType;
        portrait.url = url;
        return portrait;
    }
}
