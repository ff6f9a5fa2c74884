/*
 * Records the sync state of one event on a server: its href, eTag, content type and a status code
 * taken from the constants below.
 */
package com.chinamobile.mcloud.sdk.backup.bean.sms;

public class MEventStatus
{
	/** href */
	private String href = "";

	/** eTag */
	private String eTag = "";

	/** contentType */
	private String contentType = "";

	/** status */
	private int status = 0;

	public final static int INVALID = -1;

	/** 事件处于默认状态，标识还没被修改过 */
	public final static int DEFAULT = 0;

	/** 本地新增的事件 */
	public final static int CREATE_FROM_LOCAL = 1;

	/** 端侧事件本地修改 */
	public final static int CHANGE_FROM_LOCAL = 2;

	/** 本地删除的事件 */
	public final static int REMOVE_FROM_LOCAL = 3;

	/** 云端新增的事件 */
	public final static int CREATE_FROM_SERVER = 4;

	/** 同步到云端时webcal响应码为 200 */
	public final static int CHANGE_FROM_SERVER = 5;

	/** 同步到云端时webcal响应码为 404 */
	public final static int REMOVE_FROM_SERVER = 6;

	public MEventStatus()
	{

	}

	public MEventStatus(String href, String eTag, String contentType)
	{
		this(href, eTag, contentType, DEFAULT);
	}

	public MEventStatus(String href, String eTag, int status)
	{
		this(href, eTag, "", status);
	}

	/**
	 * The constructors assign the strings directly, so a null passed here stays null, whereas the
	 * setters replace null with an empty string. The status still goes through setStatus, e.g.
	 * status 404 is stored as 6.
	 */
	public MEventStatus(String href, String eTag, String contentType, int status)
	{
		this.href = href;

		this.eTag = eTag;

		this.contentType = contentType;

		setStatus(status);
	}

	public String getContentType()
	{
		return contentType;
	}

	public String getETag()
	{
		return eTag;
	}

	public String getHref()
	{
		return href;
	}

	public int getStatus()
	{
		return status;
	}

	public void setContentType(String contentType)
	{
		this.contentType = repairStr(contentType);
	}

	public void setETag(String eTag)
	{
		this.eTag = repairStr(eTag);
	}

	public void setHref(String href)
	{
		this.href = repairStr(href);
	}

	/**
	 * HTTP response codes are folded into the constants: 200 becomes CHANGE_FROM_SERVER (5) and
	 * 404 becomes REMOVE_FROM_SERVER (6). Any other value, the constants included, is stored
	 * unchanged.
	 */
	public void setStatus(int status)
	{
		this.status = status;
		if (this.status == 200)
		{
			this.status = CHANGE_FROM_SERVER;
		}
		else if (this.status == 404)
		{
			this.status = REMOVE_FROM_SERVER;
		}
	}

	private String repairStr(String txt)
	{
		return txt == null ? "" : txt;
	}
}
