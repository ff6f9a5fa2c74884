package com.chinamobile.mcloud.sdk.common.file.multiple;

/**
 * What a multiple choice holds: nothing, catalogs only (one or more), contents only (one or
 * more), or both.
 */
public enum FileListSelectedType {
    NONE, SINGLE_CATALOG, MULTIPLE_CATALOG, SINGLE_CONTENT, MULTIPLE_CONTENT, MIXED
}
