/*
 * Unlike the one-day change answer, this class has no XML annotations; it holds a code and
 * per-type change lists.
 */
package com.chinamobile.mcloud.sdk.base.data.qryResentChange;

import java.io.Serializable;

/**
 * Answer of a recent-change query.
 */
public class McsQryResentChangeRsp implements Serializable {
    public int resultCode;
    public McsQryResentChangeResObject qryResentChangeRspObject;
}
