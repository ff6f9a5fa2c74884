/*
 * Shows pictures grouped by day, each row holding a date header, a select-all icon and a nested
 * grid driven by a PictureItemAdapter. One running total, mSelectCount, changes in three places:
 * onSelectEvent, the select-all icon and each grid cell's toggle. Every change to it is reported
 * to the OnSelectCountChangeListener. The total is only adjusted from its current value and never
 * recounted from the data, so it starts from whatever setSelectCount last stored, or 0. Tapping a
 * picture flattens all days into one list, posts it as a sticky event with the tapped index, and
 * starts the detail route.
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
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.PicDetailUploadActivityParamEvent;
import com.chinamobile.mcloud.sdk.common.event.PictureSelectEvent;
import com.chinamobile.mcloud.sdk.trans.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PictureAdapter extends RecyclerBaseAdapter<PictureBean, PictureAdapter.ViewHolder> {

    /**
     * Passed on unchanged in the event posted when a picture is tapped; nothing else here reads
     * it.
     */
    private UploadFileParam mUploadFileParam;

    private OnSelectCountChangeListener mOnSelectCountChangeListener;

    private int mSelectCount = 0;

    public int getSelectCount() {
        return mSelectCount;
    }

    /**
     * Applies a selection change made elsewhere. It finds the first group whose day (yyyyMMdd)
     * equals the event's day, then the first picture in that group with the same name. It sets
     * that picture's flag, recomputes the group's isSelectedAll and moves the total by one, up
     * when the event selects and down when it deselects, whatever the picture's earlier state. The
     * labelled break ends both loops after that first match. If no day or name matches, nothing
     * changes, but the whole list is still redrawn.
     */
    public void onSelectEvent(PictureSelectEvent event) {

        String mDate = DateUtil.format(event.date, "yyyyMMdd");
        List<PictureBean> dataList = getData();

        outer:
        for (PictureBean data : dataList) {

            String tDate = DateUtil.format(data.date, "yyyyMMdd");
            if (mDate.equals(tDate)) {

                for (PictureInfoBean picture : data.list) {
                    if (picture.name.equals(event.name)) {
                        picture.isSelected = event.isSelected;
                        boolean allSelect = true;
                        for (PictureInfoBean pictureInfoBean : data.list) {
                            if (!pictureInfoBean.isSelected) {
                                allSelect = false;
                                break;
                            }
                        }
                        data.isSelectedAll = allSelect;
                        if(picture.isSelected)
                        {
                            mSelectCount++;
                        }else{
                            mSelectCount--;
                        }
                        if(mOnSelectCountChangeListener != null){
                            mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
                        }
                        break outer;
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setOnSelectCountChangeListener(OnSelectCountChangeListener onSelectCountChangeListener) {
        this.mOnSelectCountChangeListener = onSelectCountChangeListener;
    }

    public interface OnSelectCountChangeListener {

        void onSelectCountChange(int count);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        PictureBean item = getItem(position);
        String showDate = DateUtil.formatDate(item.date, false);
        String weekDay = DateUtil.getWeek(item.date);
        int year = DateUtil.get(item.date, Calendar.YEAR);
        String mdate = DateUtil.format(item.date, "yyyyMMdd");

        // The header is chosen in this order: the today label plus weekday, the yesterday label
        // plus weekday, month and day plus weekday when the year is the current one, and otherwise
        // DateUtil.formatDate's output. Today and yesterday are yyyyMMdd strings captured when the
        // holder was built.
        holder.tv_date.setText(holder.toDay.equals(mdate) ? "今天 " + weekDay : holder.yesterday.equals(mdate) ? "昨天 " + weekDay : year == DateUtil.getCurrentYear() ? DateUtil.format(item.date, "MM月dd日") + " " + weekDay : showDate);

        // The nested grid is refilled on every bind because a holder can be reused for another
        // day.
        holder.mAdapter.setData(item.list);
        holder.mAdapter.notifyDataSetChanged();

        holder.img_select_state.setImageResource(item.isSelectedAll ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
        // Listeners are set again on each bind and replace the earlier ones, so a reused holder
        // acts on the group it now shows.
        holder.img_select_state.setOnClickListener(v -> {

            int mCount;
            int changed = 0;
            // The group flag is flipped first and every picture is then set to match it, so a
            // partly selected group becomes fully selected on the first tap.
            item.isSelectedAll = !item.isSelectedAll;
            if (holder.mAdapter.getItemCount() > 0) {

                for (PictureInfoBean pictureInfoBean : holder.mAdapter.getData()) {
                    if (pictureInfoBean.isSelected != item.isSelectedAll) {
                        changed++;
                    }
                    pictureInfoBean.isSelected = item.isSelectedAll;
                }

                holder.mAdapter.notifyDataSetChanged();
            }

            holder.img_select_state.setImageResource(item.isSelectedAll ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
            // Select-all adds or removes only the pictures whose state it changed. For example, a
            // count of 3 and a day of 5 pictures, 2 already selected, gives 6 when selecting.
            mCount = item.isSelectedAll ? mSelectCount + changed : mSelectCount - changed;

            mSelectCount = mCount;
            if(mOnSelectCountChangeListener != null){
                mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
            }
        });

        // Runs after a cell has already flipped its own flag. It moves the total by one, then
        // recomputes isSelectedAll from the nested grid's data.
        holder.mAdapter.setOnItemSelectChangeListener(isSelected -> {

            if (isSelected) {
                mSelectCount++;
            } else {
                mSelectCount--;
            }

            if(mOnSelectCountChangeListener !=null){
                mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
            }

            boolean allSelect = true;
            for (PictureInfoBean pictureInfoBean : holder.mAdapter.getData()) {
                if (!pictureInfoBean.isSelected) {
                    allSelect = false;
                    break;
                }
            }

            item.isSelectedAll = allSelect;
            // Redraws the outer list so this row's select-all icon picks up the new isSelectedAll.
            this.notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_upload_pic, parent, false));
    }

    /**
     * Replaces the running total without touching any picture flags and without calling the
     * listener.
     */
    public void setSelectCount(int selectCount) {
        this.mSelectCount = selectCount;
    }

    public void setUploadFileParam(UploadFileParam uploadFileParam) {
        this.mUploadFileParam = uploadFileParam;
    }

    /**
     * An inner rather than static class, so the tap handler can read the outer data, mSelectCount
     * and mUploadFileParam.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_date;
        private ImageView img_select_state;

        private String toDay = DateUtil.getToday("yyyyMMdd");
        private String yesterday = DateUtil.getYesterday("yyyyMMdd");

        private PictureItemAdapter mAdapter;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            img_select_state = itemView.findViewById(R.id.img_select_state);
            tv_date = itemView.findViewById(R.id.tv_date);

            RecyclerView recyclerView = itemView.findViewById(R.id.recyclerView);
            // The decoration is added once per holder here rather than on bind, so it does not
            // stack when the holder is reused. A 1dp inset on every side leaves 2dp between
            // neighbouring cells.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    int dip2px = SystemUtil.dip2px(itemView.getContext(), 1);
                    outRect.top = dip2px;
                    outRect.bottom = dip2px;
                    outRect.left = dip2px;
                    outRect.right = dip2px;
                }
            });

            mAdapter = new PictureItemAdapter();
            // position is the cell's index inside this day's grid; the handler turns it into an
            // index across all days.
            mAdapter.setOnItemClickListener((view, position) -> {

                List<PictureInfoBean> list = new ArrayList<>();

                PictureInfoBean item = mAdapter.getItem(position);

                int size = 0;

                List<PictureBean> pictureBeanList = PictureAdapter.this.getData();
                // Days with a null list are skipped. When a day matches the tapped picture's day,
                // the index is the number of pictures gathered so far plus position. For example,
                // days of 3 and 5 pictures and a tap on position 2 of the second day give 3 + 2 =
                // 5. If two groups share a day, the later one sets the index.
                for (PictureBean pictureBean : pictureBeanList) {

                    if (pictureBean.list != null) {

                        String date = DateUtil.format(pictureBean.date, "yyyyMMdd");
                        String itemData = DateUtil.format(item.date, "yyyyMMdd");

                        if (date.equals(itemData)) {

                            size = list.size() + position;
                        }

                        list.addAll(pictureBean.list);
                    }
                }

                // Nothing is posted or started when every list is null or empty.
                if (!list.isEmpty()) {
                    PicDetailUploadActivityParamEvent paramEvent = new PicDetailUploadActivityParamEvent();
                    paramEvent.currentPosition = size;
                    paramEvent.selectCount = mSelectCount;
                    paramEvent.pictureInfoBeanList = list;
                    paramEvent.mUploadFileParam = mUploadFileParam;
                    // postSticky keeps the event in EventBus, so a subscriber that registers after
                    // this post still receives it.
                    EventBus.getDefault().postSticky(paramEvent);

                    ActivityUtil.startActivity("/community/cloudSdk/CloudSdkPicDetailUploadActivity");
                }
            });
            recyclerView.setAdapter(mAdapter);
        }
    }
}
