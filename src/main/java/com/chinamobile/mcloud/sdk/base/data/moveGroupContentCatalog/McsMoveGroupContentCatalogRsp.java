package com.chinamobile.mcloud.sdk.base.data.moveGroupContentCatalog;

import java.io.Serializable;

/**
 * Answer of a move or upload into a share group.
 */
public class McsMoveGroupContentCatalogRsp implements Serializable {
}
