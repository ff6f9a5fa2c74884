package com.chinamobile.mcloud.sdk.trans.util.engine;

/**
 * How an ImageEngine keeps a loaded image on disk.
 */
public enum CacheStrategy {
    ALL, NONE, RESULT, SOURCE
}
