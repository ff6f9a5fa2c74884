/*
 * Wraps a statistics record builder with timing, so that one operation can be measured and queued
 * for reporting. start stamps the start time. Each finish variant stamps the end time and result,
 * pushes a deep copy to RecordPackageQueue, and resets the times so the same package can measure
 * the next operation. finishImmediately does the same with result "0" and marks only the queued
 * copy for immediate upload.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;

public class RecordPackage implements Cloneable{
	private BaseRecord.Builder builder = null;//数据
	private long startTime = 0;//操作开始时间
	private long endTime = 0;//操作结束时间
	private boolean isHandleImmediately = false;//是否立即上报

	public RecordPackage(String key){
		builder = new BaseRecord.Builder();
		builder.setKey(key);
	}
	
	public BaseRecord.Builder builder(){
		return builder;
	}
	
	/**
	 * Clones the builder as well, so later changes to this package do not alter records already
	 * queued; returns null if cloning fails, and pushToQueue skips a null copy.
	 */
	@Override
	protected Object clone(){
		Object copy = null;
		try {
			copy = super.clone();
			RecordPackage p = (RecordPackage)copy;
			p.builder = (BaseRecord.Builder)builder.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}
	
	public RecordPackage start(){
		startTime = System.currentTimeMillis();
		builder.setOprStartTime(startTime);
		return this;
	}
	
	public RecordPackage finish(int result){
		return finish(String.valueOf(result));
	}
	
	/**
	 * true maps to result 0 and false to 1, which reach the builder as the strings "0" and "1".
	 */
	public RecordPackage finish(boolean is){
		return finish(is?0:1);
	}
	
	public RecordPackage finish(String result){
		endTime = System.currentTimeMillis();
		// Without a prior start, the operation is recorded with zero duration, its start equal to
		// its end.
		if(startTime <= 0){
			startTime = endTime;
		}
		builder.setOprStartTime(startTime);
		builder.setOprEndTime(endTime);
		builder.setResult(result);
		pushToQueue();
		//重置数据
		startTime = 0;
		endTime = 0;
		return this;
	}

	/**
	 * 简化调用
	 * @param context
	 * @param reslut
	 * @return
	 */
	public RecordPackage finishSimple(Context context,boolean reslut){
		// Fills the builder's defaults from the context before finishing, so the queued copy
		// carries them.
		builder.setDefault(context);
		return finish(reslut?0:1);
	}

	/**
	 * 简化调用
	 * @param context
	 * @param reslut
	 * @param count
	 * @return
	 */
	public RecordPackage finishSimple(Context context,boolean reslut,int count){
		builder.setDefault(context).setCount(count);
		return finish(reslut?0:1);
	}
	
	/**
	 * 立即上报
	 * @return
	 */
	public RecordPackage finishImmediately(){
		endTime = System.currentTimeMillis();
		if(startTime <= 0){
			startTime = endTime;
		}
		builder.setOprStartTime(startTime);
		builder.setOprEndTime(endTime);
		builder.setResult("0");
		// Only the queued copy is marked immediate; the flag is cleared again for later finishes.
		isHandleImmediately = true;
		pushToQueue();
		isHandleImmediately = false;
		//重置数据
		startTime = 0;
		endTime = 0;
		return this;
	}
	
	public boolean isHandleImmediately(){
		return isHandleImmediately;
	}
	
	private void pushToQueue(){
		RecordPackage p = (RecordPackage)clone();
		if(p != null){
			RecordPackageQueue.getInstance().push(p);
		}
	}


}
