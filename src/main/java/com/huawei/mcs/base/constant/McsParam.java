package com.huawei.mcs.base.constant;

/**
 * Extra values an operation hands to its callback with an event.
 */
public class McsParam {
    public int[] intParam;
}
