/*
 * Binds share-group heads to a row of image cells. Each bind shows or hides the selection mark
 * from the head's selected flag. It then shows the picture: the local resource directly, or the
 * url through Glide with that resource as placeholder. Taps go through the base adapter's item
 * click to the listener passed to the constructor, which receives the position and the head at
 * that position.
 */
package com.chinamobile.mcloud.sdk.sharegroup.edit.groupname;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.getsharegroupavatars.CloudSdkGroupPortrait;
import com.chinamobile.mcloud.sdk.sharegroup.R;

/**
 * The heads a share group can take, in a row: each shows its picture (its own one until the url's
 * has loaded) and a mark when selected; a tap reports the position and the head.
 */
public class CloudSdkGroupPortraitAdapter extends RecyclerBaseAdapter<CloudSdkGroupPortrait, CloudSdkGroupPortraitAdapter.Holder> {

    public interface OnPortraitClickListener {
        void onClick(int position, CloudSdkGroupPortrait portrait);
    }

    private final Context mContext;

    public CloudSdkGroupPortraitAdapter(Context context, final OnPortraitClickListener listener) {
        mContext = context;
        // The item click is wired once here. A null listener makes taps do nothing, and the head
        // is looked up at tap time, so it reflects the list as it is then.
        setOnItemClickListener((view, position) -> {
            if (listener != null) {
                listener.onClick(position, getItem(position));
            }
        });
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor. Passing false leaves attaching the
        // cell to the RecyclerView.
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_cloud_sdk_group_portrait, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        CloudSdkGroupPortrait portrait = getItem(position);
        // Using INVISIBLE instead of GONE keeps the mark's space, so selected and unselected cells
        // keep the same layout.
        holder.ivSelected.setVisibility(portrait.selected ? View.VISIBLE : View.INVISIBLE);
        // A missing or empty url shows the local resource at once. Otherwise the resource stays as
        // a placeholder until Glide has loaded the url.
        if (portrait.url == null || portrait.url.length() == 0) {
            holder.ivPortrait.setImageResource(portrait.resId);
        } else {
            Glide.with(holder.ivPortrait.getContext()).load(portrait.url).placeholder(portrait.resId).into(holder.ivPortrait);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView ivPortrait;
        final ImageView ivSelected;

        Holder(View itemView) {
            super(itemView);
            ivPortrait = itemView.findViewById(R.id.iv_portrait);
            ivSelected = itemView.findViewById(R.id.iv_selected);
        }
    }
}
