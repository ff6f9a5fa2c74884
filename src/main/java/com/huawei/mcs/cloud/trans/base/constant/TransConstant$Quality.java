package com.huawei.mcs.cloud.trans.base.constant;

/**
 * Quality an image backup uploads at: the original file or a smaller copy.
 */
public enum TransConstant$Quality {
    original, low, high
}
