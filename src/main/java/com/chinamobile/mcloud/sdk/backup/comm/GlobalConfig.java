/*
 * Holds process-wide backup and login state in one lazily created instance reached through
 * getInstance. The state covers flags, an integer status code for each data type (SMS, photo,
 * video, contacts, login), scan paths under external storage and two size thresholds, all exposed
 * through plain getters and setters without validation. isLogined reads the SDK account manager
 * instead of the stored login flag. The nested UrlConfig resolves service URLs from shared
 * preferences in two tiers and falls back to built-in defaults, and its setUrl copies the first
 * tier into the second.
 */
package com.chinamobile.mcloud.sdk.backup.comm;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

public class GlobalConfig {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static GlobalConfig mInstance;
	
	private boolean mIsExitFlag = false;
	private boolean mIsLoginFlag = false;
	private boolean mIsDeleteContact = false;
    private boolean mIsFirstRun = true;
    private boolean mIsShowInListView = false;
	
	/**
	 * Boxed, so a caller may store null here, and unboxing the getter's result would then throw.
	 */
	private  Boolean isFirstShowForAnnouncement = true;

	/**
	 * Starting codes for each status field; the setters replace them with no range check.
	 */
	private int mSmsBackupStatus = -2147483635;
	private int mPhotoBackupStatus = 570425349;
    private int mVideoBackupStatus = 587202565;
    private int mContactsStatus = 1342177291;
    private int mLoginStatus = 268435456;
	
    /**
     * Read once when the singleton is built, so a later storage change is not picked up.
     */
    private String sdcardPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Derived from sdcardPath at construction: for a root R this is R + "/M_Cloud/" and the
     * exclude path is R + "/M_Cloud/temp". The setters replace each path independently, so
     * changing one does not update the other.
     */
    private String scanFilePath = sdcardPath + "/M_Cloud/";
    private String scanFileExcludePath = sdcardPath + "/M_Cloud/temp";
    
    /**
     * 512000 is 500 × 1024 and 307200 is 300 × 1024; neither threshold has a setter.
     */
    private long imageMiddleSize = 512000L;
	private long imageLittleSize = 307200L;

    private GlobalConfig() {
    }

    public long getImageLittleSize() {
		return imageLittleSize;
	}

	public long getImageMiddleSize() {
		return imageMiddleSize;
	}

	public boolean getIsDeleteContact(){
    	return mIsDeleteContact;
    }
    
    public Boolean getIsFirstShowForAnnouncement(){
		return isFirstShowForAnnouncement;
	}
    
    public boolean getIsLoginFlag() {
    	return mIsLoginFlag;
    }
   
    
    public int getLoginStatus(){
    	return mLoginStatus;
    }

    public int getPhotoBackupStatus() {
        return mPhotoBackupStatus;
    }
    
    public String getScanFileExcludePath() {
		return scanFileExcludePath;
	}
    
    public String getScanFilePath() {
		return scanFilePath;
	}
    
    public String getSdcardPath() {
        return sdcardPath;
    }
    
    public int getSmsBackupStatus() {
        return mSmsBackupStatus;
    }
    
