package com.huawei.mcs.base.constant;

/**
 * Values an operation hands to its callback with an event: counts (a) and byte figures (b, done
 * first and total second).
 */
public class McsCallbackParam {
    public int[] a;
    public long[] b;
}
