package com.chinamobile.mcloud.sdk.family.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.family.bean.AlbumDetailItem;
import com.chinamobile.mcloud.sdk.family.util.FamilyUtil;

/**
 * The images of one album detail row, side by side in square cells (COLUMNS a row). In select
 * mode each cell shows its place in the choosing order, and a tap chooses or drops it; otherwise
 * a tap opens the image. A long press tells the listener either way.
 */
public class AlbumDetailItemView extends LinearLayout {

    /** Cells a row. */
    public static final int COLUMNS = 4;

    public interface OnItemClick {
        void onClick(ContentInfo contentInfo);

        /** Asks to choose (isSelect) or drop the image at position; false when it was refused. */
        boolean onSelect(boolean isSelect, int position);

        /** Told for each image when the row is shown in select mode, with its chosen state. */
        void autoSelected(boolean isSelected, int position);
    }

    public interface OnItemLongClick {
        void onLongClick(boolean isSelected, int position);
    }

    private OnItemClick onItemClick;
    private OnItemLongClick onItemLongClick;

    public AlbumDetailItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public AlbumDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnItemLongClick(OnItemLongClick onItemLongClick) {
        this.onItemLongClick = onItemLongClick;
    }

    /** Shows the images of item; in select mode with their choosing numbers. */
    public void initView(final AlbumDetailItem item, final boolean isSelectMode) {
        removeAllViews();
        if (item == null || item.contents == null) {
            return;
        }
        int count = item.contents.size();
        if (isSelectMode && onItemClick != null) {
            for (int i = 0; i < count; i++) {
                onItemClick.autoSelected(isSelected(item, i), i);
            }
        }
        for (int i = 0; i < COLUMNS; i++) {
            SquareCell cell = new SquareCell(getContext());
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            addView(cell, lp);
            if (i >= count) {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            final int position = i;
            final ContentInfo content = item.contents.get(i);
            FamilyUtil.loadImage(getContext(), content.getBigthumbnailURL() != null
                    ? content.getBigthumbnailURL() : content.thumbnailURL, cell.image);
            int no = position < item.selectNo.size() ? item.selectNo.get(position) : 0;
            if (isSelectMode) {
                cell.number.setVisibility(View.VISIBLE);
                cell.number.setText(no > 0 ? String.valueOf(no) : "");
                cell.number.setBackgroundColor(no > 0 ? 0xFF1E88E5 : 0x80FFFFFF);
            } else {
                cell.number.setVisibility(View.GONE);
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick == null) {
                        return;
                    }
                    if (isSelectMode) {
                        onItemClick.onSelect(!isSelected(item, position), position);
                    } else {
                        onItemClick.onClick(content);
                    }
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClick != null) {
                        onItemLongClick.onLongClick(isSelected(item, position), position);
                    }
                    return true;
                }
            });
        }
    }

    private static boolean isSelected(AlbumDetailItem item, int position) {
        return position < item.selectList.size() && Boolean.TRUE.equals(item.selectList.get(position));
    }

    /** A cell as high as it is wide: the image, and the choosing number in its corner. */
    private static class SquareCell extends FrameLayout {
        final ImageView image;
        final TextView number;

        SquareCell(Context context) {
            super(context);
            int pad = (int) (context.getResources().getDisplayMetrics().density + 0.5f);
            setPadding(pad, pad, pad, pad);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            number = new TextView(context);
            number.setTextColor(Color.WHITE);
            number.setGravity(Gravity.CENTER);
            int size = (int) (20 * context.getResources().getDisplayMetrics().density);
            addView(number, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
