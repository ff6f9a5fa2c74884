/*
 * Shows recent music items as rows with a name and a formatted size only, with no selection state
 * or manager mode. Binding reads the item's content info and passes the size string through
 * getMByte.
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

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.main.R;

/**
 * 音乐动态Adapter
 */
public class MusicNewsAdapter extends RecyclerBaseAdapter<McsContentItem, MusicNewsAdapter.ViewHolder> {


    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TextView tv_size;
        private ImageView img_music;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_size = itemView.findViewById(R.id.tv_size);
            img_music = itemView.findViewById(R.id.img_music);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_news_music, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final McsContentItem mcsContentItem = getItem(position);
        // A null item or null content info returns early, leaving a recycled row's previous text
        // in place.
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
        // A null size shows an empty label, whereas an empty string reaches getMByte and shows
        // "0B".
        holder.tv_size.setText(contentSize == null ? "" : getMByte(contentSize));
    }

    /**
     * Parses the size as whole bytes. For example, "2048" goes to SystemUtil.formatSize(2048) and
     * "0" or "-1" gives "0B", while "12.5" makes Long.parseLong throw NumberFormatException.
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
}
