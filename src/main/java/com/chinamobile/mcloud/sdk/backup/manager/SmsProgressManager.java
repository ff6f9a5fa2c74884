/*
 * Process-wide holder for SMS backup and restore progress and totals that pushes progress updates
 * to every registered Android Handler. Callers register handlers with setHandler and report
 * progress through setSmsBackupProgress or setSmsRecoverProgress. Each of these posts a Message
 * carrying the progress in arg1. Backup and restore share one progress field, so the latest call
 * of either kind decides what getProgress returns.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Sms Progress Manager
 * 
 */
public final class SmsProgressManager {
	/**
	 * The cap is applied only to restore progress; backup progress is stored and sent as given,
	 * e.g. 120 stays 120.
	 */
	private static final int MAX_PROGRESS = 100;
	
	private static SmsProgressManager instance;
	/**
	 * Handlers are kept in registration order; setHandler skips one already present by equals.
	 */
	private List<Handler> handlers = new ArrayList<Handler>();
	private int progress;
	
	private int allBackupToal = 0;
	private int allBackupFailed = 0;
	private int allBackupSucced = 0;
	
	private int allRestoreToal = 0;
	private int allRestoreFailed = 0;
	private int allRestoreSucced = 0;

	private SmsProgressManager(){}

	/**
	 * Synchronized so that concurrent first calls create a single instance; the counters and
	 * progress are not guarded.
	 */
	public static synchronized SmsProgressManager getInstance(){
		if (instance == null) {
			instance = new SmsProgressManager();
		}
		return instance;
	}
	
	public void clearProgress() {
		progress = 0;
	}
	
	public int getAllBackupFailed() {
		return allBackupFailed;
	}

	public int getAllBackupSucced() {
		return allBackupSucced;
	}

	public int getAllBackupToal() {
		return allBackupToal;
	}

	public int getAllRestoreFailed() {
		return allRestoreFailed;
	}

	public int getAllRestoreSucced() {
		return allRestoreSucced;
	}

	public int getAllRestoreToal() {
		return allRestoreToal;
	}

	/**
	 * Returns the first registered handler, or null when none is registered.
	 */
	public Handler getHandler() {
		if (handlers != null && handlers.size()>0) {
			return handlers.get(0);
			
		} else {
			return null;
		}
	}

	public int getProgress() {
		return progress;
	}
	
	public void removeHandler(Handler handler) {
		handlers.remove(handler);
	}
	
	public void removeHandlers() {
		handlers.clear();
	}
	
	/**
	 * Sends the same what code to every registered handler, with no progress attached.
	 */
	public void sendEmptyMessage(int what) {
		if (handlers != null) {
			for (Handler handler : handlers) {
				handler.sendEmptyMessage(what);
			}	
		}
	}
	
	public void setAllBackupFailed(int allBackupFailed) {
		this.allBackupFailed = allBackupFailed;
	}

	public void setAllBackupSucced(int allBackupSucced) {
		this.allBackupSucced = allBackupSucced;
	}

	public void setAllBackupToal(int allBackupToal) {
		this.allBackupToal = allBackupToal;
	}
	
	public void setAllRestoreFailed(int allRestoreFailed) {
		this.allRestoreFailed = allRestoreFailed;
	}

	public void setAllRestoreSucced(int allRestoreSucced) {
		this.allRestoreSucced = allRestoreSucced;
	}

	public void setAllRestoreToal(int allRestoreToal) {
		this.allRestoreToal = allRestoreToal;
	}

	public void setHandler(Handler handler) {
		if (handlers != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void setSmsBackupProgress(int progress) {
		this.progress = progress;
		
		if (handlers != null) {
			for (Handler handler : handlers) {
				if (null != handler) {
					Message taskMsg = new Message();
					// backup progress message code
					taskMsg.what = -2147483638;
					taskMsg.arg1 = this.progress;
					handler.sendMessage(taskMsg);
				}
			}	
		}
	}

	/**
	 * Values over 100 are clamped before storing and sending, e.g. 130 becomes 100; negative
	 * values pass through unchanged.
	 */
	public void setSmsRecoverProgress(int progress) {
		this.progress = progress;
		
		if (this.progress > MAX_PROGRESS) {
			this.progress = MAX_PROGRESS;
		}
		if (handlers != null) {
			for (Handler handler : handlers) {
				if (null != handler) {
					Message taskMsg = new Message();
					// restore progress message code
					taskMsg.what = -2147483637;
					taskMsg.arg1 = this.progress;
					handler.sendMessage(taskMsg);
				}
			}
		}
	}
	
	/**
	 * Stores the progress without notifying any handler.
	 */
	public void updateSmsBackupProgress(int progress) {
		this.progress = progress;		
	}
}
