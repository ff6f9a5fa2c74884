package com.chinamobile.mcloud.community.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.ZoomActivityData;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkRows;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

import java.util.List;

/**
 * The picture viewer (the home's picture cards, the recent pictures, the family files): the picture at
 * ZoomActivityData.position of ZoomActivityData.info, titled by its name; a tap on it shows the next one.
 */
@Route(path = "/community/cloudSdk/CloudSdkZoomActivity")
public class CloudSdkZoomActivity extends CloudSdkBaseActivity {

    private CloudSdkTitleBar mTitleBar;
    private ImageView mPicture;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = CloudSdkRows.page(this, "");
        mTitleBar = (CloudSdkTitleBar) page.getChildAt(0);
        mTitleBar.setBackClickListener(v -> finish());
        mPicture = new ImageView(this);
        mPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(mPicture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(page);
        mPosition = ZoomActivityData.position;
        mPicture.setOnClickListener(v -> show(mPosition + 1));
        show(mPosition);
    }

    private void show(int position) {
        List<McsContentItem> items = ZoomActivityData.info == null ? null : ZoomActivityData.info.contentItems;
        if (items == null || position < 0 || position >= items.size() || items.get(position).contentInfo == null) {
            return;
        }
        mPosition = position;
        McsContentInfo picture = items.get(position).contentInfo;
        mTitleBar.setTitle(picture.contentName);
        Glide.with(this).load(picture.bigthumbnailURL == null ? picture.presentURL : picture.bigthumbnailURL).into(mPicture);
    }
}
