package com.chinamobile.mcloud.sdk.base.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the SDK's fragments: a main-thread handler that hands messages to handleMessage while the
 * fragment is attached, toasts and click listeners that drop double clicks.
 */
public class CloudSdkBaseFragment extends Fragment {

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) {
                CloudSdkBaseFragment.this.handleMessage(msg);
            }
        }
    };

    private final NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            onClickNoDouble(v);
        }
    };

    private boolean mLazyLoaded;

    protected void handleMessage(Message msg) {
    }

    /**
     * Called once, the first time the fragment is resumed while visible to the user (in a pager:
     * when its page is first shown).
     */
    protected void onLazyLoadData() {
    }

    private void lazyLoad() {
        if (!mLazyLoaded && isResumed() && getUserVisibleHint()) {
            mLazyLoaded = true;
            onLazyLoadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    /**
     * Toasts the text for an error code of the cloud service; callable from any thread.
     */
    public void showErrorToast(String errorCode) {
        showToast(CloudSdkBaseActivity.errorMessage(errorCode));
    }

    /**
     * Called for the views registered with setOnNoDoubleClickListener.
     */
    public void onClickNoDouble(View v) {
    }

    protected void setOnNoDoubleClickListener(View root, int... ids) {
        if (root == null) {
            return;
        }
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener(mNoDoubleClickListener);
            }
        }
    }

    /**
     * Toasts the text while attached; callable from any thread.
     */
    public void showToast(final String text) {
        final FragmentActivity activity = getActivity();
        if (activity == null || text == null || text.length() == 0) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
