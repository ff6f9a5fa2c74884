/*
 * Binds the family file tab's models to rows of name, icon and an info line holding the time, plus
 * the size for files. The music catalog is kept apart: its taps go to the music listener, its long
 * press is not taken and its operation button is hidden, while other rows get the base adapter's
 * binding first. The listeners are fields read when an event fires, so setting them after binding
 * still takes effect. getImageContentList turns the image contents of the current data into the
 * viewer's list and index.
 */
package com.chinamobile.mcloud.sdk.family.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFamilyFileInfoModel;
import com.chinamobile.mcloud.sdk.common.data.ImageContentList;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileModuleUtil;
import com.chinamobile.mcloud.sdk.family.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The family file tab's rows: the fixed music catalog (FAMILY_FILE_CATALOG_MUSIC), catalogs and
 * contents. A tap on the music row goes to the music listener, other taps to the item listener;
 * a long press and the row's operation button open the selection.
 */
public class FileTabAdapter extends RecyclerBaseAdapter<CloudSdkFamilyFileInfoModel, FileTabAdapter.ViewHolder> {

    public interface OnItemMusicClickListener {
        void onItemMusicClick(int position, CloudSdkFamilyFileInfoModel model);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    public interface OnItemOperationClickListener {
        void onItemOperationClick(int position, CloudSdkFamilyFileInfoModel model);
    }

    private final Context mContext;
    private OnItemMusicClickListener mOnItemMusicClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemOperationClickListener mOnItemOperationClickListener;

    public FileTabAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemMusicClickListener(OnItemMusicClickListener listener) {
        mOnItemMusicClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnItemOperationClickListener(OnItemOperationClickListener listener) {
        mOnItemOperationClickListener = listener;
    }

    /**
     * A row is the music catalog only when its catalog id equals FAMILY_FILE_CATALOG_MUSIC;
     * content-only rows never are.
     */
    private static boolean isMusicCatalog(CloudSdkFamilyFileInfoModel model) {
        return model != null && model.getCatalogInfo() != null
                && Constant.FAMILY_FILE_CATALOG_MUSIC.equals(model.getCatalogInfo().catalogID);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_file_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CloudSdkFamilyFileInfoModel model = getItem(position);
        if (model == null) {
            return;
        }
        // The music row skips the base binding, so its click goes only to the music listener.
        if (isMusicCatalog(model)) {
            holder.itemView.setOnClickListener(v -> {
                if (mOnItemMusicClickListener != null) {
                    // The position is read at tap time, since rows may have moved since binding.
                    mOnItemMusicClickListener.onItemMusicClick(holder.getAdapterPosition(), model);
                }
            });
        } else {
            super.onBindViewHolder(holder, position);
        }
        // Returning false for the music row leaves its long press unconsumed; other rows return
        // what the listener returns, or false when none is set.
        holder.itemView.setOnLongClickListener(v -> !isMusicCatalog(model) && mOnItemLongClickListener != null
                && mOnItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition()));
        // INVISIBLE rather than GONE keeps the button's space, so the music row lays out like the
        // others.
        holder.ivOperation.setVisibility(isMusicCatalog(model) ? View.INVISIBLE : View.VISIBLE);
        holder.ivOperation.setOnClickListener(v -> {
            if (mOnItemOperationClickListener != null) {
                mOnItemOperationClickListener.onItemOperationClick(holder.getAdapterPosition(), model);
            }
        });

        // Cancels any Glide load still aimed at this reused icon, so an earlier row's thumbnail
        // cannot land here later; catalog rows and rows without a thumbnail then set their icon
        // directly.
        Glide.with(mContext).clear(holder.ivIcon);
        CloudCatalogInfo catalog = model.getCatalogInfo();
        CloudContent content = model.getContentInfo();
        String time = null;
        // A catalog wins when a model carries both a catalog and a content.
        if (catalog != null) {
            holder.tvName.setText(catalog.catalogName == null ? "" : catalog.catalogName);
            holder.ivIcon.setImageResource(com.chinamobile.mcloud.sdk.common.R.drawable.cloud_sdk_ic_folder);
            time = catalog.lastUpdateTime;
            // Times in yyyyMMddHHmmss are shown as yyyy-MM-dd HH:mm; a missing time shows as empty
            // text.
            holder.tvInfo.setText(time == null ? "" : DateUtil.format(time, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
        } else if (content != null) {
            holder.tvName.setText(content.contentName == null ? "" : content.contentName);
            int icon = com.chinamobile.mcloud.sdk.common.R.drawable.cloud_sdk_ic_file;
            if (!TextUtils.isEmpty(content.thumbnailURL)) {
                // The file icon stands in while the thumbnail loads and when the load fails.
                Glide.with(mContext).load(content.thumbnailURL).placeholder(icon).error(icon).into(holder.ivIcon);
            } else {
                holder.ivIcon.setImageResource(icon);
            }
            time = content.lastUpdateTime;
            String text = time == null ? "" : DateUtil.format(time, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm");
            // Files show the time, two spaces, then the formatted size; without a time the line
            // starts with the two spaces.
            holder.tvInfo.setText(text + "  " + SystemUtil.formatSize(content.contentSize));
        }
    }

    /**
     * The list's pictures for the image viewer, in list order, and where the tapped one sits (0
     * when it is not among them).
     */
    public ImageContentList getImageContentList(String contentID) {
        ImageContentList list = new ImageContentList();
        List<McsContentItem> items = new ArrayList<>();
        // Indexes count images only. For rows [catalog, image A, document, image B], a tap on B
        // gives [A, B] with index 1. A null or unmatched id gives 0, the first picture, and with a
        // repeated id the last match wins.
        int selected = 0;
        for (CloudSdkFamilyFileInfoModel model : getData()) {
            CloudContent content = model.getContentInfo();
            // Catalogs, rows without content and contents that are not images are left out.
            if (content == null || content.contentType != Constant.TYPE_CONTENT_IMAGE) {
                continue;
            }
            // The id is compared after conversion, on the McsContentInfo the viewer will receive.
            McsContentInfo info = CloudSdkFileModuleUtil.convertCloudContent(content);
            if (contentID != null && contentID.equals(info.contentID)) {
                selected = items.size();
            }
            McsContentItem item = new McsContentItem();
            item.contentInfo = info;
            items.add(item);
        }
        list.imageList = items;
        list.selectedImageIndex = selected;
        return list;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvName;
        final TextView tvInfo;
        final ImageView ivOperation;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
            ivOperation = itemView.findViewById(R.id.iv_operation);
        }
    }
}
