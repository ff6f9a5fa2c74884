/*
 * Binds each family album to a row of cover, name and image count, and lets the album tab remove,
 * insert or replace single albums with animated updates. Taps report the row's position at the
 * moment of the tap, so the position stays right after such changes.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.bean.BaseViewHolder;
import com.chinamobile.mcloud.sdk.family.util.FamilyUtil;

/**
 * The albums of a family cloud (album tab): cover (the album's first image), name and number of
 * images. A tap hands the album and its position to the listener.
 */
public class AlbumAdapter extends BaseAdapter<CloudPhoto> {

    public interface OnAlbumClickListener {
        void onAlbumClick(CloudPhoto cloudPhoto, int position);
    }

    private final OnAlbumClickListener listener;

    public AlbumAdapter(Context context, OnAlbumClickListener listener) {
        super(context);
        this.listener = listener;
    }

    /** Removes the album at position, animated. */
    public void removeDataByPosition(int position) {
        // Out-of-range positions are ignored, so nothing is removed or notified.
        if (list != null && position >= 0 && position < list.size()) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    /** Inserts item at position (at the end when past it), animated. */
    public void addDataByPosition(int position, CloudPhoto item) {
        // Clamps into 0..size: with 3 albums, position 7 appends at 3 and position -2 inserts at
        // 0.
        int at = Math.max(0, Math.min(position, list.size()));
        list.add(at, item);
        notifyItemInserted(at);
    }

    /** Puts item in place of the album at position and redraws that row. */
    public void notifyItemByPosition(int position, CloudPhoto item) {
        if (list != null && position >= 0 && position < list.size()) {
            // Only that row is rebound; an out-of-range position changes nothing.
            list.set(position, item);
            notifyItemChanged(position);
        }
    }

    @Override
    public BaseViewHolder<CloudPhoto> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new AlbumHolder(inflater.inflate(R.layout.layout_item_album, parent, false));
    }

    private class AlbumHolder extends BaseViewHolder<CloudPhoto> {
        private final ImageView cover;
        private final TextView name;
        private final TextView count;

        AlbumHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.album_cover);
            name = (TextView) itemView.findViewById(R.id.album_name);
            count = (TextView) itemView.findViewById(R.id.album_count);
        }

        @Override
        public void onBind(final CloudPhoto item, final int position) {
            if (item == null) {
                return;
            }
            FamilyUtil.loadImage(context, item.getFirstURL(), cover);
            name.setText(item.getPhotoName());
            count.setText(context.getString(R.string.family_album_count_fmt, item.getContentNum()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inserts and removals shift rows without rebinding them, so the position
                    // given to onBind can be stale. getAdapterPosition is read at tap time and is
                    // negative while the row is being removed, which the check skips.
                    int current = getAdapterPosition();
                    if (listener != null && current >= 0) {
                        listener.onAlbumClick(item, current);
                    }
                }
            });
        }
    }
}
