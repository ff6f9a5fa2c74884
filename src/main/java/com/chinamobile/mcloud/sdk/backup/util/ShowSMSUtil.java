/*
 * Converts between SMSModel records and MsgNode objects and answers questions about the SMS backup
 * status. getMsgNodes turns device messages into nodes and fills in the account as the local
 * party. nodeToSMSModel goes the other way: it picks the counterpart address by comparing against
 * the stored phone number and names it from a lazily loaded contact map. The status predicates
 * compare GlobalConfig's current SMS backup status with fixed codes, and the broader predicates
 * combine the narrower ones. sendSMS opens the system compose screen with a prefilled body.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class ShowSMSUtil {
	public static boolean mhasDeleted = false;

	/**
	 * Nodes keep the list order; a null list gives null and an empty list gives an empty array.
	 * read is true for any nonzero value, and a type other than 1 or 2 leaves boxType and sent
	 * unset.
	 */
	public static MsgNode[] getMsgNodes(Context context, List<SMSModel> list, boolean raw) {
		if (list == null) {
			return null;
		}
		MsgNode[] nodes = new MsgNode[list.size()];
		for (int i = 0; i < list.size(); i++) {

			SMSModel sms = list.get(i);
			MsgNode node = new MsgNode();
			node.body = sms.getBody();
			node.id = sms.getId();
			node.read = sms.getRead() == 0 ? false : true;
			node.locked = sms.getLocked();
			if (sms.getType() == 1) { // 收件箱
				node.boxType = MsgNode.BoxType.inbox;
				node.sent = false;
				if (node.receiver == null) {
					node.receiver = CloudSdkAccountManager.getUserInfo().getAccount();
				}
			} else if (sms.getType() == 2) {// 外发箱
				node.boxType = MsgNode.BoxType.outbox;
				node.sent = true;
				if (node.sender == null) {
					node.sender = CloudSdkAccountManager.getUserInfo().getAccount();
				}
			}

			if (sms.getProtocol() == 0) {
				node.msgType = MsgNode.MsgType.sms;
			} else {
				node.msgType = MsgNode.MsgType.mms;
			}
			// In raw mode the address is the counterpart, and the account fills the other side
			// according to direction. Otherwise both addresses come from the model through
			// SMSUtil.transUtf8, replacing the account set above.
			if (raw) {
				node.date = String.valueOf(sms.getDate());
				if (sms.getType() == 1) { // 收件箱
					node.sender = sms.getAddress();
					node.receiver = CloudSdkAccountManager.getUserInfo().getAccount();
				} else if (sms.getType() == 2) {// 外发箱
					node.sender = CloudSdkAccountManager.getUserInfo().getAccount();
					node.receiver = sms.getAddress();
				}
			} else {
				node.sender = SMSUtil.transUtf8(sms.getAddress());
				node.receiver = SMSUtil.transUtf8(sms.getReceidaddress());
				node.date = String.valueOf(sms.getDate());
			}

			nodes[i] = node;
		}
		return nodes;
	}

	/**
	 * Cuts the UTF-8 bytes to len and drops the leading bytes of a character that the cut would
	 * split. For "éé" with len 3, the cut splits the second character, so 2 bytes are kept
	 * and "é" is returned. Any exception, including a null name, gives "".
	 */
	public static String getNameShort(String name, int len) {

		try {
			byte[] data = name.getBytes(StandardCharsets.UTF_8);
			int puredateLen = data.length;
			if (puredateLen > len) {
				int num = len;
				// The byte at index len is the first one dropped. While it is a UTF-8 continuation
				// byte (10xxxxxx) the cut falls inside a character, so the loop backs up to that
				// character's lead byte.
				while (num > 0 && (data[num] & 0xC0) == 0x80) {
					num--;
				}
				return new String(data, 0, num, StandardCharsets.UTF_8);
			} else {
				return name;
			}
		} catch (Exception e) {
			return "";
		}

	}

	public static boolean isAutoDoing() {
		return getSMSStatus() == -2147483608 || getSMSStatus() == -2147483609;
	}

	/**
	 * The same check as BackupUtil.isBackground (the process importance from API 21 on).
	 */
	public static boolean isBackground(Context context) {
		return BackupUtil.isBackground(context);
	}

	public static boolean isBackupPendding() {
		return getSMSStatus() == -2147483613 || getSMSStatus() == -2147483608;
	}

	public static boolean isBackupSuccess() {
		return getSMSStatus() == -2147483635;
	}

	public static boolean isBackuping() {
		return getSMSStatus() == -2147483636 || getSMSStatus() == -2147483609;
	}

	public static boolean isDelSucess() {
		return getSMSStatus() == -2147483614;
	}

	public static boolean isDeling() {
		return getSMSStatus() == -2147483615;
	}

	public static boolean isEmpty(String s) {
		return s == null || "".equals(s);
	}

	public static boolean isOperateSucess() {
		// Matches the codes of isRestoreSuccess, isBackupSuccess and isDelSucess, plus one code
		// that no narrower predicate checks.
		return getSMSStatus() == -2147483633 || getSMSStatus() == -2147483635
				|| getSMSStatus() == -2147483611 || getSMSStatus() == -2147483614;
	}

	public static boolean isOperateing() {
		// Matches exactly the codes of isRestoring, isBackuping and isDeling.
		return getSMSStatus() == -2147483634 || getSMSStatus() == -2147483636
				|| getSMSStatus() == -2147483609 || getSMSStatus() == -2147483615;
	}

	public static boolean isPendding() {
		// Matches exactly the codes of isBackupPendding and isRestorePendding.
		return getSMSStatus() == -2147483613 || getSMSStatus() == -2147483608
				|| getSMSStatus() == -2147483612;
	}

	public static boolean isRestorePendding() {
		return getSMSStatus() == -2147483612;
	}

	public static boolean isRestoreSuccess() {
		return getSMSStatus() == -2147483633;
	}

	public static boolean isRestoring() {
		return getSMSStatus() == -2147483634;
	}

	public static SMSModel nodeToSMSModel(Context context, MsgNode node) {
		SMSModel model = null;
		if (node != null) {
			try {
				model = new SMSModel();
				model.setId(node.id);
				// For an outgoing message the counterpart is the receiver, unless the receiver
				// equals the stored phone number; then the sender is used. Incoming messages
				// mirror this and get type 1.
				if (node.boxType == MsgNode.BoxType.outbox) {
					if (TextUtils.equals(node.receiver, SharePreferencesUtil.getString("phone_number", ""))) {
						model.setAddress(node.sender);

					} else {
						model.setAddress(node.receiver);

					}
					model.setType(2);
				} else {
					if (TextUtils.equals(node.sender, SharePreferencesUtil.getString("phone_number", ""))) {
						model.setAddress(node.receiver);
					} else {
						model.setAddress(node.sender);
					}
					model.setType(1);
				}

				// Contacts are loaded once into SMSUtil's static map and reused by later calls. A
				// model with no address gets no person name, and an address missing from the map
				// is used as the name itself.
				if (SMSUtil.allContacts == null) {
					SMSUtil.allContacts = SMSUtil.getContactAll(context);
				}
				if (SMSUtil.allContacts == null || TransStringUtil.isEmpty(model.getAddress())) {
					if (!TransStringUtil.isEmpty(model.getAddress()))
						model.setPersonName(model.getAddress());
				} else {
					model.setPersonName(SMSUtil.allContacts.get(model.getAddress()) == null ? model.getAddress()
							: SMSUtil.allContacts.get(model.getAddress()));
				}

				if (node.read) {
					model.setRead(1);
				} else {
					model.setRead(0);
				}
				model.setLocked(node.locked);

				// A date that is not a decimal long throws here; the catch prints the exception
				// and the partly filled model is still returned.
				model.setDate(Long.valueOf(node.date));

				if (node.msgType == MsgNode.MsgType.sms) {
					model.setProtocol(0);
					model.setBody(node.body);
				} else if (node.msgType == MsgNode.MsgType.mms) {
					model.setProtocol(1);
					model.setBody(node.body);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return model;
	}

	public static void sendSMS(Context context, String content) {
		Uri uri = Uri.parse("smsto:");

		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", content);
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the compose screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);

	}

	public static int getSMSStatus() {
		return GlobalConfig.getInstance().getSmsBackupStatus();
	}

	public enum CancelType {
		backupMsg, restoreMsg, listMsgSession, listMsg, delMsg
	}
}
