package com.chinamobile.mcloud.sdk.base.data.getsharegroupavatars;

import java.io.Serializable;
import java.util.List;

/**
 * Pictures share groups may take as their head.
 */
public class GetShareGroupAvatarsRsp implements Serializable {
    public List<CloudSdkGroupPortrait> avatars;
}