    public int getVideoBackupStatus() {
        return mVideoBackupStatus;
    }
    public int getmContactsStatus(){
    	return mContactsStatus;
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances; the fields it hands out
     * are then read and written without locking.
     */
    public static synchronized GlobalConfig getInstance() {
    	if (mInstance == null) {
    		mInstance = new GlobalConfig();
    	}
    	return mInstance;
    }
    
    public boolean isExited() {
        return mIsExitFlag;
    }
    
    public boolean isFirstStart() {
        return mIsFirstRun;
    }
    
    /**
     * Ignores context and mIsLoginFlag and answers true only when the account manager has user
     * info whose token is non-null.
     */
    public boolean isLogined(Context context){
		if (CloudSdkAccountManager.getUserInfo() == null) {
			return false;
		}
		return CloudSdkAccountManager.getUserInfo().getToken() != null;
    }
    
    public boolean isShowInListView(){
    	return mIsShowInListView;
    }
    
    public void setDeleteContact(boolean isDeleteContact){
    	mIsDeleteContact = isDeleteContact;
    }

    public  void setExitFlag(boolean exitFlag) {
    	mIsExitFlag = exitFlag;
    }
        
    public void setIsFirstShowForAnnouncement(Boolean isFirstShow){
    	isFirstShowForAnnouncement = isFirstShow;
	}

    public  void setLoginFlag(boolean loginFlag) {
    	mIsLoginFlag = loginFlag;
    }
    
    /**
     * Logs each new value under the "GlobalConfig" tag.
     */
    public void setLoginStatus(int status){
    	mLoginStatus = status;
    	Logger.d("GlobalConfig", "SetLoginStatus  = " + status);
    }
    
    public void setmCalendarStatus(int status){
    	
    }

    public  void setPhotoBackupStatus(int status) {
        mPhotoBackupStatus = status;
    }
    
    /**
     * Sets the flag that isFirstStart returns.
     */
    public  void setRunLevel(boolean levelMode) {
        mIsFirstRun = levelMode;
    }
    
    public  void setScanFileExcludePath(String scanFileExcludePath) {
		this.scanFileExcludePath = scanFileExcludePath;
	}
    
    public  void setScanFilePath(String scanFilePath) {
		this.scanFilePath = scanFilePath;
	}
    
    public  void setShowInListView(boolean mIsShowInListView) {
		this.mIsShowInListView = mIsShowInListView;
	}
    
    public void setSmsBackupStatus(int status) {
        mSmsBackupStatus = status;
    }

    public void setVideoBackupStatus(int status) {
        mVideoBackupStatus = status;
    }
    
    public  void setmContactsStatus(int status) {
        mContactsStatus = status;
    }

    public static class UrlConfig {
        private static final String URL_KEY_CMPASS = "cmpassurl";
        private static final String URL_KEY_EDIT = "editurl";
        private static final String URL_VALUE_CMPASS = "http://www.auth-service.example";
        private static final String URL_VALUE_EDIT = "http://203.0.113.10";
        /**
         * Keys built with INFO form the first lookup tier and keys built with PREFIX form the
         * second; for key "editurl" they are "Info_editurl" and "url_config_editurl".
         */
        private static final String PREFIX = "url_config_";
        public final static String INFO = "Info_";

        public static String getCMPassUrl(Context context) {
            return getUrl(context, URL_KEY_CMPASS, URL_VALUE_CMPASS);
        }

        public static String getEditUrl(Context context) {
            return getUrl(context, URL_KEY_EDIT, URL_VALUE_EDIT);
        }

        /**
         * Returns the first non-empty value among preference "Info_"+key, then preference
         * "url_config_"+key, then def; an empty string in either tier counts as absent. Example:
         * if "Info_cmpassurl" is empty but "url_config_cmpassurl" holds a value, that value wins
         * over the default.
         */
        private static String getUrl(Context context, String key, String def) {
            String url = SharePreferencesUtil.getString(INFO+key, "");
            if (!TextUtils.isEmpty(url) && url.length() > 0) {
                return url;
            }

            url = getUrlFromLocal(context, PREFIX + key);
            if (!TextUtils.isEmpty(url) && url.length() > 0) {
                return url;
            }

            return def;
        }

        public static void setCMPassUrl(Context context) {
            setUrl(context, URL_KEY_CMPASS);
        }

        public static void setEditUrl(Context context) {
            setUrl(context, URL_KEY_EDIT);
        }

        /**
         * Copies the "Info_"+key preference into "url_config_"+key so it becomes the second tier.
         * It does nothing when the source is empty, which leaves any earlier copy in place.
         */
        public static void setUrl(Context context, String key) {
            String url = SharePreferencesUtil.getString(INFO+key, "");
            if (TextUtils.isEmpty(url) || url.length() == 0) {
                return;
            }

            setUrlToLocal(context, PREFIX + key, url);
        }

        private static String getUrlFromLocal(Context context, String key) {
            String config = SharePreferencesUtil.getString(key, "");
            return config;
        }

        private static void setUrlToLocal(Context context, String key, String value) {
           SharePreferencesUtil.putString(key, value);
        }
    }

}
