/*
 * Shows an empty-state image above a gray text. The constructor builds both, with a default image
 * and the text "暂无内容". setType, setEmptyImageResources and setEmptyText each replace one of them,
 * so between the two image setters the last call wins.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.common.R;

/**
 * An empty page: an image over a text. The type picks the default image (801: a local album with
 * no files); setEmptyImageResources and setEmptyText override image and text.
 */
public class CloudSdkEmptyView extends LinearLayout {

    /**
     * An empty local album (pictures, videos).
     */
    public static final int TYPE_LOCAL_EMPTY = 801;

    private final ImageView mIvEmpty;
    private final TextView mTvEmpty;

    public CloudSdkEmptyView(Context context) {
        this(context, null);
    }

    public CloudSdkEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudSdkEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 120 dp in pixels, used as both sides of the image.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        mIvEmpty = new ImageView(context);
        mIvEmpty.setImageResource(R.drawable.cloud_sdk_ic_empty);
        addView(mIvEmpty, new LayoutParams(size, size));
        mTvEmpty = new TextView(context);
        mTvEmpty.setTextColor(Color.GRAY);
        mTvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvEmpty.setGravity(Gravity.CENTER);
        mTvEmpty.setText("暂无内容");
        addView(mTvEmpty);
    }

    public void setType(int type) {
        // 801 picks the family no-file image; any other type goes back to the default empty image.
        mIvEmpty.setImageResource(type == TYPE_LOCAL_EMPTY ? R.mipmap.ic_img_family_nofile : R.drawable.cloud_sdk_ic_empty);
    }

    public void setEmptyText(String text) {
        mTvEmpty.setText(text);
    }

    public void setEmptyImageResources(int res) {
        mIvEmpty.setImageResource(res);
    }
}
