/*
 * Adds a selection flag to SubItemInfo and a constructor that copies eleven of its fields, turning
 * a plain item into a selectable one.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

public class CloudSubItem extends SubItemInfo {


    /**
     * 是选中状态
     */
    public boolean isSelected;

    public CloudSubItem() {

    }

    public int getContentType() {
        return contentType;
    }

    /**
     * Copies field values and references, not the objects behind them; isSelected is not copied
     * and starts false.
     */
    public CloudSubItem(SubItemInfo subItemInfo) {
        this.itemId = subItemInfo.itemId;
        this.contentId = subItemInfo.contentId;
        this.itemName = subItemInfo.itemName;
        this.pubAccount = subItemInfo.pubAccount;
        this.pubAccName = subItemInfo.pubAccName;
        this.pubAccUrl = subItemInfo.pubAccUrl;
        this.subTime = subItemInfo.subTime;
        this.thumbnailURL = subItemInfo.thumbnailURL;
        this.bigthumbnailURL = subItemInfo.bigthumbnailURL;
        this.path = subItemInfo.path;
        this.contentType = subItemInfo.contentType;
    }

}
