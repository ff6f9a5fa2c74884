/*
 * Binds one day's pictures as a grid of square cells, each with a rounded, centre-cropped image
 * and a selection icon. Tapping the icon flips the picture's isSelected flag, redraws only that
 * icon and reports the new state through OnItemSelectChangeListener. PictureAdapter uses that
 * report to update its running total and the day's select-all flag. Cells whose file no longer
 * exists show no image and cannot be toggled.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.trans.R;

import java.io.File;

public class PictureItemAdapter extends RecyclerBaseAdapter<PictureInfoBean, PictureItemAdapter.ViewHolder> {

    private OnItemSelectChangeListener mOnItemSelectChangeListener;

    /**
     * Package-private. PictureAdapter sets this on each bind of the enclosing row, replacing any
     * earlier listener.
     */
    void setOnItemSelectChangeListener(OnItemSelectChangeListener onItemSelectChangeListener) {
        this.mOnItemSelectChangeListener = onItemSelectChangeListener;
    }

    public interface OnItemSelectChangeListener {
        void onItemSelectChange(boolean isSelected);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        PictureInfoBean item = getItem(position);
        // Binding stops here when the path does not exist. The cell's image is cleared, the icon
        // shows this item's state and the toggle is disabled.
        if (!FileUtil.isFileExist(item.path)) {
            // Clearing cancels any load still pending for a reused cell, so an earlier picture
            // cannot appear in it later. The drawable is then also set to null directly.
            Glide.with(holder.itemView.getContext()).clear(holder.img_content);
            holder.img_content.setImageDrawable(null);
            holder.img_select.setImageResource(item.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
            holder.img_select.setOnClickListener(null);
            return;
        }

        Glide.with(holder.itemView.getContext())
                .load(Uri.fromFile(new File(item.path)))
                .transform(new com.bumptech.glide.load.Transformation[]{new CenterCrop(), new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(), 4))}).into(holder.img_content);

        holder.img_select.setImageResource(item.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
        // The click handler captures this bind's item; binding the cell again installs a new
        // handler for the new item.
        holder.img_select.setOnClickListener(v -> {

            // The flag is flipped before the listener runs, so the listener sees the new value. No
            // notify call is made; the icon is set directly.
            item.isSelected = !item.isSelected;
            holder.img_select.setImageResource(item.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);

            if (mOnItemSelectChangeListener != null) {
                mOnItemSelectChangeListener.onItemSelectChange(item.isSelected);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_holder_local_pic_item, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_content;
        private ImageView img_select;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Four square cells per row
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Width and height both come from the screen width minus 36dp, split four ways. For
            // example, on a 1080px screen where 36dp converts to 108px, the cell is (1080 - 108) /
            // 4 = 243px. The layout params exist because the view was inflated with a parent.
            params.width = params.height = (SystemUtil.getScreenWith(itemView.getContext()) - SystemUtil.dip2px(itemView.getContext(), 36)) / 4;

            img_content = itemView.findViewById(R.id.img_content);
            img_select = itemView.findViewById(R.id.img_select);
        }
    }
}
