/*
 * AsyncTask whose background step logs the start of a statistics upload and returns null. Callback
 * is how RecordPackageQueue learns the outcome: onCancelled reports through fail, which lets the
 * queue clear its uploading flag.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.os.AsyncTask;

import com.chinamobile.mcloud.sdk.backup.util.LogUtil;

public class RecordUpload extends AsyncTask<String, Void, Void> {

	private static final String TAG = "RecordUpload";
	
	interface Callback{
		 void success();
		void fail();
	}
	
	private Callback callback;
	
	public RecordUpload(Callback callback){
		this.callback = callback;
	}
	
	@Override
	protected void onCancelled() {
		if(callback!=null)
			callback.fail();
		super.onCancelled();
	}
	
	@Override
	protected Void doInBackground(String... params) {
		LogUtil.d(TAG, "数据统计上报开始");

		return null;
	}
	
	
	
}
