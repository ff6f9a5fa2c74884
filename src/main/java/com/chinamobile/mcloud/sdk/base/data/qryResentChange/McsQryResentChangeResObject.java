package com.chinamobile.mcloud.sdk.base.data.qryResentChange;

import java.io.Serializable;
import java.util.List;

/**
 * Recent changes by content type.
 */
public class McsQryResentChangeResObject implements Serializable {
    public List<McsTypeChangeInfo> items;
}
