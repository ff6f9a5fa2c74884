package com.chinamobile.mcloud.sdk.family.util;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

import java.util.Map;

/**
 * The family screens' shared state: the family cloud being shown, the album opened and the first
 * album of the list, each album's chosen detail order; and the headers of the family-cloud calls.
 */
public class FamilyCommonUtil {

    /** Most members a family cloud takes, its owner included. */
    private static final int FAMILY_MEMBER_LIMIT = 20;

    private static final String KEY_ALBUM_DETAIL_SORT = "family_album_detail_sort_";

    private static FamilyCloud sFamilyCloud;
    private static CloudPhoto sCurrentCloudPhoto;
    private static CloudPhoto sFirstCloudPhoto;

    private FamilyCommonUtil() {
    }

    /** The family cloud shown; null before one is chosen. */
    public static synchronized FamilyCloud getFamilyCloud() {
        return sFamilyCloud;
    }

    public static synchronized void setFamilyCloud(FamilyCloud familyCloud) {
        sFamilyCloud = familyCloud;
    }

    /** The user's account and token, as the family-cloud service expects them. */
    public static Map<String, String> getPostHeaders() {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        return NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
    }

    public static int getMemberLimit() {
        return FAMILY_MEMBER_LIMIT;
    }

    public static synchronized CloudPhoto getCurrentCloudPhoto() {
        return sCurrentCloudPhoto;
    }

    public static synchronized void setCurrentCloudPhoto(CloudPhoto cloudPhoto) {
        sCurrentCloudPhoto = cloudPhoto;
    }

    public static synchronized CloudPhoto getFirstCloudPhoto() {
        return sFirstCloudPhoto;
    }

    public static synchronized void setFirstCloudPhoto(CloudPhoto cloudPhoto) {
        sFirstCloudPhoto = cloudPhoto;
    }

    /** The order an album's details are listed in (0 by upload time, the default). */
    public static int getAlbumDetailSortType(String photoId) {
        return SharePreferencesUtil.getInt(KEY_ALBUM_DETAIL_SORT + photoId, 0);
    }

    public static void setAlbumDetailSortType(String photoId, int sortType) {
        SharePreferencesUtil.putInt(KEY_ALBUM_DETAIL_SORT + photoId, sortType);
    }
}
