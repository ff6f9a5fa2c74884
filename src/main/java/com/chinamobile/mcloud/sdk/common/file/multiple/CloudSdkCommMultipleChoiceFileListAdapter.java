/*
 * Supplies the personal-cloud item fields that the base selection adapter asks for, and turns the
 * current choice into id lists. Each item carries catalog info or content info: isCatalog and
 * getName check the catalog side first, and the other field getters read the content side. The
 * chosen-id getters all walk getSelectItem, so their results follow list order. The family
 * variants prefix each id with the path bar's id path through join.
 */
package com.chinamobile.mcloud.sdk.common.file.multiple;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.NumberUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkFileListViewHolder;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseFilePathLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A personal-cloud file list with multiple choice. The chosen catalogs and contents are given by
 * id, or, for a copy into the family cloud, by their full id path below the path bar's catalog.
 */
public abstract class CloudSdkCommMultipleChoiceFileListAdapter<T extends CloudSdkFileInfoModel, VH extends CloudSdkFileListViewHolder>
        extends CloudSdkMultipleChoiceBaseAdapter<T, VH> {

    public CloudSdkCommMultipleChoiceFileListAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean isCatalog(T item) {
        return item.getCatalogInfo() != null;
    }

    @Override
    protected String getName(T item) {
        if (item.getCatalogInfo() != null) {
            return item.getCatalogInfo().catalogName;
        }
        return item.getContentInfo() == null ? "" : item.getContentInfo().contentName;
    }

    @Override
    protected String getInfo(T item) {
        McsContentInfo content = item.getContentInfo();
        if (content == null) {
            return "";
        }
        // updateTime is reformatted from the compact pattern to a minute-level one; a null time
        // leaves only the size after the two spaces.
        String time = content.updateTime == null ? "" : DateUtil.format(content.updateTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm");
        // contentSize is held as text, so it is parsed to a long before SystemUtil formats it for
        // display.
        return time + "  " + SystemUtil.formatSize(NumberUtil.parseLong(content.contentSize));
    }

    @Override
    protected String getThumbnail(T item) {
        return item.getContentInfo() == null ? null : item.getContentInfo().thumbnailURL;
    }

    public List<String> getCatalogSelectIds() {
        List<String> ids = new ArrayList<>();
        // Items without catalog info are skipped, so a choice of contents only gives an empty
        // list.
        for (T item : getSelectItem()) {
            if (item.getCatalogInfo() != null) {
                ids.add(item.getCatalogInfo().catalogID);
            }
        }
        return ids;
    }

    public List<String> getContentSelectIds() {
        List<String> ids = new ArrayList<>();
        for (T item : getSelectItem()) {
            if (item.getContentInfo() != null) {
                ids.add(item.getContentInfo().contentID);
            }
        }
        return ids;
    }

    /**
     * A slash is added only when the path lacks one: "a/b" with "c" gives "a/b/c", "a/b/" with "c"
     * gives "a/b/c", and a null or empty path gives "c" alone.
     */
    private static String join(String path, String id) {
        if (path == null || path.length() == 0) {
            return id;
        }
        return path.endsWith("/") ? path + id : path + "/" + id;
    }

    /**
     * The chosen catalogs as full id paths below the path bar's current catalog.
     */
    public List<String> getFamilyCatalogSelectIds(CloudSdkBaseFilePathLayout pathLayout) {
        // The path is read once and shared by every id; when no catalogs are chosen the result is
        // an empty list.
        String path = pathLayout.getPathIdParam();
        List<String> ids = new ArrayList<>();
        for (String id : getCatalogSelectIds()) {
            ids.add(join(path, id));
        }
        return ids;
    }

    /**
     * The chosen contents as full id paths below the path bar's current catalog.
     */
    public List<String> getFamilyContentSelectIds(CloudSdkBaseFilePathLayout pathLayout) {
        String path = pathLayout.getPathIdParam();
        List<String> ids = new ArrayList<>();
        for (String id : getContentSelectIds()) {
            ids.add(join(path, id));
        }
        return ids;
    }

    /**
     * The chosen contents.
     */
    public List<McsContentInfo> getFamilyContentSelect() {
        List<McsContentInfo> list = new ArrayList<>();
        for (T item : getSelectItem()) {
            if (item.getContentInfo() != null) {
                list.add(item.getContentInfo());
            }
        }
        return list;
    }
}
