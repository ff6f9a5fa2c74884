package com.chinamobile.mcloud.sdk.common.event;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A cloud folder the user chose: its name and id, its full id path and the catalogs on the way to it.
 */
public class ChooseFilePathEvent implements Serializable {
    public String categoryId;
    public String catalogName;
    public String catalogPathIdParam;
    public ArrayList<McsCatalogInfo> catalogPathList;
}
