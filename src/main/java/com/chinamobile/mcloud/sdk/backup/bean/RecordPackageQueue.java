/*
 * Singleton queue that stores statistics records and uploads them in batches. push appends cloned
 * packages and wakes the background thread created by start, which needs a context from init
 * first. That thread takes packages in order and hands each to deal. deal writes the record to the
 * database and then uploads only when every condition holds: the protocol gate is open, no upload
 * is running, the network is up and a user is logged in. It also needs either a package marked for
 * immediate handling or at least 20 unsent records. stop ends the loop and clears pending
 * packages.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.ContentValues;
import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.db.DBRecord;
import com.chinamobile.mcloud.sdk.backup.db.DBRecordUtil;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;

import java.util.List;
import java.util.Vector;

public class RecordPackageQueue {

	private static final String TAG = "RecordPackageQueue";
    private static RecordPackageQueue mInstance;
    private Context mContext = null;
    private List<RecordPackage> mQueue = null;
    private boolean bRun = false;
    /**
     * Monitor that the worker waits on while the queue is empty; push and clear notify it.
     */
    private Object dataLock = new Object();
    /**
     * True while an upload is in flight, so deal does not start a second one; the upload callback
     * clears it on either outcome.
     */
    private boolean bUploading = false;
    
    private RecordPackageQueue(){
    	mQueue = new Vector<RecordPackage>();
	}
    
	public static synchronized RecordPackageQueue getInstance() {
		if (mInstance == null) {
			mInstance = new RecordPackageQueue();
		}
		return mInstance;
	}
	
	/**
	 * Must be called before start, which returns without creating a thread while the context is
	 * null.
	 */
	public void init(Context ctx){
		mContext = ctx;
	}
	
	public synchronized void push(RecordPackage p){
		if (mQueue != null) {
			mQueue.add(p);
			synchronized (dataLock) {
				dataLock.notifyAll();
			}
		}
	}
	
	public synchronized void clear(){
		if (mQueue != null) {
			mQueue.clear();
			synchronized (dataLock) {
				dataLock.notifyAll();
			}
		}
	}
	
	/**
	 * Each call creates and starts a new worker thread.
	 */
	public void start(){
		if (mContext == null) {
			return;
		}
		bRun = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (bRun) {
					if (mQueue != null && mQueue.size() > 0) {
						deal(mContext, mQueue.remove(0));
					} else {
						synchronized (dataLock) {
							try {
								// The size is checked again inside the lock, so a push made after
								// the outer check is seen before waiting.
								if (mQueue == null || mQueue.size() == 0) {
									dataLock.wait();
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		},"RecordPackageQueue");
		thread.setPriority(Thread.NORM_PRIORITY - 2);
		thread.start();
	}
	
	public void stop(){
		// Setting bRun alone would leave a waiting worker blocked; clear notifies dataLock, so the
		// worker wakes, sees the flag and exits.
		bRun = false;
		clear();
	}
	
	private void deal(final Context ctx,RecordPackage p){
		if(ctx == null || p == null){
			return;
		}
		// Each package is stored before any of the checks below, so a check that returns early
		// does not keep the record out of the database.
		DBRecord.insertRecord(ctx, p.builder().getRecord());
		boolean bFirstShowUserProtocl = ConfigUtil.LocalConfigUtil.getBoolean(ctx, "is_first_show_user_protocol",true);
		//非正式版本且用户未同意隐私协议时不上报
		if(!VersionControl.VersionType.isNormalVer() && bFirstShowUserProtocl){
			return;
		}
		//如果正在上报，则直接返回
		if(bUploading){
			return;
		}
		//检查网络是否畅通
		if(!RecordConstant.Business.checkNetwork(ctx)){
			return;
		}
		//检查是否有登录帐号，没有则直接返回
		if(!RecordConstant.Business.isLogined(ctx)){
			return;
		}
		//取未发送的记录数量
		int count = DBRecord.getUnSendRecordCount(ctx);
		//满足阈值或立即上报则发送
		if(p.isHandleImmediately() || count >= 20){
			// Each upload carries at most 20 records.
			final List<BaseRecord> records = DBRecord.getToSendRecords(ctx,20);
			if(records == null || records.size() == 0){
				//没有数据不处理
			} else{
				String[] result = BaseRecord.format(records);
				final String[] callId = result;
				if(callId == null || callId.length <= 0){
					//没有数据不处理
				}else{
					// Set before execute, so any package dealt with in the meantime returns early.
					bUploading = true;
					RecordUpload upload = new RecordUpload(new RecordUpload.Callback(){

						@Override
						public void success(){
							//更改上报成功状态
							changeSend(ctx, records, 1);

							//如果已发送记录超过阈值，则删除部分
							int sendedCount = DBRecord.getSendedRecordCount(ctx);
							// Once 200 or more sent records are counted, 200 is passed to
							// getSendedRecords and the records it returns are deleted.
							if(sendedCount >= 200){

								List<BaseRecord> needDeleteRecordLsit = DBRecord.getSendedRecords(ctx,200);
								if(needDeleteRecordLsit== null || needDeleteRecordLsit.size() < 0){
									//没有数据不处理

								} else{
									deleteSend(ctx, needDeleteRecordLsit);
								}
							}

							bUploading = false;
						}

						@Override
						public void fail() {
							bUploading = false;
						}
					});
					upload.execute(callId);
				}
			}
		}
	}
	
	//更改上报成功状态
	private void changeSend(Context ctx,List<BaseRecord> records,int status){
		if(ctx == null || records == null){
			return;
		}
		for(BaseRecord r:records){
			ContentValues values = new ContentValues();
			values.put("record_status", status);
			String where = "record_id=?";
			String[] args = {String.valueOf(r.getId())};
			DBRecordUtil.update(ctx, "record", values, where, args);
		}
	}
	
	//删除发送成功的记录(数量太大时使用)
	private void deleteSend(Context ctx,List<BaseRecord> records){
		if(ctx == null || records == null){
			return;
		}
		for(BaseRecord r:records){
			String where = "record_id=?";
			String[] args = {String.valueOf(r.getId())};
			DBRecordUtil.delete(ctx, "record", where, args);
		}
	}
}
