/*
 * Response that places its page of album items and the total node count in a nested object.
 * Callers reach them through getGetDiskResult, then getContentList and getNodeCount.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentinfo;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;

import java.io.Serializable;
import java.util.List;

/**
 * Contents of a family album: a page of them and how many there are.
 */
public class QueryContentInfoRsp implements Serializable {
    public Result result;
    private GetDiskResult getDiskResult;

    public GetDiskResult getGetDiskResult() {
        return getDiskResult;
    }

    public static class GetDiskResult implements Serializable {
        private List<ContentInfo> contentList;
        /**
         * Total number of items, so a pager can tell whether more pages remain after this list.
         */
        private int nodeCount;

        public List<ContentInfo> getContentList() {
            return contentList;
        }

        public int getNodeCount() {
            return nodeCount;
        }
    }
}
