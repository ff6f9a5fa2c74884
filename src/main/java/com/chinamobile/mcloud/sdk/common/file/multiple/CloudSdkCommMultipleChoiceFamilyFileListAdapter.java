/*
 * Gives family-cloud rows to the shared multiple-choice adapter and turns the current choice into
 * what the screen's actions need. It fills the base adapter's row hooks (kind, name, info line,
 * thumbnail) and its selection hook, which updates the bottom menu. The public methods all read
 * getSelectItem. They sort the choice by kind, tell who uploaded the chosen contents, build the id
 * lists used in requests and drop rows after a delete.
 */
package com.chinamobile.mcloud.sdk.common.file.multiple;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFamilyFileInfoModel;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkFileListViewHolder;
import com.chinamobile.mcloud.sdk.common.widget.btm.BottomMenu;

import java.util.ArrayList;

/**
 * A family-cloud file list with multiple choice. With a bottom menu, download is offered only for
 * a choice of contents, delete for any non-empty choice. A member who does not own the family may
 * delete only the contents he uploaded.
 */
public abstract class CloudSdkCommMultipleChoiceFamilyFileListAdapter<VH extends CloudSdkFileListViewHolder>
        extends CloudSdkMultipleChoiceBaseAdapter<CloudSdkFamilyFileInfoModel, VH> {

    /**
     * Optional. The one-argument constructor leaves it null, and then onSelectionChanged does
     * nothing.
     */
    private BottomMenu mBottomMenu;

    public CloudSdkCommMultipleChoiceFamilyFileListAdapter(Context context) {
        super(context);
    }

    public CloudSdkCommMultipleChoiceFamilyFileListAdapter(Context context, BottomMenu menu) {
        super(context);
        mBottomMenu = menu;
    }

    @Override
    protected boolean isCatalog(CloudSdkFamilyFileInfoModel item) {
        return item.getCatalogInfo() != null;
    }

    @Override
    protected String getName(CloudSdkFamilyFileInfoModel item) {
        if (item.getCatalogInfo() != null) {
            return item.getCatalogInfo().catalogName;
        }
        // A row with neither info gets an empty name.
        return item.getContentInfo() == null ? "" : item.getContentInfo().contentName;
    }

    @Override
    protected String getInfo(CloudSdkFamilyFileInfoModel item) {
        // The time comes from whichever info is set, catalog first. A row with neither gets an
        // empty info line.
        String time;
        if (item.getCatalogInfo() != null) {
            time = item.getCatalogInfo().lastUpdateTime;
        } else if (item.getContentInfo() != null) {
            time = item.getContentInfo().lastUpdateTime;
        } else {
            return "";
        }
        // Times are read as yyyyMMddHHmmss and shown as yyyy-MM-dd HH:mm. A missing time leaves
        // only the size, and only contents get a size, after two spaces.
        String text = time == null ? "" : DateUtil.format(time, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm");
        if (item.getContentInfo() != null) {
            text += "  " + SystemUtil.formatSize(item.getContentInfo().contentSize);
        }
        return text;
    }

    @Override
    protected String getThumbnail(CloudSdkFamilyFileInfoModel item) {
        // Catalogs have no thumbnail, so null is returned for them.
        return item.getContentInfo() == null ? null : item.getContentInfo().thumbnailURL;
    }

    @Override
    protected void onSelectionChanged() {
        if (mBottomMenu == null) {
            return;
        }
        FileListSelectedType type = getFileListSelectedType();
        // Download is enabled only for a choice made entirely of contents, one or many. Delete is
        // enabled for any choice, mixed ones included.
        mBottomMenu.setItemEnable(BottomMenu.Type.DOWNLOAD,
                type == FileListSelectedType.SINGLE_CONTENT || type == FileListSelectedType.MULTIPLE_CONTENT);
        mBottomMenu.setItemEnable(BottomMenu.Type.DELETE, type != FileListSelectedType.NONE);
    }

    public FileListSelectedType getFileListSelectedType() {
        // Any chosen row without catalog info is counted as a content. Example: 2 catalogs and 0
        // contents gives MULTIPLE_CATALOG, 1 and 1 gives MIXED, and 0 and 1 gives SINGLE_CONTENT.
        int catalogs = 0;
        int contents = 0;
        for (CloudSdkFamilyFileInfoModel item : getSelectItem()) {
            if (item.getCatalogInfo() != null) {
                catalogs++;
            } else {
                contents++;
            }
        }
        if (catalogs == 0 && contents == 0) {
            return FileListSelectedType.NONE;
        }
        if (catalogs > 0 && contents > 0) {
            return FileListSelectedType.MIXED;
        }
        if (catalogs > 0) {
            return catalogs == 1 ? FileListSelectedType.SINGLE_CATALOG : FileListSelectedType.MULTIPLE_CATALOG;
        }
        return contents == 1 ? FileListSelectedType.SINGLE_CONTENT : FileListSelectedType.MULTIPLE_CONTENT;
    }

    private static boolean isOwnContent(CloudContent content) {
        // A content is the user's only when its uploader's account equals the signed-in account.
        // Missing account info counts as someone else's upload.
        return content != null && content.commonAccountInfo != null
                && TextUtils.equals(content.commonAccountInfo.account, CloudSdkAccountManager.getUserInfo().getAccount());
    }

    /**
     * Who uploaded the chosen contents: 1 all of them the user, 2 none of them, 3 some of them.
     */
    public int getSelectedContentOwner() {
        // Chosen catalogs are not counted. With no contents chosen, others stays 0 and the result
        // is 1. Example: 2 own and 1 other gives 3, and 0 own and 2 others gives 2.
        int own = 0;
        int others = 0;
        for (CloudSdkFamilyFileInfoModel item : getSelectItem()) {
            if (item.getContentInfo() == null) {
                continue;
            }
            if (isOwnContent(item.getContentInfo())) {
                own++;
            } else {
                others++;
            }
        }
        if (others == 0) {
            return 1;
        }
        return own == 0 ? 2 : 3;
    }

    /**
     * The chosen catalogs as full id paths below currentFullPath.
     */
    public ArrayList<String> getFamilyCatalogSelectIds(String currentFullPath) {
        ArrayList<String> ids = new ArrayList<>();
        for (CloudSdkFamilyFileInfoModel item : getSelectItem()) {
            if (item.getCatalogInfo() == null) {
                continue;
            }
            String id = item.getCatalogInfo().catalogID;
            // With no current path, the bare id is used. Otherwise a single slash joins path and
            // id: path "a/" or path "a" with id "b" both give "a/b".
            if (TextUtils.isEmpty(currentFullPath)) {
                ids.add(id);
            } else {
                ids.add(currentFullPath.endsWith("/") ? currentFullPath + id : currentFullPath + "/" + id);
            }
        }
        return ids;
    }

    public ArrayList<String> getContentSelectIds() {
        ArrayList<String> ids = new ArrayList<>();
        // Content ids in the order the chosen rows come from getSelectItem; catalogs are left out.
        for (CloudSdkFamilyFileInfoModel item : getSelectItem()) {
            if (item.getContentInfo() != null) {
                ids.add(item.getContentInfo().contentID);
            }
        }
        return ids;
    }

    /**
     * Takes the chosen items that were deleted off the list: all of them for the family's owner,
     * else only the contents the user uploaded.
     */
    public void deleteExcludeWithoutPermission(boolean notify, final boolean isOwner) {
        // The predicate passed to deleteSelected accepts every chosen row when isOwner is set.
        // Otherwise it accepts only contents the user uploaded, so chosen catalogs and other
        // members' contents stay in the list.
        deleteSelected(notify, item -> isOwner || (item.getContentInfo() != null && isOwnContent(item.getContentInfo())));
    }
}
