/*
 * Paging block sent inside family-cloud list requests. The two-argument constructor takes the size
 * first and then the page number, so new PageInfo(20, 1) asks for the first twenty entries.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy;

import java.io.Serializable;

/**
 * A page of a family-cloud list: pageNum counts from 1.
 */
public class PageInfo implements Serializable {
    public int pageSize;
    public int pageNum;

    public PageInfo() {
    }

    public PageInfo(int pageSize, int pageNum) {
        this.pageSize = pageSize;
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
