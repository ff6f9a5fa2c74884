/*
 * Shows one McsTypeChangeInfo section: a headline counting new documents and a nested list of
 * them. The constructor creates one DocumentNewsAdapter for the nested RecyclerView and sets up
 * two clicks. Tapping an item opens CloudSdkDocumentPreviewActivity with its contentInfo and logs
 * an event. Tapping layout_more opens the more-news page with TabInfoId 4 and mCurrentDate.
 * onBindViewHolder only swaps the nested adapter's data, so listeners set up once keep working
 * across rebinds.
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
import com.chinamobile.mcloud.sdk.main.adapter.DocumentNewsAdapter;

import java.util.HashMap;
import java.util.Map;

public class DocumentViewHolder extends MainNewsBaseViewHolder<McsTypeChangeInfo> {

    private TextView tv_action;
    private View layout_more;
    private DocumentNewsAdapter mAdapter;

    public DocumentViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_action = itemView.findViewById(R.id.tv_action);
        layout_more = itemView.findViewById(R.id.layout_more);
        RecyclerView recyclerView = itemView.findViewById(R.id.recyclerview);
        // One nested adapter serves every section later bound to this holder.
        mAdapter = new DocumentNewsAdapter();
        mAdapter.setOnItemClickListener((v,position)->{
            // The position belongs to the nested list, so the item is fetched from mAdapter at tap
            // time.
            McsContentItem item = mAdapter.getItem(position);



            Intent intent = new Intent(itemView.getContext(), CloudSdkDocumentPreviewActivity.class);
            // contentInfo travels to the preview activity as the INTENT_CONTENT_CLASS extra.
            intent.putExtra("INTENT_CONTENT_CLASS", item.contentInfo);
            itemView.getContext().startActivity(intent);


            // Only a cached FUNCTION_ID of exactly 1 selects the first event name. Any other
            // value, including the 0 given to get, logs the second.
            if(CloudCacheMemoryUtil.get("FUNCTION_ID",0) ==1){
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
            }else{
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.preview");
            }
        });
        recyclerView.setAdapter(mAdapter);

        layout_more.setOnClickListener(v -> {
            Map<String,Object> map = new HashMap<>();
            map.put("TabInfoId",4);
            // mCurrentDate is read when the tap happens, not when the listener is created, so the
            // value current at that moment is sent.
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
        tv_action.setText( String.format("新增%1$s个文档", info.sum));
        // Replaces the nested list and redraws all of it. The click listeners need no change
        // because they look items up in mAdapter on each tap.
        mAdapter.setData(info.contentItems);
        mAdapter.notifyDataSetChanged();
    }
}
