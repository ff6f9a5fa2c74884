/*
 * Response holding the call result and one page of the user's personal-cloud files, each given as
 * a family-cloud content record.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.getIndividualcontent;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import java.io.Serializable;
import java.util.List;

/**
 * The contents found.
 */
public class GetIndividualContentRsp implements Serializable {
    public Result result;
    public List<CloudContent> contentList;
}
