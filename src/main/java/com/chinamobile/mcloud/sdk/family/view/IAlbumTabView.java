package com.chinamobile.mcloud.sdk.family.view;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;

import java.util.List;

/**
 * The album tab as its presenter (AlbumTabPresenter) sees it. The calls come on the network
 * thread.
 */
public interface IAlbumTabView {

    /** The server refused the album list (its message). */
    void getAlbumFailure(String msg);

    /** A page of albums. */
    void hasAlbumsView(List<CloudPhoto> cloudPhoto);

    /** The family cloud has no album. */
    void familyEmptyView();

    /** Another family cloud is to be shown. */
    void changeFamilyCloud(String currentCloudId);

    /** The list could not be asked for (no network). */
    void showNetErrorView();

    /** The family cloud is gone. */
    void showFamilyCloudNotFound();

    /** No page follows the last one. */
    void noMoreAlbumList();
}
