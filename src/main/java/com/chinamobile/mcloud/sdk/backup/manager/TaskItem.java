/*
 * Mutable record of one queued backup or restore task: its type, action, optional data, network
 * limit, status, progress and sizes. It also holds flags for whether the task has been invoked or
 * is waiting. Each instance gets an id made of the creation time in milliseconds followed by five
 * random digits.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import com.chinamobile.mcloud.sdk.backup.util.NumberUtils;

public class TaskItem {
	private TaskEnum.TaskActionType type;
	private TaskEnum.TaskAction action;
	private String taskId;
	/** 任务数据参数 */
	private Object datas;

	/** 网络情况 */
	private TaskEnum.TaskNetLimit netLimit = TaskEnum.TaskNetLimit.NO_LIMIT;

	/** 任务状态 */
	private TaskEnum.TaskStatus status = TaskEnum.TaskStatus.UNSTART;

	/** 任务进度 */
	private int progresss = 0;

	/** 任务总大小 */
	private int totolSize;
	/** 已完成的任务大小 */
	private int doneSize;
	/** 任务是否被通知过 */
	private boolean isInvokered = false;
	/** 任务是否处于等待状态 */
	private boolean isPendding = false;

	public TaskItem(TaskEnum.TaskActionType type, TaskEnum.TaskAction action) {
		this.action = action;
		this.type = type;
		// Example: creation at 1234567890 ms with random digits 04271 gives "123456789004271". Two
		// tasks made in the same millisecond get different ids only if their digits differ.
		taskId = System.currentTimeMillis() + getRadomNum(5);
	}

	/**
	 * Keeps the default NO_LIMIT network limit and UNSTART status.
	 */
	public TaskItem(TaskEnum.TaskActionType type, TaskEnum.TaskAction action, Object datas) {
		this(type, action);
		this.datas = datas;
	}

	public TaskItem(TaskEnum.TaskActionType type, TaskEnum.TaskAction action, Object datas, TaskEnum.TaskNetLimit limit) {
		this(type, action);
		netLimit = limit;
		this.datas = datas;
		// A Wi-Fi-limited task starts as WIFIWAITING, and every other limit keeps UNSTART. A later
		// setNetLimit does not change the status.
		if (limit == TaskEnum.TaskNetLimit.WIFI_LIMIT) {
			status = TaskEnum.TaskStatus.WIFIWAITING;
		}
	}

	/**
	 * Builds a string of size decimal digits, each nextDouble()*10 truncated to 0–9, so leading
	 * zeros are kept. A size of 0 or less gives 10 digits.
	 */
	public static String getRadomNum(int size) {
		if (size <= 0) {
			size = 10;
		}
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < size; i++) {
			res.append((int) (NumberUtils.getRandom().nextDouble() * 10));
		}
		return res.toString();
	}

	public TaskEnum.TaskAction getAction() {
		return action;
	}

	public Object getDatas() {
		return datas;
	}

	public int getDoneSize() {
		return doneSize;
	}

	public int getProgresss() {
		return progresss;
	}

	public TaskEnum.TaskStatus getStatus() {
		return status;
	}

	public String getTaskId() {
		return taskId;
	}

	public int getTotolSize() {
		return totolSize;
	}

	public TaskEnum.TaskActionType getType() {
		return type;
	}

	public boolean isInvokered() {
		return isInvokered;
	}

	public boolean isPendding() {
		return isPendding;
	}

	/**
	 * True only for WIFI_LIMIT; the default is NO_LIMIT, so this is false unless a limit was set.
	 */
	public boolean isWifiLimit() {
		return netLimit == TaskEnum.TaskNetLimit.WIFI_LIMIT;
	}

	public void setAction(TaskEnum.TaskAction action) {
		this.action = action;
	}

	public void setDatas(Object datas) {
		this.datas = datas;
	}

	public void setDoneSize(int doneSize) {
		this.doneSize = doneSize;
	}

	public void setInvokered(boolean isInvokered) {
		this.isInvokered = isInvokered;
	}

	public void setNetLimit(TaskEnum.TaskNetLimit limit) {
		netLimit = limit;
	}

	public void setPendding(boolean isPendding) {
		this.isPendding = isPendding;
	}

	public void setProgresss(int progress) {
		progresss = progress;
	}

	public void setStatus(TaskEnum.TaskStatus status) {
		this.status = status;
	}

	public void setTotolSize(int totolSize) {
		this.totolSize = totolSize;
	}

	public void setType(TaskEnum.TaskActionType type) {
		this.type = type;
	}

}
