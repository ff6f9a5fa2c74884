/*
 * Shows video items as square cells, using the same layout and cell sizing as PictureNewsAdapter.
 * onBindViewHolder loads the thumbnail URL through Glide, center-cropped with 4dp rounded corners
 * and a shared placeholder and error drawable. It always shows the play badge, adds the view_bg
 * and tv_more overlay to a qualifying last cell, and forwards image taps to the listener held by
 * RecyclerBaseAdapter.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;

public class VideoNewsAdapter extends RecyclerBaseAdapter<McsContentItem,VideoNewsAdapter.ViewHolder> {


    @Override
    public VideoNewsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent and attachToRoot false gives the row layout params that the
        // ViewHolder constructor then resizes.
        return new VideoNewsAdapter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.chinamobile.mcloud.sdk.main.R.layout.adapter_pic_video_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoNewsAdapter.ViewHolder holder, final int position) {
        McsContentItem item = getItem(position);
        // A null item or null contentInfo returns before any view is set, so a recycled cell keeps
        // what it showed last.
        if (item == null) return;

        McsContentInfo contentInfo = item.contentInfo;
        if (contentInfo == null) return;

        // 加载缩略图，带4dp圆角
        ((RequestBuilder) ((RequestBuilder) Glide.with(holder.itemView.getContext()).load(contentInfo.thumbnailURL)
                .transform(new com.bumptech.glide.load.Transformation[]{new CenterCrop(),
                        new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(), 4.0F))})
                .placeholder(R.drawable.shape_placeholder_radius_4)).error(R.drawable.shape_placeholder_radius_4)).into(holder.img_content);

        // The overlay appears only when the last cell sits at index 3 or later. With 5 items,
        // position 4 shows it; with 2 items no cell does.
        boolean hasBg = position >= 3 && position == getItemCount() - 1;
        // The play badge is made visible on every bound cell, whatever its position.
        holder.img_play.setVisibility(View.VISIBLE);
        // Both outcomes set visibility, so a recycled cell that is no longer last hides the
        // overlay again.
        holder.view_bg.setVisibility(hasBg ? View.VISIBLE : View.GONE );
        holder.tv_more.setVisibility(hasBg ? View.VISIBLE : View.GONE);
        // Rebinding replaces the earlier listener. This one reports the position captured at this
        // bind and is skipped while no item listener is set.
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
            // Square side = (screen width - dip2px(40)) / 4 with integer division, for example 240
            // when the screen is 1080 and dip2px gives 120.
            layoutParams.height = layoutParams.width = (SystemUtil.getScreenWith(itemView.getContext()) - SystemUtil.dip2px(itemView.getContext(), 40)) / 4;
            img_content = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_content);
            img_play = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_play);
            view_bg = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.view_bg);
            tv_more = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_more);
        }
    }
}
