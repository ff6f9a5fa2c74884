/*
 * Helpers for transfers: a free-space check before downloading, mapping the stored image-quality
 * setting to a transfer quality, and converting cloud content entries into FileBase records.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.util;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.SDCardUtils;
import com.huawei.mcs.cloud.file.data.ContentInfo;
import com.huawei.mcs.cloud.trans.base.constant.TransConstant$Quality;

import java.util.HashSet;
import java.util.List;

public class TransferUtils {
	public static boolean canDownloadFiles(List<FileBase> fileList)
	{
	    boolean canDownLoad = false;
		try{
		// If primary external storage is not mounted, the answer is false before any card is
		// inspected.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    return canDownLoad;
		}
        HashSet<String> mSdCardPaths = SDCardUtils.getMountedSdcards();
        if (mSdCardPaths.size() > 0)
        {
            long length = 0;
            if (null != fileList)
            {
                for (FileBase file : fileList) {
                    length += file.getSize();
                }
            }

            for (String path : mSdCardPaths) {
                long availaleMem = FileUtil.getAvailableExternalMemorySize(path);

                // Each card is checked on its own, and space is not pooled across cards. Files of
                // 300 and 200 give 500, so cards with 400 and 600 available pass on the second. A
                // null list sums to 0 and passes on any card with free space. An exception leaves
                // the result false unless a card had already passed.
                if (length < availaleMem)
                {
                    // 空闲空间大于文件
                    canDownLoad = true;
                    break;
                }
            }
        }else {
            canDownLoad = false;
        }
		}catch (Exception e){
			e.printStackTrace();
		}

        return canDownLoad;
	}


    public static TransConstant$Quality convertInt2Quality(Context context) {

        int quality = ConfigUtil.getImageQuality(context);

        TransConstant$Quality thumQuality = TransConstant$Quality.original;
        // Setting 3 maps to low and 2 to high. Every other value, including unset, keeps original.
        if (quality == 3) {
            thumQuality = TransConstant$Quality.low;
        } else if (quality == 2){
            thumQuality = TransConstant$Quality.high;
        }
        return thumQuality;
    }

    public static FileBase convertContentInfo2Base(ContentInfo ci) {

        FileBase base = new FileBase();
        // A null entry yields a FileBase with only its default fields rather than null.
        if (ci != null) {
            base.setId(ci.contentID);
            base.setName(ci.contentName);
            base.setSize(ci.contentSize);
        }
        return base;
    }




}
