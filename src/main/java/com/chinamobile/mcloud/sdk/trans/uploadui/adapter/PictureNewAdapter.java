/*
 * Shows local pictures as one flat list of date title rows, each followed by that day's picture
 * cells, and keeps a running count of selected pictures. Binding attaches the click handlers. A
 * title toggles every picture under it. A picture toggles itself and updates its title's counters.
 * Tapping a picture posts a sticky event holding that day's pictures, then opens the detail
 * screen. onSelectEvent applies a selection carried by a PictureSelectEvent, finding the row
 * through the grouped list given to setDataList, and each count change made here is reported
 * through the listener.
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
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureTitleBean;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.ChooseFilePathEvent;
import com.chinamobile.mcloud.sdk.common.event.PicDetailUploadActivityParamEvent;
import com.chinamobile.mcloud.sdk.common.event.PictureSelectEvent;
import com.chinamobile.mcloud.sdk.trans.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Items are untyped because title rows and picture rows share one flat list. The title click and
 * onSelectEvent index arithmetic rely on a title's picCount pictures following it directly.
 */
public class PictureNewAdapter extends RecyclerBaseAdapter<Object, RecyclerView.ViewHolder> {

    /**
     * Grouped per-day data, separate from the flat adapter items, read by the picture click and by
     * onSelectEvent. Until setDataList is called it is null, and onSelectEvent then returns at
     * once.
     */
    private List<PictureBean> mDataList;
    private OnSelectCountChangeListener mOnSelectCountChangeListener;
    /**
     * Running number of selected pictures across all days. Each toggle moves it and pushes the new
     * value to the listener.
     */
    private int mSelectCount = 0;
    /**
     * Only stored and returned here; nothing in this adapter changes it besides setPicTotal.
     */
    private int mPicTotal = 0;

    /**
     * Passed unchanged into the detail screen event, as is the choose-path event below.
     */
    private UploadFileParam mUploadFileParam;
    private ChooseFilePathEvent mChooseFilePathEvent;


