package com.chinamobile.mcloud.sdk.family.cache;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.family.bean.AlbumDetailItem;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of the albums' detail lists kept in memory, one list per album (photo id). The
 * lists are live: what a screen adds to a list is what the next reader gets.
 */
public class AlbumDetailCache {

    private static final AlbumDetailCache INSTANCE = new AlbumDetailCache();

    private final Map<String, List<AlbumDetailItem>> lists = new HashMap<>();

    private AlbumDetailCache() {
    }

    public static AlbumDetailCache getInstance() {
        return INSTANCE;
    }

    /** The rows of album photoId (an empty list when none are kept yet). */
    public synchronized List<AlbumDetailItem> getAlbumDetailItemList(String photoId) {
        String key = photoId == null ? "" : photoId;
        List<AlbumDetailItem> list = lists.get(key);
        if (list == null) {
            list = new ArrayList<>();
            lists.put(key, list);
        }
        return list;
    }

    /** The rows of the album being shown (FamilyCommonUtil's current album). */
    public synchronized List<AlbumDetailItem> getAlbumDetailItemList() {
        CloudPhoto current = FamilyCommonUtil.getCurrentCloudPhoto();
        return getAlbumDetailItemList(current == null ? null : current.getPhotoID());
    }
}
