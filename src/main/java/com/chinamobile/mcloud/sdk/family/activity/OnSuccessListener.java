package com.chinamobile.mcloud.sdk.family.activity;

/**
 * Told when an operation on the family cloud has succeeded.
 */
public interface OnSuccessListener {

    void onSuccess();
}
