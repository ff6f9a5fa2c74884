/*
 * Asks the message cloud service for a message count on a new thread and reports the result to a
 * Handler supplied by the caller. getMsgCountMsc builds a count operation with flag 1 when the
 * instance is local and 0 otherwise, then runs it. On success the callback stores the first
 * integer result in totalCount and posts a message carrying that count; on error it posts a
 * failure message. The message code for both outcomes also depends on the local flag, so the
 * receiving Handler can tell local results from cloud results.
 */
package com.chinamobile.mcloud.sdk.backup.bean.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.operation.MsgCountOperation;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.util.Observable;
import java.util.Observer;

public class GetMmsCount implements Observer
{

	private static final String TAG = "GetMmsCount";

	private int totalCount;

	private Handler mHandler;

	/**
	 * 获取消息数量的结果回调
	 */
	private MsgCallback msgCallback = new MsgCallback()
	{
		@Override
		public int msgCallback(Object userData, McsOperation operation, McsEvent event,
				com.huawei.mcs.base.constant.McsCallbackParam result, MsgNode[] datas)
		{
			switch (event)
			{
			case success:
				getIntParam(result);
				getCloudSucc(totalCount);
				break;
			case error:
				getCloudFail();
				break;
			default:
				break;
			}
			return 0;
		}
	};

	private boolean isLoacl;

	public GetMmsCount(Context context, String mmsText, Handler handler, boolean islocal)
	{
		mHandler = handler;
		isLoacl = islocal;
	}

	private void getCloudFail()
	{
		Message msg = mHandler.obtainMessage();
		if (isLoacl)
		{
			msg.what = -2147483642;
		}
		else
		{
			msg.what = -2147483640;
		}
		msg.sendToTarget();
	}

	private void getCloudSucc(int count)
	{
		Message msg = mHandler.obtainMessage();
		if (isLoacl)
		{
			msg.what = -2147483643;
		}
		else
		{
			msg.what = -2147483639;
		}

		msg.obj = count;
		msg.sendToTarget();
	}

	/**
	 * If the result has no integer array, totalCount keeps its earlier value, which is 0 for a new
	 * instance.
	 */
	private void getIntParam(com.huawei.mcs.base.constant.McsCallbackParam result)
	{
		int[] tempInt = result.intParam;
		if (tempInt != null)
		{
			totalCount = tempInt[0];
		}
	}

	@Override
	public void update(Observable observable, Object data)
	{

	}

	public void getMsgCountMsc()
	{
		new Thread()
		{

			@Override
			public void run()
			{
				MsgCountOperation exec;
				if (isLoacl)
				{
					// The Thread object itself is passed as the user data.
					exec = (MsgCountOperation) com.huawei.mcs.cloud.msg.MsgOperationFactory.count(this, msgCallback,
							1);
				}
				else
				{
					exec = (MsgCountOperation) com.huawei.mcs.cloud.msg.MsgOperationFactory.count(this, msgCallback,
							0);
				}
				exec.exec();
				LogUtil.d(TAG, "getMsgCountMsc GetMmsCount was called");
				super.run();
			}

		}.start();
	}

}
