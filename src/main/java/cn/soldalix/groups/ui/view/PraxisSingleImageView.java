/*
 * Shows one image with an upload button below it; both views are built in the constructor and
 * reconfigured by bindData. bindData stores the item and listener that onClick later reads, loads
 * the image through ImageLoader, and decides whether the button is shown. bind simply forwards to
 * bindData.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.utils.ImageLoader;

/**
 * 图片作答题（类型 13）：显示题目的图片（imageUrl）；学生未提交时有"上传图片"按钮。
 * 点图片、点按钮交给 SingleImageListener。
 */
public class PraxisSingleImageView extends LinearLayout implements View.OnClickListener {

    public interface SingleImageListener {
        void onImageClick(DictationItem item, String url);

        void onSelectImage(DictationItem item);
    }

    private final ImageView imageView;
    private final Button selectButton;
    private DictationItem item;
    private SingleImageListener listener;

    public PraxisSingleImageView(Context context) {
        this(context, null);
    }

    public PraxisSingleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        imageView.setAdjustViewBounds(true);
        imageView.setOnClickListener(this);
        // Caps the image at 200dp tall. With adjustViewBounds the width scales to keep the aspect
        // ratio, and FIT_START pins the image to the top-left.
        int max = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        imageView.setMaxHeight(max);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        selectButton = new Button(context);
        selectButton.setText(R.string.praxis_answer_add_image);
        selectButton.setOnClickListener(this);
        addView(selectButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void bindData(DictationItem item, SingleImageListener l, boolean isTeacher, boolean joinFlag) {
        this.item = item;
        this.listener = l;
        setVisibility(VISIBLE);
        String url = item.getImageUrl();
        // With no url the old drawable is cleared, so a reused view doesn't keep showing the
        // previous item's image.
        if (url != null && url.length() > 0) {
            imageView.setVisibility(VISIBLE);
            ImageLoader.displayImage(getContext(), url, imageView);
        } else {
            imageView.setImageDrawable(null);
            imageView.setVisibility(GONE);
        }
        // The button is shown only to a student who has not yet submitted and has a listener to
        // receive the tap.
        selectButton.setVisibility(!isTeacher && !joinFlag && l != null ? VISIBLE : GONE);
    }

    /** Same as bindData. */
    public void bind(DictationItem item, SingleImageListener l, boolean isTeacher, boolean joinFlag) {
        bindData(item, l, isTeacher, joinFlag);
    }

    @Override
    public void onClick(View v) {
        if (listener == null || item == null) {
            return;
        }
        // The image and the select button are the only views using this listener, so any click not
        // on the image comes from the button.
        if (v == imageView) {
            listener.onImageClick(item, item.getImageUrl());
        } else {
            listener.onSelectImage(item);
        }
    }
}
