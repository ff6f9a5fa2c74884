package com.chinamobile.mcloud.sdk.common.util;

/**
 * Receives one value when a job ends.
 */
public interface OnCommValueListener<T> {
    void onResult(T value);
}