    /**
     * Maps title rows to 1 and picture rows to 2. Any other object gets 0, which
     * onCreateViewHolder inflates as a picture cell but onBindViewHolder leaves unbound.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object instanceof PictureTitleBean){
            return 1;
        }else if (object instanceof PictureInfoBean){
            return 2;
        }
        return 0;
    }

    public int getPicTotal() {
        return mPicTotal;
    }

    public int getSelectCount() {
        return mSelectCount;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder,position);
        int viewType = getItemViewType(position);
        if (viewType == 1){
            PictureTitleBean bean = (PictureTitleBean) getItem(position);
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            // Starts from the general formatted date. The branches below replace it for today,
            // yesterday and other days of the current year, the last becoming month and day plus
            // the weekday.
            String titleDate = DateUtil.formatDate(bean.date, false);
            String week = DateUtil.getWeek(bean.date);
            int year = DateUtil.get(bean.date, Calendar.YEAR);
            String title = DateUtil.format(bean.date, "yyyyMMdd");
            // Compared with strings fixed when the holder was built, so a holder created before
            // midnight keeps the earlier today and yesterday.
            if (titleViewHolder.toDay.equals(title)) {
                titleDate = "今天" + " " + week;
            } else if (titleViewHolder.yesterday.equals(title)) {
                titleDate = "昨天" + " " + week;
            }else if(year==DateUtil.getCurrentYear()){
                titleDate = DateUtil.format(bean.date, "MM月dd日") + " " + week;
            }
            titleViewHolder.tv_date.setText(titleDate);
            titleViewHolder.img_select_state.setImageResource(bean.isSelectedAll ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
            titleViewHolder.img_select_state.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    bean.isSelectedAll = !bean.isSelectedAll;
                    // The title's counter jumps straight to picCount or zero, matching the loop
                    // below that forces every child to the same state.
                    bean.selectPicCount = bean.isSelectedAll ? bean.picCount : 0;

                    // Walks the picCount rows right after the title; e.g. a title at row 4 with
                    // picCount 2 touches rows 5 and 6.
                    for (int i = position + 1; i <= position + bean.picCount; i++){
                        if (getItem(i) instanceof PictureInfoBean){
                            // The left operand is read before the assignment runs, so this
                            // compares the old state with the new one. The count moves only for
                            // pictures that actually changed; e.g. selecting all of 3 with 1
                            // already selected adds 2.
                            if (((PictureInfoBean) getItem(i)).isSelected != (((PictureInfoBean) getItem(i)).isSelected = bean.isSelectedAll)){
                                mSelectCount = mSelectCount + (bean.isSelectedAll ? 1 : -1);
                            }
                            // Each child row is rebound so its check mark follows the new state.
                            notifyItemChanged(i);
                        }
                    }
                    // The title icon is set directly rather than by rebinding the title row.
                    titleViewHolder.img_select_state.setImageResource(bean.isSelectedAll ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
                    if (mOnSelectCountChangeListener!=null){
                        mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
                    }
                }
            });
        }else if (viewType == 2){
            PictureInfoBean bean = (PictureInfoBean) getItem(position);
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // When the file is missing, the previous image and click listeners are cleared and
            // nothing below runs.
            if(!FileUtil.isFileExist(bean.path)){
                Glide.with(imageViewHolder.itemView.getContext()).clear(imageViewHolder.img_content);
                imageViewHolder.img_content.setImageDrawable(null);
                imageViewHolder.img_select.setImageResource(bean.isSelected?R.mipmap.icon_selected_blue:R.mipmap.icon_selected_false);
                imageViewHolder.img_select.setOnClickListener(null);
                imageViewHolder.itemView.setOnClickListener(null);
                return;
            }
            // Loads the file as a file URI, cropped to fill the cell and rounded by 4 dp converted
            // to pixels.
            Glide.with(imageViewHolder.itemView.getContext()).load(Uri.fromFile(new File(bean.path))).
                    transform(new com.bumptech.glide.load.Transformation[]{new CenterCrop(), new RoundedCorners(SystemUtil.dip2px(imageViewHolder.itemView.getContext(),4.0F))}).
                    into(imageViewHolder.img_content);
            imageViewHolder.img_select.setImageResource(bean.isSelected?R.mipmap.icon_selected_blue:R.mipmap.icon_selected_false);
            imageViewHolder.img_select.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    // Flips only this picture; its title is found through titleBeanPosition, a
                    // flat index stored on the bean.
                    bean.isSelected = !bean.isSelected;
                    imageViewHolder.img_select.setImageResource(bean.isSelected?R.mipmap.icon_selected_blue:R.mipmap.icon_selected_false);

                    Object object = getItem(bean.titleBeanPosition);
                    // If that index does not hold a title, neither the running count nor the title
                    // changes, although the picture's own flag has already flipped.
                    if (object instanceof PictureTitleBean){
                        PictureTitleBean titleBean = (PictureTitleBean) object;
                        int selectCount = bean.isSelected? 1 : -1;
                        mSelectCount += selectCount;
                        titleBean.selectPicCount += selectCount;
                        // Uses equality, so picCount 3 with selectPicCount reaching 3 marks the
                        // day fully selected; onSelectEvent uses at-least instead.
                        titleBean.isSelectedAll = titleBean.picCount == titleBean.selectPicCount;
                        // Rebinding the title row redraws its all-selected icon.
                        notifyItemChanged(bean.titleBeanPosition);
                        if (mOnSelectCountChangeListener != null){
                            mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
                        }
                    }
                }
            });

            imageViewHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    List<PictureInfoBean> pictureInfoBeanList = new ArrayList<>();
                    // Reads the item at the position captured when this holder was bound.
                    Object object = getItem(position);
                    if(object instanceof PictureInfoBean){
                        PictureInfoBean tappedBean = (PictureInfoBean) object;
                        int pos = 0;
                        // Gathers the grouped lists whose day matches the tapped picture and stops
                        // when the tapped id is found, so pos is its index in the gathered list.
                        // If the id never matches, pos stays 0.
                        search:
                        for (PictureBean pictureBean : mDataList) {
                            //只传与所点图片同一天的图片
                            if (pictureBean.list != null && DateUtil.format(pictureBean.date, "yyyyMMdd").equals(DateUtil.format(tappedBean.date, "yyyyMMdd"))) {
                                pictureInfoBeanList.addAll(pictureBean.list);
                                for (int i = 0; i < pictureInfoBeanList.size(); i++) {
                                    if (tappedBean.id == pictureInfoBeanList.get(i).id){
                                        pos = i;
                                        break search;
                                    }
                                }
                            }
                        }
                        // No same-day group means nothing to show, so the detail screen is not
                        // opened.
                        if (pictureInfoBeanList.isEmpty()) {
                            return;
                        }

                        PicDetailUploadActivityParamEvent event = new PicDetailUploadActivityParamEvent();
                        event.currentPosition = pos;
                        event.selectCount = mSelectCount;
                        event.pictureInfoBeanList = pictureInfoBeanList;
                        event.mUploadFileParam = mUploadFileParam;
                        if(mChooseFilePathEvent != null){
                            event.chooseFilePathEvent = mChooseFilePathEvent;
                        }
                        // Sticky, so the event is kept for a subscriber that registers after the
                        // detail screen starts.
                        EventBus.getDefault().postSticky(event);

                        // Opens the detail screen by route path through ActivityUtil.
                        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkPicDetailUploadActivity");
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets the title layout; type 2 and any other type get the picture cell layout.
        if (viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_picture_title, parent, false);
            return new TitleViewHolder(view);
        }else if (viewType == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_holder_local_pic_item, parent, false);
            return new ImageViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_holder_local_pic_item, parent, false);
        return new ImageViewHolder(view);
    }

    /**
     * Today and yesterday are worked out once per holder, in the same yyyyMMdd form used to
     * compare each title's date.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_select_state;
        private TextView tv_date;
        private String toDay;
        private String yesterday;
        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            toDay = DateUtil.getToday("yyyyMMdd");
            yesterday =  DateUtil.getYesterday("yyyyMMdd");
            img_select_state = itemView.findViewById(R.id.img_select_state);
            tv_date = itemView.findViewById(R.id.tv_date);
        }
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_content;
        private ImageView img_select;
        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            int screenW = SystemUtil.getScreenWith(itemView.getContext());
            // A square cell sized for four per row after 36 dp of total spacing; e.g. a 1080 px
            // screen where 36 dp is 108 px gives (1080 - 108) / 4 = 243 px per side.
            layoutParams.width = layoutParams.height = (screenW- SystemUtil.dip2px(itemView.getContext(),36))/4;

            img_content = itemView.findViewById(R.id.img_content);
            img_select = itemView.findViewById(R.id.img_select);
        }
    }

    /**
     * Receives the running selected count after each change this adapter makes.
     */
    public interface OnSelectCountChangeListener{
        void onSelectCountChange(int selectCount);
    }

