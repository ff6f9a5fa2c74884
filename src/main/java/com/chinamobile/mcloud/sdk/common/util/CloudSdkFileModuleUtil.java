/*
 * Copies a family-cloud CloudContent field by field into a new McsContentInfo so that
 * personal-cloud code can show it; null in gives null out.
 */
package com.chinamobile.mcloud.sdk.common.util;

import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;

/**
 * Converts between the family cloud's and the personal cloud's content records.
 */
public class CloudSdkFileModuleUtil {

    private CloudSdkFileModuleUtil() {
    }

    public static McsContentInfo convertCloudContent(CloudContent content) {
        if (content == null) {
            return null;
        }
        McsContentInfo info = new McsContentInfo();
        info.contentID = content.contentID;
        info.contentName = content.contentName;
        info.contentSuffix = content.contentSuffix;
        // The numeric size becomes text, which is how McsContentInfo stores it.
        info.contentSize = String.valueOf(content.contentSize);
        info.contentType = content.contentType;
        info.parentCatalogId = content.parentCatalogID;
        info.thumbnailURL = content.thumbnailURL;
        info.bigthumbnailURL = content.bigthumbnailURL;
        info.presentURL = content.presentURL;
        info.presentHURL = content.presentHURL;
        // The family record's last-update and creation times fill updateTime and uploadTime.
        info.updateTime = content.lastUpdateTime;
        info.uploadTime = content.createTime;
        return info;
    }
}
