/*
 * Shows a list of cloud albums as selectable rows, each with a name, a photo count and up to three
 * cover thumbnails, and lets one row be marked as selected. When a row is bound and its cover has
 * not been loaded yet, the model fetches the album's contents over OkHttp. The response is parsed
 * on the callback thread and passed back on the UI thread to onBindData. onBindData takes the
 * first three thumbnail URLs and the node count and passes them to the holder's bindData. bindData
 * writes any changed values into the shared CloudPhoto and asks for that row to be rebound, which
 * then shows the new covers. Every step reads the same cloudPhotos list, so that list is updated
 * in place rather than replaced.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentinfo.QueryContentInfoRsp;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.model.SelectCurrentAlbumModel;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.util.FamilyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class SelectCurrentAlbumAdapter extends RecyclerView.Adapter<SelectCurrentAlbumAdapter.MyHolder> {
    /**
     * Must be an Activity whenever cover loading runs, because responses are posted back through
     * runOnUiThread.
     */
    private Context mContext;
    /**
     * Backing list that setCloudPhotos refills in place; the positions passed to bindData index
     * into it.
     */
    private List<CloudPhoto> cloudPhotos;
    private SelectCurrentAlbumModel currentAlbumModel;
    private OnItemClickListener onItemClickListener;

    public SelectCurrentAlbumAdapter(Context context) {
        // Starts with an empty list, which setCloudPhotos later refills in place.
        this(context, new ArrayList());
    }

    public List<CloudPhoto> getCloudPhotos() {
        return cloudPhotos;
    }

    public interface SyncBaseViewHolder {
        /**
         * Receives the cover data for one album position, where total is the item count reported
         * by the server.
         */
        void bindData(int position, String firstUrl, String secondUrl, String thirdUrl, int total);
    }

    public interface OnItemClickListener{
        public void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return cloudPhotos.size();
    }

    class MyHolder extends RecyclerView.ViewHolder implements SyncBaseViewHolder{
        public TextView tvAlbumName, tvAlbumNum;
        public View upload;
        public ImageView img1, img2, img3;
        public ImageView ivSelect, ivNext;
        public View rootView;


        private View divLine;

        /**
         * The name, count, images and next arrow are looked up inside the upload sub-layout, while
         * the selection mark is looked up from the row root.
         */
        public MyHolder(View vRoot) {
            super(vRoot);
            upload = vRoot.findViewById(R.id.ly_upload_select_item);
            img1 = upload.findViewById(R.id.iv_item1);
            img2 = upload.findViewById(R.id.iv_item2);
            img3 = upload.findViewById(R.id.iv_item3);
            tvAlbumName = upload.findViewById(R.id.tv_upload_select_name);
            tvAlbumNum = upload.findViewById(R.id.tv_upload_select_count);
            ivSelect = vRoot.findViewById(R.id.iv_select);
            ivNext = upload.findViewById(R.id.image_next);
            rootView = vRoot;
        }

        @Override
        public void bindData(int position, String firstUrl, String secondUrl, String thirdUrl, int total) {
            Logger.d("", "SelectAlbumAdapter---bindData");
            boolean needUpdate = false;

            CloudPhoto album = cloudPhotos.get(position);
            // The cover is marked as loaded before any comparison, so onBindViewHolder does not
            // request it again, even when an empty result supplied blank values.
            album.setHasLoadCover(1);
            if (total != album.getContentNum()) {
                album.setContentNum(total);
                needUpdate = true;
            }

            // An empty URL never clears one that is already stored; only a new non-empty value
            // counts as a change.
            if (!StringUtil.isEmpty(firstUrl) && !firstUrl.equals(album.getFirstURL())) {
                album.setFirstURL(firstUrl);
                needUpdate = true;
            }
            if (!StringUtil.isEmpty(secondUrl) && !secondUrl.equals(album.getSecondURL())) {
                album.setSecondURL(secondUrl);
                needUpdate = true;
            }
            if (!StringUtil.isEmpty(thirdUrl) && !thirdUrl.equals(album.getThirdURL())) {
                album.setThirdURL(thirdUrl);
                needUpdate = true;
            }

            // Rebinding happens only on a change; the rebind does not fetch again because the
            // loaded flag is now set.
            if (needUpdate) {
                SelectCurrentAlbumAdapter.this.notifyItemChanged(position);
            }
        }
    }

    /**
     * Turns a content query response into three cover URLs and a count. A missing response, a
     * missing result, a result code other than "0" or a missing disk result binds empty URLs and a
     * zero count.
     */
    public void onBindData(final MyHolder holder, QueryContentInfoRsp aRsp, final int position) {
        if (aRsp == null || aRsp.result == null || !"0".equals(aRsp.result.getResultCode())) {
            holder.bindData(position, "", "", "", 0);
            return;
        }

        if (aRsp.getGetDiskResult() == null) {
            holder.bindData(position, "", "", "", 0);
            return;
        }

        String firstThumbUrl = "";
        String secondThumbUrl = "";
        String thirdThumbUrl = "";

        List<ContentInfo> contentInfoList = aRsp.getGetDiskResult().getContentList();
        // If the content list is null, bindData is never called, so the loaded flag stays unset
        // and the next bind of this row requests the covers again.
        if (contentInfoList != null) {
            // Only indices 0 to 2 are used: for example, a two-item list fills the first two URLs
            // and leaves the third empty.
            for (int i = 0; i < contentInfoList.size(); i++) {
                if (i == 0) {
                    firstThumbUrl = contentInfoList.get(0).getBigthumbnailURL();
                } else if (i == 1) {
                    secondThumbUrl = contentInfoList.get(1).getBigthumbnailURL();
                } else if (i == 2) {
                    thirdThumbUrl = contentInfoList.get(2).getBigthumbnailURL();
                }
            }
            // The count comes from the node count, which may differ from the number of entries in
            // the list.
            holder.bindData(position, firstThumbUrl, secondThumbUrl, thirdThumbUrl, aRsp.getGetDiskResult().getNodeCount());
        }
    }

    /**
     * Copies into the existing list instead of replacing it, so the list given to the constructor
     * and returned by getCloudPhotos stays the same object. The view is not notified here.
     */
    public void setCloudPhotos(List<CloudPhoto> cloudPhotos) {
        if (this.cloudPhotos != null) {
            this.cloudPhotos.clear();
            this.cloudPhotos.addAll(cloudPhotos);
        }
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        final CloudPhoto cloudPhoto = cloudPhotos.get(position);
        holder.tvAlbumName.setText(cloudPhoto.getPhotoName());
        String contentNum;
        // A zero count gets a space before the unit; a count of 5, for example, gives "5张".
        if (cloudPhoto.getContentNum() == 0)
            contentNum = "0 张";
        else
            contentNum = cloudPhoto.getContentNum() + "张";
        holder.tvAlbumNum.setText(contentNum);

        holder.ivNext.setVisibility(View.GONE);
        // INVISIBLE keeps the mark's space, so unselected rows stay aligned with the selected one.
        if (cloudPhoto.isSelected())
            holder.ivSelect.setVisibility(View.VISIBLE);
        else
            holder.ivSelect.setVisibility(View.INVISIBLE);

        // A fetch starts only for albums that have an ID and whose cover is not loaded yet.
        // onFailure does nothing, so a failed request leaves the flag unset and a later bind tries
        // again.
        if (!StringUtil.isEmpty(cloudPhoto.getPhotoID())
                && cloudPhoto.getHasLoadCover() == 0) {
            Logger.d("tag", "SelectAlbumAdapter---loadCover:" + cloudPhoto.getPhotoID());
            int detailType = FamilyCommonUtil.getAlbumDetailSortType(cloudPhoto.getPhotoID());
            currentAlbumModel.loadAlbumListViewHolderCover(FamilyCommonUtil.getFamilyCloud().cloudID,
                    cloudPhoto.getPhotoID(), detailType,
                    new Callback() {
                        @Override
                        public void onFailure(@NotNull Call call, @NotNull IOException e) {

                        }

                        @Override
                        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                            String string = null;
                            try {
                                // The body is read on the OkHttp callback thread; a read failure
                                // is only printed and leaves string null.
                                string = response.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Logger.d("TAG", "QueryCloudMemberRsp = " + string);
                            final QueryContentInfoRsp aRsp = JsonUtil.parseJsonObject(string, QueryContentInfoRsp.class);
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The album is looked up again, since the list may have
                                    // changed before the response arrived. If it is gone, the
                                    // response is dropped.
                                    int currentPosition = cloudPhotos.indexOf(cloudPhoto);
                                    if (currentPosition < 0) {
                                        return;
                                    }
                                    onBindData(holder, aRsp, currentPosition);
                                }
                            });
                        }
                    });
        }

        // The images come from the URLs stored on the album, so the covers appear once bindData
        // has saved them and triggered a rebind.
        FamilyUtil.loadImage(mContext, cloudPhoto.getFirstURL(), holder.img1);
        FamilyUtil.loadImage(mContext, cloudPhoto.getSecondURL(), holder.img2);
        FamilyUtil.loadImage(mContext, cloudPhoto.getThirdURL(), holder.img3);

        // position is captured at bind time. The listener is told first, then every album is
        // deselected and the clicked one is selected. Without a listener the selection stays the
        // same, but all rows are still redrawn.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(position);

                    for (CloudPhoto cloudPhoto : cloudPhotos) {
                        cloudPhoto.setSelected(false);
                    }
                    cloudPhotos.get(position).setSelected(true);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public SelectCurrentAlbumAdapter.MyHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View vRoot = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.layout_item_select_current_album, parent, false);
        MyHolder myHolder = new MyHolder(vRoot);
        return myHolder;
    }

    public void setOnItemClickListener(SelectCurrentAlbumAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the given list as the backing list and creates the model that runs the cover requests.
     */
    public SelectCurrentAlbumAdapter(Context context, List<CloudPhoto> cloudPhotos) {
        mContext = context;
        this.cloudPhotos = cloudPhotos;
        currentAlbumModel = new SelectCurrentAlbumModel();
    }
}
