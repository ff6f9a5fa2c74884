package com.chinamobile.mcloud.sdk.base.data;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One entry of a change list: the content, its record id, and whether it is selected on screen.
 */
@Root(name = "mcsContentItem", strict = false)
public class McsContentItem implements Serializable {
    @Element(name = "recordId", required = false)
    public long recordId;
    @Element(name = "contentInfo", required = false)
    public McsContentInfo contentInfo;
    public boolean isSelected;
}
