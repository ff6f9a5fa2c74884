/*
 * Carries only the outcome, so callers read result.resultCode, where "0" means success.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.deleteclouddoc;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import java.io.Serializable;

/**
 * Answer of a catalog deletion.
 */
public class DeleteCloudDocRsp implements Serializable {
    public Result result;
}
