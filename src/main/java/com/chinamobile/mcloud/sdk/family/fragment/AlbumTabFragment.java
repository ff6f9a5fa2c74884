/*
 * Shows the current family cloud's albums in a two-column grid, loaded page by page through
 * AlbumTabPresenter. Loading starts only once the view is inflated and the tab is visible to the
 * user: initData creates the presenter and reads the family cloud, and loadData requests the page
 * held in pageIndex. The presenter answers through the IAlbumTabView callbacks, which post
 * messages that handleMessage turns into view changes, swapping headLayout between the album
 * header, the empty view and the failure view. A page-1 result for the family already on screen is
 * diffed against the adapter's list so albums are removed, inserted and updated in place rather
 * than replaced.
 */
package com.chinamobile.mcloud.sdk.family.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.DoubleClickUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.common.event.ImportUploadEvent;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyCreateStartActivity;
import com.chinamobile.mcloud.sdk.family.activity.FamilyAlbumDetailActivity;
import com.chinamobile.mcloud.sdk.family.activity.FamilyMainActivity;
import com.chinamobile.mcloud.sdk.family.adapter.AlbumAdapter;
import com.chinamobile.mcloud.sdk.family.presenter.AlbumTabPresenter;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IAlbumTabView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * Des：家庭纪-》相册
 */
public class AlbumTabFragment extends CloudSdkBaseFragment implements IAlbumTabView {

    /**
     * Message codes sent by the presenter callbacks and dispatched by handleMessage; each value
     * selects exactly one case there.
     */
    private final static int MSG_HAS_ALBUM_VIEW = 1;

    private final static int MSG_FAMILY_EMPTY_VIEW = 2;

    private final static int MSG_FAMILY_FAILURE_VIEW = 3;

    private final static int MSG_CHANGE_FAMILY_CLOUD = 4;

    private CloudSdkPullRefreshLayout mPullRefreshLayout;

    private RecyclerView mRecyclerView;

    private AlbumAdapter albumAdapter;

    private AlbumTabPresenter mAlbumTabPresenter;

    private LinearLayout headLayout;

    private View mAlbumRlvHead, mFailureView, mFamilyAlbumEmpty;

    private Context mContext;

    /**
     * Cloud ID sent with every query and passed as "cloudId" to the album-creation page; set by
     * initData and switchFamily, and compared with the first adapter item's cloud ID in
     * hasAlbumsData.
     */
    private String mCurrentFamilyCloudId;

    private FamilyCloud mFamilyCloud;//家庭云

    /**
     * 1-based page to request; reset to 1 by refreshes, initData and switchFamily and incremented
     * by pull-up. hasAlbumsData reads it when a result arrives to choose between replacing and
     * appending.
     */
    private int pageIndex = 1;

