/*
 * Shows one McsTypeChangeInfo section of files outside the other categories: a headline with the
 * count and a nested OtherNewsAdapter list. The constructor creates that adapter once and sets up
 * the clicks. Tapping an item opens CloudSdkDocumentPreviewActivity with its contentInfo and logs
 * an event. Tapping layout_more opens the more-news page with TabInfoId 5 and mCurrentDate.
 * onBindViewHolder only replaces the nested data, so the listeners set up once keep working after
 * rebinding.
 */
package com.chinamobile.mcloud.sdk.main.adapter.viewholder;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.mcloud.community.activity.CloudSdkDocumentPreviewActivity;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.OtherNewsAdapter;

import java.util.HashMap;
import java.util.Map;

public class OtherViewHolder extends MainNewsBaseViewHolder<McsTypeChangeInfo> {

    private TextView tv_action;
    private View layout_more;
    private OtherNewsAdapter mAdapter;

    public OtherViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_action = itemView.findViewById(R.id.tv_action);
        layout_more = itemView.findViewById(R.id.layout_more);
        RecyclerView recyclerView = itemView.findViewById(R.id.recyclerview);
        mAdapter = new OtherNewsAdapter();
        mAdapter.setOnItemClickListener((v,position)->{
            McsContentItem item = mAdapter.getItem(position);
            // An item without contentInfo is skipped, so no activity starts and no event is
            // logged.
            if(item.contentInfo == null) return;

            Intent intent = new Intent(itemView.getContext(), CloudSdkDocumentPreviewActivity.class);
            // The preview activity receives contentInfo as the INTENT_CONTENT_CLASS extra.
            intent.putExtra("INTENT_CONTENT_CLASS", item.contentInfo);
            itemView.getContext().startActivity(intent);

            // Only a cached FUNCTION_ID of exactly 1 logs the first event name; every other value
            // logs the second.
            if(CloudCacheMemoryUtil.get("FUNCTION_ID",0) ==1){
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
            }else{
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.preview");
            }
        });
        recyclerView.setAdapter(mAdapter);

        layout_more.setOnClickListener(v -> {
            Map<String,Object> map = new HashMap<>();
            map.put("TabInfoId",5);
            // mCurrentDate is read at tap time, so it can be assigned any time before the user
            // taps.
            map.put("date",mCurrentDate);
            ActivityUtil.startActivity("/main/cloudSdk/CloudSdkMoreNewsActivity",map);
            if(CloudCacheMemoryUtil.get("FUNCTION_ID",0) ==1){
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
            }else{
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.more");
            }
        });
    }

    @Override
    public void onBindViewHolder(McsTypeChangeInfo info) {
        // %1$s formats info.sum through String.valueOf, so a null sum shows as "null".
        tv_action.setText( String.format("新增%1$s个其它文件", info.sum));
        // Replaces the nested adapter's data and redraws every row. The item listener fetches from
        // mAdapter on each tap, so it stays valid.
        mAdapter.setData(info.contentItems);
        mAdapter.notifyDataSetChanged();
    }
}
