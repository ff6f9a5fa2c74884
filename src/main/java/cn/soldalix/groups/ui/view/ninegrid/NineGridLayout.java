/*
 * Shows up to nine images in a square grid. setMediaList copies the list, creates one ImageView
 * per Media and loads its URL through WebUrls and ImageLoader. onMeasure sizes every cell as a
 * third of the inner width, and onLayout places children by index into columns. A tap builds a new
 * ViewImage list from medias and passes it, with the tapped index, to the listener.
 */
package cn.soldalix.groups.ui.view.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.utils.ImageLoader;

/**
 * 九宫格图片：至多 9 张，每行 3 张（只有 1 张时占两格宽，4 张时排成 2 x 2）。
 * 点一张图回调 OnImageClickListener，带上它的位置和全部图片。
 */
public class NineGridLayout extends ViewGroup {

    /**
     * Cap on both the images kept and the views created.
     */
    private static final int MAX = 9;

    public interface OnImageClickListener {
        void onImageClick(int position, ArrayList<ViewImage> imageInfo);
    }

    /**
     * Kept in the same order as the child views, so a child's index is also its index here; the
     * click position and buildImages rely on this.
     */
    private final List<Media> medias = new ArrayList<Media>();
    private OnImageClickListener listener;
    private int spacing;

    public NineGridLayout(Context context) {
        super(context);
        init();
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NineGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 4dp in pixels, truncated; at density 2.0 this is 8px.
        spacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setItemClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public void setMediaList(List<Media> list) {
        medias.clear();
        if (list != null) {
            for (Media media : list) {
                // Items past the ninth are dropped without notice; a null list leaves the grid
                // empty.
                if (medias.size() >= MAX) {
                    break;
                }
                medias.add(media);
            }
        }
        // All image views are rebuilt on every call rather than reused.
        removeAllViews();
        for (int i = 0; i < medias.size(); i++) {
            // Final copy of the index so the click listener below can capture it.
            final int position = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadImage(getContext(), WebUrls.getImageUrl(medias.get(i).getImageUrl()), image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The list is built at click time, so it matches medias as they are then.
                        listener.onImageClick(position, buildImages());
                    }
                }
            });
            addView(image);
        }
        requestLayout();
    }

    private ArrayList<ViewImage> buildImages() {
        ArrayList<ViewImage> images = new ArrayList<ViewImage>(medias.size());
        for (Media media : medias) {
            ViewImage image = new ViewImage();
            image.setFileId(media.getImageUrl());
            image.setRemoteUri(WebUrls.getImageUrl(media.getImageUrl()));
            images.add(image);
        }
        return images;
    }

    private int columns() {
        int count = getChildCount();
        // Four images use 2 columns and every other count uses 3. Cells stay a third of the width,
        // so a 2 x 2 grid fills about two thirds.
        return count == 4 ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int inner = width - getPaddingLeft() - getPaddingRight();
        // Example: inner width 300 and spacing 8 give (300 - 16) / 3 = 94 per cell.
        int cell = (inner - 2 * spacing) / 3;
        int columns = columns();
        // Rounds up: 5 images in 3 columns need 2 rows.
        int rows = (count + columns - 1) / columns;
        // A single image spans two cells and the gap between them: 2 * 94 + 8 = 196.
        int childSize = count == 1 ? cell * 2 + spacing : cell;
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY));
        }
        // Example: 5 images give 2 * 94 + 1 * 8 = 196 plus vertical padding.
        int height = rows * childSize + (rows - 1) * spacing + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The measured width gives the step between cells; with a single image only i = 0
            // runs, so its larger size moves nothing.
            int size = child.getMeasuredWidth();
            int left = getPaddingLeft() + (i % columns) * (size + spacing);
            int top = getPaddingTop() + (i / columns) * (size + spacing);
            child.layout(left, top, left + size, top + size);
        }
    }
}
