/*
 * Stacks one full-width image view per attachment from top to bottom and reuses views between
 * calls. setImages first moves all current children into a pool. For each record it then picks a
 * source: an existing local file, else the server image URL, else an empty string. It takes a
 * pooled view or inflates a new one, adds it, and either shows a failure drawable or starts an
 * ImageLoader2 load. A click passes the tapped record, its position among the children and the
 * child count to the listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper.AttachmentRecord;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 可以上下排列多张全宽显示图片的布局容器
 */
public class MultiFullWidthImageLayout extends LinearLayout implements View.OnClickListener {

    private LayoutInflater inflater;

    /**
     * Filled by setImages when children are removed and drained as views are reused. Extra views
     * stay here until a later call needs them.
     */
    private ArrayList<ScaleFixedImageView> recycledViews;

    private OnImageClickListener imageClickListener;

    public interface OnImageClickListener {
        void onImageClick(MultiFullWidthImageLayout layout, AttachmentRecord imageData, int imageIndex, int count);
    }
    public MultiFullWidthImageLayout(Context context) {
        super(context);
    }

    public MultiFullWidthImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiFullWidthImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiFullWidthImageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setImages(ArrayList<AttachmentRecord> images, ImageLoadingListener loadingListener, ArrayList<String> errorList) {
        // Recycle existing views.
        while (getChildCount() > 0) {
            // The cast assumes every child was added by this method as a ScaleFixedImageView.
            ScaleFixedImageView view = (ScaleFixedImageView) getChildAt(0);
            removeView(view);
            if (recycledViews == null) {
                recycledViews = new ArrayList<>();
            }
            recycledViews.add(view);
        }

        // With no images, the layout ends up empty and all former views sit in the pool.
        if (images == null || images.isEmpty()) {
            return;
        }

        int i = 0;
        for (AttachmentRecord imageInfo : images) {

            String thumbnailUrl = imageInfo.getLocalPath();
            String url = imageInfo.getUrl();
            // A local path is used only if the file still exists on disk. Otherwise the remote
            // URL, or an empty string, is used.
            if (StringUtils.isEmpty(thumbnailUrl) || !new File(thumbnailUrl).exists()) {
                if (!StringUtils.isEmpty(url)) {
                    thumbnailUrl = WebUrls.getImageUrl(url);
                } else {
                    thumbnailUrl = "";
                }
            }

            ScaleFixedImageView view;
            if (recycledViews != null && !recycledViews.isEmpty()) {
                view = recycledViews.remove(0);
            } else {
                if (inflater == null) {
                    inflater = LayoutInflater.from(getContext());
                }
                view = (ScaleFixedImageView) inflater.inflate(R.layout.scale_fixed_image_view, this, false);
                // The height scale is set only on newly inflated views. Pooled views keep the one
                // they were given when created.
                view.setHeightScale(0.515625F);
            }
            // The cast works because the view was inflated with this LinearLayout as parent, which
            // gives it LinearLayout params.
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            if (i > 0) {
                // 上一个 Child 上下排列的情况
                layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top);
            } else {
                // Reset explicitly because a pooled view may still carry the spacing margin from
                // an earlier, non-first position.
                layoutParams.topMargin = 0;
            }
            addView(view);
            view.setOnClickListener(this);
            view.setTag(R.id.tag_obj, imageInfo);

            // The match is against the resolved source string, so errorList must hold the same
            // form: a local path or the full image URL.
            if (errorList != null && errorList.contains(thumbnailUrl)) {
                // Cancels any load still pending on a reused view, so it cannot replace the
                // failure image afterwards.
                ImageLoader2.cancelDisplayTask(view);
                view.setImageResource(R.drawable.ic_image_down_fail);
            } else {
                ImageLoader2.displayImage(view, thumbnailUrl, loadingListener);
            }
            i++;
        }
    }

    @Override
    public void onClick(View v) {
        if (imageClickListener == null) {
            return;
        }
        AttachmentRecord imageData = (AttachmentRecord) v.getTag(R.id.tag_obj);
        if (imageData == null) {
            return;
        }
        // The index is the view's current position among the children, which is its position in
        // the images list from the last setImages.
        imageClickListener.onImageClick(this, imageData, indexOfChild(v), getChildCount());
    }

    public void setOnImageClickListener(OnImageClickListener l) {
        this.imageClickListener = l;
    }
}
