package com.chinamobile.mcloud.sdk.common.data;

import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import java.io.Serializable;
import java.util.List;

/**
 * The pictures of a list and the one tapped.
 */
public class ImageContentList implements Serializable {
    public List<McsContentItem> imageList;
    public int selectedImageIndex;
}
