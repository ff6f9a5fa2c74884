/*
 * Lists video folders as rows showing a name, a video count and a rounded cover loaded from the
 * folder's first video path. Rows carry no selection state, and the adapter keeps no fields beyond
 * what the base adapter holds.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoFolderBean;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.trans.R;

import java.io.File;

public class ChooseVideoAlbumAdapter extends RecyclerBaseAdapter<VideoFolderBean, ChooseVideoAlbumAdapter.ViewHolder> {

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        VideoFolderBean item = getItem(position);
        holder.tv_name.setText(item.name == null ? "" : item.name);
        holder.tv_count.setText(String.valueOf(item.count));

        // thumbnail(0.4f) makes Glide first show a copy at 40% of the target size while the full
        // image loads. The file URI is built from firstVideoPath, so that path must be non-null
        // for new File to succeed.
        Glide.with(holder.itemView.getContext())
                .load(Uri.fromFile(new File(item.firstVideoPath)))
                .thumbnail(0.4f)
                .transform(new com.bumptech.glide.load.Transformation[]{new CenterCrop(), new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(), 4))}).into(holder.img_content);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Shares the adapter_choose_album layout with the picture album adapter. This holder never
        // looks up the arrow view, so that view keeps whatever the layout gives it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_choose_album, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_content;
        private TextView tv_name;
        private TextView tv_count;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            img_content = itemView.findViewById(R.id.img_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_count = itemView.findViewById(R.id.tv_count);
        }
    }
}
