package com.huawei.mcs.util;

/**
 * Array checks of the cloud SDK.
 */
public class ArrayUtil {
    private ArrayUtil() {
    }

    /** True when the array is null or empty. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
