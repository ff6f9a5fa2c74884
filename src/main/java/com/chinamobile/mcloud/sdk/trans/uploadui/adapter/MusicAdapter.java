/*
 * Shows local music files as rows with a name, a date and a selection mark. Selection is only read
 * here, to choose between the selected and normal icons.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.localfile.MusicBean;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.trans.R;

public class MusicAdapter extends RecyclerBaseAdapter<MusicBean, MusicAdapter.ViewHolder> {

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        MusicBean item = getItem(position);
        holder.tv_name.setText(item.name == null ? "" : item.name);

        // The date goes into the view held as tv_size, formatted as year-month-day hour:minute.
        String date = DateUtil.format(item.date, "yyyy-MM-dd HH:mm");
        holder.tv_size.setText(date);
        holder.img_select.setImageResource(item.isSelected ? R.mipmap.file_item_selected : R.mipmap.file_item_selected_normal);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row inflates adapter_upload_loc_music with attachToRoot false, which leaves
        // attaching the row to RecyclerView.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_upload_loc_music, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private TextView tv_size;
        private ImageView img_select;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_size = itemView.findViewById(R.id.tv_size);
            img_select = itemView.findViewById(R.id.img_select);
        }
    }
}
