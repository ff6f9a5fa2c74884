/*
 * Estimates the transfer speed of one TransNode from repeated updateSpeed calls, which the caller
 * must make because the class has no timer. A sample of the growth in node.progress is taken about
 * once a second, and the last three per-second rates are kept in a ring buffer. calSpeed turns
 * these into a formatted speed string, and getSpeed returns it only while the node is running.
 */
package com.chinamobile.mcloud.sdk.backup.transfer;

import com.chinamobile.mcloud.sdk.backup.util.FileUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.trans.node.TransNode;

import java.util.Date;

public class TransferSpeed {
	private static final int FLUSH_UI_TIME = 1000;
	private static final int FLUSH_TIME = 1000;
	private static final int FLUSH_SIZE = -1;
	private static final int SPEED_ARRAYS_LEN = 3;
	/**
	 * Ring buffer of the last SPEED_ARRAYS_LEN rates, created on the first sample.
	 */
	private float[] speedArrays;
	private TransNode node;

	private long lastUpdateDBTime = 0;
	private long updateUiTime = 0;

	/**
	 * Progress at the last sample. While it is 0, every call takes a sample regardless of the time
	 * gate.
	 */
	private long updateFileSize = 0;

	private int updateSpeendCount = 0;
	private String speed = "0K/S";

	private static final int SECOND = 1000;

	int times = 0;

	public TransferSpeed(TransNode node) {
		this.node = node;
	}

	private void calSpeed(float speedPerSecond) {
		if (speedArrays == null) {
			speedArrays = new float[SPEED_ARRAYS_LEN];
		}
		// The slot is count % 3, so samples one to three fill slots 0 to 2 and the fourth
		// overwrites slot 0.
		speedArrays[updateSpeendCount % speedArrays.length] = speedPerSecond;
		updateSpeendCount++;
		double allSpeed = 0;
		// Unfilled slots hold 0, so summing every slot still gives the mean of the stored ones:
		// samples 100 and 200 sum to 300, and 300 / 2 = 150.
		for (float speed : speedArrays) {
			allSpeed += speed;
		}
		// average over the samples stored so far
		int calSpeedCount = updateSpeendCount;
		if (updateSpeendCount > speedArrays.length) {
			calSpeedCount = speedArrays.length;
		}

		// The average is shown while node.progress is below 98% of node.file.size. For example, with size = 1000
		// that means below 980. After that, only the latest sample is shown.
		if (node.file.size * 0.98f > node.progress) {
			speed = FileUtil.formatSpeed((float) (allSpeed / (float) (calSpeedCount)));
		} else {
			speed = FileUtil.formatSpeed(speedPerSecond);
		}
	}

	public String getSpeed() {
		// Outside the running state a fixed zero is shown instead of the last computed speed.
		if (node == null || node.status != McsStatus.running) {
			return "0K/S";
		}
		return speed;
	}

	/**
	 * The stored samples and last progress carry over to the new node.
	 */
	public void setNode(TransNode node2) {
		node = node2;

	}

	public void updateSpeed() {
		try {
			long curTime = System.currentTimeMillis();
			long transferredSize = 0;
			long increaseSize = 0;
			try {
				transferredSize = node.progress;
				increaseSize = transferredSize - updateFileSize;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With FLUSH_SIZE at -1, increaseSize > -1 only means progress did not go backwards,
			// and a sample also needs more than FLUSH_UI_TIME since the last one.
			if ((increaseSize > FLUSH_SIZE && curTime - updateUiTime > FLUSH_UI_TIME) || updateFileSize == 0) {
				float speedPerSecond = 0;
				// The interval runs from lastUpdateDBTime and is raised to at least one second, so
				// 500 ms counts as 1000 ms. On the first call it starts from 0, which gives a
				// near-zero rate.
				long time = (curTime - lastUpdateDBTime);
				if (time < SECOND) {
					time = SECOND;
				}
				speedPerSecond = FileUtil.getSizePerSecond(increaseSize, time);
				updateFileSize = transferredSize;
				// times counts nonzero samples and only feeds the average printed in the log.
				if(updateFileSize != 0){
				times++;
				LogUtil.i("UploadSpeed", "文件路径"+node.localPath+"，每秒传输的字节数： "+speedPerSecond+"，当前速度"+speed);
				LogUtil.i("UploadSpeed", "现在的时间："+new Date().getMinutes()+":"+new Date().getSeconds()+",现在完成的字节数： "+updateFileSize+"，当前过去时间："+ times + "秒,"+"平均速度："+FileUtil.formatSpeed(updateFileSize/times));
				}
				calSpeed(speedPerSecond);

				updateUiTime = curTime;
			}
			// lastUpdateDBTime moves forward only after FLUSH_TIME has passed without progress
			// going backwards, which sets the interval for the next rate.
			if (curTime - lastUpdateDBTime > FLUSH_TIME && increaseSize > FLUSH_SIZE) {
				lastUpdateDBTime = curTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
