/*
 * Shows a list of local images as grid members, one cell per Image, and each cell has a delete
 * button. The caller supplies the list through setImages and a click listener for the delete
 * buttons. The grid asks for the count and the item views through the MemberProvider methods, and
 * the flag bits come in through FlaggedMemberProvider.
 */
package cn.soldalix.groups.ui.view.membergrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.utils.ImageLoader2;

import java.util.ArrayList;

/**
 * 图片放在网格里, 自己给定数据, 和 MemberGrid 配合直接使用
 */
public class ImageMemberProvider extends FlaggedMemberProvider {
    private LayoutInflater inflater;
    private ArrayList<Image> images;
    //删除按钮点击
    private View.OnClickListener clickListener;

    public ImageMemberProvider(Context context, View.OnClickListener listener) {
        inflater = LayoutInflater.from(context);
        clickListener = listener;
    }

    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem still expects a list.
        return images != null ? images.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return images.get(i);
    }

    @Override
    public View createItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
        ViewHolder holder;
        if (convertView == null) {
            // The cell is inflated with the inflater made in the constructor, and the inflater
            // argument is not used.
            convertView = this.inflater.inflate(R.layout.publish_message_images_grid_image_item, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.delete = (ImageView) convertView.findViewById(R.id.del);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Image image = (Image) getItem(position);
        ImageLoader2.displayLocalImage(holder.image, image.getLocalUri());

        // The visibility is set again on every bind, so a reused cell always shows its delete
        // button.
        holder.delete.setVisibility(View.VISIBLE);
        // The image's local URI is stored as the tag on the delete button, so the shared click
        // listener can tell which image the tap was for.
        holder.delete.setTag(image.getLocalUri());
        holder.delete.setOnClickListener(clickListener);
        return convertView;
    }


    class ViewHolder {
        public ImageView image;
        public ImageView delete;
    }
}
