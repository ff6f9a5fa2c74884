/*
 * Binds one recent-pictures row of the news list. The constructor wires a nested RecyclerView to a
 * PictureNewsAdapter and sets its spacing and click handlers; onBindViewHolder then hands each
 * McsTypeChangeInfo's contentItems to that adapter. Item clicks are routed by position: index 3
 * opens the more-news screen with TabInfoId 1 and the inherited mCurrentDate, and any other index
 * fills the static ZoomActivityData fields and opens the zoom screen. Every click also records an
 * event through CloudSdkRecordUtil, with a tag chosen by the cached FUNCTION_ID.
 */
package com.chinamobile.mcloud.sdk.main.adapter.viewholder;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.data.ZoomActivityData;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.PictureNewsAdapter;

import java.util.HashMap;
import java.util.Map;

public class PictureViewHolder extends MainNewsBaseViewHolder<McsTypeChangeInfo> {
    private TextView tv_date;
    private TextView tv_name;
    private TextView tv_action;
    private ImageView img_more;
    private View layout_more;
    /**
     * Created once per holder and reused across binds; only its data is swapped when a new group
     * is bound.
     */
    private PictureNewsAdapter mAdapter;
    /**
     * Last bound group, read by the preview click so the zoom screen gets the whole group; it is
     * null until the first bind.
     */
    private McsTypeChangeInfo mMcsTypeChangeInfo;

    public PictureViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_date = itemView.findViewById(R.id.tv_date);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_action = itemView.findViewById(R.id.tv_action);
        img_more = itemView.findViewById(R.id.img_more);
        layout_more = itemView.findViewById(R.id.layout_more);
        RecyclerView recyclerview = itemView.findViewById(R.id.recyclerview);
        mAdapter = new PictureNewsAdapter();
        recyclerview.setAdapter(mAdapter);
        recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adapter index of the cell; a detached view yields RecyclerView.NO_POSITION (-1),
                // which matches neither edge case and so gets margins on both sides.
                int holderPosition = parent.getChildAdapterPosition(view);
                // Spacing is whatever SystemUtil.dip2px returns for 1, recomputed for each cell.
                int widthMargin = SystemUtil.dip2px(itemView.getContext(), 1);
                //上下的
                outRect.top = widthMargin;
                outRect.bottom = widthMargin;
                //左右，首尾项不留边距
                outRect.left = holderPosition == 0 ? 0 : widthMargin;
                // Index 0 gets no left inset and index 3 no right inset, so cells 0..3 sit flush
                // with the row edges; for example, index 1 gets the margin on both sides.
                outRect.right = holderPosition == 3 ? 0 : widthMargin;
            }
        });
        //点击
        mAdapter.setOnItemClickListener((view, position) -> {
            Map<String, Object> map = new HashMap<>();
            // Index 3 acts as the more entry instead of a preview; the return keeps it from also
            // opening the zoom screen.
            if (position == 3) {
                //更多
                map.put("TabInfoId", 1);
                // mCurrentDate comes from MainNewsBaseViewHolder and is passed so the more-news
                // screen opens on the same date.
                map.put("date", mCurrentDate);
                ActivityUtil.startActivity("/main/cloudSdk/CloudSdkMoreNewsActivity", map);
                // FUNCTION_ID defaults to 0 when not cached, so any value other than 1 records the
                // pcloud tag.
                int function_id = CloudCacheMemoryUtil.get("FUNCTION_ID", 0);
                if (function_id == 1) {
                    CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
                } else {
                    CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.more");
                }
                return;
            }
            //预览
            ZoomActivityData.position = position;
            ZoomActivityData.info = mMcsTypeChangeInfo;
            ZoomActivityData.showBottom = true;
            ZoomActivityData.bean = null;
            ActivityUtil.startActivity("/community/cloudSdk/CloudSdkZoomActivity");

            int function_id = CloudCacheMemoryUtil.get("FUNCTION_ID", 0);
            if (function_id == 1) {
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
            } else {
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.preview");
            }
        });

        // The header's more area does the same as tapping cell 3: the same TabInfoId, date and
        // event tags.
        layout_more.setOnClickListener(v -> {
            Map<String, Object> map = new HashMap<>();
            map.put("TabInfoId", 1);
            map.put("date", mCurrentDate);
            ActivityUtil.startActivity("/main/cloudSdk/CloudSdkMoreNewsActivity", map);
            int function_id = CloudCacheMemoryUtil.get("FUNCTION_ID", 0);
            if (function_id == 1) {
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
            } else {
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.more");
            }
        });
    }

    @Override
    public void onBindViewHolder(McsTypeChangeInfo resentChangeInfo) {
        // Stored before the adapter swap so that a preview click sees the same group its cells
        // came from.
        mMcsTypeChangeInfo = resentChangeInfo;
        // sum fills %1$s, so a sum of 12 shows 新增12张图片.
        tv_action.setText(String.format("新增%1$s张图片", resentChangeInfo.sum));
        //把数据给到adapter
        mAdapter.setData(resentChangeInfo.contentItems);
        //adapter刷新
        mAdapter.notifyDataSetChanged();
    }
}
