package com.huawei.mcs.cloud.data;

/**
 * Result part of an answer of the cloud backup service.
 */
public class Result {
}
