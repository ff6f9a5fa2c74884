package com.huawei.mcs.base.constant;

/**
 * Values an operation hands to its callback with an event: counts (intParam) and byte figures (longParam, done
 * first and total second).
 */
public class McsCallbackParam {
    public int[] intParam;
    public long[] longParam;
}
