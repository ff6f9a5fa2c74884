/*
 * Simple XML maps the mcsQryOneDayChangeResObject element. With strict=false, unknown elements are
 * skipped. The items field reads mcsContentItem entries and stays null when no items element is
 * present.
 */
package com.chinamobile.mcloud.sdk.base.data.qryOneDayChange;

import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Changes of one kind of content.
 */
@Root(name = "mcsQryOneDayChangeResObject", strict = false)
public class McsQryOneDayChangeResObject implements Serializable {
    @ElementList(name = "items", entry = "mcsContentItem", required = false)
    public List<McsContentItem> items;
}
