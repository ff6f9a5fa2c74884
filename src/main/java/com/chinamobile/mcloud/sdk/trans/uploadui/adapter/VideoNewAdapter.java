/*
 * A RecyclerView adapter that lists local videos in a grid grouped under date headers and keeps a
 * running count of selected videos. Items are plain Objects: VideoTitleBean headers use view type
 * 1 and VideoInfoBean tiles use type 2. Toggling a header flips every video in the block after it,
 * and toggling a tile adjusts its header's counters. Both paths update mSelectCount and report it
 * through OnSelectCountChangeListener. Tapping a tile opens the video player on the local file.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.content.ContentResolver;
import android.content.Context;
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
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoInfoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoTitleBean;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.activity.video.CloudSdkVideoPlayActivity;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.trans.R;

import java.io.File;

public class VideoNewAdapter extends RecyclerBaseAdapter<Object, RecyclerView.ViewHolder> {
    /**
     * Running total of selected videos. Only the click handlers and setSelectCount change it, and
     * it is never recomputed from the items, so a caller that replaces the list should reset it.
     */
    private int mSelectCount = 0;
    private int mVideoTotal = 0;
    private OnSelectCountChangeListener mOnSelectCountChangeListener;

    public void setOnSelectCountChangeListener(OnSelectCountChangeListener onSelectCountChangeListener) {
        mOnSelectCountChangeListener = onSelectCountChangeListener;
    }

    public void setSelectCount(int selectCount) {
        this.mSelectCount = selectCount;
    }

    public int getSelectCount() {
        return mSelectCount;
    }

    public void setVideoTotal(int videoTotal) {
        this.mVideoTotal = videoTotal;
    }

    public int getVideoTotal() {
        return mVideoTotal;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers map to 1 and videos to 2. Any other object maps to 0, which onCreateViewHolder
        // still builds as a video tile.
        Object bean = getItem(position);
        if (bean instanceof VideoTitleBean) {
            return 1;
        } else if (bean instanceof VideoInfoBean) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final int viewType = getItemViewType(position);
        if (viewType == 1) {
            final VideoTitleBean bean = (VideoTitleBean) getItem(position);
            final TitleViewHolder titleHolder = (TitleViewHolder) holder;
            // The header text is chosen in order: today, yesterday, then the same year as month
            // and day, otherwise DateUtil.formatDate. For example, a date from earlier this year
            // shows as "03月15日" followed by the weekday.
            long date = bean.date;
            String week = DateUtil.getWeek(date);
            String dateString = DateUtil.format(date, "yyyyMMdd");
            int dateYear = DateUtil.get(date, 1);
            String dateTitle = DateUtil.formatDate(date, false);
            // toDay and yesterday are fixed when the holder is created, so a holder kept across
            // midnight compares against the earlier day.
            if (titleHolder.toDay.equals(dateString)) {
                dateTitle = "今天 " + week;
            } else if (titleHolder.yesterday.equals(dateString)) {
                dateTitle = "昨天 " + week;
            } else if (dateYear == DateUtil.getCurrentYear()) {
                dateTitle = DateUtil.format(date, "MM月dd日") + " " + week;
            }
            titleHolder.tv_date.setText(dateTitle);
            titleHolder.img_select_state.setImageResource(bean.isSelectedAll ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
            // The listener is set again on every bind and captures that bind's position, which is
            // used to locate the block of videos under the header.
            titleHolder.img_select_state.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    //更新标题数据
                    bean.isSelectedAll = !bean.isSelectedAll;
                    bean.selectVideoCount = bean.isSelectedAll ? bean.videoCount : 0;
                    // Each header's videos are expected to directly follow it. With the header at
                    // position 4 and videoCount 3, items 5 to 7 are updated.
                    int videoItemStartPosition = position + 1;
                    int videoItemEndPosition = videoItemStartPosition + bean.videoCount - 1;
                    //更新标题下内容
                    for (int i = videoItemStartPosition; i <= videoItemEndPosition; i++) {
                        if (getItem(i) instanceof VideoInfoBean) {
                            // The old value is compared with the value just assigned inside the
                            // expression, so isChanged is true only when this tile actually
                            // flipped. If one of three videos was already selected, select-all
                            // adds 2 to the count, not 3.
                            boolean isChanged = ((VideoInfoBean) getItem(i)).isSelected != (((VideoInfoBean) getItem(i)).isSelected = bean.isSelectedAll);
                            if (isChanged) {
                                //更新选中数量
                                mSelectCount = mSelectCount + (bean.isSelectedAll ? 1 : -1);
                            }
                            // Rebinding each tile refreshes its checkmark from the updated bean.
                            notifyItemChanged(i);
                        }
                    }
                    // The header's own icon is set directly rather than by notifying the header
                    // row.
                    titleHolder.img_select_state.setImageResource(bean.isSelectedAll ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
                    //选中数量变化回调
                    if (mOnSelectCountChangeListener != null) {
                        mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
                    }
                }
            });
        } else if (viewType == 2) {
            final VideoInfoBean bean = (VideoInfoBean) getItem(position);
            final VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.tv_duration.setText(SystemUtil.formatTime(bean.duration));
            // The thumbnail comes from the file path with a half-size preview first, then center
            // crop and 4dp rounded corners in that order.
            Glide.with(videoHolder.itemView.getContext()).load(Uri.fromFile(new File(bean.path)))
                    .thumbnail(0.5f)
                    .transform(new com.bumptech.glide.load.Transformation[]{
                            new CenterCrop(),
                            new RoundedCorners(SystemUtil.dip2px(videoHolder.itemView.getContext(), 4)),
                    }).into(videoHolder.img_content);
            //是否被选中
            videoHolder.img_select.setImageResource(bean.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
            videoHolder.img_select.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    bean.isSelected = !bean.isSelected;
                    videoHolder.img_select.setImageResource(bean.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
                    // The tile points to its header by adapter position. If no header is found
                    // there, only the tile's own state and icon change, and neither the count nor
                    // the listener is touched.
                    Object itemObj = getItem(bean.titleBeanPosition);
                    if (itemObj instanceof VideoTitleBean) {
                        VideoTitleBean titleBean = (VideoTitleBean) itemObj;
                        int updateValue = bean.isSelected ? 1 : -1;
                        //更新选中数量
                        mSelectCount = mSelectCount + updateValue;
                        titleBean.selectVideoCount += updateValue;
                        // Select-all is derived from the counters. With videoCount 3, moving
                        // selectVideoCount from 2 to 3 sets it true, and any deselect clears it.
                        titleBean.isSelectedAll = (titleBean.videoCount == titleBean.selectVideoCount);
                        notifyItemChanged(bean.titleBeanPosition);
                        if (mOnSelectCountChangeListener != null) {
                            mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
                        }
                    }
                }
            });
            videoHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The same local path fills all three quality URLs, so the player uses this
                    // file whichever one it reads. contentName is left empty.
                    McsContentInfo file = new McsContentInfo();
                    file.presentURL = bean.path;
                    file.presentHURL = bean.path;
                    file.presentLURL = bean.path;
                    file.contentName = "";
                    didSelectVideoWithFileNode(videoHolder.itemView.getContext(), file);
                }
            });
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        /**
         * These are computed once per holder in the same yyyyMMdd form that onBindViewHolder
         * compares against.
         */
        private String toDay = DateUtil.getToday("yyyyMMdd");
        private String yesterday = DateUtil.getYesterday("yyyyMMdd");
        private TextView tv_date;
        private ImageView img_select_state;

        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            img_select_state = itemView.findViewById(R.id.img_select_state);
            tv_date = itemView.findViewById(R.id.tv_date);
        }
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        private ContentResolver contentResolver;
        private ImageView img_content;
        private ImageView img_select;
        private TextView tv_duration;
        VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            contentResolver = context.getContentResolver();
            //加载宫格布局参数
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Four square cells per row take the screen width minus 36dp, divided by 4. On a
            // 1080px screen where 36dp is 108px, each side is 243px. The parent passed to inflate
            // supplies these layout params.
            params.width = params.height = (SystemUtil.getScreenWith(context) - SystemUtil.dip2px(context, 36)) / 4;
            //加载视频控件
            img_content = itemView.findViewById(R.id.img_content);
            img_select = itemView.findViewById(R.id.img_select);
            tv_duration = itemView.findViewById(R.id.tv_duration);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Unknown types fall through to the video tile layout, matching the 0 returned by
        // getItemViewType.
        if (viewType == 1) {
            return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_title, parent, false));
        } else if (viewType == 2) {
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_holder_local_video_item, parent, false));
        }
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_holder_local_video_item, parent, false));
    }

    /**
     * Receives the adapter-wide selected count after each header or tile toggle.
     */
    public interface OnSelectCountChangeListener {
        void onSelectCountChange(int count);
    }

    private UploadFileParam mUploadFileParam;
    public void setUploadFileParam(UploadFileParam fileParam){
        mUploadFileParam = fileParam;
    }

    /**
     * Logs the three playback URLs, then starts CloudSdkVideoPlayActivity with the intent it
     * builds from the content info.
     */
    private void didSelectVideoWithFileNode(Context context, McsContentInfo fileNode) {
        Logger.i("File", "视频高清播放地址:" + fileNode.presentHURL);
        Logger.i("File", "视频标清播放地址:" + fileNode.presentURL);
        Logger.i("File", "视频流畅播放地址:" + fileNode.presentLURL);
        context.startActivity(CloudSdkVideoPlayActivity.getIntent(context,  fileNode));
    }
}
