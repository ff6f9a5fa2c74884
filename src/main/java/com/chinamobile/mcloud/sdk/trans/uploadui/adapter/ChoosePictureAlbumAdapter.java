/*
 * Lists picture folders as rows that show a name, a count and a cover image taken from the first
 * picture of the folder's first group. When the adapter is built with a path list, setData marks
 * each folder whose path is in that list as chosen before the base adapter receives the data.
 * getChooseCount later counts the marked folders. The constructor flag picks the row's trailing
 * icon: a chosen or unchosen mark when true, a right arrow otherwise.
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
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureFolderBean;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.trans.R;

import java.io.File;
import java.util.List;

public class ChoosePictureAlbumAdapter extends RecyclerBaseAdapter<PictureFolderBean, ChoosePictureAlbumAdapter.ViewHolder> {

    /**
     * Folder paths to pre-mark as chosen. The default constructor leaves this null, which turns
     * marking off.
     */
    private List<String> mChooseAlbumList;

    private boolean isFormImageBack = false;

    public ChoosePictureAlbumAdapter() {

    }

    public ChoosePictureAlbumAdapter(boolean isFormImageBack, List<String> pathList) {
        this.isFormImageBack = isFormImageBack;
        this.mChooseAlbumList = pathList;
    }

    /**
     * This only ever sets isChoose to true. Folders already chosen are skipped, and a folder whose
     * path matches no entry keeps its current flag. Matching calls equals on item.path, so once
     * the list is non-null each folder needs a non-null path.
     */
    private void checkChooseItem(PictureFolderBean item) {
        if (mChooseAlbumList != null) {
            if (!item.isChoose) {
                for (String path : mChooseAlbumList) {
                    if (item.path.equals(path)) {
                        item.isChoose = true;
                        break;
                    }
                }
            }
        }
    }

    private void checkChooseItemList(List<PictureFolderBean> list) {
        if (list == null) {
            return;
        }

        for (PictureFolderBean item : list) {
            checkChooseItem(item);
        }
    }

    /**
     * Walks the current data on every call, so the result includes flags changed after setData as
     * well as those set from the path list.
     */
    public int getChooseCount() {
        int mCount = 0;

        List<PictureFolderBean> folderBeanList = getData();
        for (PictureFolderBean folderBean: folderBeanList){
            if(folderBean.isChoose){
                mCount++;
            }
        }
        return mCount;
    }

    @Override
    public void setData(List<PictureFolderBean> list) {
        // Marking runs before super.setData so the rows are already flagged when the base adapter
        // takes the list.
        checkChooseItemList(list);
        super.setData(list);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        PictureFolderBean item = getItem(position);
        holder.tv_name.setText(item.name == null ? "" : item.name);
        holder.tv_count.setText(String.valueOf(item.count));

        // The cover path is item.list.get(0).list.get(0).path, so each folder needs at least one
        // group holding at least one picture, or get(0) throws IndexOutOfBoundsException.
        // CenterCrop runs before RoundedCorners, so the 4dp corners are cut from the cropped
        // image.
        Glide.with(holder.itemView.getContext())
                .load(Uri.fromFile(new File(item.list.get(0).list.get(0).path)))
                .transform(new com.bumptech.glide.load.Transformation[]{new CenterCrop(), new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(), 4))}).into(holder.img_content);

        resetIcon(item,holder);
    }

    private void resetIcon(PictureFolderBean item,ViewHolder holder){
        // With the flag false, every row gets the arrow and isChoose is ignored.
        if(isFormImageBack){
            if(item.isChoose){
                holder.img_choose.setImageResource(R.mipmap.ic_selected);
            }else{
                holder.img_choose.setImageResource(R.mipmap.ic_unselected);
            }
        }else{
            holder.img_choose.setImageResource(R.mipmap.file_ic_arrow_right);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_choose_album, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_content;
        private ImageView img_choose;
        private TextView tv_name;
        private TextView tv_count;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_content = itemView.findViewById(R.id.img_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_count = itemView.findViewById(R.id.tv_count);
            // img_choose is bound to the view with id img_arrow. ChooseVideoAlbumAdapter inflates
            // the same layout but never touches that view.
            img_choose = itemView.findViewById(R.id.img_arrow);
        }
    }
}
