/*
 * Holds one calendar event, with string constants naming the table column each field is stored
 * under. Start and end times are kept as epoch milliseconds that setDtstart and setDtend parse
 * from text, turning empty or unparsable input into 0. repairTime fills a zero end time from the
 * duration text, so it must run after both the start time and the duration are set. equals first
 * matches the text fields and the recurrence rule. It then compares the times directly, or through
 * TimeZoneUtils when the time zones differ.
 */
package com.chinamobile.mcloud.sdk.backup.bean.sms;

import com.chinamobile.mcloud.sdk.backup.util.TimeZoneUtils;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;

import java.text.ParseException;

public class GEvent
{
	/** GoogleCalendar Id */
	private int calendarId;

	/** 事件大纲 */
	private String summary = "";

	/** 日程详情描述 */
	private String description = "";

	/** 地点 */
	private String eventLocation = "";

	/** 事件ID */
	private int eventId;

	/** 是否是全天 */
	private int allday = 0;

	/** event(日程)的开始时间(millis since epoch) */
	private long dtstart;

	/** event(日程)的结束时间（millis since epoch） */
	private long dtend;

	/** 对应event(日程)的时间zone的名字 */
	private String eventTimezone = "";

	/** 重复安排的时间段 */
	private String duration = "";

	/** 如果为1，表示至少有一个报警，为0，表示没有报警信息 */
	private short hasAlarm = 0;

	/** 重复规则，如果为空，为单次事件。具体定义见RFC2445. */
	private String rrule = "";

	/**
	 * 存储组织者信息
	 */
	private String organizer = "";

	/**
	 * 自身的参与状态
	 */
	private int selfAttendeeStatus;

	private int eventStatus;

	/**
	 * 0代表没有，1代表有
	 */
	private short hasAttendeeData;

	/**
	 * 标识该事件是否已被删除
	 */
	private int deleted;

	private int lastDate;

	/**
	 * GoogleCalendar Event Table
	 */
	public static final String ID = "_id";

	/**
	 * These are column names of the calendar events table, and each matches the field of similar
	 * name except SUMMARY.
	 */
	public static final String CALENDAR_ID = "calendar_id";

	public static final String DESCRIPTION = "description";

	public static final String DTSTART = "dtstart";

	public static final String DTEND = "dtend";

	public static final String EVENT_TIMEZONE = "eventTimezone";

	public static final String DURATION = "duration";

	public static final String ALLDAY = "allDay";

	public static final String RRULE = "rrule";

	public static final String SELF_ATTENDEE_STATUS = "selfAttendeeStatus";

	public static final String ORIGINIZER = "organizer";

	public static final String DELETED = "deleted";

	public static final String EVENT_STATUS = "eventStatus";

	public static final String EVENT_LOCATION = "eventLocation";

	/**
	 * The summary is stored under the title column, not under a column named summary.
	 */
	public static final String SUMMARY = "title";

	/**
	 * 状态
	 */
	public static final String HAS_ALARM = "hasAlarm";

	public static final String HAS_ATTENDEE = "hasAttendeeData";

	// 比较 rrule 是否一致，都为空认为一致，都不为空且字段内容一致（忽略大小写）才认为一致
	public static boolean compareRRule(String rrule1, String rrule2)
	{
		boolean result = false;

		if (rrule1 == null || rrule1.length() == 0)
		{
			// When the first rule is null or empty, the result depends only on whether the second
			// is also null or empty, so null and "" count as the same rule.
			return rrule2 == null || rrule2.length() == 0;
		}

		if (rrule2 == null || rrule2.length() == 0)
		{
			return false;
		}

		// Case is ignored, so FREQ=DAILY and freq=daily match, but nothing else is normalised, so
		// rules listing the same parts in a different order do not match.
		result = rrule1.equalsIgnoreCase(rrule2);

		return result;
	}

