/*
 * Pairs totalAmount with groupList; nothing in the class ties that number to the list's size.
 */
package com.chinamobile.mcloud.sdk.base.data.querygroup;

import com.chinamobile.mcloud.sdk.base.data.McsShareGroup;
import java.io.Serializable;
import java.util.List;

/**
 * Share groups of the user.
 */
public class McsQueryGroupRsp implements Serializable {
    public int totalAmount;
    public List<McsShareGroup> groupList;
}