    public void onSelectEvent(PictureSelectEvent event) {
        if (mDataList == null)return;
        // Flat index of the current day's title row; each day takes one title row plus one row per
        // picture.
        int position = 0;
        String key = DateUtil.format(event.date, "yyyyMMdd");
        for (PictureBean pictureBean : mDataList) {
            if (key.equals(DateUtil.format(pictureBean.date, "yyyyMMdd"))) {
                // Searches from this day's title to the end of the list and stops at the first
                // picture whose name matches.
                for (int i = position; i < getItemCount(); i++) {
                    Object object = getItem(i);
                    if (object instanceof PictureInfoBean && ((PictureInfoBean) object).name.equals(event.name)) {
                        PictureInfoBean pictureInfoBean = (PictureInfoBean) object;
                        pictureInfoBean.isSelected = event.isSelected;
                        // The count moves by one in the direction of the event's value.
                        mSelectCount += pictureInfoBean.isSelected ? 1 : -1;

                        //更新标题的选择状态
                        Object titleItem = getItem(pictureInfoBean.titleBeanPosition);
                        if (titleItem instanceof PictureTitleBean){
                            PictureTitleBean titleBean = (PictureTitleBean) titleItem;
                            titleBean.selectPicCount += pictureInfoBean.isSelected ? 1 : -1;
                            // Uses at-least, not equality, so picCount 3 with selectPicCount 3 or
                            // more counts as all selected.
                            titleBean.isSelectedAll = titleBean.picCount <= titleBean.selectPicCount;
                        }

                        if (mOnSelectCountChangeListener != null) {
                            mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
                        }
                        // position is the matched day's title row and i the picture row, so both
                        // icons are redrawn.
                        notifyItemChanged(position);
                        notifyItemChanged(i);
                        return;
                    }
                }
            }
            // Skips this day's title and pictures; e.g. days of 3 and 2 pictures put the second
            // title at 0 + 3 + 1 = 4.
            position += pictureBean.list.size() + 1;
        }
    }

    public void setDataList(List<PictureBean> dataList) {
        mDataList = dataList;
    }


    public void setOnSelectCountChangeListener(OnSelectCountChangeListener onSelectCountChangeListener) {
        mOnSelectCountChangeListener = onSelectCountChangeListener;
    }

    /**
     * Replaces the running count only; picture and title flags are left as they are.
     */
    public void setSelectCount(int selectCount) {
        mSelectCount = selectCount;
    }

    public void setPicTotal(int picTotal) {
        mPicTotal = picTotal;
    }

    public void setUploadFileParam(UploadFileParam uploadFileParam) {
        mUploadFileParam = uploadFileParam;
    }


    public void setChooseFilePathEvent(ChooseFilePathEvent event){
        mChooseFilePathEvent = event;
    }
}
