package com.huawei.mcs.e;

/**
 * Array checks of the cloud SDK.
 */
public class c_2 {
    private c_2() {
    }

    /** True when the array is null or empty. */
    public static boolean a(Object[] array) {
        return array == null || array.length == 0;
    }
}