    /**
     * Set in onCreateView so that isCanLoadData ignores setUserVisibleHint calls made before the
     * view exists.
     */
    protected boolean isInit = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_album_tab, container, false);
        isInit = true;
        initView(inflate);
        // The check keeps a second view creation from registering the fragment twice; it is
        // unregistered only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return inflate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both this and setUserVisibleHint call isCanLoadData, so loading runs after whichever
        // comes last, view creation or becoming visible. Each passing call builds a new presenter
        // and reloads page 1.
        isCanLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isCanLoadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportUploadEvent(ImportUploadEvent event) {
        // Only import type 1 reloads the list from page 1; other types are ignored.
        if (event.importType == 1) {//上传相册刷新
            refreshLoad();
        }
    }

    private void initView(View v) {
        // The host activity serves as the context for the adapter and for inflating the header,
        // empty and failure views.
        mContext = getActivity();
        mPullRefreshLayout = (CloudSdkPullRefreshLayout)v.findViewById(R.id.pullRefreshLayout);
        mPullRefreshLayout.setOnRefresh(onRefreshListener);
        mRecyclerView = (RecyclerView)v.findViewById(R.id.recyclerView);
        //初始化相册列表数据
        albumAdapter = new AlbumAdapter(getActivity(),(cloudPhoto, position) -> {
            FamilyCommonUtil.setCurrentCloudPhoto(cloudPhoto);
            getActivity().startActivity(new Intent(mContext, FamilyAlbumDetailActivity.class));
        });
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        mRecyclerView.setAdapter(albumAdapter);
        headLayout = (LinearLayout)v.findViewById(R.id.ly_album_head);
        // The header is built here, while the failure and empty views are built once and kept for
        // later swaps into headLayout.
        initAlbumHead();
        initFamilyFailureView();
        initFamilyEmptyView();
    }

    private CloudSdkPullRefreshLayout.onRefreshListener onRefreshListener = new CloudSdkPullRefreshLayout.onRefreshListener() {
        @Override
        public void onDownRefresh() {
            refreshLoad();
        }

        @Override
        public void onUpRefresh() {
            doUpRefresh();

        }
    };

    /**
     * Pull-up is turned back on because noMoreAlbumList or the empty and failure views may have
     * disabled it.
     */
    public void refreshLoad() {
        if(mPullRefreshLayout != null){
            mPullRefreshLayout.setPullUpEnable(true);
        }
        pageIndex = 1;
        loadData();
    }

    private void doUpRefresh() {
        mPullRefreshLayout.setPullDownEnable(true);
        // The page is incremented before loading; after the first page pageIndex becomes 2, and
        // hasAlbumsData appends that result.
        pageIndex++;
        loadData();
    }

    private void isCanLoadData() {
        if (!isInit) {
            return;
        }
        // An invisible tab loads nothing; the next visibility change retries.
        if (getUserVisibleHint()) {
            initData();
        }
    }

    private void initAlbumHead(){
        mAlbumRlvHead =  View.inflate(mContext,R.layout.layout_main_album_list_head, null);
        TextView tvAlbumHeadAdd = (TextView) mAlbumRlvHead.findViewById(R.id.tv_album_head_add);
        // Opens the album-creation route with the current cloud ID. The fast-click guard stops
        // rapid taps from opening it twice, and each accepted tap is recorded as an event.
        tvAlbumHeadAdd.setOnClickListener(view -> {
            if (!DoubleClickUtil.isFastClick()) {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("cloudId", mCurrentFamilyCloudId);
                ActivityUtil.startActivity("/family/cloudSdk/CloudSdkFamilyGalleryCreateActivity", dataMap);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.mainpage.click.creatalbum"); // 创建相册
            }
        });

        // Clearing first keeps the header from being added on top of another view.
        headLayout.removeAllViews();
        headLayout.addView(mAlbumRlvHead);

    }

    /**
     * Description：失败视图
     */
    private void initFamilyFailureView(){
        if (mFailureView == null) {
            mFailureView = View.inflate(mContext, R.layout.layout_load_error, null);
            // Retry reloads with the current pageIndex and cloud ID, not necessarily page 1.
            mFailureView.findViewById(R.id.tv_reload).setOnClickListener((view)-> this.loadData());
        }
    }

    /**
     * Description：空白视图
     */
    private void initFamilyEmptyView() {
        if (mFamilyAlbumEmpty == null) {
            mFamilyAlbumEmpty = View.inflate(mContext, R.layout.layout_family_album_empty, null);
            View lyCreateAlbum = mFamilyAlbumEmpty.findViewById(R.id.btn_create_album);
            // The empty layout's title bar is hidden because the layout sits inside the tab.
            mFamilyAlbumEmpty.findViewById(R.id.titleBar).setVisibility(View.GONE);
            lyCreateAlbum.setOnClickListener(view -> {
                if (!DoubleClickUtil.isFastClick()) {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("cloudId", mCurrentFamilyCloudId);
                    ActivityUtil.startActivity("/family/cloudSdk/CloudSdkFamilyGalleryCreateActivity", dataMap);
                    CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.mainpage.click.creatalbum"); // 创建相册
                }
            });
        }
    }

    /**
     * Description：初始化视图数据
     */
    private void initData(){
        // A new presenter replaces any previous one on every call. When no family cloud is set,
        // nothing is requested.
        mAlbumTabPresenter = new AlbumTabPresenter(mContext, this);
        this.mFamilyCloud = FamilyCommonUtil.getFamilyCloud();
        if(mFamilyCloud != null){
            this.mCurrentFamilyCloudId = mFamilyCloud.cloudID;
            pageIndex = 1;
            loadData();
        }
    }

    /**
     * Description：加载数据
     */
    private void loadData() {
        // Before initData has run there is no presenter, so a refresh or retry does nothing.
        if (mAlbumTabPresenter != null) {
            mAlbumTabPresenter.queryCloudPhoto(mCurrentFamilyCloudId, pageIndex);
        }
    }

    @Override
    public void getAlbumFailure(String msg) {
        // Each callback hands its result to the handler for the view change, then stops the
        // refresh indicator.
        mHandler.obtainMessage(MSG_FAMILY_FAILURE_VIEW, msg).sendToTarget();
        mPullRefreshLayout.stopRefresh(300);
    }

    @Override
    public void hasAlbumsView(List<CloudPhoto> cloudPhoto) {
        mHandler.obtainMessage(MSG_HAS_ALBUM_VIEW, cloudPhoto).sendToTarget();
        mPullRefreshLayout.stopRefresh(300);
    }

    @Override
    public void familyEmptyView() {
        mHandler.obtainMessage(MSG_FAMILY_EMPTY_VIEW).sendToTarget();
        mPullRefreshLayout.stopRefresh(300);
    }

    @Override
    public void changeFamilyCloud(String currentCloudId) {
        mHandler.obtainMessage(MSG_CHANGE_FAMILY_CLOUD,currentCloudId).sendToTarget();
        mPullRefreshLayout.stopRefresh(300);
    }

    /**
     * True whenever the list is hidden, which the empty and failure views both do; false before
     * the view exists.
     */
    public boolean isAlbumEmpty() {
        if (mRecyclerView == null) {
            return false;
        }
        return mRecyclerView.getVisibility() != View.VISIBLE;
    }

    private void startChangeFamilyCloud(String currentCloudId) {
        // Requires the host to be FamilyMainActivity; an empty ID is ignored.
        if(!StringUtil.isEmpty(currentCloudId)){
            ((FamilyMainActivity) getActivity()).switchFamily(currentCloudId);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Unknown message codes are ignored.
        switch (msg.what) {
            case MSG_HAS_ALBUM_VIEW:
                List<CloudPhoto> collection = (List<CloudPhoto>)msg.obj;
                hasAlbumsData(collection);
                break;
            case MSG_FAMILY_FAILURE_VIEW:
                showAlbumFailureView((String)msg.obj);
                break;
            case MSG_FAMILY_EMPTY_VIEW:
                showFamilyEmptyView();
                break;
            case MSG_CHANGE_FAMILY_CLOUD:
                startChangeFamilyCloud((String)msg.obj);
                break;
        }
    }

    /**
     * Description：显示加载错误视图
     */
    public void showAlbumFailureView(String msg) {
        // Unlike the empty view, this keeps the adapter's albums. Pull-up is disabled while
        // pull-down stays on so the user can retry.
        headLayout.removeAllViews();
        if(mFailureView !=null){
            headLayout.addView(mFailureView);
        }
        mRecyclerView.setVisibility(View.GONE);
        mPullRefreshLayout.setPullUpEnable(false);
        mPullRefreshLayout.setPullDownEnable(true);
    }

    /**
     * Description：显示空白视图
     */
    public void showFamilyEmptyView() {
        // Does nothing until the empty view exists. When shown, it also clears the adapter's
        // collection, dropping the albums shown before.
        if (mFamilyAlbumEmpty != null) {
            headLayout.removeAllViews();
            headLayout.addView(mFamilyAlbumEmpty);
            mRecyclerView.setVisibility(View.GONE);
            mPullRefreshLayout.setPullUpEnable(false);
            mPullRefreshLayout.setPullDownEnable(true);
            albumAdapter.getCollection().clear();
        }
    }

    /**
     * Description：显示失败视图
     */
    @Override
    public void showNetErrorView() {
        // Unlike the other views, this stops the refresh indicator itself, since it is not reached
        // through the posting callbacks.
        if(mFailureView !=null){
            headLayout.removeAllViews();
            headLayout.addView(mFailureView);
            mRecyclerView.setVisibility(View.GONE);
            mPullRefreshLayout.stopRefresh(300);
            mPullRefreshLayout.setPullUpEnable(false);
            mPullRefreshLayout.setPullDownEnable(true);
        }
    }

    @Override
    public void showFamilyCloudNotFound() {
        // With no family cloud, opens the page that starts creating one.
        mContext.startActivity(new Intent(getActivity(), CloudSdkFamilyCreateStartActivity.class));
    }

    /**
     * Description：显示有数据视图
     */
    private void hasAlbumsData(List<CloudPhoto> cloudPhotoList){
        // The album header always returns here, replacing any empty or failure view.
        headLayout.removeAllViews();
        headLayout.addView(mAlbumRlvHead);
        mRecyclerView.setVisibility(View.VISIBLE);
        if (pageIndex == 1) {
            // On page 1 the first album is stored in FamilyCommonUtil, which needs a non-empty
            // list.
            FamilyCommonUtil.setFirstCloudPhoto(cloudPhotoList.get(0));
            if (albumAdapter.getItemCount() > 0) {
                // Albums of the same family already on screen are diffed in place; otherwise, for
                // a switched family or an empty adapter, the list is replaced.
                if (mCurrentFamilyCloudId.equals(albumAdapter.getCollection().get(0).getCloudID())) {
                    dealAlbumListA(cloudPhotoList);
                } else {
                    albumAdapter.setCollection(cloudPhotoList);
                }
            } else {
                albumAdapter.setCollection(cloudPhotoList);
            }
        } else {
            // Later pages are appended.
            albumAdapter.appendCollection(cloudPhotoList);
        }
        albumAdapter.notifyDataSetChanged();
        // A page of fewer than 99 albums is treated as the last, so pull-up is disabled. For
        // example, a page of 40 ends paging, while 99 or more keeps pull-up on. A null list takes
        // the else branch.
        if (cloudPhotoList != null && cloudPhotoList.size() < 99) {
            this.noMoreAlbumList();
        } else {
            mPullRefreshLayout.setPullUpEnable(true);
        }
    }

    /**
     * getSameList finds the albums present in both lists. If their order differs between old and
     * new, the whole list is replaced; otherwise old-only albums are removed, new-only albums
     * inserted and changed albums refreshed.
     */
    private void dealAlbumListA(List<CloudPhoto> newData) {
        List<CloudPhoto> oldData = albumAdapter.getCollection();
        Map<String, List<CloudPhoto>> resultMap = getSameList(newData, oldData);
        if (!isSameSort(resultMap)) {
            albumAdapter.setCollection(newData);
        } else {
            // Indices arrive in descending order, so each removal leaves the positions still to be
            // removed unchanged. For example, [3, 1] removes position 3, then position 1.
            List<Integer> deleteIndexList = getDeleteItemInOldList(oldData, resultMap.get("sameOldList"));
            int size = deleteIndexList.size();
            if (size > 0) {
                for (int i = 0; i < deleteIndexList.size(); i++) {
                    albumAdapter.removeDataByPosition(deleteIndexList.get(i));
                }
            }
            // Insert positions are ascending indices in newData. Kept albums keep their relative
            // order, so inserting in ascending order puts each album at its index in the new list.
            Map<String, Object> addResultMap = getNewItemInNewList(newData, resultMap.get("sameNewList"));
            List<CloudPhoto> addItemList = (List) addResultMap.get("otherList");
            List<Integer> addItemIndexList = (List) addResultMap.get("indexList");
            if (addItemList != null && addItemIndexList != null && addItemList.size() == addItemIndexList.size()
                    && addItemList.size() > 0) {
                for (int i = 0; i < addItemIndexList.size(); i++) {
                    albumAdapter.addDataByPosition(addItemIndexList.get(i), addItemList.get(i));
                }
            }

            // Changed albums are the common pairs whose update time or name differ. Their
            // positions come from oldData, and the item refresh waits 800 after the structural
            // changes.
            Map<String, Object> changeResultMap = getNewItemInOldList(oldData, getChageList(resultMap.get("sameOldList"), resultMap.get("sameNewList")));
            final List<CloudPhoto> changeItemList = (List) changeResultMap.get("otherList");
            final List<Integer> changeItemIndexList = (List) changeResultMap.get("indexList");
            if (changeItemList != null && changeItemIndexList != null && changeItemList.size() == changeItemIndexList.size()
                    && changeItemList.size() > 0) {
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < changeItemIndexList.size(); i++) {
                            albumAdapter.notifyItemByPosition(changeItemIndexList.get(i), changeItemList.get(i));
                        }
                    }
                }, 800);
            }
        }
    }

    /**
     * Removes in place every item of list whose photo ID matches an item of remove, and sets the
     * cover flag to 0 on each kept item during every pass. It returns the same list object, so
     * callers pass copies. With isRemoveFirst, the first remaining item is dropped as well.
     */
    private List<CloudPhoto> getOtherList(List<CloudPhoto> list, List<CloudPhoto> remove, boolean isRemoveFirst) {
        Iterator<CloudPhoto> removeIterator = remove.iterator();
        while (removeIterator.hasNext()) {
            CloudPhoto cloudPhoto = removeIterator.next();
            Iterator<CloudPhoto> iterator = list.iterator();
            while (iterator.hasNext()) {
                CloudPhoto item = iterator.next();
                if (cloudPhoto.getPhotoID().equals(item.getPhotoID())) {
                    iterator.remove();
                } else {
                    item.setHasLoadCover(0);
                }
            }
        }
        if (isRemoveFirst && list != null && list.size() >= 1) {
            list.remove(0);
        }
        return list;
    }

    /**
     * 旧列表中删除在新列表中不存在的数据
     * @param oldData
     * @param updateTempList
     * @return
     */
    private List<Integer> getDeleteItemInOldList(List<CloudPhoto> oldData, List<CloudPhoto> updateTempList) {
        List<Integer> deleteIndexList = new ArrayList();
        // Lists with fewer than two items give nothing to delete. With no common albums every
        // index from 1 up is deleted and index 0 is kept: an old list of 4 gives [1, 2, 3], sorted
        // to [3, 2, 1].
        if (oldData == null || oldData.size() < 2) {
            return deleteIndexList;
        } else {
            if (updateTempList == null || updateTempList.size() == 0) {
                for (int i = 1; i < oldData.size(); i++) {
                    deleteIndexList.add(i);
                }
            } else {
                // The copy stops getOtherList from removing items from the adapter's own list.
                List<CloudPhoto> netData = new ArrayList<>();
                netData.addAll(oldData);
                List<CloudPhoto> deleteList = getOtherList(netData, updateTempList, false);
                for (int i = 0; i < oldData.size(); i++) {
                    CloudPhoto itemData = oldData.get(i);
                    for (int j = 0; j < deleteList.size(); j++) {
                        // Albums with an empty photo ID never match, so they are never deleted
                        // here.
                        if (!StringUtil.isEmpty(itemData.getPhotoID())
                                && itemData.getPhotoID().equals(deleteList.get(j).getPhotoID())) {
                            deleteIndexList.add(i);
                        }
                    }
                }
            }
        }


        // Sorts indices in descending order for safe removal; equal values return 1, which only
        // affects duplicates.
        Collections.sort(deleteIndexList, new Comparator<Integer>() {
            @Override
            public int compare(Integer A, Integer B) {
                return A > B ? -1 : 1;
            }
        });
        return deleteIndexList;
    }

    /**
     * Returns the newData albums absent from updateTempList with their indices in newData. For
     * example, new [A, X, B] with common [A, B] gives otherList [X] and indexList [1]. An empty
     * newData returns an empty map, which the caller's null checks skip.
     */
    private Map<String, Object> getNewItemInNewList(List<CloudPhoto> newData, List<CloudPhoto> updateTempList) {
        int i;
        CloudPhoto itemData;
        CloudPhoto deleteItem;

        Map<String, Object> resultMap = new HashMap();
        List<Integer> indexList = new ArrayList();
        List<CloudPhoto> addList = new ArrayList<>();
        if (newData == null || newData.size() == 0) {
            return resultMap;
        } else if (updateTempList == null || updateTempList.size() == 0) {
            addList.addAll(newData);
            for (i = 0; i < newData.size(); i++) {
                indexList.add(i);
            }
        } else {
            // The list is new but holds the same CloudPhoto objects as newData, so getOtherList's
            // cover-flag reset also reaches newData's items.
            addList.addAll(newData);
            addList = getOtherList(addList, updateTempList, false);

            for (i = 0; i < addList.size(); i++) {
                itemData = addList.get(i);
                for (int j = 0; j < newData.size(); j++) {
                    deleteItem = newData.get(j);
                    if (!StringUtil.isEmpty(itemData.getPhotoID())
                            && itemData.getPhotoID().equals(deleteItem.getPhotoID())) {
                        indexList.add(j);
                    }
                }
            }

        }

        resultMap.put("otherList", addList);
        resultMap.put("indexList", indexList);
        return resultMap;
    }

    /**
     * For each old album that matches a changed album, records the old index and the new object
     * with its cover flag set to 0. With nothing changed the map stays empty, and the caller's
     * null checks skip the refresh.
     */
    private Map<String, Object> getNewItemInOldList(List<CloudPhoto> oldData, List<CloudPhoto> updateTempList) {
        List<Integer> indexList = new ArrayList();
        List<CloudPhoto> resultList = new ArrayList<>();
        Map<String, Object> resultMap = new HashMap();
        if (oldData == null || oldData.size() < 1) {
            return resultMap;
        } else {
            if (updateTempList != null && updateTempList.size() != 0) {
                for (int i = 0; i < oldData.size(); i++) {
                    CloudPhoto itemData = oldData.get(i);
                    for (int j = 0; j < updateTempList.size(); j++) {
                        CloudPhoto deleteItem = updateTempList.get(j);
                        if (!StringUtil.isEmpty(itemData.getPhotoID())
                                && itemData.getPhotoID().equals(deleteItem.getPhotoID())) {
                            indexList.add(i);
                            updateTempList.get(j).setHasLoadCover(0);
                            resultList.add(updateTempList.get(j));
                        }
                    }
                }

                resultMap.put("otherList", resultList);
                resultMap.put("indexList", indexList);
            }
        }

        return resultMap;
    }

    @Override
    public void noMoreAlbumList() {
        mPullRefreshLayout.setPullUpEnable(false);

    }

    /**
     * Compares the common albums position by position. For example, old [A, B, C] and new [B, A]
     * give sameOld [A, B] and sameNew [B, A], which returns false and forces a full replace. An
     * empty common list returns true.
     */
    private boolean isSameSort(Map<String, List<CloudPhoto>> resultMap) {
        List<CloudPhoto> sameNew = resultMap.get("sameNewList");
        List<CloudPhoto> sameOld = resultMap.get("sameOldList");
        boolean isOrder = true;

        for (int i = 0; i < sameNew.size(); ++i) {
            if (!sameOld.get(i).getPhotoID().equals(sameNew.get(i).getPhotoID())) {
                isOrder = false;
                break;
            }
        }

        Logger.d("TAG", "isOldSort--->" + isOrder);
        return isOrder;
    }

    /**
     * otherData is the new list and rawData the old one. sameOldList keeps the common albums in
     * old order and sameNewList in new order; the break stops at the first match, and empty photo
     * IDs are excluded.
     */
    private Map<String, List<CloudPhoto>> getSameList(List<CloudPhoto> otherData, List<CloudPhoto> rawData) {
        List<CloudPhoto> sameNewList = new ArrayList<>();
        List<CloudPhoto> sameOldList = new ArrayList<>();
        CloudPhoto itemData;

        int i;
        for (i = 0; i < rawData.size(); i++) {
            itemData = rawData.get(i);
            for (int j = 0; j < otherData.size(); j++) {
                CloudPhoto deleteItem = otherData.get(j);
                if (!StringUtil.isEmpty(itemData.getPhotoID()) && itemData.getPhotoID().equals(deleteItem.getPhotoID())) {
                    sameOldList.add(itemData);
                    break;
                }
            }
        }

        for (i = 0; i < otherData.size(); i++) {
            itemData = otherData.get(i);
            for (int j = 0; j < rawData.size(); j++) {
                CloudPhoto deleteItem = rawData.get(j);
                if (!StringUtil.isEmpty(itemData.getPhotoID()) && itemData.getPhotoID().equals(deleteItem.getPhotoID())) {
                    sameNewList.add(itemData);

                    break;
                }
            }
        }

        Map<String, List<CloudPhoto>> resultMap = new HashMap();
        resultMap.put("sameNewList", sameNewList);
        resultMap.put("sameOldList", sameOldList);
        return resultMap;
    }

    /**
     * Pairs the two common lists by index and returns nothing when their sizes differ. A pair
     * counts as changed when either update time is null, the times differ, or the names differ;
     * the new version goes into the result.
     */
    private List<CloudPhoto> getChageList(List<CloudPhoto> sameOldList, List<CloudPhoto> sameNewList) {
        List<CloudPhoto> indexList = new ArrayList();
        if (sameOldList != null && sameNewList != null && sameOldList.size() != 0 && sameNewList.size() != 0) {
            if (sameOldList.size() != sameNewList.size()) {
                return indexList;
            } else {
                for (int i = 0; i < sameOldList.size(); i++) {
                    CloudPhoto oldData = sameOldList.get(i);
                    CloudPhoto newData = sameNewList.get(i);
                    if (!(oldData.getLastUpdateTime() != null && newData.getLastUpdateTime() != null && newData.getLastUpdateTime().equals(oldData.getLastUpdateTime()) && newData.getPhotoName().equals(oldData.getPhotoName()))) {
                        indexList.add(sameNewList.get(i));
                    }
                }
                return indexList;
            }
        } else {
            return indexList;
        }
    }

    public void switchFamily(String currentCloudId) {
        // A non-empty ID reloads page 1 for that cloud through the existing presenter. An empty ID
        // shows the empty view.
        if (!TextUtils.isEmpty(currentCloudId)) {
            this.mCurrentFamilyCloudId = currentCloudId;
            pageIndex = 1;
            loadData();
        } else {
            showFamilyEmptyView();
        }
    }

}
