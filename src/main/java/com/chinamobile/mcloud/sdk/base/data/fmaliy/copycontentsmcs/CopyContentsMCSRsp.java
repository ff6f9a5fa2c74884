package com.chinamobile.mcloud.sdk.base.data.fmaliy.copycontentsmcs;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import java.io.Serializable;

/**
 * Answer of a copy into a family cloud.
 */
public class CopyContentsMCSRsp implements Serializable {
    public Result result;
}
