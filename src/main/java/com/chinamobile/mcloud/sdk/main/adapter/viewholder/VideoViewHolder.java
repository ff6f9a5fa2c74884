/*
 * Binds one recent-videos row of the news list. Its structure matches the pictures row: a nested
 * RecyclerView with a VideoNewsAdapter, 1dp-style spacing, and position-based click routing. Index
 * 3 opens the more-news screen with TabInfoId 2 and the inherited mCurrentDate. Any other index
 * looks up that McsContentItem in the adapter and starts video playback from its contentInfo
 * through didSelectVideoWithFileNode. The header's more area repeats the index-3 action, and each
 * handled click records an event whose tag depends on the cached FUNCTION_ID.
 */
package com.chinamobile.mcloud.sdk.main.adapter.viewholder;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.activity.video.CloudSdkVideoPlayActivity;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.VideoNewsAdapter;

import java.util.HashMap;
import java.util.Map;

public class VideoViewHolder extends MainNewsBaseViewHolder<McsTypeChangeInfo> {
    private TextView tv_date;
    private TextView tv_name;
    private TextView tv_action;
    private ImageView img_more;
    private View layout_more;

    /**
     * Created once in the constructor and reused; onBindViewHolder only replaces its data.
     */
    private VideoNewsAdapter mAdapter;
    /**
     * Last bound group; it is set on each bind.
     */
    private McsTypeChangeInfo mMcsTypeChangeInfo;

    public VideoViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_date = itemView.findViewById(R.id.tv_date);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_action = itemView.findViewById(R.id.tv_action);
        img_more = itemView.findViewById(R.id.img_more);
        layout_more = itemView.findViewById(R.id.layout_more);
        RecyclerView recyclerview = itemView.findViewById(R.id.recyclerview);
        mAdapter = new VideoNewsAdapter();
        recyclerview.setAdapter(mAdapter);
        recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // A detached view gives NO_POSITION (-1), which matches neither edge and therefore
                // gets margins on both sides.
                int holderPosition = parent.getChildAdapterPosition(view);
                // Spacing is what SystemUtil.dip2px returns for 1, computed per cell.
                int widthMargin = SystemUtil.dip2px(itemView.getContext(), 1);
                //上下的
                outRect.top = widthMargin;
                outRect.bottom = widthMargin;
                //左右，首尾项不留边距
                outRect.left = holderPosition == 0 ? 0 : widthMargin;
                // Index 0 has no left inset and index 3 no right inset, so the four cells 0..3
                // line up with the row edges.
                outRect.right = holderPosition == 3 ? 0 : widthMargin;
            }
        });

        //点击
        mAdapter.setOnItemClickListener((view, position) -> {
                    // Index 3 is the more entry, not a video; the return stops it from reaching
                    // the playback path below.
                    if (position == 3) {
                        //更多
                        Map<String, Object> map = new HashMap<>();
                        map.put("TabInfoId", 2);
                        // mCurrentDate is inherited from MainNewsBaseViewHolder, so the more-news
                        // screen opens on the row's date.
                        map.put("date", mCurrentDate);
                        ActivityUtil.startActivity("/main/cloudSdk/CloudSdkMoreNewsActivity", map);
                        int function_id = CloudCacheMemoryUtil.get("FUNCTION_ID", 0);
                        if (function_id == 1) {
                            CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
                        } else {
                            CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.more");
                        }
                        return;
                    }
                    // An item without contentInfo is skipped silently, and because the return
                    // comes first, no event is recorded for it either.
                    McsContentItem fileinfo = mAdapter.getItem(position);
                    if (fileinfo.contentInfo == null) return;
                    //点击视频
                    didSelectVideoWithFileNode(itemView.getContext(), fileinfo.contentInfo);

                    // FUNCTION_ID defaults to 0 when absent, so only a cached 1 selects the fcloud
                    // tag.
                    int function_id = CloudCacheMemoryUtil.get("FUNCTION_ID", 0);
                    if (function_id == 1) {
                        CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
                    } else {
                        CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.preview");
                    }
                }
        );

        // Same action as tapping cell 3: TabInfoId 2, the inherited date, and the same more tags.
        layout_more.setOnClickListener(v -> {
            Map<String, Object> map = new HashMap<>();
            map.put("TabInfoId", 2);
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

    /**
     * Logs the three playback URLs held in contentInfo, then launches playback with an intent
     * built by CloudSdkVideoPlayActivity.getIntent from that whole object. The context is the item
     * view's context, supplied by the click handler.
     */
    private void didSelectVideoWithFileNode(Context context, McsContentInfo contentInfo) {
        Logger.i("File", "视频高清播放地址:" + contentInfo.presentHURL);
        Logger.i("File", "视频标清播放地址:" + contentInfo.presentURL);
        Logger.i("File", "视频流畅播放地址:" + contentInfo.presentLURL);
        context.startActivity(CloudSdkVideoPlayActivity.getIntent(context, contentInfo));
    }

    @Override
    public void onBindViewHolder(McsTypeChangeInfo resentChangeInfo) {
        mMcsTypeChangeInfo = resentChangeInfo;
        // sum fills %1$s, so a sum of 5 shows 新增5个视频.
        tv_action.setText(String.format("新增%1$s个视频", resentChangeInfo.sum));
        // The whole nested list is replaced and then fully redrawn; no per-item change is
        // computed.
        mAdapter.setData(resentChangeInfo.contentItems);
        mAdapter.notifyDataSetChanged();
    }
}
