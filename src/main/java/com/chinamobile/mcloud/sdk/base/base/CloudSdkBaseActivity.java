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

import com.chinamobile.mcloud.sdk.base.config.Constant;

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

    public android.app.Activity getActivity() {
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
     * Toasts the text for an error code of the cloud service; callable from any thread.
     */
    public void showErrorToast(String errorCode) {
        showToast(errorMessage(errorCode));
    }

    /**
     * The text shown for an error code of the cloud service.
     */
    public static String errorMessage(String errorCode) {
        if (errorCode == null || Constant.ERROR_NETWORK.equals(errorCode)) {
            return "网络异常，请检查网络后重试";
        }
        switch (errorCode) {
            case Constant.RESULT_CODE_SHARE_GROUP_DISBAND:
                return "共享群已解散";
            case Constant.RESULT_CODE_SHARE_GROUP_NOT_IN:
                return "你已不在该共享群中";
            case Constant.RESULT_CODE_CATALOG_NOT_EXISTS:
            case Constant.RESULT_CODE_FAMILY_CATALOG_NOT_EXISTS:
                return "文件夹不存在";
            case Constant.RESULT_CODE_SENSITIVE_WORDS:
            case Constant.RESULT_CODE_FAMILY_SENSITIVE_WORDS:
                return "内容含有敏感词，请重新输入";
            case Constant.RESULT_CODE_CATALOG_LEVEL_MAX:
            case Constant.RESULT_CODE_FAMILY_CATALOG_LEVEL_MAX:
                return "目录层级已达上限";
            case Constant.RESULT_CODE_FAMILY_NOT_EXIST:
                return "家庭不存在";
            case Constant.RESULT_CODE_FAMILY_NOT_MEMBER:
                return "你已不是该家庭成员";
            default:
                return "操作失败，请稍后重试";
        }
    }

    /**
     * Progress dialog on a dimmed window.
     */
    protected void initDefaultProgress() {
        mTranslucentProgress = false;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * Progress dialog on a clear window.
     */
    protected void initTranslucenceProgress() {
        mTranslucentProgress = true;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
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
     * Shows the progress dialog on a dimmed (grey) window; callable from any thread.
     */
    public void showGrayProgress() {
        if (mTranslucentProgress) {
            initDefaultProgress();
        }
        showProgress();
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