	// 修复dtend(结束时间)
	public static void repairTime(GEvent gevent)
	{
		// Only a zero end time is repaired; an event with an explicit end keeps it even if its
		// duration disagrees.
		if (0 == gevent.dtend)
		{
			String duration = gevent.duration;
			if (duration != null)
			{
				Duration dur = new Duration();
				try
				{
					dur.parse(duration);
					// The end is the start plus the parsed duration in milliseconds, e.g. dtstart
					// 1000 and a one-hour duration (3600000 ms) give 3601000; it goes through a
					// string because setDtend only accepts text.
					long duration1 = dur.getMillis();
					String sEndTime = Long.toString(gevent.dtstart + duration1);

					gevent.setDtend(sEndTime);
				} catch (ParseException e)
				{
					// On a parse failure dtend stays 0.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// The hash uses only the text fields that equals compares exactly, so equal events hash alike.
		result = prime * result + (summary == null ? 0 : summary.hashCode());
		result = prime * result + (description == null ? 0 : description.hashCode());
		result = prime * result + (eventLocation == null ? 0 : eventLocation.hashCode());
		return result;
	}

	@Override
	public String toString()
	{
		return "MEvent [calendarid=" + calendarId + ", eventid=" + eventId + ", summary=" + summary
				+ ", description=" + description + ", eventLocation=" + eventLocation + ", dtstart="
				+ dtstart + ", dtend=" + dtend + ",  duration=" + duration + ",  eventTimeZone="
				+ eventTimezone + ",  allday=" + allday + ",  rrule=" + rrule + ",  organizer="
				+ organizer + ",  deleted=" + deleted + "]";
	}

	public int getAllday()
	{
		return allday;
	}

	public int getCalendarId()
	{
		return calendarId;
	}

	public int getDeleted()
	{
		return deleted;
	}

	public String getDescription()
	{
		return description;
	}

	public long getDtend()
	{
		return dtend;
	}

	public long getDtstart()
	{
		return dtstart;
	}

	public String getDuration()
	{
		return duration;
	}

	public int getEventId()
	{
		return eventId;
	}

	public String getEventLocation()
	{
		return eventLocation;
	}

	public int getEventStatus()
	{
		return eventStatus;
	}

	public String getEventTimezone()
	{
		return eventTimezone;
	}

	public int getHasAlarm()
	{
		return hasAlarm;
	}

	public int getHasAttendeeData()
	{
		return hasAttendeeData;
	}

	public int getLastDate()
	{
		return lastDate;
	}

	public String getOrganizer()
	{
		return organizer;
	}

	public String getRrule()
	{
		return rrule;
	}

	public int getSelfAttendeeStatus()
	{
		return selfAttendeeStatus;
	}

	public String getSummary()
	{
		return summary;
	}

	public void setAllday(int allday)
	{
		this.allday = allday;
	}

	public void setCalendarId(int calendarId)
	{
		this.calendarId = calendarId;
	}

	public void setDeleted(int deleted)
	{
		this.deleted = deleted;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Null, empty or non-numeric text all become 0, e.g. "abc" gives 0 and "1500" gives 1500; a 0
	 * end is what repairTime treats as missing.
	 */
	public void setDtend(String dtend)
	{
		if (dtend == null || dtend.length() == 0)
		{
			this.dtend = 0;
		}
		else
		{
			try
			{
				this.dtend = Long.parseLong(dtend);
			} catch (Exception e)
			{
				this.dtend = 0;
			}
		}
	}

	/**
	 * This follows the same parsing rules as setDtend: null, empty or unparsable text gives 0, so
	 * a bad start time looks the same as the epoch.
	 */
	public void setDtstart(String dtstart)
	{
		if (dtstart == null || dtstart.length() == 0)
		{
			this.dtstart = 0;
		}
		else
		{
			try
			{
				this.dtstart = Long.parseLong(dtstart);
			} catch (Exception e)
			{
				this.dtstart = 0;
			}
		}
	}

	public void setDuration(String duration)
	{
		// Only this text setter turns null into an empty string; the other text setters store null
		// as given, so equals and hashCode must cope with null fields.
		this.duration = duration == null ? "" : duration;
	}

	public void setEventId(int eventId)
	{
		this.eventId = eventId;
	}

	public void setEventLocation(String eventLocation)
	{
		this.eventLocation = eventLocation;
	}

	public void setEventStatus(int eventStatus)
	{
		this.eventStatus = eventStatus;
	}

	public void setEventTimezone(String eventTimezone)
	{
		this.eventTimezone = eventTimezone;
	}

	public void setHasAlarm(short hasAlarm)
	{
		this.hasAlarm = hasAlarm;
	}

	public void setHasAttendeeData(short hasAttendeeData)
	{
		this.hasAttendeeData = hasAttendeeData;
	}

	public void setLastDate(int lastDate)
	{
		this.lastDate = lastDate;
	}

	public void setOrganizer(String organizer)
	{
		this.organizer = organizer;
	}

	public void setRrule(String rrule)
	{
		this.rrule = rrule;
	}

	public void setSelfAttendeeStatus(int selfAttendeeStatus)
	{
		this.selfAttendeeStatus = selfAttendeeStatus;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof GEvent)) {
			return false;
		}
		GEvent previousGEvent = (GEvent) o;
		// All three text fields must match, and the rules must match under compareRRule, before
		// any time is looked at.
		boolean isSame = SystemUtil.areStringEqual(summary, previousGEvent.summary) &&
				SystemUtil.areStringEqual(description, previousGEvent.description) &&
				SystemUtil.areStringEqual(eventLocation, previousGEvent.eventLocation) &&
				compareRRule(rrule, previousGEvent.rrule);
		// The first time check wants exact equality: the same zone name (both null counts as the
		// same) and identical start and end values.
		if (isSame) {
			// 时区相同，开始结束时间直接比较
			isSame = (eventTimezone == null ? previousGEvent.eventTimezone == null
					: eventTimezone.equals(previousGEvent.eventTimezone)) &&
					Long.valueOf(dtstart).compareTo(previousGEvent.dtstart) == 0 &&
					Long.valueOf(dtend).compareTo(previousGEvent.dtend) == 0;
			// If the exact check fails and both zones are known, each start pair and each end pair
			// is compared by TimeZoneUtils.equalTime, each value with its own zone, so events in
			// different zones can still be equal. This branch also runs when the zones match but
			// the raw times differ.
			if (!isSame && eventTimezone != null && previousGEvent.eventTimezone != null) {
				// 时区不同，逐一进行转换比较
				isSame = TimeZoneUtils.equalTime(eventTimezone, dtstart, previousGEvent.eventTimezone, previousGEvent.dtstart) &&
						TimeZoneUtils.equalTime(eventTimezone, dtend, previousGEvent.eventTimezone, previousGEvent.dtend);
			}
		}
		return isSame;
	}

}
