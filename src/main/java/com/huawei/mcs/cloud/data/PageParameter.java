package com.huawei.mcs.cloud.data;

/**
 * Page of a list request of the cloud backup service.
 */
public class PageParameter {
}
