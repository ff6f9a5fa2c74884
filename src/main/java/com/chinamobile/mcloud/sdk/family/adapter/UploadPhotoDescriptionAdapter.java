/*
 * Shows chosen local media in a four-column grid of square cells, plus a separate cell type for
 * adding more. getItemViewType picks the cell type from each item's addition flag, and
 * onCreateViewHolder inflates the matching layout at the computed square size. onBindViewHolder
 * fills the cell and routes taps to the listener: picture taps pass their position, while add taps
 * pass none. The adapter-level mimeType only chooses the add cell's label, while each item's own
 * type decides how its thumbnail loads.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.bean.LocalMedia;
import com.chinamobile.mcloud.sdk.family.bean.PictureMimeType;
import com.chinamobile.mcloud.sdk.family.util.FamilyUtil;
import com.chinamobile.mcloud.sdk.trans.okgo.utils.DateUtils;

import java.util.List;

public class UploadPhotoDescriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder > {
    private Context mContext;
    private OnItemClickListener itemClickListener;
    private List<LocalMedia> mediaList;
    /**
     * View type codes returned by getItemViewType and matched in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private final static int normal = 0;
    private final static int addition = 1;

    private int itemWidth;
    /**
     * A value of 2 makes the add cell ask for videos; any other value asks for pictures.
     */
    private int mimeType;


    /**
     * itemWidth is computed once, here. The listener must be non-null, because the click handlers
     * call it without a check.
     */
    public UploadPhotoDescriptionAdapter(Context context, List<LocalMedia> mediaList, OnItemClickListener itemClickListener, int mimeType){
        this.itemClickListener = itemClickListener;
        this.mContext = context;
        this.mediaList = mediaList;
        this.mimeType = mimeType;
        itemWidth = this.getItemWidth(context);
    }

    /**
     * Splits the screen width, minus 15dp of padding on each side and three 1dp gaps, into four
     * columns. For example, on a 1080px screen where 15dp is 45px and 1dp is 3px, the width is
     * (1080-45-45-9)/4 = 245 with integer division.
     */
    private int getItemWidth(Context context){
        int realWidth = SystemUtil.getScreenWith(context);
        int leftPadding = SystemUtil.dip2px(context,15);
        int rightPadding = leftPadding;
        int space = SystemUtil.dip2px(context, 1);
        return (realWidth - leftPadding - rightPadding - 3*space)/4;
    }

    /**
     * Bounds must be set first, because setCompoundDrawables draws with the drawable's existing
     * bounds. Position 0 places the drawable on the left, 1 on top, 2 on the right and any other
     * value at the bottom.
     */
    private void modifyTextViewDrawable(TextView v, Drawable drawable,int position) {
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (position == 0) v.setCompoundDrawables(drawable, null, null, null);
        else if (position == 1) v.setCompoundDrawables(null, drawable, null, null);
        else if (position == 2) v.setCompoundDrawables(null, null, drawable, null);
        else v.setCompoundDrawables(null, null, null, drawable);
    }

    public List<LocalMedia> getData(){
        return mediaList;
    }

    @Override
    public int getItemCount(){
        return mediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mediaList.get(position).isAddition()) return addition;
        else return normal;
    }

    /**
     * Replaces the list reference without notifying, so the caller has to call a notify method
     * afterwards.
     */
    public void setData(List<LocalMedia> mediaList){
        this.mediaList = mediaList;
    }

    public interface OnItemClickListener{
        void onPictureItemClick(int position, View view);
        void onAddClick();

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position){
        int viewType = getItemViewType(position);
        switch (viewType) {
            case normal:
                MyViewHolder normalHolder = (MyViewHolder)holder;
                normalHolder.iv_picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the position captured at bind time.
                        itemClickListener.onPictureItemClick(position, view);
                    }
                });
                LocalMedia media = mediaList.get(position);
                // Type 2 is handled as video: it shows the duration label with a video icon and
                // loads a 160 by 160 thumbnail with a placeholder. Type 1 loads the path directly,
                // and any other value loads nothing into the cell.
                int mediaMimeType = PictureMimeType.isPictureType(media.getPictureType());
                long duration = media.getDuration();
                // The duration text is set for every item, but it is only visible for type 2.
                normalHolder.tv_duration.setText(DateUtils.timeParse(duration));
                Drawable videoDrawable = ContextCompat.getDrawable(mContext, R.mipmap.ic_fa_video);
                modifyTextViewDrawable(normalHolder.tv_duration, videoDrawable, 0);
                normalHolder.tv_duration.setVisibility(mediaMimeType == 2 ? View.VISIBLE :View.GONE);
                if (mediaMimeType == 1)FamilyUtil.loadImage(mContext,mediaList.get(position).getPath(),normalHolder.iv_picture);
                else if (mediaMimeType == 2)FamilyUtil.loadImage(mContext,160,160, R.mipmap.bg_album_small, R.mipmap.bg_album_small ,normalHolder.iv_picture, mediaList.get(position).getPath());
                break;
            case addition:
                AdditionHolder additionHolder = (AdditionHolder)holder;
                if (mimeType == 2 ) additionHolder.tvAddition.setText(R.string.fa_upload_photo_add_video);
                else additionHolder.tvAddition.setText(R.string.fa_upload_photo_add_pic);
                additionHolder.vRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onAddClick();
                    }
                });
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Both cell types share the same square size.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth, itemWidth);

        View vRoot = null;
        switch (viewType) {
            case normal:
                // Inflating with a null parent drops the root's XML layout params, so the square
                // params are set explicitly afterwards.
                vRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_select_album_apply,null,false);
                vRoot.setLayoutParams(params);
                viewHolder = new MyViewHolder(vRoot);
                break;
            case addition:
                vRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_select_album_addtion,null,false);
                vRoot.setLayoutParams(params);
                viewHolder = new AdditionHolder(vRoot);
                break;
        }
        // An unknown view type returns null.
        return viewHolder;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public ImageView iv_picture;
        private TextView tv_duration;
        public  MyViewHolder(View itemView){
            super(itemView);
            iv_picture = itemView.findViewById(R.id.iv_item);
            tv_duration = itemView.findViewById(R.id.tv_duration);
        }
    }

    public class AdditionHolder extends RecyclerView.ViewHolder{
        public View vRoot;
        public TextView tvAddition;

        public AdditionHolder(View vRoot) {
            super(vRoot);
            tvAddition = vRoot.findViewById(R.id.tv_addition);
            this.vRoot = vRoot;
        }
    }
}
