/*
 * Two-value enum naming the marketing server builds: release and testing.
 */
package com.huawei.mcs;

public enum Constant$MarketingServer {
            Release, /* 发布版 */
            Testing, /* 测试版 */;
        }
