/*
 * Shows local videos grouped by day. Each row is a day with a date title, an all-select icon and a
 * nested grid driven by a VideoItemAdapter. The outer adapter keeps the running selected count.
 * The all-select icon and item toggles reported by the nested adapter both change it, and each new
 * value goes to the listener. Tapping a video in the grid opens the video player with the local
 * path.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoInfoBean;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.activity.video.CloudSdkVideoPlayActivity;
import com.chinamobile.mcloud.sdk.trans.R;

import java.util.Calendar;

public class VideoAdapter extends RecyclerBaseAdapter<VideoBean, VideoAdapter.ViewHolder> {

    private OnSelectCountChangeListener mOnSelectCountChangeListener;
    /**
     * Count of selected videos across all days; only the click handlers here and setSelectCount
     * change it.
     */
    private int mSelectCount=0;

    public int getSelectCount() {
        return mSelectCount;
    }

    public void setOnSelectCountChangeListener(OnSelectCountChangeListener onSelectCountChangeListener) {
        mOnSelectCountChangeListener = onSelectCountChangeListener;
    }

    public void setSelectCount(int selectCount) {
        mSelectCount = selectCount;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder,position);
        VideoBean bean = getItem(position);
        // Same date labelling as the picture titles: today, yesterday, month and day within the
        // current year, otherwise the general formatted date.
        String titleDate = DateUtil.formatDate(bean.date, false);
        String week = DateUtil.getWeek(bean.date);
        int year = DateUtil.get(bean.date, Calendar.YEAR);
        String title = DateUtil.format(bean.date, "yyyyMMdd");
        if (holder.toDay.equals(title)) {
            titleDate = "今天" + " " + week;
        } else if (holder.yesterday.equals(title)) {
            titleDate = "昨天" + " " + week;
        }else if(year==DateUtil.getCurrentYear()){
            titleDate = DateUtil.format(bean.date, "MM月dd日") + " " + week;
        }
        holder.tv_date.setText(titleDate);
        // The nested adapter stays with the holder, so each bind resets its data to this day's
        // list and redraws it.
        holder.mAdapter.setData(bean.list);
        holder.mAdapter.notifyDataSetChanged();

        holder.img_select_state.setImageResource(bean.isSelectedAll?R.mipmap.icon_selected_blue:R.mipmap.icon_selected_false);
        holder.img_select_state.setOnClickListener(view -> {
            // Toggling the day forces every video of the day to the new state.
            bean.isSelectedAll = !bean.isSelectedAll;
            // 只统计状态实际改变的条目
            int changed = 0;
            // With no videos, changed stays 0, so only the day flag and icon flip.
            if (holder.mAdapter.getItemCount()>0){
                for (VideoInfoBean infoBean : holder.mAdapter.getData()) {
                    if (infoBean.isSelected != bean.isSelectedAll){
                        changed++;
                    }
                    infoBean.isSelected = bean.isSelectedAll;
                }
                holder.mAdapter.notifyDataSetChanged();
            }

            holder.img_select_state.setImageResource(bean.isSelectedAll?R.mipmap.icon_selected_blue:R.mipmap.icon_selected_false);
            // Adds or removes only the videos that changed; e.g. selecting a day of 4 with 1
            // already selected adds 3.
            mSelectCount +=(bean.isSelectedAll?changed:-changed);
            if (mOnSelectCountChangeListener != null){
                mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
            }
        });
        // Set on every bind so the listener always refers to the day this holder currently shows.
        holder.mAdapter.setOnItemSelectChangeListener(selected -> {
            if (selected){
                mSelectCount++;
            }else {
                mSelectCount--;
            }
            if (mOnSelectCountChangeListener != null){
                mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
            }
            // Scans the day's videos; an empty list leaves selectAll true.
            boolean selectAll = true;
            for (VideoInfoBean infoBean : holder.mAdapter.getData()) {
                if (!infoBean.isSelected){
                    selectAll =false;
                    break;
                }
            }
            bean.isSelectedAll= selectAll;
            // Rebinds the whole outer list, which also resets each nested adapter's data and
            // listeners.
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_upload_video, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * One holder per day row. The nested grid, its spacing and its click handler are set up once
     * here, and only the data changes per bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView img_select_state;
        private TextView tv_date;
        private VideoItemAdapter mAdapter;
        private String toDay;
        private String yesterday;
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            toDay = DateUtil.getToday("yyyyMMdd");
            yesterday =  DateUtil.getYesterday("yyyyMMdd");
            img_select_state= itemView.findViewById(R.id.img_select_state);
            tv_date= itemView.findViewById(R.id.tv_date);
            RecyclerView recyclerView = itemView.findViewById(R.id.recyclerView);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // Adds 1 dp on every side, so neighbouring cells end up 2 dp apart.
                    int s = SystemUtil.dip2px(itemView.getContext(),1);
                    outRect.top = s;
                    outRect.bottom = s;
                    outRect.left = s;
                    outRect.right = s;
                }
            });
            mAdapter = new VideoItemAdapter();
            mAdapter.setOnItemClickListener((view, position) -> {
                VideoInfoBean infoBean = mAdapter.getItem(position);
                //将本地视频Bean转换成可播放的视频Bean
                McsContentInfo contentNode = new McsContentInfo();
                // All three quality URLs get the same local path and the name is left empty.
                contentNode.presentHURL = infoBean.path;
                contentNode.presentURL = infoBean.path;
                contentNode.presentLURL = infoBean.path;
                contentNode.contentName = "";
                didSelectVideoWithFileNode(contentNode);
            });
            recyclerView.setAdapter(mAdapter);
        }

        //选中播放视频
        private void didSelectVideoWithFileNode(McsContentInfo info) {
            // Logs the three URLs, which here are the same path, then starts the player with the
            // built content.
            Logger.i("File","视频高清播放地址:"+info.presentHURL);
            Logger.i("File","视频标清播放地址:"+info.presentURL);
            Logger.i("File","视频流畅播放地址:"+info.presentLURL);
            itemView.getContext().startActivity(CloudSdkVideoPlayActivity.getIntent(itemView.getContext(), info));
        }
    }
    public interface OnSelectCountChangeListener{
        void onSelectCountChange(int selectCount);
    }

}
