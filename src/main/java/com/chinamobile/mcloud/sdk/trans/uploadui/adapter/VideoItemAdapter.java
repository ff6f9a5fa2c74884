/*
 * Binds each video of one day as a square grid cell with its duration, a thumbnail and a select
 * icon. Toggling the icon flips the video's isSelected flag and passes the new state to the single
 * listener. VideoAdapter uses that listener to keep its count and its all-selected flag in step.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.content.ContentResolver;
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
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoInfoBean;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.trans.R;

import java.io.File;

public class VideoItemAdapter extends RecyclerBaseAdapter<VideoInfoBean, VideoItemAdapter.ViewHolder> {


    /**
     * Only one listener is kept; setting another replaces it.
     */
    private OnItemSelectChangeListener mOnItemSelectChangeListener;

    public void setOnItemSelectChangeListener(OnItemSelectChangeListener onItemSelectChangeListener) {
        mOnItemSelectChangeListener = onItemSelectChangeListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder,position);
        VideoInfoBean infoBean = getItem(position);
        holder.tv_duration.setText(SystemUtil.formatTime(infoBean.duration));
        // thumbnail(0.5f) first shows a half-size version of the same load. The cropped frame with
        // 4 dp rounded corners then replaces it.
        Glide.with(holder.itemView.getContext()).load(Uri.fromFile(new File(infoBean.path))).thumbnail(0.5f).
                transform(new com.bumptech.glide.load.Transformation[]{new CenterCrop(), new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(),4.0F))}).
                into(holder.img_content);
        holder.img_select.setImageResource(infoBean.isSelected?R.mipmap.icon_selected_blue:R.mipmap.icon_selected_false);
        // The icon is set directly instead of by rebinding, and the listener gets the state after
        // the flip.
        holder.img_select.setOnClickListener(view -> {
            infoBean.isSelected = !infoBean.isSelected;
            holder.img_select.setImageResource(infoBean.isSelected?R.mipmap.icon_selected_blue:R.mipmap.icon_selected_false);
            if (mOnItemSelectChangeListener != null){
                mOnItemSelectChangeListener.onItemSelectChange(infoBean.isSelected);
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_holder_local_video_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }
    static class ViewHolder extends RecyclerView.ViewHolder{
        private ContentResolver contentResolver;
        private ImageView img_content;
        private ImageView img_select;
        private TextView tv_duration;
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentResolver = itemView.getContext().getContentResolver();
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            int screenW = SystemUtil.getScreenWith(itemView.getContext());
            // Same four-per-row square as the picture cells: (screen width - 36 dp) / 4.
            layoutParams.width = layoutParams.height = (screenW- SystemUtil.dip2px(itemView.getContext(),36))/4;
            img_content=itemView.findViewById(R.id.img_content);
            img_select = itemView.findViewById(R.id.img_select);
            tv_duration = itemView.findViewById(R.id.tv_duration);
        }
    }

    /**
     * Receives the new state of the video just toggled, true when it became selected.
     */
    public interface OnItemSelectChangeListener{
        void onItemSelectChange(boolean isSelect);
    }

}
