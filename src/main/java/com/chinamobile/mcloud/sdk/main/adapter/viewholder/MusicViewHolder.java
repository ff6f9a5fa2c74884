/*
 * Shows one McsTypeChangeInfo section of audio files: a headline with the count and a nested
 * MusicNewsAdapter list. The constructor creates that adapter once. An item tap goes through
 * didSelectMusicWithFileNode to CloudSdkAudioPlayActivity and then logs an event. A tap on
 * layout_more opens the more-news page with TabInfoId 3 and mCurrentDate. onBindViewHolder only
 * replaces the nested data, so these listeners keep serving every section bound later.
 */
package com.chinamobile.mcloud.sdk.main.adapter.viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.common.activity.audio.CloudSdkAudioPlayActivity;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.MusicNewsAdapter;

import java.util.HashMap;
import java.util.Map;

public class MusicViewHolder extends MainNewsBaseViewHolder<McsTypeChangeInfo> {

    private TextView tv_action;
    private View layout_more;
    private MusicNewsAdapter mAdapter;

    public MusicViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_action = itemView.findViewById(R.id.tv_action);
        layout_more = itemView.findViewById(R.id.layout_more);
        RecyclerView recyclerView = itemView.findViewById(R.id.recyclerview);
        mAdapter = new MusicNewsAdapter();
        mAdapter.setOnItemClickListener((v,position)->{
            McsContentItem item = mAdapter.getItem(position);
            // An item without contentInfo is ignored, so nothing opens and no event is logged.
            if(item.contentInfo == null) return;
            didSelectMusicWithFileNode(itemView.getContext(),item.contentInfo);


            // A cached FUNCTION_ID equal to 1 picks the first event name; any other value logs the
            // second.
            if(CloudCacheMemoryUtil.get("FUNCTION_ID",0) ==1){
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
            }else{
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.preview");
            }
        });
        recyclerView.setAdapter(mAdapter);

        layout_more.setOnClickListener(v -> {
            Map<String,Object> map = new HashMap<>();
            map.put("TabInfoId",3);
            // The date is read when the tap happens, so whatever mCurrentDate holds then is passed
            // along.
            map.put("date",mCurrentDate);
            ActivityUtil.startActivity("/main/cloudSdk/CloudSdkMoreNewsActivity",map);
            if(CloudCacheMemoryUtil.get("FUNCTION_ID",0) ==1){
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
            }else{
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.more");
            }
        });
    }

    private void didSelectMusicWithFileNode(Context context,McsContentInfo fileNode) {
        // Logs presentURL, then starts the activity from the intent that
        // CloudSdkAudioPlayActivity.getIntent builds out of the whole McsContentInfo.
        Logger.i("File","音乐播放地址:"+fileNode.presentURL);
        context.startActivity(CloudSdkAudioPlayActivity.getIntent(context,fileNode));
    }



    @Override
    public void onBindViewHolder(McsTypeChangeInfo info) {
        // A null info.sum is formatted by %1$s as the text "null".
        tv_action.setText( String.format("新增%1$s个音频", info.sum));
        // Swaps the nested list and redraws it fully. The click listener reads items from mAdapter
        // at tap time, so it needs no rebinding.
        mAdapter.setData(info.contentItems);
        mAdapter.notifyDataSetChanged();
    }
}
