/*
 * Keeps paging state and collected ContentInfo results for a cloud file search of one file type;
 * startFindFiles clears results and resets the window to 1..pageSize before calling the protected,
 * empty startNext.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import android.content.Context;

import com.huawei.mcs.cloud.file.data.ContentInfo;

import java.util.ArrayList;
import java.util.List;

public class CloudFilesHelper {
	private Context context;
	private ICommonCallBack callBack ;
	private int fileType;
	private int start = 1;
	/**
	 * Static pageSize is initialized before any instance, so end starts at 100.
	 */
	private int end = pageSize;
	private boolean stop = false;
	private List<ContentInfo> contentInfos = new ArrayList<ContentInfo>();
	private boolean isFinish = false;
	private static int pageSize = 100;
	private int errorTimes = 0;
	public CloudFilesHelper(Context context,ICommonCallBack callBack,int fileType){
		this.context = context;
		this.callBack = callBack;
		this.fileType = fileType;
	}
	private void sendEmptyMessage(int code){
		// Only code 419430408 counts as success; any other code calls onError with an empty
		// string.
		if (419430408==code){
			callBack.onSucess();
		}else {
			callBack.onError("");
		}
	}
	public List<ContentInfo> getFiles(){
		return this.contentInfos;
	}
	public boolean isFinish(){
		// An empty result list reports not finished even when isFinish is set.
		if(isFinish ==true&&contentInfos!=null&&contentInfos.size()>0){
			return true;
		}
		return false;
	}

	public void startFindFiles() {
		contentInfos.clear();
		stop = false;
		start = 1;
		end = pageSize;
		startNext();
	}

	protected void startNext() {

	}

}
