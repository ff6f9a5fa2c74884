/*
 * Reads a page of messages or conversation threads from the device through SMSUtil and reports it
 * through the same GetSMSCallback used for cloud results. getLocalSMSTask chooses by show type:
 * "1" reads threads on a new background thread, and any other value reads messages synchronously
 * on the caller's thread. matchResult then delivers threads unchanged, or gives each message a
 * display name from the contact map loaded in the constructor.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.chinamobile.mcloud.sdk.backup.util.SMSUtil;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取本地短信
 * 
 */
public class GetLocalSMSTask {

	private Context mContext;

	private List<SMSModel> smsLists;
	private int start;
	private int end;
	private GetCloudSMSTask.GetSMSCallback callback;
	private Map<String, String> allContacts;
	private List<SMSThreads> smsThreadLists;
	private String mShowtype;
	private String mThreadID;

	public GetLocalSMSTask() {
	}

	public void getLocalSMSTask() {
		if ("1".equals(mShowtype)) {
			getlistMsgSession(start, end);
		} else {
			getlistMsg(start, end, mThreadID);
		}

	}

	public void getlistMsg(int start, int end, String threadId) {
		// Reads only when no thread id is given; with a thread id nothing is read and no callback
		// fires.
		if (threadId == null) {
			// Replaces the list made by the constructor instead of appending to it.
			smsLists = SMSUtil.getAllSMSAndMMS(mContext, start, end);
			matchResult();
		}
	}

	public void getlistMsgSession(final int start, final int end) {
		new Thread() {
			@Override
			public void run() {
				// Runs on the new thread, so finishThread is called there too.
				smsThreadLists = SMSUtil.getAllSMSThread(mContext, start, end);
				matchResult();
				super.run();
			}

		}.start();
	}

	/**
	 * 匹配结果
	 */
	private void matchResult() {
		// Threads get no contact naming here, unlike the cloud task. Show types other than "1",
		// "1,2" or "2" deliver nothing.
		if ("1".equals(mShowtype)) {
			if (null != callback) {
				callback.finishThread(smsThreadLists, mShowtype);
			}
		} else if ("1,2".equals(mShowtype) || "2".equals(mShowtype)) {
			if (null != callback) {
				for (SMSModel sms : smsLists) {
					String address = sms.getAddress();

					if (!TransStringUtil.isEmpty(address)) {
						address = address.replaceAll("-", "");
						address = address.replaceAll(" ", "");
						// Matching uses the unmodified address. If the address is missing from the
						// map, or the map is null, the message is named by its address.
						if (allContacts != null && !TransStringUtil.isEmpty(sms.getAddress())) {
							sms.setPersonName(allContacts.get(sms.getAddress()) == null ? sms.getAddress() : allContacts.get(sms.getAddress()));
						} else {
							sms.setPersonName(sms.getAddress());
						}
					}
				}
				callback.finishSMS(smsLists, mShowtype);
			}
		}
	}

	public GetLocalSMSTask(Context context, int start, int end, GetCloudSMSTask.GetSMSCallback callback, String mShowtype, String mThreadID) {
		this.mContext = context;
		this.start = start;
		this.end = end;
		this.callback = callback;
		this.mShowtype = mShowtype;
		this.mThreadID = mThreadID;
		if ("1".equals(mShowtype)) {
			smsThreadLists = new ArrayList<SMSThreads>();
		} else {
			smsLists = new ArrayList<SMSModel>();
		}

		allContacts = SMSUtil.getContactAllForCloud(mContext);
	}

}
