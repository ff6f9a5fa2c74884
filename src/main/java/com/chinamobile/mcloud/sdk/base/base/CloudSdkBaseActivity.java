package com.chinamobile.mcloud.sdk.base.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Base of the SDK's screens: a main-thread handler that hands messages to handleMessage, toasts, a
 * progress dialog and click listeners that drop double clicks. The SDK's lifecycle manager keeps
 * track of every open one.
 */
public class CloudSdkBaseActivity extends FragmentActivity {

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                CloudSdkBaseActivity.this.handleMessage(msg);
            }
        }
    };

    private Dialog mProgressDialog;
    private boolean mTranslucentProgress;

    private final NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            onClickNoDouble(v);
        }
    };

    protected void handleMessage(Message msg) {
    }

    /**
     * Called for the views registered with setOnNoDoubleClickListener.
     */
    public void onClickNoDouble(View v) {
    }

    public Context getContext() {
        return this;
    }

    public CloudSdkBaseActivity getBaseActivity() {
        return this;
    }

    protected void setOnNoDoubleClickListener(int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(mNoDoubleClickListener);
            }
        }
    }

    /**
     * Toasts the text; callable from any thread.
     */
    public void showToast(final String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Progress dialog on a dimmed window.
     */
    protected void initDefaultProgress() {
        mTranslucentProgress = false;
        mProgressDialog = null;
    }

    /**
     * Progress dialog on a clear window.
     */
    protected void initTranslucenceProgress() {
        mTranslucentProgress = true;
        mProgressDialog = null;
    }

    private Dialog progressDialog() {
        if (mProgressDialog == null) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(this));
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (mTranslucentProgress) {
                    window.setDimAmount(0f);
                }
            }
            mProgressDialog = dialog;
        }
        return mProgressDialog;
    }

    /**
     * Shows the progress dialog; callable from any thread.
     */
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !progressDialog().isShowing()) {
                    progressDialog().show();
                }
            }
        });
    }

    /**
     * Hides the progress dialog; callable from any thread.
     */
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
