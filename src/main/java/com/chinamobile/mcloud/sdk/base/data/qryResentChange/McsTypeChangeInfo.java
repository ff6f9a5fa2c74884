/*
 * Holds a count, sum, and the items of one content type; nothing here ties sum to the list's size.
 */
package com.chinamobile.mcloud.sdk.base.data.qryResentChange;

import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import java.io.Serializable;
import java.util.List;

/**
 * Recent changes of one content type.
 */
public class McsTypeChangeInfo implements Serializable {
    public int sum;
    public List<McsContentItem> contentItems;
}
