/*
 * Shows the recorded transfers of one kind at a time, uploads or downloads, chosen by a tab, with
 * each row's name and state. Every read of the transfer records runs on TransferUtil's executor,
 * and its result is applied on the main thread only if the tab it was read for is still the one
 * shown. The list is reloaded on creation, on each tab change, after finished transfers are
 * cleared, and on every UpdateNotifyEvent. The activity receives those events from onCreate until
 * onDestroy.
 */
package com.chinamobile.mcloud.sdk.trans.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkEmptyView;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.UpdateNotifyEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The transfer list: the uploads and the downloads recorded by UploadEvent and DownloadEvent, each
 * with its state. It follows the transfers through UpdateNotifyEvent; the title's right text
 * clears the finished ones of the tab shown.
 */
public class TransManagerActivity extends CloudSdkBaseActivity {

    /**
     * Tab indices are also the transfer type passed to TransferUtil: 0 matches the type
     * UploadEvent records with and 1 the type DownloadEvent records with.
     */
    private static final int TAB_UPLOAD = 0;
    private static final int TAB_DOWNLOAD = 1;

    /**
     * The tab shown. It is read on the main thread when a load or clear starts, and compared again
     * when a load's result comes back.
     */
    private int mTab = TAB_UPLOAD;
    private TaskAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private CloudSdkEmptyView mEmptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_manager);
        CloudSdkTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("传输列表");
        titleBar.setBackClickListener(v -> finish());
        titleBar.setRightText("清除已完成");
        titleBar.setRightTextClickListener(v -> {
            // The tab is captured now so the clear applies to the tab the user tapped on, even if
            // the tab changes before the executor runs the job.
            final int tab = mTab;
            TransferUtil.mExecutor.execute(() -> {
                TransferUtil.clearFinished(tab);
                // Reloading from inside the same executor job means the next read is only started
                // after clearFinished has returned.
                runOnUiThread(this::load);
            });
        });

        mEmptyView = findViewById(R.id.emptyView);
        mEmptyView.setEmptyText("暂无传输记录");
        mRecyclerView = findViewById(R.id.recyclerView);
        mAdapter = new TaskAdapter();
        mRecyclerView.setAdapter(mAdapter);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("上传"));
        tabLayout.addTab(tabLayout.newTab().setText("下载"));
        // The tabs are added before this listener, so the first tab being selected at creation
        // raises no callback here; the load() call below fills the initial list.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 maps to uploads and any other position to downloads, so with these
                // two tabs position 1 shows downloads.
                mTab = tab.getPosition() == 0 ? TAB_UPLOAD : TAB_DOWNLOAD;
                load();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Registering before the first load lets a transfer that is added or finished during that
        // load still trigger a reload.
        EventBus.getDefault().register(this);
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops onUpdateNotifyEvent from being called on a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so load() reads mTab on the same thread that sets it. Any
     * event, whatever its type or tag, reloads the tab shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateNotifyEvent(UpdateNotifyEvent event) {
        load();
    }

    /** Reads the tab's transfers off the main thread (the queue's executor) and shows them. */
    private void load() {
        final int tab = mTab;
        TransferUtil.mExecutor.execute(() -> {
            final List<TransferUtil.TransferTask> tasks = TransferUtil.getTasks(tab);
            runOnUiThread(() -> {
                // A result read for a tab the user has since left, or one arriving while the
                // activity is finishing, is dropped so it cannot overwrite the current tab's list.
                if (tab != mTab || isFinishing()) {
                    return;
                }
                mAdapter.setData(tasks);
                mAdapter.notifyDataSetChanged();
                // An empty list swaps the list view for the empty view.
                mEmptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
                mRecyclerView.setVisibility(tasks.isEmpty() ? View.GONE : View.VISIBLE);
            });
        });
    }

    /**
     * An unfinished task reads 传输中 (in transfer). A finished one reads 已完成 (done) if it succeeded
     * and 失败 (failed) otherwise, e.g. finish=true, success=false gives 失败.
     */
    private static String stateText(TransferUtil.TransferTask task) {
        if (!task.finish) {
            return "传输中";
        }
        return task.success ? "已完成" : "失败";
    }

    static class TaskAdapter extends RecyclerBaseAdapter<TransferUtil.TransferTask, TaskAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_trans_task, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            TransferUtil.TransferTask task = getItem(position);
            // A null name is shown as empty text.
            holder.tvName.setText(task.name == null ? "" : task.name);
            holder.tvState.setText(stateText(task));
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvName;
            final TextView tvState;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                tvState = itemView.findViewById(R.id.tv_state);
            }
        }
    }
}
