package com.huawei.mcs;

/**
 * 运行时的各种环境
 *
 */
public enum Constant$mCloudServer {
            /**
             * Declaration order fixes each ordinal, so add new sites at the end.
             */
            Release, /* 发布版 */
            N5, /* N5站点 */
            Mirror, /* 镜像站点 */
            Beta, /* Beta站点 */;
        }
