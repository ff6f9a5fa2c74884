/*
 * Lists the video folders handed in by start() and returns the one tapped. start() copies the
 * folders into an ArrayList extra, and onCreate reads that list back for the adapter. A tap puts
 * the folder under "key_intent", sets RESULT_OK and closes the screen. Leaving with the back
 * button sets no result.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoFolderBean;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.uploadui.adapter.ChooseVideoAlbumAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the phone's video folders; the folder goes back as the result's "key_intent".
 */
public class CloudSdkChooseVideoAlbumActivity extends CloudSdkBaseActivity {

    private static final String KEY_FOLDERS = "key_folders";

    public static void start(Activity activity, List<VideoFolderBean> folders, int requestCode) {
        Intent intent = new Intent(activity, CloudSdkChooseVideoAlbumActivity.class);
        // The list is copied into an ArrayList so it can travel as a Serializable extra. A null
        // list becomes an empty one.
        intent.putExtra(KEY_FOLDERS, folders == null ? new ArrayList<VideoFolderBean>() : new ArrayList<>(folders));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_video_album);
        CloudSdkTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("选择相册");
        titleBar.setBackClickListener(v -> finish());

        // An unchecked cast of the list that start() stored. If the extra is absent, the adapter
        // gets an empty list.
        List<VideoFolderBean> folders = (List<VideoFolderBean>) getIntent().getSerializableExtra(KEY_FOLDERS);
        ChooseVideoAlbumAdapter adapter = new ChooseVideoAlbumAdapter();
        adapter.setData(folders == null ? new ArrayList<>() : folders);
        adapter.setOnItemClickListener((view, position) -> {
            Intent data = new Intent();
            data.putExtra("key_intent", adapter.getItem(position));
            setResult(RESULT_OK, data);
            finish();
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
    }
}
