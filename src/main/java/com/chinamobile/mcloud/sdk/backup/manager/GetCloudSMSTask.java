/*
 * Fetches one page of cloud-stored messages and hands it to a GetSMSCallback. With show type "1"
 * the page is a list of conversation threads; with "1,2" or "2" it is a list of individual SMS/MMS
 * entries. The constructor fixes the range, show type, thread id and callback, creates the
 * matching result list and loads the contact map. getCloudSMSTask then starts a list operation
 * with msgCallback as its listener. On success parseCloudNodes converts each MsgNode and then
 * fills in display names from the contacts on a background thread before calling finishThread or
 * finishSMS; errors go to failed.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.chinamobile.mcloud.sdk.backup.util.SMSUtil;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer only with an empty update; all results arrive through msgCallback.
 */
public class GetCloudSMSTask implements Observer {

	private Context mContext;

	private List<SMSModel> smsLists;
	private int start;
	private int end;
	private GetSMSCallback callback;
	private String mThreadID;
	private Map<String, String> allContacts;
	private String mShowtype;
	private List<SMSThreads> smsThreadLists;

	/**
	 * Leaves every field unset, so mShowtype is null and a request takes the message path but
	 * parses and delivers nothing.
	 */
	public GetCloudSMSTask() {
	}

	/**
	 * "1" lists threads, any other value including null lists messages filtered by mThreadID.
	 * Results are appended to the list made by the constructor and never cleared, so a second call
	 * delivers both pages together.
	 */
	public void getCloudSMSTask() {
		if ("1".equals(mShowtype)) {
			getlistMsgSession(start, end);
		} else {
			getlistMsg(start, end, mThreadID);
		}

	}

	/**
	 * Only the first error after construction or after a success reaches failToGetSMS; later
	 * errors are dropped until a success resets the flag.
	 */
	private boolean isError = false;

	private MsgCallback msgCallback = new MsgCallback() {
		@Override
		public int msgCallback(Object reqEvent, McsOperation operation, McsEvent msgEvent, com.huawei.mcs.base.constant.McsCallbackParam messageProcess, MsgNode[] messageAry) {

			switch (msgEvent) {
			case success:
				isError = false;
				// Parses with the show type fixed at construction, not with anything carried by
				// the operation.
				parseCloudNodes(messageAry, mShowtype);
				break;
			case error:
				if (!isError) {
					isError = true;
					failToGetSMS(operation.result.mcsError);
				}
				break;
			default:
				break;
			}
			return 0;
		}
	};

	public void getlistMsg(int start, int end, String threadId) {
		// Requests newest first (date_Reverse); start, end and threadId are passed through
		// unchanged.
		com.huawei.mcs.cloud.msg.MsgOperationFactory.list(this, start, end, MsgNode.Order.date_Reverse, threadId, msgCallback).exec();
	}

	public void getlistMsgSession(int start, int end) {
		com.huawei.mcs.cloud.msg.MsgOperationFactory.listThreads(this, start, end, msgCallback).exec();
	}

	private void failToGetSMS(McsError err) {
		if (callback != null) {
			callback.failed(err);
		}
	}

