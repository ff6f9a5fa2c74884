package com.huawei.mcs.cloud.d.b;

/**
 * Result part of an answer of the cloud backup service.
 */
public class a {
}
