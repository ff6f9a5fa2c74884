/*
 * Formats byte counts as short K, M or G strings, and reads a file's length, creating the file
 * when it does not exist.
 */
package com.chinamobile.mcloud.sdk.trans.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

/**
 * Desp: FileSizeUtil <br>
 */
public class FileSizeUtil {

	/**
	 * 类型：字节
	 */
	public static final int SIZETYPE_B = 1;
	/**
	 * 类型：千字节
	 */
	public static final int SIZETYPE_KB = 2;
	/**
	 * 类型：兆
	 */
	public static final int SIZETYPE_MB = 3;
	/**
	 * 类型：千兆
	 */
	public static final int SIZETYPE_GB = 4;

	/**
	 * 转换文件大小
	 */
	public static String FormetFileSize2(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.##");
		String fileSizeString = null;
		// Zero is special-cased to "0K". Any other value below 1 MiB, negatives included, is shown
		// in K: for example 1536 gives 1536/1024 = 1.5 and prints "1.5K", while 3221225472 is 3
		// GiB and prints "3G".
		if (fileS == 0) {
			fileSizeString = "0K";
		} else if (fileS < 1024 * 1024) {
			// The comma replacement covers locales whose DecimalFormat uses a comma as the decimal
			// separator, so those print a dot instead.
			fileSizeString = df.format((double) fileS / 1024).replace(",", ".") + "K";
		} else if (fileS < 1024 * 1024 * 1024) {
			fileSizeString = df.format((double) fileS / (1024 * 1024)).replace(",", ".") + "M";
		} else {
			fileSizeString = df.format((double) fileS / (1024 * 1024 * 1024)).replace(",", ".") + "G";
		}
		return fileSizeString;
	}

	/**
	 * 获取文件大小
	 * 
	 * @return long 类型
	 */
	public static long getFileLongSize(String path) {
		long size = 0;
		File file = new File(path);
		FileInputStream fis = null;
		try {
			if (file.exists()) {
				fis = new FileInputStream(file);
				// length() returns a long, so sizes above Integer.MAX_VALUE are reported in full.
				size = file.length();
				fis.close();
			} else {
				// A missing path is created as an empty file and reported as 0. createNewFile
				// throws if the parent directory is missing, which the catch turns into a logged
				// stack trace and a result of 0.
				file.createNewFile();
			}
			return size;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

}
