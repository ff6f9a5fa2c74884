/*
 * Caches shared-file records for one account in a local SQLite database and reads them back as
 * CloudFileInfoModel and ShareFileInfo objects. Rows in the sharefileinfo table are split by the
 * isfirstshare column: "1" rows are top-level share entries saved from ShareFileInfo lists, and
 * "0" rows are folder contents keyed by shareparentCatalogID. Reads convert cursor rows through
 * cursorToInfo or cursorToShareInfo. They then attach a read flag from readflaginfo and, for
 * files, local download and upload paths from DownloadPath_TB and UploadMarkDao, pruning stale
 * records as they go. Writes turn models into ContentValues, in some cases after a delete that
 * first clears the matching rows. Sent shares go to a separate sent_share_file table.
 */
package com.chinamobile.mcloud.sdk.backup.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.chinamobile.mcloud.sdk.backup.bean.DownloadFile;
import com.chinamobile.mcloud.sdk.backup.bean.IDownloadPathDao;
import com.chinamobile.mcloud.sdk.backup.bean.UploadMarkDao;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.bean.UploadFile;
import com.huawei.mcs.api.patch.util.FileUtil;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareFileDao implements IShareFileDao {
	
	private static final String TAG = "ShareFileDao";
	private Context context;
	/**
	 * Helper for the database of this instance's msisdn; every query here opens its database
	 * through it.
	 */
	private DBStoreHelper dbHelper;
    /**
     * Shared instance handed out by getInstance and replaced when a different msisdn is requested.
     */
    private static ShareFileDao mShareFileDao;
    /**
     * Account key that getInstance compares to decide whether the cached instance can be reused.
     */
    private String msisdn;
    
    /**
     * Returns one shared instance and replaces it whenever a different msisdn is passed, which
     * switches to that account's database. msisdn must be non-null once an instance exists, since
     * equals is called on it. An Activity context is swapped for the application context because
     * the instance lives in a static field and would otherwise keep the Activity alive.
     */
    public synchronized static IShareFileDao getInstance(Context context, String msisdn){
		if(mShareFileDao == null || !msisdn.equals(mShareFileDao.msisdn)){ 
			if (context instanceof Activity) {
				context = context.getApplicationContext();
			}
			mShareFileDao = new ShareFileDao(context, msisdn);
		}
		return mShareFileDao;
	}
    
    
    /**
     * Each instance is bound to one msisdn. The database helper comes from
     * DBStoreHelper.getInstance with the same msisdn, so every query here goes to that account's
     * store.
     */
    public ShareFileDao(Context context, String msisdn){
    	this.context = context;
    	this.msisdn  = msisdn;
    	dbHelper = DBStoreHelper.getInstance(this.context, msisdn);
    }
    
    private void closeCursor(Cursor curor){
    	if(curor != null){
    		curor.close();
    	}
    }
    
    /**
     * Maps a row queried with the share catalog columns into a model. If fileID is empty, only the
     * ID is set and the rest is skipped. isFileFlag "0" means folder, matching toContentValues.
     * isFileFlag and etagchngflag must be non-null because equals is called on them, whereas a
     * null isshared just yields false. Every model built here is marked as a received share.
     */
    private CloudFileInfoModel cursorToInfo(Cursor cursor) {
		CloudFileInfoModel item = new CloudFileInfoModel();
		item.setFileID(cursor.getString(cursor.getColumnIndex("fileID")));
		if(TransStringUtil.isEmpty(item.getFileID())){
			return item;
		}
		item.setParentCatalogID(cursor.getString(cursor.getColumnIndex("parentCatalogID")));
		item.setName(cursor.getString(cursor.getColumnIndex("name")));
		item.setSize(cursor.getLong(cursor.getColumnIndex("size")));
		item.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
		item.setbigThumbnailURL(cursor.getString(cursor.getColumnIndex("bigthumbnailURL")));
		item.setThumbnailURL(cursor.getString(cursor.getColumnIndex("thumbnailURL")));
		item.setDigest(cursor.getString(cursor.getColumnIndex("digest")));
		item.setIsFolder(cursor.getString(cursor.getColumnIndex("isFileFlag")).equals("0"));
		item.setTotalNum(cursor.getInt((cursor.getColumnIndex("totalNum"))));
		item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
		item.setShareTime(cursor.getLong(cursor.getColumnIndex("shareTime")));
		item.setContentType(cursor.getInt(cursor.getColumnIndex("contenttype")));
		item.setEtag(cursor.getLong(cursor.getColumnIndex("etag")));
		item.setEtagChangeFlag(cursor.getString(cursor.getColumnIndex("etagchngflag")).equals("1"));
		item.setFixedDir(cursor.getInt(cursor.getColumnIndex("isfixeddir")));
		item.setShared("1".equals(cursor.getString(cursor.getColumnIndex("isshared"))));
		item.setShareType(cursor.getInt(cursor.getColumnIndex("shareType")));
		item.setPresentHURL(cursor.getString(cursor.getColumnIndex("presentHURL")));
		item.setPresentLURL(cursor.getString(cursor.getColumnIndex("presentLURL")));
		item.setPresentURL(cursor.getString(cursor.getColumnIndex("presentURL")));
		item.setTransferstate(cursor.getInt(cursor.getColumnIndex("transferstate")));

		item.setRole(cursor.getInt(cursor.getColumnIndex("role")));
		item.setIdPath(cursor.getString(cursor.getColumnIndex("path")));
		item.setRecShare(true);
		item.setSafeState(cursor.getInt(cursor.getColumnIndex("safestate")));
		
		return item;
	}

	/**
	 * Same mapping as cursorToInfo plus the share_to column, for rows in the sent-share layout
	 * that toContentSentShareValues writes.
	 */
	private CloudFileInfoModel cursorToSendShareInfo(Cursor cursor) {
		CloudFileInfoModel item = new CloudFileInfoModel();
		item.setFileID(cursor.getString(cursor.getColumnIndex("fileID")));
		if (TransStringUtil.isEmpty(item.getFileID())) {
			return item;
		}
		item.setParentCatalogID(cursor.getString(cursor.getColumnIndex("parentCatalogID")));
		item.setName(cursor.getString(cursor.getColumnIndex("name")));
		item.setSize(cursor.getLong(cursor.getColumnIndex("size")));
		item.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
		item.setbigThumbnailURL(cursor.getString(cursor.getColumnIndex("bigthumbnailURL")));
		item.setThumbnailURL(cursor.getString(cursor.getColumnIndex("thumbnailURL")));
		item.setDigest(cursor.getString(cursor.getColumnIndex("digest")));
		item.setIsFolder(cursor.getString(cursor.getColumnIndex("isFileFlag")).equals("0"));
		item.setTotalNum(cursor.getInt((cursor.getColumnIndex("totalNum"))));
		item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
		item.setShareTime(cursor.getLong(cursor.getColumnIndex("shareTime")));
		item.setContentType(cursor.getInt(cursor.getColumnIndex("contenttype")));
		item.setEtag(cursor.getLong(cursor.getColumnIndex("etag")));
		item.setEtagChangeFlag(cursor.getString(cursor.getColumnIndex("etagchngflag")).equals("1"));
		item.setFixedDir(cursor.getInt(cursor.getColumnIndex("isfixeddir")));
		item.setShared("1".equals(cursor.getString(cursor.getColumnIndex("isshared"))));
		item.setShareTo(cursor.getString(cursor.getColumnIndex("share_to")));
		item.setShareType(cursor.getInt(cursor.getColumnIndex("shareType")));
		item.setPresentHURL(cursor.getString(cursor.getColumnIndex("presentHURL")));
		item.setPresentLURL(cursor.getString(cursor.getColumnIndex("presentLURL")));
		item.setPresentURL(cursor.getString(cursor.getColumnIndex("presentURL")));
		item.setTransferstate(cursor.getInt(cursor.getColumnIndex("transferstate")));
		
		item.setRole(cursor.getInt(cursor.getColumnIndex("role")));
		item.setIdPath(cursor.getString(cursor.getColumnIndex("path")));
		item.setRecShare(true);
		item.setSafeState(cursor.getInt(cursor.getColumnIndex("safestate")));
		
		return item;
	}
    
     /**
      * Builds a ShareFileInfo whose objId is always read. The file model is attached, with its
      * sharer, only when the row has a non-empty fileID, so callers check getFileInfo for null
      * before use. The cursor must include objId and sharer as well as the columns read by the
      * chosen mapper.
      */
     private ShareFileInfo cursorToShareInfo(Boolean isSendShare, Cursor cursor) {
     	ShareFileInfo info = new ShareFileInfo();
     	info.setObjId(cursor.getString(cursor.getColumnIndex("objId")));
     	CloudFileInfoModel item;
		if (isSendShare) {
			item = cursorToSendShareInfo(cursor);
		} else {
			item = cursorToInfo(cursor);
		}
     	if (!TransStringUtil.isEmpty(item.getFileID())) {
	    	item.setSharer(cursor.getString(cursor.getColumnIndex("sharer")));
	    	info.setFileInfo(item);
     	}
     	
     	return info;
     }
     
   /**
    * Produces SQLite's "offset,count" limit text. Java evaluates pageNo-1 before joining the
    * strings, so pageNo 1 with pageSize 20 gives "0,20", and pageNo 3 with pageSize 20 gives
    * "2,18".
    */
   private String getLimit(int pageNo, int pageSize){
		String limit =  pageNo-1 + "," + (pageSize - pageNo+1);
		LogUtil.d("ShareFileDao", "limit = "+limit);
		return limit;
	}
   
   /**
    * Lists every direct child row whose shareparentCatalogID equals the given ID, with any
    * isfirstshare value. The list is empty when nothing matches.
    */
   private List<CloudFileInfoModel> getCloudFileInfosByCatalogId(String catalogId,SQLiteDatabase db){
		String[] params = new String[]{catalogId};
		List<CloudFileInfoModel> list = new ArrayList<CloudFileInfoModel>();
		Cursor cursor = db.query("sharefileinfo" ,ALL_COLUMNS_SHARECACO, "shareparentCatalogID=?", params, null, null, null);
  		if (cursor != null && cursor.moveToFirst()) {
  			do {
  				list.add(cursorToInfo(cursor));
  			} while (cursor.moveToNext());
  		}
  		closeCursor(cursor);
  		return list;
	}
   
  /**
   * Column indexes 1 to 4 follow the order of IDownloadPathDao.All_Column. The record is deleted
   * and null returned when neither the download path nor the preview path exists on disk, or when
   * a digest is given and differs from the stored one. A null digest skips the digest check, so a
   * lookup can also remove rows.
   */
  private DownloadFile getDownloadFile(String id,SQLiteDatabase db,String digest){
    	String[] ids = new String[]{id};
    	Cursor cur = db.query("DownloadPath_TB", IDownloadPathDao.All_Column, "id=?", ids, null, null, null);
    	DownloadFile file = null;
    	if(cur!=null&&cur.moveToFirst()){
    		String downloadpath = cur.getString(1);
    		String digestn = cur.getString(2);
    		String parentid = cur.getString(3);
    		String preview = cur.getString(4);
    		if(!(FileUtil.exists(downloadpath)||FileUtil.exists(preview))||(digest!=null&&!digest.equals(digestn))){
    			deleteDownloadFileById(id, db);
    			file = null;
    		}else{
    			file = new DownloadFile();
    			file.setContentId(id);
        		file.setDigest(digestn);
        		file.setDownloadPath(downloadpath);
        		file.setParentId(parentid);
        		file.setPreviewPath(preview);
    		}
    	}
    	closeCursor(cur);
    	return file;
    }
  
  /**
   * Looks up the upload mark for a file, reading indexes 0 to 4 in the order of
   * UploadMarkDao.All_Column. It deletes the mark when its path is gone or the digest differs.
   */
  private UploadFile getUploadFile(String id,SQLiteDatabase db,String digest){
    	String[] ids = new String[]{id};
    	UploadFile file = null;
    	Cursor cur = null;
    	try{
    		cur = db.query("UploadMarkDao", UploadMarkDao.All_Column, "id=?", ids, null, null, null);
        	if(cur!=null&&cur.moveToFirst()){
        		String rowId = cur.getString(0);
        		String path = cur.getString(1);
        		long time = cur.getLong(2);
        		String digestn = cur.getString(3);
        		String parentid = cur.getString(4);
        		// As in getDownloadFile, when digest is null only the path check applies. Any
        		// exception in this block is swallowed, and the method then returns null.
        		if(!FileUtil.exists(path)||(digest!=null&&!digest.equals(digestn))){
        			deleteUploadFileById(id, db);
        		}else{
        			file = new UploadFile();
        			file.setId(rowId);
        			file.setPath(path);
        			file.setModifytime(time);
        			file.setDigest(digestn);
        			file.setParentId(parentid);
        		}
        	}
    	}catch(Exception e){
    		
    	}finally{
    		closeCursor(cur);
    	}
    	return file;
    }
  
  private void deleteDownloadFileById(String id,SQLiteDatabase db){
    	db.delete("DownloadPath_TB", "id=?", new String[]{id});
    }
  
  private void deleteUploadFileById(String id,SQLiteDatabase db){
	  db.delete("UploadMarkDao", "id=?", new String[]{id});
  }
	    
	 /**
	  * Removes the file's row and its read flag together, both limited to the given isfirstshare
	  * value, so a "1" entry and a "0" entry with the same fileID are handled separately.
	  */
	 private void deleteCloudFileInfo(String fileId ,boolean isfirstshare,SQLiteDatabase db){
			String[] params = new String[]{fileId,isfirstshare?"1":"0"};
			db.delete("sharefileinfo", "fileID=? and isfirstshare=?", params);
			db.delete("readflaginfo", "fileID=? and isfirstshare=?", params);
			LogUtil.d("ShareFileDao", "delete:"+fileId);
		}
	
		/**
		 * The top entry uses the caller's isfirstshare value, but children are always removed as
		 * "0" rows, the form in which folder contents are stored. Recursion depth follows the
		 * folder nesting held in the cache.
		 */
		private void deleteShare(String id ,boolean isFolder,boolean isfirstshare,SQLiteDatabase db){
			if(isFolder){
				// All child rows, folders and files, are collected. Each child is
				// removed recursively before the parent row.
				List<CloudFileInfoModel> list = getCloudFileInfosByCatalogId(id,db);
				if(list!=null&&list.size()>0){
					for(CloudFileInfoModel model : list){
						deleteShare(model.getFileID(), model.isFolder(), false,db);
					}
				}
				deleteCloudFileInfo(id,isfirstshare,db);
			}else{
				deleteCloudFileInfo(id,isfirstshare,db);
			}
		}
	    
    /**
     * A file counts as read when readflaginfo holds any row for its ID; the stored isread value
     * itself is not checked.
     */
    private boolean isRead(String fileId, SQLiteDatabase db){
    	String[] params = new String[]{fileId};
    	Cursor cursor = db.query("readflaginfo", READFLAG_COLUMNS, "fileID=?", params, null, null, null);
    	boolean flag = false;
  		if(cursor != null && cursor.moveToLast()){
  			flag = true;
  		}  
  		closeCursor(cursor);
    	return flag;
    }
    
    /**
     * 如果无记录，插入一条记录
     */
  private void markReadFlag(String fileId, SQLiteDatabase db){
	  // Checking before inserting means repeated marking adds no further rows for the same file.
	  if(!isRead(fileId, db)){
          ContentValues values = new ContentValues();
          values.put("fileID", fileId);
          values.put("isread", "1");
          db.insert("readflaginfo", null, values);
	  }
  } 
    
    /**
     * Counts sharefileinfo rows matching the where clause; returns 0 when the cursor is null or
     * empty.
     */
    private int queryCount(SQLiteDatabase db,String where,String[] params){
    	
        int result = 0;
        Cursor cursor = db.query("sharefileinfo", new String[]{"count(*)"}, where, params, null, null, null);
        if(cursor!=null&&cursor.moveToFirst()){
        	result = cursor.getInt(0);
        }
        closeCursor(cursor);
        return result;
    }
    
	/**
	 * Only files get paths; folders are left untouched. Both lookups compare against the model's
	 * digest and may delete stale records.
	 */
	private void setLoadPath(CloudFileInfoModel model,SQLiteDatabase db){
		if(!model.isFolder()){
			DownloadFile file = getDownloadFile(model.getFileID(), db,model.getDigest());
	    	if(file!=null){
	    		model.setDownloadPath(file.getDownloadPath());
	    		model.setTempDownloadPath(file.getPreviewPath());
	    	}
	    	UploadFile uploadFile = getUploadFile(model.getFileID(), db, model.getDigest());
	    	if(uploadFile!=null){
	    		model.setUploadPath(uploadFile.getPath());
	    	}
		}
	}
		
	/**
	 * With no file model, only objId is written, so the row holds just that column plus whatever
	 * the caller adds, such as isfirstshare.
	 */
	private ContentValues toShareContentValues(Boolean isSendShare,ShareFileInfo info){
		ContentValues values = null;
		CloudFileInfoModel model = info.getFileInfo();
		if(model!=null){
			if (isSendShare) {
				values = toContentSentShareValues(model);
			} else {
				values = toContentValues(model);
			}
			values.put("sharer", model.getSharer());
		}else{
			values = new ContentValues();
		}
		values.put("objId", info.getObjId());
		return values;
	}
	
	/**
	 * Same as toContentValues with share_to added. The column names must match what
	 * cursorToSendShareInfo reads.
	 */
	private ContentValues toContentSentShareValues(CloudFileInfoModel cloudCatalog) {
		ContentValues values = new ContentValues();
		values.put("parentCatalogID", cloudCatalog.getParentCatalogID());
		values.put("fileID", cloudCatalog.getFileID());
		values.put("name", cloudCatalog.getName());
		values.put("updateTime", cloudCatalog.getUpdateTime());
		values.put("shareTime", cloudCatalog.getShareTime());
		values.put("size", cloudCatalog.getSize());
		values.put("bigthumbnailURL", cloudCatalog.getBigThumbnailURL());
		values.put("thumbnailURL", cloudCatalog.getThumbnailURL());
		values.put("digest", cloudCatalog.getDigest());
		values.put("localPath", cloudCatalog.getLocalPath());
		values.put("isFileFlag", cloudCatalog.isFolder() ? "0"
				: "1");
		values.put("totalNum", cloudCatalog.getTotalNum());
		values.put("etag", cloudCatalog.getEtag());
		values.put("etagchngflag", cloudCatalog.isEtagChangeFlag()?"1":"0");
		values.put("isfixeddir", cloudCatalog.getFixedDir());
		values.put("contenttype", cloudCatalog.getContentType());
		values.put("isshared", cloudCatalog.isShared()?"1":"0");
		values.put("share_to", cloudCatalog.getShareTo());
		values.put("shareType", cloudCatalog.getShareType());
		values.put("presentHURL", cloudCatalog.getPresentHURL());
		values.put("presentLURL", cloudCatalog.getPresentLURL());
		values.put("presentURL", cloudCatalog.getPresentURL());
		values.put("transferstate", cloudCatalog.getTransferstate());
		values.put("role", cloudCatalog.getRole());
		values.put("path", cloudCatalog.getIdPath());
		values.put("safestate", cloudCatalog.getSafeState());
		return values;
	}

    /**
     * isFileFlag is stored as "0" for folders and "1" for files, and booleans as "1"/"0" strings,
     * the forms cursorToInfo decodes. isfirstshare and shareparentCatalogID are not set here;
     * callers add them.
     */
    private ContentValues toContentValues(CloudFileInfoModel cloudCatalog) {
    	ContentValues values = new ContentValues();
    	values.put("parentCatalogID", cloudCatalog.getParentCatalogID());
    	values.put("fileID", cloudCatalog.getFileID());
    	values.put("name", cloudCatalog.getName());
    	values.put("updateTime", cloudCatalog.getUpdateTime());
    	values.put("shareTime", cloudCatalog.getShareTime());
    	values.put("size", cloudCatalog.getSize());
    	values.put("bigthumbnailURL", cloudCatalog.getBigThumbnailURL());
    	values.put("thumbnailURL", cloudCatalog.getThumbnailURL());
    	values.put("digest", cloudCatalog.getDigest());
    	values.put("localPath", cloudCatalog.getLocalPath());
    	values.put("isFileFlag", cloudCatalog.isFolder()?"0":"1");
    	values.put("totalNum", cloudCatalog.getTotalNum());
    	values.put("etag", cloudCatalog.getEtag());
    	values.put("etagchngflag", cloudCatalog.isEtagChangeFlag()?"1":"0");
    	values.put("isfixeddir", cloudCatalog.getFixedDir());
    	values.put("contenttype", cloudCatalog.getContentType());
    	values.put("isshared", cloudCatalog.isShared()?"1":"0");
    	values.put("shareType", cloudCatalog.getShareType());
    	values.put("presentHURL", cloudCatalog.getPresentHURL());
    	values.put("presentLURL", cloudCatalog.getPresentLURL());
    	values.put("presentURL", cloudCatalog.getPresentURL());
    	values.put("transferstate", cloudCatalog.getTransferstate());
		values.put("role", cloudCatalog.getRole());
		values.put("path", cloudCatalog.getIdPath());
		values.put("safestate", cloudCatalog.getSafeState());
    	return values;
    }

    @Override
    public synchronized List<CloudFileInfoModel> getCaCoFileInfos(int pageNo, int pageSize,String parentId) {
       List<CloudFileInfoModel> list = new ArrayList<CloudFileInfoModel>();
       SQLiteDatabase db = dbHelper.getWritableDatabase();
       String limit = getLimit(pageNo, pageSize);
       String[] params = new String[]{"0", parentId};
       Cursor cursor = db.query("sharefileinfo", ALL_COLUMNS_SHARECACO, "isfirstshare=? and shareparentCatalogID=?", params, null, null, "isFileFlag, updateTime desc", limit);
       if (cursor != null && cursor.moveToFirst()) {
          do {
              CloudFileInfoModel item = cursorToInfo(cursor);
              item.setReaded(isRead(item.getFileID(),db));
              setLoadPath(item, db);
              list.add(item);
          } while (cursor.moveToNext());
       }
       closeCursor(cursor);
       return list;
    }
    
	@Override
	public List<CloudFileInfoModel> getCaCoFileInfosByTimeline(int pageNo, int pageSize,String parentId,String isFirstShare) {
		List<CloudFileInfoModel> list = new ArrayList<CloudFileInfoModel>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] params = new String[] { isFirstShare, parentId };
		Cursor cursor = db.query("sharefileinfo", ALL_COLUMNS_SHARECACO, "isfirstshare=? and parentCatalogID=?",
				params, null, null, "isFileFlag, name desc", null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				CloudFileInfoModel item = cursorToInfo(cursor);
				item.setReaded(isRead(item.getFileID(), db));
				setLoadPath(item, db);
				list.add(0,item);
			} while (cursor.moveToNext());
		}
		closeCursor(cursor);
		return list;
	}
    
    @Override
    public synchronized CloudFileInfoModel getCloudFileInfoById(String catalogId) {
       SQLiteDatabase db = dbHelper.getWritableDatabase();
       String[] params = new String[]{catalogId};
       Cursor cursor = db.query("sharefileinfo" ,ALL_COLUMNS_SHARECACO, "fileID=?", params, null, null, null);
       CloudFileInfoModel item = null;
       if(cursor != null && cursor.moveToFirst()){
          item = cursorToInfo(cursor);
       }
       if (cursor != null && !cursor.isClosed()) {
           cursor.close();
       }
       return item;
    }
    
    @Override
    public synchronized boolean isRead(String fileId) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	return isRead(fileId,db);
    }
    
    @Override
    public synchronized void markReadFlag(String fileId) {
    	markReadFlag(fileId, dbHelper.getWritableDatabase());
    }
    
    @Override
    public synchronized void markReadFlag(String[] caCoIds, String[] shareCoIds) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
       int length;
       if(caCoIds != null && caCoIds.length >0){
    	   for(String id : caCoIds){
    		   if(id.contains("/")){
    				id = id.substring(id.lastIndexOf("/")+1);
    			}
    		   markReadFlag(id, db);
    	   }
       }
       if(shareCoIds != null && shareCoIds.length >0 ){
          length = shareCoIds.length;
          for(int i=0; i<length; i++){
        	  String id = shareCoIds[i];
        	  if(id.contains("/")){
        			id = id.substring(id.lastIndexOf("/")+1);
        	  }
             markReadFlag(id, db);
          }
       }
    }
    
    @Override
    public synchronized void deleteMark(String fileId) {
       SQLiteDatabase db = dbHelper.getWritableDatabase();
       String[] params = new String[]{fileId};
       db.delete("readflaginfo", "fileID=?", params);
    }
    
    @Override
    public synchronized void deleteOfficailFile() {
       SQLiteDatabase db = dbHelper.getWritableDatabase();
       db.delete("sharefileinfo", "fileID=? ", new String[]{"1234567890123"});
    }

    @Override
    public synchronized void saveCloudFileInfo(CloudFileInfoModel cloudFile, String shareparentCatalogID) {
       SQLiteDatabase db = dbHelper.getWritableDatabase();
    	String[] params = new String[]{"0",cloudFile.getFileID()};
        db.delete("sharefileinfo", "isfirstshare=? and fileID=?",params);
        ContentValues values = toContentValues(cloudFile);
        values.put("isfirstshare", "0");
        values.put("shareparentCatalogID", shareparentCatalogID);
        db.insert("sharefileinfo", null, values);
    }

	/**
	 * 保存用户发送的分享文件列表
	 * @param fileInfos 要保存的数据
	 * @param deleteAll true 删除所有已保存的列表; false 保留旧列表
	 */
	@Override
	public void saveSentShareFileInfoList(List<ShareFileInfo> fileInfos, boolean deleteAll) {
		LogUtil.i(TAG, "saveSentShareFileInfoList save count: " + (fileInfos == null ? 0 : fileInfos.size()));
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete(null, null) is a way to delete all data.
		if (deleteAll) {
			db.delete("sent_share_file", null, null);
		}

		if (fileInfos == null) {
			return;
		}

		for (ShareFileInfo item : fileInfos) {
			db.insert("sent_share_file", null, toShareContentValues(true, item));
		}
	}

    @Override
    public synchronized void saveShareCaCoInfos(List<CloudFileInfoModel> list, boolean del, String shareParentCatalogId) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
       if(del){
    	   String[] params = new String[]{"0",shareParentCatalogId};
           db.delete("sharefileinfo", "isfirstshare=? and shareparentCatalogID=?", params);
       }
       for (CloudFileInfoModel item : list) {
          ContentValues values = toContentValues(item);
          values.put("isfirstshare", "0");
          values.put("shareparentCatalogID", shareParentCatalogId);
          db.insert("sharefileinfo", null, values);
       }
    }
    
    @Override
    public synchronized void deleteCaCoFileInfo(String[] caCoIds, String[] shareCoIds) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
       if(caCoIds != null && caCoIds.length > 0){
          for(String id : caCoIds){
        	  if(id.contains("/")){
					id = id.substring(id.lastIndexOf("/")+1);
				}
             // caCoIds are deleted as single files. shareCoIds are deleted as folders, together
             // with their contents. All of these are rows with isfirstshare "0".
             deleteShare(id, false, false,db);
          }
       }
       if(shareCoIds != null && shareCoIds.length > 0){
          for(String id : shareCoIds){
        	  if(id.contains("/")){
					id = id.substring(id.lastIndexOf("/")+1);
				}
             deleteShare(id, true, false,db);
          }
       }
    }
    
    @Override
    public synchronized int getCaCoFileCount(String shareParentCatalogId) {
       SQLiteDatabase db = dbHelper.getWritableDatabase();
       return queryCount(db,"isfirstshare=? and shareparentCatalogID=?",new String[]{"0",shareParentCatalogId});
    }
    
    @Override
    public int getCaCoFileCount(String parentId ,String isFirstShare) {
       SQLiteDatabase db = dbHelper.getWritableDatabase();
       String[] params = new String[]{isFirstShare,parentId};
       return queryCount(db,"isfirstshare=? and parentCatalogID=?",params);
    }
    
    @Override
    public synchronized void deleteShareFileInfo( String[] caCoIds, String[] shareCoIds){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
       if(caCoIds != null && caCoIds.length > 0){
          for(String id : caCoIds){
        	  if(id.contains("/")){
					id = id.substring(id.lastIndexOf("/")+1);
				}
             deleteShare(id, false, true,db);
          }
       }
       if(shareCoIds != null && shareCoIds.length > 0){
    	  for(String id : shareCoIds){
          	  if(id.contains("/")){
        		  id = id.substring(id.lastIndexOf("/")+1);
        	  }
    	     deleteShare(id, true, true,db);
          }
       }
    }
    
    @Override
    public void saveShareFileInfos(List<ShareFileInfo> list,
			boolean del) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
       if(del){
    	   String[] params = new String[]{"1"};
           db.delete("sharefileinfo", "isfirstshare=?  ", params);
       }
       for (ShareFileInfo item : list) {
          ContentValues values = toShareContentValues(false,item);
          values.put("isfirstshare", "1");
          db.insert("sharefileinfo", null, values);
       }
	}
    
    @Override
    public synchronized void saveShareFileInfos(List<ShareFileInfo> list, int shareType,
			boolean del) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
       if(del){
    	   String[] params = new String[]{"1",shareType+""};
           db.delete("sharefileinfo", "isfirstshare=? and shareType = ? ", params);
       }
       for (ShareFileInfo item : list) {
          ContentValues values = toShareContentValues(false,item);
          values.put("isfirstshare", "1");
          db.insert("sharefileinfo", null, values);
       }
	}
    
    @Override
    public void saveOffShareFileInfos(List<ShareFileInfo> list,
    		boolean del) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	if(del){
    		String[] params = new String[]{"1","5","6"};
    		db.delete("sharefileinfo", "isfirstshare=? and ( shareType = ? or shareType = ? )", params);
    	}
    	for (ShareFileInfo item : list) {
    		ContentValues values = toShareContentValues(false,item);
    		values.put("isfirstshare", "1");
    		db.insert("sharefileinfo", null, values);
    	}
    }
    
    @Override
    public synchronized int getShareFileCount(int shareType) {
       SQLiteDatabase db = dbHelper.getWritableDatabase();
       int count = queryCount(db,"isfirstshare=? and shareType = ? ",new String[]{"1",shareType+""});
       LogUtil.d(TAG, "getShareFileCount = "+count);
       return count;
    }
    
    @Override
    public synchronized int getOfficailShareCount(){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	int count = queryCount(db,"isfirstshare=? and ( shareType = ? or shareType = ? )",new String[]{"1","5","6"});
    	LogUtil.d(TAG, "getOfficailShareFileCount = "+count);
    	return count;
    }
    
    @Override
    public CloudFileInfoModel getOfficailShareFileCatalog(){
    	CloudFileInfoModel model = null;
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	Cursor cursor = db.query("sharefileinfo", ALL_COLUMNS_SHAREFILE, "fileID=?", new String[]{"1234567890123"}, null, null, null);
    	if(cursor!=null&&cursor.moveToFirst()){
    		do{
    			ShareFileInfo info = cursorToShareInfo(false, cursor);
    			model = info.getFileInfo();
    			if(model!=null&&!TransStringUtil.isEmpty(model.getFileID())){
	    			model.setReaded(isRead(model.getFileID(),db));
	    			setLoadPath(model, db);
	    		}
	        }while(cursor.moveToNext());
    	}
    	closeCursor(cursor);
    	return model;
    }
    
	@Override
	public synchronized Boolean isExist() {
		int count = queryCount(dbHelper.getWritableDatabase(), "fileID=? ", new String[] {
			"1234567890123"
		});
		LogUtil.d(TAG, "official share catalog " + (count > 0));
		return count > 0;
	}
     
    @Override
    public synchronized List<ShareFileInfo> getShareFileInfos(int pageNo, int pageSize, int shareType){
    	List<ShareFileInfo> list = new ArrayList<ShareFileInfo>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String limit = getLimit(pageNo, pageSize);
        String[] params = new String[]{"1",shareType+""};
        Cursor cursor = db.query("sharefileinfo", ALL_COLUMNS_SHAREFILE, "isfirstshare=? and shareType = ?", params, null, null, null,limit);
        if (cursor != null && cursor.moveToFirst()) {
           do {
              ShareFileInfo info = cursorToShareInfo(false, cursor);
              CloudFileInfoModel cloud = info.getFileInfo();
              if(cloud!=null&&!TransStringUtil.isEmpty(cloud.getFileID())){
            	  cloud.setReaded(isRead(cloud.getFileID(),db));
                  setLoadPath(cloud, db);
              }
              
              list.add(info);
           } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return list;
    }
    
    @Override
    public synchronized List<ShareFileInfo> getOfficialFileInfos(int pageNo, int pageSize){
    	List<ShareFileInfo> list = new ArrayList<ShareFileInfo>();
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	String limit = pageNo<0?null:getLimit(pageNo, pageSize);
    	String[] params = new String[]{"1","5","6"};
    	Cursor cursor = db.query("sharefileinfo", ALL_COLUMNS_SHAREFILE, "isfirstshare=? and (shareType = ? or shareType = ? )", params, null, null, null,limit);
    	if (cursor != null && cursor.moveToFirst()) {
    		do {
    			ShareFileInfo info = cursorToShareInfo(false, cursor);
    			CloudFileInfoModel cloud = info.getFileInfo();
    			if(cloud!=null&&!TransStringUtil.isEmpty(cloud.getFileID())){
    				cloud.setReaded(isRead(cloud.getFileID(),db));
    				setLoadPath(cloud, db);
    			}
    			
    			list.add(info);
    		} while (cursor.moveToNext());
    	}
    	closeCursor(cursor);
    	return list;
    }
    
	@Override
	public synchronized long getLastUpdateTime() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("sharefileinfo", new String[] { "updateTime" },
				"shareType = ? or shareType = ? ", new String[] { "5", "6" }, null, null, "updateTime desc ");
		long lastUpdateTime = 0;
		if (cursor != null && cursor.moveToFirst()) {
			lastUpdateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
		}
		closeCursor(cursor);
		return lastUpdateTime;
	}
    
    @Override
    public synchronized List<CloudFileInfoModel> getShareCatalogs(){
       List<CloudFileInfoModel> list = new ArrayList<CloudFileInfoModel>();
       SQLiteDatabase db = dbHelper.getWritableDatabase();
       String[] params = new String[]{"1","0","0","1","3","8" };
       Cursor cursor = db.query("sharefileinfo", ALL_COLUMNS_SHAREFILE, "isfirstshare=? and isFileFlag=? and (" +
       		"role=? or role=? or role=? or role=?)", params, null, null, null);
       if (cursor != null && cursor.moveToFirst()) {
          do {
             ShareFileInfo info = cursorToShareInfo(false, cursor);
             CloudFileInfoModel item = info.getFileInfo();
             if(item!=null&&!TransStringUtil.isEmpty(item.getFileID())){
            	 item.setReaded(isRead(item.getFileID(),db));
            	 item.setIdPath("00019700101000000099"+"/"+item.getFileID());
                 list.add(item);
             }
             
          } while (cursor.moveToNext());
       }
       closeCursor(cursor);
       return list;
    }

	/*
	 * 查询用户发送的分享文件数量
	 */
	private synchronized int getSentShareFileCount() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("sent_share_file", new String[]{"count(*)"}, null, null, null, null, null);

		int count = 0;
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		closeCursor(cursor);
		LogUtil.i(TAG, "getSentShareFileCount: " + count);
		return count;
	}
}
