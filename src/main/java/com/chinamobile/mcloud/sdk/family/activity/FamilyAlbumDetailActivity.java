/*
 * Loads every image of the current album page by page from queryContentInfo, then splits them into
 * day rows in the album's AlbumDetailCache list and redraws the list. onCreate builds one request
 * map that loadPage reuses, changing only its pageInfo. Each page's callback asks for the next
 * page while pages come back full, gathering all contents in one shared list. Only after the last
 * page does fillRows rebuild the cached rows from that list, and MSG_LOADED then has handleMessage
 * hide the progress and refresh the adapter.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentinfo.QueryContentInfoRsp;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.adapter.AlbumDetailAdapter;
import com.chinamobile.mcloud.sdk.family.bean.AlbumDetailItem;
import com.chinamobile.mcloud.sdk.family.cache.AlbumDetailCache;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.widget.AlbumDetailItemView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One album of the family cloud (FamilyCommonUtil's current album): its images by upload day, a
 * row of AlbumDetailItemView.COLUMNS images at a time (AlbumDetailAdapter). The rows are kept in
 * AlbumDetailCache under the album's photo id.
 */
public class FamilyAlbumDetailActivity extends FamilyBaseActivity {

    /**
     * What loadPage sends once the rows are rebuilt, or once the load has ended without them.
     */
    private static final int MSG_LOADED = 1;

    /** Images asked for at once. */
    private static final int PAGE_SIZE = 200;

    private AlbumDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_album_detail);
        // Without a current album there is nothing to query, so the screen closes at once.
        final CloudPhoto album = FamilyCommonUtil.getCurrentCloudPhoto();
        if (album == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.album_name)).setText(album.getPhotoName());
        RecyclerView list = (RecyclerView) findViewById(R.id.album_detail_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AlbumDetailAdapter(this);
        list.setAdapter(adapter);
        showProgress();
        CommonAccountInfo account = new CommonAccountInfo();
        account.account = CloudSdkAccountManager.getUserInfo().getAccount();
        account.accountType = "1";
        Map<String, Object> request = new HashMap<>();
        request.put("commonAccountInfo", account);
        request.put("cloudID", album.getCloudID());
        request.put("photoID", album.getPhotoID());
        // The order the contents come back in; fillRows relies on it to keep each day's images
        // together.
        request.put("sortType", FamilyCommonUtil.getAlbumDetailSortType(album.getPhotoID()));
        // Paging starts at 1 with an empty list that collects every page's contents.
        loadPage(album, request, 1, new ArrayList<ContentInfo>());
    }

    /** Asks for one page of the album; asks for the next while a page comes back full. */
    private void loadPage(final CloudPhoto album, final Map<String, Object> request, final int pageNum,
                          final List<ContentInfo> loaded) {
        // Overwrites the previous page's pageInfo in the shared map; the other fields stay as
        // onCreate set them.
        request.put("pageInfo", new PageInfo(PAGE_SIZE, pageNum));
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/queryContentInfo",
                JsonUtil.object2JsonString(request), FamilyCommonUtil.getPostHeaders(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failure after some pages still shows what came so far. A failure on
                        // the first page leaves the cached rows and the adapter untouched and only
                        // drops the progress.
                        if (pageNum > 1) {
                            fillRows(AlbumDetailCache.getInstance().getAlbumDetailItemList(album.getPhotoID()), loaded);
                            mHandler.obtainMessage(MSG_LOADED).sendToTarget();
                        } else {
                            hideProgress();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        QueryContentInfoRsp rsp = JsonUtil.parseObject(response, QueryContentInfoRsp.class);
                        boolean ok = rsp != null && rsp.result != null && "0".equals(rsp.result.getResultCode())
                                && rsp.getGetDiskResult() != null;
                        if (ok) {
                            List<ContentInfo> page = rsp.getGetDiskResult().getContentList();
                            if (page != null) {
                                loaded.addAll(page);
                                // A full page means there may be more. 450 images take pages of
                                // 200, 200 and 50, and rows are filled once, after the 50. An
                                // album of exactly 400 costs a third request that comes back
                                // short.
                                if (page.size() >= PAGE_SIZE) {
                                    loadPage(album, request, pageNum + 1, loaded);
                                    return;
                                }
                            }
                        }
                        // A refused first page keeps the cached rows as they were, yet MSG_LOADED
                        // still goes out so the progress ends.
                        if (ok || pageNum > 1) {
                            fillRows(AlbumDetailCache.getInstance().getAlbumDetailItemList(album.getPhotoID()), loaded);
                        }
                        mHandler.obtainMessage(MSG_LOADED).sendToTarget();
                    }
                });
    }

    /** Puts contents into rows: a new row for each day, and when a row is full. */
    private static synchronized void fillRows(List<AlbumDetailItem> rows, List<ContentInfo> contents) {
        // The cached list is rebuilt in place, so whoever holds it sees the new rows; null
        // contents leave it empty.
        rows.clear();
        if (contents == null) {
            return;
        }
        AlbumDetailItem row = null;
        for (ContentInfo content : contents) {
            String day = DateUtil.format(content.uploadTime, "yyyyMMddHHmmss", "yyyy年MM月dd日");
            // Days group only when same-day images are adjacent in contents; a day seen again
            // later starts a fresh header row.
            boolean newDay = row == null || !day.equals(row.groupDate);
            // With COLUMNS at 4, six images of one day and then one of the next give rows of 4, 2
            // and 1, with newGroupDate true, false and true.
            if (newDay || row.contents.size() >= AlbumDetailItemView.COLUMNS) {
                row = new AlbumDetailItem();
                row.groupDate = day;
                row.newGroupDate = newDay;
                rows.add(row);
            }
            row.contents.add(content);
            // Keeps selectList and selectNo the same length as contents, with each image unchosen.
            row.selectList.add(false);
            row.selectNo.add(0);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Arrives after the last page has been put into rows, after a later page failed, or after
        // a refused first page.
        if (msg.what == MSG_LOADED) {
            hideProgress();
            adapter.updateData();
            adapter.notifyDataSetChanged();
        }
    }
}
