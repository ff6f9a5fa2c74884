/*
 * Data holder for one task: its type, action, payload, network limit, status, progress counters
 * and flags, with a taskId from StringUtil.getOID fixed at construction. Status starts as UNSTART
 * unless the four-argument constructor receives WIFI_LIMIT, in which case it starts as
 * WIFIWAITING.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import com.chinamobile.mcloud.sdk.base.util.StringUtil;

public class TaskItem {
	private Object datas;
	private TaskEnum.TaskAction action;
	private TaskEnum.TaskStatus status;
	private TaskEnum.TaskActionType type;
	/**
	 * Defaults to NO_LIMIT for the two shorter constructors.
	 */
	private TaskEnum.TaskNetLimit netLimit = TaskEnum.TaskNetLimit.NO_LIMIT;
	private String taskId;
	private int totolSize;
	private int doneSize;
	private int progresss = 0;
	private boolean isInvokered = false;
	private boolean isPendding = false;
	public TaskItem(TaskEnum.TaskActionType type,TaskEnum.TaskAction action){
		this.action = action;
		status = TaskEnum.TaskStatus.UNSTART;
		this.type = type;
		// taskId has no setter, so the value assigned here stays for the item's lifetime.
		this.taskId = StringUtil.getOID();
	}
	public TaskItem(TaskEnum.TaskActionType type,TaskEnum.TaskAction action,Object datas){
		this(type,action);
		this.datas = datas;
	}
	/**
	 * Chains to the two-argument constructor, so it also gets a fresh taskId; a null netLimit is
	 * stored as is and makes isWifiLimit false.
	 */
	public TaskItem(TaskEnum.TaskActionType type,TaskEnum.TaskAction action,Object datas,TaskEnum.TaskNetLimit netLimit){
		this(type,action);
		this.netLimit = netLimit;
		this.datas = datas;
		if(netLimit == TaskEnum.TaskNetLimit.WIFI_LIMIT){
			status = TaskEnum.TaskStatus.WIFIWAITING;
		}
	}
	/**
	 * True only for WIFI_LIMIT; NO_LIMIT and any other value give false.
	 */
	public boolean isWifiLimit(){
		return netLimit ==TaskEnum.TaskNetLimit.WIFI_LIMIT;
	}
	public TaskEnum.TaskStatus getStatus() {
		return status;
	}
	public void setStatus(TaskEnum.TaskStatus status) {
		this.status = status;
	}
	public TaskEnum.TaskActionType getType() {
		return type;
	}
	public void setType(TaskEnum.TaskActionType type) {
		this.type = type;
	}
	public String getTaskId() {
		return taskId;
	}
	public Object getDatas() {
		return datas;
	}
	public void setDatas(Object datas) {
		this.datas = datas;
	}
	public TaskEnum.TaskAction getAction() {
		return action;
	}
	public void setAction(TaskEnum.TaskAction action) {
		this.action = action;
	}
	public int getTotolSize() {
		return totolSize;
	}
	public void setTotolSize(int totolSize) {
		this.totolSize = totolSize;
	}
	public int getDoneSize() {
		return doneSize;
	}
	public void setDoneSize(int doneSize) {
		this.doneSize = doneSize;
	}

	public int getProgresss() {
		return progresss;
	}

	public void setProgresss(int progresss) {
		this.progresss = progresss;
	}

	public boolean isInvokered() {
		return isInvokered;
	}

	public void setInvokered(boolean isInvokered) {
		this.isInvokered = isInvokered;
	}

	public boolean isPendding() {
		return isPendding;
	}

	public void setPendding(boolean isPendding) {
		this.isPendding = isPendding;
	}

	/**
	 * Only the limit changes here; status is not moved to or from WIFIWAITING, unlike in the
	 * constructor.
	 */
	public void setNetLimit(TaskEnum.TaskNetLimit netLimit) {
		this.netLimit = netLimit;
	}

}
