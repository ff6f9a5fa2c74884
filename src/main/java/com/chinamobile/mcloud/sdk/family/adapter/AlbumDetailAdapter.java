/*
 * Shows a cloud photo album as date-grouped rows of images and keeps a multi-image selection
 * across those rows. Rows come from AlbumDetailCache, keyed by the current CloudPhoto's ID.
 * onBindViewHolder wires each row's AlbumDetailItemView and group button to selectItem and
 * cancelItem, which keep each row's selectList flags, its 1-based selectNo order numbers and the
 * shared selectContentList in step. modifySelectState then recomputes the group button, and
 * hashMap records groups shown as fully selected so autoSelected can tick images in them. A long
 * press toggles select mode; leaving it wipes the selection and reloads rows from the cache.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.common.data.ImageContentList;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.bean.AlbumDetailItem;
import com.chinamobile.mcloud.sdk.family.cache.AlbumDetailCache;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.widget.AlbumDetailItemView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AlbumDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; neighbouring rows may share a groupDate, and only the row with
     * newGroupDate set shows the date header. The update methods clear and refill this same list.
     */
    private ArrayList<AlbumDetailItem> contents = new ArrayList<>();
    /**
     * 最多允许选择的图片数量
     */
    public static int MAX_SELECT_COUNT = 200;
    private Context context;
    /**
     * True while group buttons are shown; flipped only by onItemLongClickOperation and reset by
     * clearSelectMode and clearData.
     */
    private boolean isSelectMode = false;
    /**
     * Selected images in the order they were picked; an image's selectNo is its 1-based position
     * here, so a removal must renumber the rest (see cancelItem). getSelectContentList hands out
     * this same list.
     */
    private ArrayList<ContentInfo> selectContentList = new ArrayList<>();
    /**
     * Used as a set of groupDate keys whose group button reads as cancel-select-all, meaning every
     * image of the group is selected; values are always null. Filled while binding, and cancelItem
     * removes a group from it.
     */
    private HashMap<String,Void> hashMap = new HashMap<>();

    /**
     * Its photo ID keys every per-album cache lookup; it is read once, in the constructor.
     */
    private CloudPhoto cloudPhoto;

    /**
     * Keeps the caller's list itself, not a copy, so clearData and the update methods also empty
     * and refill the caller's list; context stays null here.
     */
    public AlbumDetailAdapter(@NonNull ArrayList<AlbumDetailItem> contents) {
        this.contents = contents;
        cloudPhoto = FamilyCommonUtil.getCurrentCloudPhoto();
    }

    /**
     * Seeds the rows from the cache for the current album, leaving them empty when the cache holds
     * no list for that ID.
     */
    public AlbumDetailAdapter(Context context) {
        this.context = context;
        cloudPhoto = FamilyCommonUtil.getCurrentCloudPhoto();
        if(AlbumDetailCache.getInstance().getAlbumDetailItemList(cloudPhoto.getPhotoID())!=null){
            contents.addAll(AlbumDetailCache.getInstance().getAlbumDetailItemList(cloudPhoto.getPhotoID()));
        }
    }

    private OnItemClick mOnItemClick;

    /**
     * onClick forwards a tapped image from a row; onSelect reports the selection size after each
     * change made through this adapter.
     */
    public interface OnItemClick {
        void onClick(ContentInfo item);

        void onSelect(int count);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    private OnItemLongClick mOnItemLongClick;

    /**
     * Told after each long press whether select mode is now on.
     */
    public interface OnItemLongClick {
        void onLongClick(boolean isSelectMode);
    }

    public void setOnItemLongClick(OnItemLongClick onItemLongClick) {
        mOnItemLongClick = onItemLongClick;
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    /**
     * Ends select mode and drops the selection and the full-group set, but leaves each row's
     * selectList and selectNo as they are and does not redraw; cancelAllSelected resets those.
     */
    public void clearSelectMode() {
        if (selectContentList != null)
            selectContentList.clear();
        isSelectMode = false;
        hashMap.clear();
    }

    public ArrayList<ContentInfo> getSelectContentList() {
        return selectContentList;
    }

    /**
     * Like clearSelectMode but also empties the rows; nothing is notified, so the caller must
     * refresh the view.
     */
    public void clearData() {
        if (contents != null)
            contents.clear();
        if (selectContentList != null)
            selectContentList.clear();
        isSelectMode = false;
        hashMap.clear();
    }

    /**
     * Reloads rows from the cache for the current album ID without notifying the view.
     */
    public void updateData(){
        if(contents!=null){
            contents.clear();
            contents.addAll(AlbumDetailCache.getInstance().getAlbumDetailItemList(cloudPhoto.getPhotoID()));
        }
    }

    /**
     * Reloads rows from the cache's unkeyed list rather than the per-album one, again without
     * notifying.
     */
    public void updateDataByLoading(){
        if(contents!=null){
            contents.clear();
            contents.addAll(AlbumDetailCache.getInstance().getAlbumDetailItemList());
        }
    }
    /**
     * Replaces the rows with the cache's unkeyed list, then reports a change over four rows from
     * the old last row and an insertion for the growth. Example: 10 rows before and 15 after gives
     * a change at 9 to 12 and 5 rows inserted at 10.
     */
    public void updateLoadMoreData(){
        if(contents!=null){
            // Read before clear(), because getItemCount follows the live list.
            int  start=getItemCount();
            contents.clear();
            contents.addAll(AlbumDetailCache.getInstance().getAlbumDetailItemList());
            notifyItemRangeChanged(start-1,4);

            notifyItemRangeInserted(start,contents.size() - start);

        }
    }

    @Override
    public int getItemCount() {
        return contents != null ? contents.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the one default view type, so onCreateViewHolder ignores viewType.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_album_detail, parent, false);
        return new ViewHolder(v);
    }

    public ArrayList<AlbumDetailItem> getContents() {
        return contents;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rholder, int position) {
        final AlbumDetailItem item = contents.get(position);
        ViewHolder holder = (ViewHolder) rholder;
        // The group date, shortened when it falls in the current year (see getYear).
        holder.groupDateView.setText(getYear(item.groupDate));

        // Only the first row of a date group shows the header.
        if (item.newGroupDate) {
            holder.dateRl.setVisibility(View.VISIBLE);
        } else {
            holder.dateRl.setVisibility(View.GONE);
        }

        if (isSelectMode) {
            holder.selectTv.setVisibility(View.VISIBLE);
        } else {
            holder.selectTv.setVisibility(View.GONE);
        }
        //全选、取消全选按钮逻辑
        if (item.isSelectAll) {
            holder.selectTv.setText(holder.selectTv.getContext().getString(R.string.txt_family_select_all));
            // The button offers select-all, so the group is not fully selected and leaves the
            // full-group set; only the header row's bind updates hashMap.
            if(item.newGroupDate) {
                hashMap.remove(item.groupDate);

            }
        } else {
            holder.selectTv.setText(holder.selectTv.getContext().getString(R.string.txt_family_cancel_select_all));
            // The group reads as fully selected; recording it lets autoSelected tick this group's
            // images.
            if(item.newGroupDate&&!hashMap.containsKey(item.groupDate)) {
                hashMap.put(item.groupDate,null);

            }
        }

        // Acts on every row sharing this groupDate, not only this one.
        holder.selectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String innerDate = item.groupDate;
                //全选
                if (item.isSelectAll) {
                    // Selects each unselected image of the group in row order; a false result from
                    // selectItem ends the rest of that row.
                    for (AlbumDetailItem albumDetailItem : contents) {
                        if (albumDetailItem.groupDate.equals(innerDate)) {
                            for (int i = 0; i < albumDetailItem.selectNo.size(); i++) {
                                //已经选择了,就无需处理
                                if (albumDetailItem.selectList.get(i)) {
                                    continue;
                                }

                                boolean select = selectItem(albumDetailItem, i);
                                //选择失败时不再选择
                                if (!select) {
                                    break;
                                }
                            }
                        }
                    }
                    item.isSelectAll = false;
                    // Full redraw, because rows of the same group elsewhere in the list may have
                    // changed.
                    notifyDataSetChanged();
                    //更新导航栏的选择数量
                    if (mOnItemClick != null) {
                        mOnItemClick.onSelect(selectContentList.size());
                    }
                } else {//取消全选
                    // Deselects every selected image of the group; each cancelItem renumbers the
                    // remaining selectNo values.
                    for (AlbumDetailItem albumDetailItem : contents) {
                        if (albumDetailItem.groupDate.equals(innerDate)) {//取消全选
                            for (int i = 0; i < albumDetailItem.selectNo.size(); i++) {

                                if (albumDetailItem.selectList.get(i)) {
                                    cancelItem(albumDetailItem, i);
                                }
                            }
                        }
                    }

                    item.isSelectAll = true;
                    notifyDataSetChanged();
                    //更新导航栏的选择数量
                    if (mOnItemClick != null) {
                        mOnItemClick.onSelect(selectContentList.size());
                    }
                }
            }
        });

        // Per-image callbacks; position is the image index within this row, not the adapter
        // position.
        holder.adItemView.setOnItemClick(new AlbumDetailItemView.OnItemClick() {
            @Override
            public void onClick(ContentInfo contentInfo) {
                if (mOnItemClick != null) {
                    mOnItemClick.onClick(contentInfo);
                }
            }

            @Override
            public boolean onSelect(boolean isSelect, int position) {
                if (isSelect) {
                    boolean select = selectItem(item, position);
                    if (!select) {
                        return false;
                    }
                } else {
                    cancelItem(item, position);
                }
                modifySelectState(item);
                notifyDataSetChanged();

                //更新导航栏的选择数量
                if (mOnItemClick != null) {
                    mOnItemClick.onSelect(selectContentList.size());
                }
                return true;
            }

            //如果组已经全被选择了,则快速一次性全部选上
            @Override
            public void autoSelected(boolean isSeleced, int position) {
                //检查是否这组已经满了，包括这个新增的
                if (hashMap.containsKey(item.groupDate)) {
                    // Ticks the image without renumbering others: it takes the next number, e.g. 6
                    // when five are already selected.
                    if (!isSeleced) {
                        item.selectList.set(position, true);
                        ContentInfo contentInfo = item.contents.get(position);
                        if (!selectContentList.contains(contentInfo)) {
                            selectContentList.add(contentInfo);

                            item.selectNo.set(position, selectContentList.size());

                        }
                    }
                }
            }

        });
        // On entering select mode the pressed image becomes the first pick; on leaving it
        // everything is cleared and reloaded from the cache.
        holder.adItemView.setOnItemLongClick(new AlbumDetailItemView.OnItemLongClick() {
            @Override
            public void onLongClick(boolean isSeleced, int position) {
                onItemLongClickOperation();
                if (isSelectMode) {
                    selectItem(item, position);
                }
                if (mOnItemLongClick != null) {
                    mOnItemLongClick.onLongClick(isSelectMode);
                }
                // With exactly one row, getItemCount()-1 is 0, so this runs only when that row's
                // first image was pressed; the group button is then recomputed and the list
                // redrawn again.
                if (getItemCount() == 1 && position == getItemCount() - 1) {
                    modifySelectState(item);
                    notifyDataSetChanged();
                }


            }
        });
        // The row view draws its images from item, using the selectList and selectNo values set
        // above and the current mode.
        holder.adItemView.initView(item, isSelectMode);

    }

    //同一日期的分组中有未选中的图片时显示全选,否则显示取消全选
    private void modifySelectState(AlbumDetailItem item) {
        String groupDate = item.groupDate;
        List<AlbumDetailItem> list = new ArrayList<>();
        // selfSelected becomes true when any image of the group is unselected, and that value goes
        // to isSelectAll on every row of the group. Example: a group of 3 images with 2 selected
        // gives true, so its button offers select-all.
        boolean selfSelected = false;
        for (AlbumDetailItem albumDetailItem : contents) {
            if (albumDetailItem.groupDate.equals(groupDate)) {
                list.add(albumDetailItem);
                for (int i = 0; i < albumDetailItem.selectNo.size(); i++) {
                    boolean select = albumDetailItem.selectList.get(i);
                    if (!select) {
                        selfSelected = true;
                    }
                }
            }
        }
        for (AlbumDetailItem albumDetailItem : list) {
            albumDetailItem.isSelectAll = selfSelected;
        }
    }

    /**
     * 选中一条图片
     *
     * @return 始终返回true
     */
    private boolean selectItem(AlbumDetailItem item, int position) {
        // The number is the list size after adding, so a fresh pick with 3 already chosen gets 4.
        item.selectList.set(position, true);
        ContentInfo contentInfo = item.contents.get(position);
        if (!selectContentList.contains(contentInfo)) {
            selectContentList.add(contentInfo);
        }
        item.selectNo.set(position, selectContentList.size());
        return true;
    }

    /**
     * 取消选择一张图
     */
    private void cancelItem(AlbumDetailItem item, int position) {
        // Closes the gap in numbering across all rows: with A=1, B=2, C=3 selected, cancelling B
        // sets B to 0 and C to 2.
        int select = item.selectNo.get(position);
        item.selectList.set(position, false);

        ContentInfo contentInfo = item.contents.get(position);
        selectContentList.remove(contentInfo);
        item.selectNo.set(position, 0);
        for (AlbumDetailItem albumDetailItem : contents) {
            for (int i = 0; i < albumDetailItem.selectNo.size(); i++) {
                int no = albumDetailItem.selectNo.get(i);
                if (no > select) {
                    albumDetailItem.selectNo.set(i, no - 1);
                }
            }
        }
        // The group can no longer be full, so autoSelected stops ticking its images.
        hashMap.remove(item.groupDate);
    }

    /**
     * 取消全部选择
     */
    public void cancelAllSelected() {
        // The per-row state is reset, and selectContentList and hashMap are emptied.
        selectContentList.clear();
        hashMap.clear();
        // isSelectAll true makes every group button offer select-all again; nothing is redrawn
        // here.
        for (AlbumDetailItem item : contents) {
            item.isSelectAll = true;
            for (int i = 0; i < item.selectList.size(); i++) {
                item.selectList.set(i, false);
            }
            for (int i = 0; i < item.selectNo.size(); i++) {
                item.selectNo.set(i, 0);
            }
        }
    }

    /**
     * Also called by the long-press handler. Leaving select mode runs clearData then updateData,
     * so rows are reloaded from the cache for the current album.
     */
    public void onItemLongClickOperation() {
        isSelectMode = !isSelectMode;
        if (!isSelectMode) {
            //退出选择模式时清除所有的数据
            clearData();
            //更新下数据
            updateData();
        }
        notifyDataSetChanged();
    }

    /**
     * Parses a date in the yyyy年MM月dd日 pattern and drops the year when it equals the current year;
     * dates from other years come back unchanged.
     */
    private String getYear(String data) {
        long mills = DateUtil.toLong(data, "yyyy年MM月dd日");
        int year = DateUtil.get(mills, Calendar.YEAR);
        if (year == DateUtil.getCurrentYear()) {
            return DateUtil.format(mills, "MM月dd日");
        } else {
            return data;
        }
    }

    /**
     * Header, date label, group button and image grid, looked up once per inflated row.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        //圆点那行
        RelativeLayout dateRl;
        TextView groupDateView;
        TextView selectTv;
        AlbumDetailItemView adItemView;

        public ViewHolder(View view) {
            super(view);
            dateRl = (RelativeLayout) view.findViewById(R.id.rl_date);
            groupDateView = (TextView) view.findViewById(R.id.item_group_date);
            adItemView = (AlbumDetailItemView) view.findViewById(R.id.item_images);
            selectTv = (TextView) view.findViewById(R.id.tv_select);
        }
    }

    /**
     * Flattens every row's images into one list, with selectedImageIndex pointing at contentID;
     * contentID must not be null, since equals is called on it.
     */
    public ImageContentList getImageContentList(String contentID) {
        ImageContentList imageContentList = new ImageContentList();
        List<McsContentItem> mcsContentItemList = new ArrayList<>();
        List<ContentInfo> contentInfoList = getContentInfoList();
        mcsContentItemList.addAll(mcsContentItemConvert(contentInfoList));
        imageContentList.imageList = mcsContentItemList;
        imageContentList.selectedImageIndex = getSelectImageIndex(contentID, contentInfoList);

        return imageContentList;
    }

    private List<ContentInfo> getContentInfoList() {
        List<ContentInfo> list = new ArrayList<>();
        for (AlbumDetailItem albumDetailItem : contents) {
            list.addAll(albumDetailItem.contents);
        }
        return list;
    }

    /**
     * Returns the first match, or 0 when the ID is absent. Example: rows of 3 and 2 images with
     * the ID on the second image of row two gives 4.
     */
    private int getSelectImageIndex(String selectContentID, List<ContentInfo> contentInfoList) {
        for (int i = 0; i < contentInfoList.size(); i++) {
            ContentInfo contentInfo = contentInfoList.get(i);
            if (selectContentID.equals(contentInfo.contentID)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Builds a new McsContentInfo per image; contentSize becomes its decimal string.
     */
    private List<McsContentItem> mcsContentItemConvert(List<ContentInfo> contentInfoList) {
        List<McsContentItem> mcsContentItemList = new ArrayList<>();
        for (ContentInfo contentInfo : contentInfoList) {
            McsContentItem mcsContentItem = new McsContentItem();
            McsContentInfo mcsContentInfo = new McsContentInfo();
            mcsContentInfo.contentID = contentInfo.contentID;
            mcsContentInfo.bigthumbnailURL = contentInfo.bigthumbnailURL;
            mcsContentInfo.contentType = contentInfo.contentType;
            mcsContentInfo.contentName = contentInfo.contentName;
            mcsContentInfo.presentURL = contentInfo.presentURL;
            mcsContentInfo.presentHURL = contentInfo.presentHURL;
            mcsContentInfo.presentLURL = contentInfo.presentLURL;
            mcsContentInfo.contentSuffix = contentInfo.contentSuffix;
            mcsContentInfo.contentSize = String.valueOf(contentInfo.contentSize);
            mcsContentInfo.parentCatalogId = contentInfo.parentCatalogId;
            mcsContentInfo.updateTime = contentInfo.updateTime;
            mcsContentInfo.uploadTime = contentInfo.uploadTime;
            mcsContentItem.contentInfo = mcsContentInfo;
            mcsContentItemList.add(mcsContentItem);
        }

        return mcsContentItemList;
    }

    /**
     * Single-image form of the conversion above; it also copies thumbnailURL.
     */
    public McsContentInfo mcsContentItemConvert(ContentInfo contentInfo) {
        McsContentInfo mcsContentInfo = new McsContentInfo();
        mcsContentInfo.contentID = contentInfo.contentID;
        mcsContentInfo.bigthumbnailURL = contentInfo.bigthumbnailURL;
        mcsContentInfo.thumbnailURL = contentInfo.thumbnailURL;
        mcsContentInfo.contentType = contentInfo.contentType;
        mcsContentInfo.contentName = contentInfo.contentName;
        mcsContentInfo.presentURL = contentInfo.presentURL;
        mcsContentInfo.presentHURL = contentInfo.presentHURL;
        mcsContentInfo.presentLURL = contentInfo.presentLURL;
        mcsContentInfo.contentSuffix = contentInfo.contentSuffix;
        mcsContentInfo.contentSize = String.valueOf(contentInfo.contentSize);
        mcsContentInfo.parentCatalogId = contentInfo.parentCatalogId;
        mcsContentInfo.updateTime = contentInfo.updateTime;
        mcsContentInfo.uploadTime = contentInfo.uploadTime;
        return mcsContentInfo;
    }
}
