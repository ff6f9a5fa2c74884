/*
 * Lists the cloud's message threads and restores a selection of them to the phone. onCreate wires
 * the list, its scroll listener and the restore button, then creates a CloudSMSManager and asks it
 * for the first page. Results arrive as messages in handleMessage, which hides the progress and
 * either gives the adapter a copy of the manager's thread list or shows an error text. Scrolling
 * to the end asks for the next page while the manager reports one, and the adapter's selection is
 * read only when restore runs.
 */
package com.chinamobile.mcloud.sdk.backup.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.adapter.SMSThreadShowAdapter;
import com.chinamobile.mcloud.sdk.backup.comm.sms.IBackupLogic;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.manager.CloudSMSManager;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The message threads kept in the cloud (opened from MainSMSActivity), page by page as the list is
 * scrolled; the threads ticked, or all when none is, are restored to the phone.
 */
public class ShowCloudThreadActivity extends CloudSdkBaseActivity {

    /** Taps in a thread list: on a thread's box (before and after) and on the thread itself. */
    public interface OnClickEvent {
        void clickCheckBox(int position);

        void clickCheckBoxBefore(int position);

        void clickThread(int position, SMSThreads smsthreads);
    }

    private CloudSMSManager mManager;
    private ListView mListView;
    private TextView mEmptyView;
    private SMSThreadShowAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_cloud_thread);
        CloudSdkTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(getString(R.string.sms_backup));
        titleBar.setBackClickListener(v -> finish());
        mEmptyView = findViewById(R.id.tv_empty);
        mListView = findViewById(R.id.cloud_thread_list);
        // The adapter starts with no threads. A tap on a box and a tap on a thread both pass the
        // position to setSelect, and the before-tap hook does nothing.
        mAdapter = new SMSThreadShowAdapter(getApplicationContext(), null, new OnClickEvent() {
            @Override
            public void clickCheckBox(int position) {
                mAdapter.setSelect(position);
            }

            @Override
            public void clickCheckBoxBefore(int position) {
            }

            @Override
            public void clickThread(int position, SMSThreads smsthreads) {
                mAdapter.setSelect(position);
            }
        }, true, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Loads more once the last row is on screen: with first 10, visible 5 and total
                // 15, 10 + 5 >= 15 asks for the next page. The total > 0 test keeps an empty list
                // from loading.
                if (total > 0 && first + visible >= total && mManager.hasNextPage()) {
                    mManager.getNextNetSMS(CloudSMSManager.DATA_CLOUND_THREAD);
                }
            }
        });
        findViewById(R.id.btn_restore).setOnClickListener(v -> restore());

        mManager = new CloudSMSManager(this, mHandler, CloudSMSManager.DATA_CLOUND_THREAD, null, false);
        showProgress();
        // Progress is shown before the request, and both result codes in handleMessage hide it.
        mManager.getNetSMS(CloudSMSManager.DATA_CLOUND_THREAD);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case -2147483647: // a page of threads came
                hideProgress();
                // The adapter gets its own ArrayList copy rather than the manager's list object.
                mAdapter.setThreadLists(new ArrayList<>(mManager.getThreadLists()));
                // The empty text shows only when the new list has no rows.
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                break;
            case -2147483617: // the cloud could not be read
                hideProgress();
                mEmptyView.setText(getString(R.string.backup_cloud_error_sms));
                mEmptyView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void restore() {
        IBackupLogic logic = (IBackupLogic) LogicBuilder.getInstance(this).getLogicByInterfaceClass(IBackupLogic.class);
        // With no backup logic registered, the button does nothing and the screen stays open.
        if (logic == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (SMSThreads thread : mAdapter.getSelect()) {
            ids.add(String.valueOf(thread.getThreadId()));
        }
        // An empty selection is passed as null rather than as an empty array.
        logic.restoreMsg(ids.isEmpty() ? null : ids.toArray(new String[0]), null,
                "com.chinamobile.mcloud.sdk.backup.activity.mainsmsactivity");
        logic.showToast(true);
        // The screen closes as soon as restoreMsg returns, without waiting here for the result.
        finish();
    }
}
