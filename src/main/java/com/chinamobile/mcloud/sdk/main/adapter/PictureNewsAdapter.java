/*
 * Shows image items as square cells and loads each thumbnail URL through Glide with a center crop
 * and 4dp rounded corners. ViewHolder sizes every cell from the screen width when it is created.
 * onBindViewHolder loads the image and decides whether the last cell shows the view_bg and tv_more
 * overlay. It also forwards taps on the image to the listener held by RecyclerBaseAdapter. The
 * layout is shared with VideoNewsAdapter.
 */
package com.chinamobile.mcloud.sdk.main.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;

public class PictureNewsAdapter extends RecyclerBaseAdapter<McsContentItem,PictureNewsAdapter.ViewHolder> {


    @Override
    public PictureNewsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot false keeps the row detached but gives it layout params from the parent,
        // which the ViewHolder constructor resizes.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.chinamobile.mcloud.sdk.main.R.layout.adapter_pic_video_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PictureNewsAdapter.ViewHolder holder, final int position) {
        McsContentItem item = getItem(position);
        // A null item or null contentInfo returns before the image, overlay or listener is set, so
        // a recycled cell keeps its previous state.
        if (item == null) return;

        McsContentInfo contentInfo = item.contentInfo;
        if (contentInfo == null) return;

        // 加载缩略图，带4dp圆角
        BaseRequestOptions request = Glide.with(holder.img_content.getContext()).load(contentInfo.thumbnailURL);
        // CenterCrop runs before RoundedCorners, so the corners are cut on the already cropped
        // bitmap. The radius is 4dp passed through dip2px. The same drawable serves as placeholder
        // and error image.
        Transformation[] transformations = new Transformation[]{new CenterCrop(), new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(), 4.0F))};
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) request.transform(transformations))
                .placeholder(R.drawable.shape_placeholder_radius_4)).error(R.drawable.shape_placeholder_radius_4)).into(holder.img_content);

        // The overlay shows only on the last cell, and only when that cell is at index 3 or later.
        // With 4 items, position 3 gets it; with 3 items the last index is 2 and nothing shows.
        boolean hasBg = position >= 3 && position == getItemCount() - 1;
        // Both outcomes set visibility explicitly, so a recycled cell that was once last loses the
        // overlay.
        holder.view_bg.setVisibility(hasBg ? View.VISIBLE : View.GONE );
        holder.tv_more.setVisibility(hasBg ? View.VISIBLE : View.GONE);
        // A new listener replaces the one from the cell's earlier use. It captures this bind's
        // position and does nothing while no item listener is set.
        holder.img_content.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v,position);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_content;
        private ImageView img_play;
        private View view_bg;
        private TextView tv_more;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Each cell becomes a square with side (screen width minus dip2px(40)) / 4 in integer
            // division. For example, (1080 - 120) / 4 = 240 when dip2px returns 120.
            // getLayoutParams is non-null because onCreateViewHolder inflates with the parent.
            layoutParams.height = layoutParams.width = (SystemUtil.getScreenWith(itemView.getContext()) - SystemUtil.dip2px(itemView.getContext(), 40)) / 4;
            img_content = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_content);
            // img_play is found here but never changed by this adapter, so it keeps the visibility
            // set in the layout.
            img_play = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_play);

            view_bg = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.view_bg);
            tv_more = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_more);
        }
    }
}
