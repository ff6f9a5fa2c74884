package com.chinamobile.mcloud.sdk.common.data;

import java.io.Serializable;
import java.util.List;

/**
 * The family file list as it was when multiple choice started: items, page, path and the item pressed.
 */
public class FamilyFileSelectedContentParam implements Serializable {
    public List<CloudSdkFamilyFileInfoModel> dataList;
    public int index;
    public int selectedPosition;
    public String currentFullPath;
    public boolean isCancelFinish;
}
