package com.huawei.mcs.cloud.d;

/**
 * Page of a list request of the cloud backup service.
 */
public class a {
}
