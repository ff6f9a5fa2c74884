/*
 * Carries only the outcome, so callers read result.resultCode, where "0" means success.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecontents;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import java.io.Serializable;

/**
 * Answer of a content deletion.
 */
public class DeleteContentsRsp implements Serializable {
    public Result result;
}
