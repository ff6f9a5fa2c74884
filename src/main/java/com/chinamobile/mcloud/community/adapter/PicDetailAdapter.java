package com.chinamobile.mcloud.community.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a picture viewer: one picture (a local path or an address) per page, fitted to the
 * screen. A tap on a picture goes to the item click listener.
 */
public class PicDetailAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private List<PictureInfoBean> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public void setData(List<PictureInfoBean> data) {
        mData = data == null ? new ArrayList<PictureInfoBean>() : data;
        notifyDataSetChanged();
    }

    public List<PictureInfoBean> getData() {
        return mData;
    }

    public PictureInfoBean getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        PictureInfoBean item = getItem(position);
        if (item != null && item.path != null) {
            Object model = item.path.startsWith("/") ? new File(item.path) : item.path;
            Glide.with(container.getContext()).load(model).into(imageView);
        }
        imageView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, v);
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
