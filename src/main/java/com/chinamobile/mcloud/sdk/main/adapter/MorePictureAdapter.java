/*
 * Shows pictures as square thumbnail cells whose side is a quarter of the screen width minus a
 * dip2px(40) margin. Each thumbnail is loaded by Glide with a rounded placeholder. In manager mode
 * a select icon appears, and its taps flip the item's isSelected flag and adjust mSelectCount.
 * hasSelected reports whether that count is above zero, and setManagerMode zeroes it when leaving
 * the mode.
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
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;

public class MorePictureAdapter extends RecyclerBaseAdapter<McsContentItem, MorePictureAdapter.ViewHolder> {

    /**
     * When false, every bound cell hides its select icon and has its stored selection cleared.
     */
    private boolean mode_manager = false;
    /**
     * Net count of selections made by tapping select icons; only the tap handler and
     * setManagerMode change it.
     */
    private int mSelectCount = 0;

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_content;
        private ImageView img_play;
        private ImageView img_select;
        private View view_bg;
        private TextView tv_more;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The view was inflated with the parent as root, which is what gives it layout params
            // to edit here before it is first laid out.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Side = (screen width - dip2px(40)) / 4 in integer division, applied to both width
            // and height so cells are square. For example, a screen width of 1080 with dip2px
            // returning 120 gives 960 / 4 = 240.
            layoutParams.width = layoutParams.height = (SystemUtil.getScreenWith(itemView.getContext()) - SystemUtil.dip2px(itemView.getContext(), 40)) / 4;

            img_content = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_content);
            img_play = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_play);
            img_select = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_select);
            view_bg = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.view_bg);
            tv_more = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_more);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same cell layout as the video adapter; the play badge in it is left as inflated
        // here.
        View v = LayoutInflater.from(parent.getContext()).inflate(com.chinamobile.mcloud.sdk.main.R.layout.adapter_pic_video_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final McsContentItem mcsContentItem = getItem(position);
        // A null item or null content info returns early, so a recycled cell keeps its previous
        // thumbnail and select icon.
        if (mcsContentItem == null) {
            return;
        }
        final McsContentInfo mcsContentInfo = mcsContentItem.contentInfo;
        if (mcsContentInfo == null) {
            return;
        }

        // Glide applies CenterCrop first, so RoundedCorners with radius dip2px(4) rounds the
        // cropped image. The same rounded shape shows while loading and on error, so a missing
        // link still leaves a shaped cell.
        String link = mcsContentInfo.thumbnailURL;// 图片link，有可能为空

        ((RequestBuilder) ((RequestBuilder) Glide.with(holder.img_content.getContext())
                .load(link)
                .transform(new com.bumptech.glide.load.Transformation[]{new CenterCrop(), new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(), 4))})
                .placeholder(R.drawable.shape_placeholder_radius_4))
                .error(R.drawable.shape_placeholder_radius_4)).into(holder.img_content);



        holder.img_select.setVisibility(mode_manager ? View.VISIBLE : View.GONE);
        // Selection lives on the item so it survives recycling, but it is forced to false whenever
        // manager mode is off.
        mcsContentItem.isSelected = mode_manager && mcsContentItem.isSelected;
        holder.img_select.setImageResource(mcsContentItem.isSelected
                ? com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_blue
                : com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_false);
        holder.img_select.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mcsContentItem.isSelected = !mcsContentItem.isSelected;
                holder.img_select.setImageResource(mcsContentItem.isSelected
                        ? com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_blue
                        : com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_false);
                // Selecting adds one and deselecting subtracts one, so the count tracks net taps
                // since the last reset.
                mSelectCount += mcsContentItem.isSelected ? 1 : -1;
            }
        });
    }

    public boolean hasSelected() {
        return mSelectCount > 0;
    }

    public void setManagerMode(boolean mode_manager) {
        this.mode_manager = mode_manager;
        // Leaving manager mode zeroes the count; no cell is redrawn until it is next bound.
        mSelectCount = this.mode_manager ? mSelectCount : 0;
    }
}
