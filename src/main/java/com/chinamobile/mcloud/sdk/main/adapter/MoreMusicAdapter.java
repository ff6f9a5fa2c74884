/*
 * Lists music items as rows showing a name, a formatted size and, in manager mode, a select icon.
 * Binding fills each row from the item's content info and hooks a tap on the select icon. That tap
 * flips the item's own isSelected flag and moves mSelectCount. hasSelected reads that count, and
 * setManagerMode switches the mode and zeroes the count when leaving it.
 */
package com.chinamobile.mcloud.sdk.main.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.trans.R;

/**
 * 更多歌曲Adapter
 */
public class MoreMusicAdapter extends RecyclerBaseAdapter<McsContentItem, MoreMusicAdapter.ViewHolder> {

    /**
     * When false, every bound row hides the select icon and has its isSelected flag cleared.
     */
    private boolean mode_manager = false;
    /**
     * Net count of selections made through the select icons: only the tap handler raises or lowers
     * it, and setManagerMode(false) zeroes it.
     */
    private int mSelectCount = 0;

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TextView tv_size;
        private ImageView img_music;
        private ImageView img_select;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_name);
            tv_size = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_size);
            img_music = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_music);
            img_select = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_select);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(com.chinamobile.mcloud.sdk.main.R.layout.adapter_more_music, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final McsContentItem mcsContentItem = getItem(position);
        // A null item or null content info returns early, so a recycled holder keeps whatever text
        // and icon it last showed.
        if (mcsContentItem == null) {
            return;
        }
        final McsContentInfo mcsContentInfo = mcsContentItem.contentInfo;
        if (mcsContentInfo == null) {
            return;
        }

        String contentName = mcsContentInfo.contentName;
        String contentSize = mcsContentInfo.contentSize;


        holder.tv_name.setText(contentName == null ? "" : contentName);
        // A null size shows an empty label, while an empty string goes through getMByte and shows
        // "0B".
        holder.tv_size.setText(contentSize == null ? "" : getMByte(contentSize));

        holder.img_select.setVisibility(mode_manager ? View.VISIBLE : View.GONE);
        // Selection is stored on the item, not the holder, so it survives recycling; outside
        // manager mode it is forced to false here.
        mcsContentItem.isSelected = mode_manager && mcsContentItem.isSelected;
        holder.img_select.setImageResource(mcsContentItem.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
        holder.img_select.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mcsContentItem.isSelected = !mcsContentItem.isSelected;
                holder.img_select.setImageResource(mcsContentItem.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
                // Adjusts by the new state: selecting adds one and deselecting subtracts one, so
                // two taps on one row cancel out.
                mSelectCount += mcsContentItem.isSelected ? 1 : -1;
            }
        });
    }

    /**
     * Parses the size as whole bytes and hands positive values to SystemUtil.formatSize. For
     * example, "0" or "-3" gives "0B" and "2048" goes to formatSize(2048), while "1.5" makes
     * Long.parseLong throw NumberFormatException.
     */
    private String getMByte(String speed) {
        String result = "0B";
        if (TextUtils.isEmpty(speed)) {
            return result;
        }
        long l = Long.parseLong(speed);
        if (l <= 0) {
            return result;
        } else {
            return SystemUtil.formatSize(l);
        }
    }

    public boolean hasSelected() {
        return mSelectCount > 0;
    }

    /**
     * No row is redrawn here, so icons change only when rows are next bound.
     */
    public void setManagerMode(boolean mode_manager) {
        this.mode_manager = mode_manager;
        mSelectCount = this.mode_manager ? mSelectCount : 0;
    }
}
