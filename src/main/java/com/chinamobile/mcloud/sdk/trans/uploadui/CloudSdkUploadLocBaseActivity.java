/*
 * Base for screens that scan the phone for files of one kind, let the user select some and queue
 * them for upload. Subclasses supply the layout, title, adapter, scan, and each item's selection
 * state and path. This class keeps the selection count, the select-all toggle and the upload
 * button in step by calling refreshState after every change. The scan runs on a new thread behind
 * a progress indicator, and its list is applied on the main thread. doUpload hands the selected
 * paths to UploadEvent according to the UploadFileParam read from "INTENT_PARAM_CLASS", then
 * closes the upload window and this screen.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkEmptyView;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.upload.UploadEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A list of the phone's files of one kind to choose from and upload to the target the intent's
 * UploadFileParam names (type 0 a personal catalog, 1 a share group's path, 2 a family cloud's
 * path). The scan runs off the main thread.
 */
public abstract class CloudSdkUploadLocBaseActivity<T> extends CloudSdkBaseActivity {

    /**
     * Catalog ID used for personal-cloud uploads when the parameter gives none or an empty one.
     */
    private static final String DEFAULT_CATALOG = "00019700101000000001";

    protected CloudSdkTitleBar mTitleBar;
    private CloudSdkEmptyView mEmptyView;
    private RecyclerView mRecyclerView;
    private TextView mTvUpload;
    private RecyclerBaseAdapter<T, ?> mAdapter;
    private UploadFileParam mUploadFileParam;
    /**
     * True only when the list is non-empty and every item is selected. refreshState sets it, and
     * the title's right text reads it to decide whether the next tap selects all or clears all.
     */
    private boolean mAllSelected;

    protected abstract int getLayoutId();

    protected abstract String getTitleText();

    protected abstract RecyclerBaseAdapter<T, ?> createAdapter();

    /** The phone's files of this kind; runs off the main thread. */
    protected abstract List<T> scan();

    protected abstract boolean isSelected(T item);

    protected abstract void setSelected(T item, boolean selected);

    protected abstract String getPath(T item);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Intent intent = getIntent();
        mUploadFileParam = intent == null ? null : (UploadFileParam) intent.getSerializableExtra("INTENT_PARAM_CLASS");

        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setTitle(getTitleText());
        mTitleBar.setBackClickListener(v -> finish());
        mTitleBar.setRightText("全选");
        // The right text toggles: when all items are selected a tap clears them, otherwise it
        // selects them all.
        mTitleBar.setRightTextClickListener(v -> selectAll(!mAllSelected));

        mEmptyView = findViewById(R.id.emptyView);
        mEmptyView.setType(CloudSdkEmptyView.TYPE_LOCAL_EMPTY);
        mRecyclerView = findViewById(R.id.recyclerView);
        mTvUpload = findViewById(R.id.tv_upload);

        mAdapter = createAdapter();
        mAdapter.setOnItemClickListener((view, position) -> {
            T item = mAdapter.getItem(position);
            if (item != null) {
                setSelected(item, !isSelected(item));
                // Only the tapped row is redrawn; refreshState then updates the count, the toggle
                // and the button.
                mAdapter.notifyItemChanged(position);
                refreshState();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mTvUpload.setOnClickListener(v -> doUpload());
        // Sets the toggle text and button state before any item has been loaded.
        refreshState();
        initDefaultProgress();
        showProgress();
        // The scan runs on a plain thread, not on TransferUtil's executor. The progress shown
        // above is hidden when its result is applied on the main thread.
        new Thread(() -> {
            final List<T> list = scan();
            runOnUiThread(() -> {
                hideProgress();
                mAdapter.setData(list);
                mAdapter.notifyDataSetChanged();
                // A null scan result counts as empty.
                boolean empty = list == null || list.isEmpty();
                mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                refreshState();
            });
        }).start();
    }

    private void selectAll(boolean select) {
        for (T item : mAdapter.getData()) {
            setSelected(item, select);
        }
        mAdapter.notifyDataSetChanged();
        refreshState();
    }

    protected List<String> selectedPaths() {
        List<String> paths = new ArrayList<>();
        for (T item : mAdapter.getData()) {
            if (isSelected(item)) {
                paths.add(getPath(item));
            }
        }
        return paths;
    }

    private void refreshState() {
        int count = selectedPaths().size();
        int total = mAdapter.getData().size();
        // For example, 3 of 3 selected makes this true and the right text 全不选 (select none). 2 of
        // 3 selected, or an empty list, leaves it false with 全选 (select all).
        mAllSelected = total > 0 && count == total;
        mTitleBar.setRightText(mAllSelected ? "全不选" : "全选");
        mTvUpload.setEnabled(count > 0);
        // The button is enabled only when something is selected and shows the count, e.g. 上传(2)
        // for two items.
        mTvUpload.setText(count > 0 ? "上传(" + count + ")" : "上传");
    }

    protected void doUpload() {
        List<String> paths = selectedPaths();
        if (paths.isEmpty()) {
            return;
        }
        // Without a usable network, a toast asks the user to check it and nothing is queued.
        if (!NetworkUtil.isActiveNetworkAvaliable(this)) {
            Toast.makeText(this, "网络异常，请检查网络后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // A missing parameter is treated as type 0. Types 1 and 2 can only be reached with a
        // parameter present, so their branches read it directly.
        int cloudType = mUploadFileParam == null ? 0 : mUploadFileParam.cloudType;
        if (cloudType == 1) {
            UploadEvent.getInstance().startFileGroupUpload(paths, mUploadFileParam.groupId, mUploadFileParam.fullCatalogIdPath);
        } else if (cloudType == 2) {
            UploadEvent.getInstance().startFileFamilyUpload(paths, mUploadFileParam.cloudId, mUploadFileParam.fullCatalogIdPath);
        } else {
            // Falls back to DEFAULT_CATALOG when there is no parameter or its catalog ID is null
            // or empty.
            String catalogId = mUploadFileParam == null || mUploadFileParam.catalogId == null || mUploadFileParam.catalogId.isEmpty()
                    ? DEFAULT_CATALOG : mUploadFileParam.catalogId;
            UploadEvent.getInstance().startFileMcsUpload(paths, catalogId);
        }
        // Posted after the uploads are queued. The transfers carry on in the executor after this
        // screen finishes.
        EventBus.getDefault().post(new CloseUploadWindowEvent());
        Toast.makeText(this, "已添加至上传列表", Toast.LENGTH_SHORT).show();
        finish();
    }
}