	private void parseCloudNodes(MsgNode[] nodeArr, String showType) {

		// A show type other than "1", "1,2" or "2" matches neither branch, so a success delivers
		// nothing.
		if ("1".equals(showType)) {
			if (null != nodeArr && nodeArr.length > 0) {
				for (MsgNode node : nodeArr) {
					SMSThreads thread = new SMSThreads();
					MsgNode.BoxType type = node.boxType;
					// With no box type the sender is used, or the receiver if the sender is null.
					// Inbox uses the sender and outbox the receiver. Any other box type leaves the
					// address unset, which later skips naming.
					if (type == null) {
						if (node.sender != null) {
							thread.setAddress(node.sender);
						} else {
							thread.setAddress(node.receiver);
						}
					} else {
						if (type == MsgNode.BoxType.inbox) {
							thread.setAddress(node.sender);
						} else if (type == MsgNode.BoxType.outbox) {
							thread.setAddress(node.receiver);
						}
					}
					if (node.id != null) {
						// The id must be numeric; a non-numeric id throws NumberFormatException
						// and stops the loop, leaving the remaining nodes out of the list.
						thread.setThreadId(Integer.valueOf(node.id));
					}

					if (node.date != null) {
						thread.setDate(Long.parseLong(node.date));
					}
					thread.setMessageCount(node.threadMsgCount);
					thread.setSnippet(node.body);

					smsThreadLists.add(thread);
				}
			}
			// Without a callback the nodes are still collected but nothing is delivered. Naming
			// runs on a new thread, so finishThread is called off the thread that delivered the
			// result. Lookups use the exact address string: if "12345" is not in the map, or the
			// map is null, the name is "12345".
			if (callback != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {

						for (SMSThreads sms : smsThreadLists) {
							if (allContacts != null && !TransStringUtil.isEmpty(sms.getAddress())) {
								sms.setPersonName(allContacts.get(sms.getAddress()) == null ? sms.getAddress() : allContacts.get(sms.getAddress()));
							} else {
								if (!TransStringUtil.isEmpty(sms.getAddress())) {
									sms.setPersonName(sms.getAddress());
								}
							}
						}
						callback.finishThread(smsThreadLists, showType);
					}
				}, "get contact thread").start();
			}
		} else if ("1,2".equals(showType) || "2".equals(showType)) {
			if (null != nodeArr && nodeArr.length > 0) {
				for (MsgNode node : nodeArr) {
					SMSModel smsModel = new SMSModel();
					smsModel.setId(node.id);
					smsModel.setAddress(node.sender);
					smsModel.setReceidaddress(node.receiver);
					if (node.boxType == MsgNode.BoxType.outbox) { // 发件箱
						// Outbox gives type 2; everything else, including a null box type, gives
						// 1. The naming step below chooses sender or receive address from this.
						smsModel.setType(2);
					} else {
						smsModel.setType(1);
					}
					if (node.read) {
						smsModel.setRead(1);
					} else {
						smsModel.setRead(0);
					}
					// Locked is 1 only when the node's value is exactly 1; any other value becomes
					// 0.
					if (node.locked == 1) {
						smsModel.setLocked(1);
					} else {
						smsModel.setLocked(0);
					}
					// Here d is parsed only when present.
					if (node.date != null) {
						smsModel.setDate(Long.valueOf(node.date));
					}
					smsModel.setBody(node.body);
					// SMS gives protocol 0 and MMS gives 1; other message types leave the protocol
					// unset.
					if (node.msgType == MsgNode.MsgType.sms) {
						smsModel.setProtocol(0);
					} else if (node.msgType == MsgNode.MsgType.mms) {
						smsModel.setProtocol(1);
					}
					smsLists.add(smsModel);
				}
			}
			// As with threads, delivery happens on a new thread and only when a callback is set.
			if (callback != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {

						for (SMSModel sms : smsLists) {
							if (!TransStringUtil.isEmpty(sms.getAddress())) {
								// Type 1 messages are named from the sender address, others from
								// the receive address. Both fall back to the raw address. The
								// block is skipped when TransStringUtil.isEmpty(getAddress()) is true.
								if (sms.getType() == 1) {
									if (allContacts != null) {
										sms.setPersonName(allContacts.get(sms.getAddress()) == null ? sms.getAddress() : allContacts.get(sms.getAddress()));
									} else {
										sms.setPersonName(sms.getAddress());
									}

								} else {
									if (allContacts != null) {
										sms.setPersonName(allContacts.get(sms.getReceidaddress()) == null ? sms.getReceidaddress() : allContacts.get(sms.getReceidaddress()));
									} else {
										sms.setPersonName(sms.getReceidaddress());
									}
								}

							}
						}
						callback.finishSMS(smsLists, showType);
					}
				}, "get contact thread").start();
			}
		}
	}

	@Override
	public void update(Observable obj, Object arg) {

	}

	/**
	 * Results interface also used by GetLocalSMSTask; getLocalFailed is never called from this
	 * class.
	 */
	public interface GetSMSCallback {
		public void finishSMS(List<SMSModel> smsldpList, String showTpe);
		
		public void finishThread(List<SMSThreads> smsThreadList, String showTpe);

		public void getLocalFailed();

		public void failed(McsError errCode);
	}

	/**
	 * Only the list for the chosen show type is created, and the other stays null. The contact map
	 * is loaded here, on the constructing thread, before any request.
	 */
	public GetCloudSMSTask(Context context, int start, int end, GetSMSCallback callback, String mShowtype, String threadID) {
		this.mContext = context;
		this.start = start;
		this.end = end;
		this.callback = callback;
		this.mShowtype = mShowtype;
		this.mThreadID = threadID;
		if ("1".equals(mShowtype)) {
			smsThreadLists = new ArrayList<SMSThreads>();
		} else {
			smsLists = new ArrayList<SMSModel>();
		}

		allContacts = SMSUtil.getContactAllForCloud(mContext);
	}
}
