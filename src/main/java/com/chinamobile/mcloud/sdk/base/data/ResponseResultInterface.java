package com.chinamobile.mcloud.sdk.base.data;

/**
 * Outcome of a family-cloud answer: success, or the service's error code.
 */
public interface ResponseResultInterface {
    void onSuccess();

    void onError(String code);
}
