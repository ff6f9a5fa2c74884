/*
 * Holds one reminder tied to an event, with column-name constants for a reminders table and
 * integer codes for the reminder method.
 */
package com.chinamobile.mcloud.sdk.backup.bean.sms;

public final class GReminder
{
	/**
	 * 1代表弹出式 0代表缺省/默认方式
	 */
	public static final int METHOD_ALERT = 1;

	public static final int METHOD_EMAIL = 2;

	public static final int METHOD_SMS = 3;

	/**
	 * 默认提醒分钟数
	 */
	public static final int MINUTES_DEFAULT = -1;

	/** 提醒ID */
	private int reminderId;

	/** 关联事件ID */
	private int eventId;

	/** 提醒方式 */
	private int method = 0;

	/** 开始时间提前提醒的时间（单位：分钟）,如果开始时间是2010-7-8 8：10 ,提前15分钟 minutes=15 */
	private int minutes;

	/**
	 * The method field starts at this value.
	 */
	public static final int METHOD_DEFAULT = 0;

	/**
	 * GoogleCalendar Reminders Table
	 */
	public static final String ID = "_id";
	public static final String EVENT_ID = "event_id";
	public static final String MINUTES = "minutes";
	public static final String METHOD = "method";


	public int getEventId()
	{
		return eventId;
	}

	public int getMethod()
	{
		return method;
	}

	public int getMinutes()
	{
		return minutes;
	}

	public int getReminderId()
	{
		return reminderId;
	}

	public void setEventId(int eventId)
	{
		this.eventId = eventId;
	}

	public void setMethod(int method)
	{
		this.method = method;
	}

	public void setMinutes(int minutes)
	{
		this.minutes = minutes;
	}

	public void setReminderId(int reminderId)
	{
		this.reminderId = reminderId;
	}

	@Override
	public String toString()
	{
		return "Reminder [eventId=" + eventId + ", method=" + method + ", minutes=" + minutes
				+ ", reminderId=" + reminderId + "]";
	}

	/**
	 * Maps a text method onto the integer codes: DISPLAY in any letter case gives METHOD_ALERT
	 * (1), and every other non-null string gives METHOD_DEFAULT (0), so METHOD_EMAIL and
	 * METHOD_SMS are never set here. Null leaves the current method unchanged.
	 */
	public void setMethod(String method)
	{
		if (null == method)
		{
			return;
		}

		if (method.equalsIgnoreCase("DISPLAY"))
		{
			setMethod(GReminder.METHOD_ALERT);
		}
		else
		{
			setMethod(GReminder.METHOD_DEFAULT);
		}
	}
	
}
