/*
 * Shows one record's image cropped to fill the width at the height from
 * R.dimen.holder_single_image_height, with a play icon centred on top of it. setData loads the
 * first record of the list through ImagesView.displayRecord and ignores the others.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;

/**
 * One large image of a card (a video card's cover) with a play mark over it. It shows the first
 * record of the list.
 */
public class SingleImageView extends LinearLayout {

    private final ImageView imageView;

    public SingleImageView(Context context) {
        this(context, null);
    }

    public SingleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout frame = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int height = context.getResources().getDimensionPixelSize(R.dimen.holder_single_image_height);
        // Children of a FrameLayout are drawn in the order they are added, so the play icon added
        // next sits over the image.
        frame.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ImageView playIcon = new ImageView(context);
        playIcon.setImageResource(R.drawable.ico_play);
        frame.addView(playIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param skipUris uris that failed before and are not loaded again
     */
    public void setData(ArrayList<ContentHelper.AttachmentRecord> records, ImageLoadingListener loadingListener,
                        ArrayList<String> skipUris) {
        // With no usable first record the image is cleared, so the view does not keep a picture
        // from an earlier setData call.
        if (records == null || records.isEmpty() || records.get(0) == null) {
            imageView.setImageDrawable(null);
            return;
        }
        ImagesView.displayRecord(imageView, records.get(0), loadingListener, skipUris);
    }
}
