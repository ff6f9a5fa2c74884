package com.chinamobile.mcloud.sdk.common.data;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Where uploads go: the cloud kind, the group or family cloud and the folder.
 */
public class UploadFileParam implements Serializable {
    public int cloudType;
    public String groupId;
    public String groupName;
    public String cloudId;
    public String catalogId;
    public String catalogName;
    public String fullCatalogIdPath;
    public ArrayList<McsCatalogInfo> catalogPathList;
}
