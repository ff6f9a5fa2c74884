package com.chinamobile.mcloud.sdk.backup.bean.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

/**
 * Counts the phone's messages (SMS and MMS) off the main thread and posts the count to the handler:
 * -2147483643 with the count (Integer) in obj, or -2147483642 when the store could not be read.
 * The parameter is the request code of the caller and is not needed for the count.
 */
public class GetCountSMSTask extends AsyncTask<Integer, Void, Integer> {

    private final Context mContext;
    private final Handler mHandler;

    public GetCountSMSTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        try {
            return count(Uri.parse("content://sms")) + count(Uri.parse("content://mms"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private int count(Uri uri) {
        try (Cursor c = mContext.getContentResolver().query(uri, new String[]{"_id"}, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        if (mHandler == null) {
            return;
        }
        Message msg = mHandler.obtainMessage();
        if (count == null) {
            msg.what = -2147483642;
        } else {
            msg.what = -2147483643;
            msg.obj = count;
        }
        msg.sendToTarget();
    }
}
