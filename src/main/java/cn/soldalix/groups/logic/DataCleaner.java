/*
 * Frees storage held by a user's old group chat messages and their attachments, and can also
 * report how much would be freed. Both paths list the user's group numbers and compute the same
 * cutoff at the end of the day 30 days back. They only touch groups whose message table exists and
 * holds more than 20 messages for the user. cleanData deletes each such group's expired rows in
 * one provider batch, removes their files afterward, then sweeps expired media;
 * getEnableDeleteSize sums the same files without deleting. SizeThread and CleanThread run these
 * off the calling thread and report through CleanCallback.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.content.MainDbHelper;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DataCleaner extends BaseLogic {

    private static String TAG = "ClearManager";

    /**
     * Single-column projection that queryGroupNos reuses to read each group number.
     */
    private static String[] numberProjection = new String[]{"number"};
    public DataCleaner(Context context) {
        super(context);
    }

    /**
     * Runs getEnableDeleteSize on its own thread with a fresh DataCleaner. Any exception is logged
     * and the callback still gets a result, which is then null, as it also is when nothing can be
     * freed. The callback runs on this worker thread, not the caller's.
     */
    public static class SizeThread extends Thread {

        private Context context;

        private String userId;

        private final CleanCallback listener;

        public SizeThread(Context context,String userId, CleanCallback listener) {
            this.listener = listener;
            this.context = context;
            this.userId = userId;
        }

        @Override
        public void run() {
            String result = null;
            try {
                DataCleaner cleaner = new DataCleaner(context);
                result = cleaner.getEnableDeleteSize(context,userId);
            } catch (Exception e) {
                LogUtils.e(TAG, "clear data error.", e);
            }
            if (listener != null) {
                listener.onSizeCalculated(result);
            }
        }

    }

    /**
     * Runs cleanData on its own thread. onCleanFinished is called on this worker thread whether
     * cleaning succeeded or threw.
     */
    public static class CleanThread extends Thread {

        private Context context;

        private String userId;

        private final CleanCallback listener;

        public CleanThread(Context context, String userId, CleanCallback listener) {
            this.listener = listener;
            this.context = context;
            this.userId = userId;
        }

        @Override
        public void run() {
            try {
                DataCleaner cleaner = new DataCleaner(context);
                cleaner.cleanData(context, userId);
            } catch (Exception e) {
                LogUtils.e(TAG, "clear data error.", e);
            }
            if (listener != null) {
                listener.onCleanFinished();
            }
        }

    }

    /**
     * Always returns true, even when the user has no groups and nothing is done. Errors from the
     * provider or the file system propagate to the caller. The method is synchronized on this
     * instance.
     */
    public synchronized boolean cleanData(Context context, String userId) {

        ArrayList<String> numberList = queryGroupNos(context, userId);
        if (numberList != null && !numberList.isEmpty()) {
            long costhead = SystemClock.uptimeMillis();

            // The cutoff is the last millisecond of the day 30 days before today. Run at any hour,
            // the code moves back 30 calendar days and then pins the time to 23:59:59.999, so
            // every message from that day or earlier counts as expired.
            Calendar expireTime = Calendar.getInstance();
            expireTime.add(Calendar.DATE, -30);
            expireTime.set(Calendar.HOUR_OF_DAY, 23);
            expireTime.set(Calendar.MINUTE, 59);
            expireTime.set(Calendar.SECOND, 59);
            expireTime.set(Calendar.MILLISECOND, 999);

            long expiredTime = expireTime.getTimeInMillis();

            for (String number : numberList) {
                String tableName = MessageService.getTableName(number);
                // Groups with 20 or fewer messages for this user are kept whole. The table check
                // comes first, so no query runs against a missing message table. A group with 21
                // messages qualifies, and then only its expired messages are removed.
                if (!StringUtils.isEmpty(tableName) &&
                        tableExists(context, tableName) &&
                        countMessages(context, MessageService.getMessageUri(number), number, userId) > 20) {

                    // queryMsgIds returns null rather than an empty list when nothing matches,
                    // hence the null check.
                    ArrayList<String> needDeleted = queryMsgIds(getContext(), MessageService.getMessageUri(number), number, userId, expiredTime);
                    if (needDeleted != null && !needDeleted.isEmpty()) {
                        deleteMessages(context, needDeleted, number, userId);
                    }
                }
            }

            // Runs once for the user after all groups, on media rows found through the expired
            // media URI, whatever each group's message count.
            clearImAttachment(context, userId, expiredTime);

            LogUtils.i(TAG, "cleanData cost " + (SystemClock.uptimeMillis() - costhead) + "ms");
        }

        return true;
    }


    /**
     * Uses the same group, threshold and cutoff selection as cleanData, but only reads sizes.
     * Returns null when the user has no groups or the total is zero, otherwise the total formatted
     * by Utility.formatSize.
     */
    public synchronized String getEnableDeleteSize(Context context, String userId) {
        ArrayList<String> result = queryGroupNos(context, userId);
        if (result == null || result.isEmpty()) {
            return null;
        }

        long costhead = SystemClock.uptimeMillis();

        long totalEnableClearSize = 0L;

        Calendar expireTime = Calendar.getInstance();
        expireTime.add(Calendar.DATE, -30);
        expireTime.set(Calendar.HOUR_OF_DAY, 23);
        expireTime.set(Calendar.MINUTE, 59);
        expireTime.set(Calendar.SECOND, 59);
        expireTime.set(Calendar.MILLISECOND, 999);
        long expiredTime = expireTime.getTimeInMillis();


        for (String number : result) {
            String tableName = MessageService.getTableName(number);
            if (!StringUtils.isEmpty(tableName) &&
                    tableExists(context, tableName) &&
                    countMessages(context, MessageService.getMessageUri(number), number, userId) > 20) {

                ArrayList<String> needDeleted = queryMsgIds(getContext(), MessageService.getMessageUri(number), number, userId, expiredTime);
                if (needDeleted != null && !needDeleted.isEmpty()) {
                    // Sizes are summed as bytes in a long across all groups and formatted once at
                    // the end.
                    totalEnableClearSize += sumFileSizes(context, userId, needDeleted.toArray(new String[needDeleted.size()]));
                }
            }
        }

        // Adds the size of the user's expired media, found through the expired media URI.
        long imAttachmentSize = imAttachmentSize(context, userId, expiredTime);

        totalEnableClearSize += imAttachmentSize;

        LogUtils.i(TAG, "getEnableDelLength cost " + (SystemClock.uptimeMillis() - costhead) + "ms");

        return totalEnableClearSize > 0 ? Utility.formatSize(totalEnableClearSize) : null;
    }

    /**
     * Adds up the bytes on disk for the attachments of the given messages. Local paths are
     * measured directly, and each remote URI is looked up in the image loader's disk cache under
     * its thumbnail URL and its preview URL. Missing files add nothing, so the result is 0 when
     * none are present.
     */
    private long sumFileSizes(Context context, String userId, String[] msgIds) {
        // 不用查询类型 查询通用的本地uri、远程uri的集合即可。

        ArrayList<String> localUris = new ArrayList<>();
        ArrayList<String> remoteUris = new ArrayList<>();
        collectAttachmentUris(context, msgIds, userId, localUris, remoteUris);
        long fileLength = 0L;
        if(!localUris.isEmpty()){
            for(String localUri : localUris){
                if(StringUtils.isEmpty(localUri)) continue;
                File file = new File(localUri);
                if(file.exists()){
                    fileLength += file.length();
                }
            }
        }

        if(!remoteUris.isEmpty()){
            com.nostra13.universalimageloader.cache.disc.DiskCache diskCache = ImageLoader2.getInstance().getDiskCache();
            for(String remoteUri : remoteUris){

                File previewFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(WebUrls.getThumbUrl(remoteUri), diskCache);
                if (previewFile != null && previewFile.exists()) {
                    fileLength += previewFile.length();
                }

                File originalFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(WebUrls.getPreviewUrl(remoteUri), diskCache);
                if (originalFile != null && originalFile.exists()) {
                    fileLength += originalFile.length();
                }
            }
        }
        return fileLength;
    }

    /**
     * Fills the two caller-owned lists from media rows whose msgId is among msgIds and whose
     * userId matches. ContentHelper.buildInSelection writes the selection into builder and returns
     * the arguments that go with it. Null or empty URIs are skipped, and the lists are appended
     * to, not cleared.
     */
    private void collectAttachmentUris(Context context, String[] msgIds, String userId, ArrayList<String> localUris, ArrayList<String> remoteUris) {
        final StringBuilder builder = new StringBuilder();
        String[] selectionArgs = ContentHelper.buildInSelection(builder, "msgId", msgIds,
                new String[]{"userId"}, new String[]{userId});

        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(ContentUris2.MediaUris.CONTENT_URI,
                    new String[]{"lUri", "rUri"},
                    builder.toString(), selectionArgs, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {

                    String lUri = c.getString(0);
                    String rUri = c.getString(1);

                    if (!StringUtils.isEmpty(lUri)) {
                        localUris.add(lUri);
                    }
                    if (!StringUtils.isEmpty(rUri)) {
                        remoteUris.add(rUri);
                    }
                }
            }
        } finally {
            // Closing in finally releases the cursor even when the query or a read throws.
            ContentHelper.closeCursor(c);
        }
    }

    /**
     * Lists the ids of the user's messages in the group created at or before expiredTime, using
     * cTime<=, whereas the media queries use a strict cTime<. Returns null, not an empty list,
     * when the cursor is null or empty.
     */
    private ArrayList<String> queryMsgIds(Context context, Uri uri, String number, String userId, long expiredTime) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        ArrayList<String> result = null;
        try {
            c = resolver.query(uri, new String[]{
                            "msgId"},
                    "gNo=? AND userId=? AND cTime<=?",
                    new String[]{
                            number, userId,String.valueOf(expiredTime)
                    }, null);
            if (c != null && c.getCount() > 0) {
                result = new ArrayList<String>();
                while (c.moveToNext()) {
                    result.add(c.getString(0));
                }
            }

        } finally {
            ContentHelper.closeCursor(c);
        }
        return result;
    }

    /**
     * Gathers local and remote URIs from the user's expired media rows. It then evicts the remote
     * ones from the image loader disk cache and deletes the local files. Only files are removed
     * here; the media rows themselves stay, and the result of file.delete is not checked.
     */
    private void clearImAttachment(Context context, String userId, long expiredTime) {

        long costhead = SystemClock.uptimeMillis();

        ContentResolver resolver = context.getContentResolver();

        ArrayList<String> rUris = new ArrayList<>();
        ArrayList<String> lUris = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContentUris2.MediaUris.EXPIRED_URI, new String[]{"lUri", "rUri"}, "userId=? AND cTime<?", new String[]{userId, String.valueOf(expiredTime)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String lUri = cursor.getString(0);
                    String rUri = cursor.getString(1);
                    if (!StringUtils.isEmpty(lUri)) {
                        lUris.add(lUri);
                    }
                    if (!StringUtils.isEmpty(rUri)) {
                        rUris.add(rUri);
                    }
                }
            }
        } finally {
            ContentHelper.closeCursor(cursor);
        }

        com.nostra13.universalimageloader.cache.disc.DiskCache diskCache = ImageLoader2.getInstance().getDiskCache();

        if (!rUris.isEmpty()) {
            for (String rUri : rUris) {
                com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(WebUrls.getThumbUrl(WebUrls.getThumbUrl(rUri)), diskCache);
                com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(WebUrls.getPreviewUrl(WebUrls.getPreviewUrl(rUri)), diskCache);
            }
        }

        if (!lUris.isEmpty()) {
            for (String lUri : lUris) {
                File file = new File(lUri);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        LogUtils.i(TAG, "clearImAttachment cost " + (SystemClock.uptimeMillis() - costhead) + "ms");
    }

    /**
     * Attachment URIs are collected before the batch runs, because the batch also deletes the
     * media rows those URIs are read from.
     */
    private void deleteMessages(Context context, ArrayList<String> msgIds, String number, String userId) {
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }

        long costhead = SystemClock.uptimeMillis();

        String[] ids = msgIds.toArray(new String[msgIds.size()]);
        ArrayList<String> localUris = new ArrayList<>();
        ArrayList<String> remoteUris = new ArrayList<>();
        collectAttachmentUris(context, ids, userId, localUris, remoteUris);

        // Each message id adds ten deletes. They cover the group's message, state, relation,
        // extension and reply tables and the shared group reference, media, message reference,
        // extras and timed-item tables. A list of 3 ids therefore yields 30 operations.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (String msgId : ids) {
            ops.add(ContentProviderOperation.newDelete(MessageService.getMessageUri(number))
                    .withSelection("gNo=? AND userId=? AND msgId=?", new String[]{number, userId, msgId}).build());
            ops.add(ContentProviderOperation.newDelete(MessageService.messageStateUri(number))
                    .withSelection("msgId=? AND userId=? AND gNo=?", new String[]{msgId, userId, number}).build());
            ops.add(ContentProviderOperation.newDelete(MessageService.messageRelationUri(number))
                    .withSelection("mId=? AND userId=?", new String[]{msgId, userId}).build());
            ops.add(ContentProviderOperation.newDelete(ContentUris2.GroupMessageRefs.CONTENT_URI)
                    .withSelection("msgId=? AND userId=? AND gno=?", new String[]{msgId, userId, number}).build());
            ops.add(ContentProviderOperation.newDelete(ContentUris2.MediaUris.CONTENT_URI)
                    .withSelection("msgId=? AND userId=?", new String[]{msgId, userId}).build());
            ops.add(ContentProviderOperation.newDelete(MessageService.messageExtensionUri(number))
                    .withSelection("msgId=? AND userId=?", new String[]{msgId, userId}).build());
            ops.add(ContentProviderOperation.newDelete(MessageService.getReplyUri(number))
                    .withSelection("msgId=? AND userId=?", new String[]{msgId, userId}).build());
            ops.add(ContentProviderOperation.newDelete(ContentUris2.MessageRefs.CONTENT_URI)
                    .withSelection("msgId=? AND userId=?", new String[]{msgId, userId}).build());
            ops.add(ContentProviderOperation.newDelete(ContentUris2.MessageExtras.CONTENT_URI)
                    .withSelection("msgId=? AND userId=?", new String[]{msgId, userId}).build());
            Date cutoff = DateUtils.getCutoffDate(new Date());
            ops.add(ContentProviderOperation.newDelete(ContentUris2.TimedItems.CONTENT_URI)
                    .withSelection("userId=? AND eTime<=?", new String[]{userId, String.valueOf(cutoff.getTime())})
                    .build());
        }

        // files are only removed once the database batch has been applied
        boolean success = false;
        try {
            long dataCosthead = SystemClock.uptimeMillis();
            ContentProviderResult[] results = getContext().getContentResolver()
                    .applyBatch("com.cmcc.smartschool", ops);
            // The batch counts as failed unless there is one result per operation and
            // MGProvider.allSucceeded accepts them. On failure the method returns before any file
            // is touched.
            if (results == null || results.length != ops.size() || !MGProvider.allSucceeded(results)) {
                LogUtils.w(TAG, "processDelMessage failed.");
                return;
            }
            // success stays false if applyBatch throws, so the exception path also skips file
            // removal after logging.
            success = true;
            LogUtils.i(TAG, "processDelMessage cost " + (SystemClock.uptimeMillis() - costhead)
                    + "ms, datacost " + (SystemClock.uptimeMillis() - dataCosthead) + "ms");
        } catch (Exception e) {
            LogUtils.e(TAG, "processDelMessage error", e);
        } finally {
            // Clearing ops in finally runs on success, failure and exception alike.
            ops.clear();
        }
        if (!success) {
            return;
        }
        if (localUris.isEmpty() && remoteUris.isEmpty()) {
            return;
        }

        // Local attachments are deleted from disk. Remote ones are evicted from the disk cache
        // under both their thumbnail and preview URLs, the same keys sumFileSizes measures.
        if (!localUris.isEmpty()) {
            for (String localUri : localUris) {
                if (StringUtils.isEmpty(localUri)) continue;
                File file = new File(localUri);
                if (file.exists()) {
                    LogUtils.i(TAG, "processDelMessage  file cost " + file.getName());
                    file.delete();
                }
            }
        }

        if (!remoteUris.isEmpty()) {
            com.nostra13.universalimageloader.cache.disc.DiskCache diskCache = ImageLoader2.getInstance().getDiskCache();
            for (String remoteUri : remoteUris) {
                com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(WebUrls.getThumbUrl(remoteUri), diskCache);
                com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(WebUrls.getPreviewUrl(remoteUri), diskCache);
                LogUtils.i(TAG, "processDelMessage remoteUris cost " + remoteUri);
            }
        }
    }

    /**
     * Size counterpart of clearImAttachment: it runs the same query on expired media, but sums the
     * cached remote files and the existing local files instead of removing them. Returns 0 when
     * nothing is found.
     */
    private long imAttachmentSize(Context context, String userId, long expiredTime) {

        long costhead = SystemClock.uptimeMillis();

        ContentResolver resolver = context.getContentResolver();

        ArrayList<String> rUris = new ArrayList<>();
        ArrayList<String> lUris = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContentUris2.MediaUris.EXPIRED_URI, new String[]{"lUri", "rUri"}, "userId=? AND cTime<?", new String[]{userId, String.valueOf(expiredTime)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String lUri = cursor.getString(0);
                    String rUri = cursor.getString(1);
                    if (!StringUtils.isEmpty(lUri)) {
                        lUris.add(lUri);
                    }
                    if (!StringUtils.isEmpty(rUri)) {
                        rUris.add(rUri);
                    }
                }
            }
        } finally {
            ContentHelper.closeCursor(cursor);
        }

        com.nostra13.universalimageloader.cache.disc.DiskCache diskCache = ImageLoader2.getInstance().getDiskCache();

        long result = 0;

        if (!rUris.isEmpty()) {
            for (String rUri : rUris) {

                File previewFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(WebUrls.getThumbUrl(WebUrls.getThumbUrl(rUri)), diskCache);
                if (previewFile != null && previewFile.exists()) {
                    result += previewFile.length();
                }

                File originalFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(WebUrls.getPreviewUrl(WebUrls.getPreviewUrl(rUri)), diskCache);
                if (originalFile != null && originalFile.exists()) {
                    result += originalFile.length();
                }

            }
        }

        if (!lUris.isEmpty()) {
            for (String lUri : lUris) {
                File file = new File(lUri);
                if (file.exists()) {
                    result += file.length();
                }
            }
        }

        LogUtils.i(TAG, "clearImAttachmentSize cost " + (SystemClock.uptimeMillis() - costhead) + "ms");
        return result;
    }

    /**
     * Counts the user's messages in one group through a COUNT(1) projection. Returns 0 when the
     * cursor is null or has no first row.
     */
    public int countMessages(Context context, Uri uri, String number, String userId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri,
                    new String[]{"COUNT(1)"},
                    "gNo=? AND userId=?",
                    new String[]{number, userId},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            ContentHelper.closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Checks sqlite_master directly on the readable main database, outside the content provider,
     * so callers can skip groups whose message table does not exist. Returns false when no
     * database is available.
     */
    public boolean tableExists(Context context, String tableName) {
        SQLiteDatabase database = MainDbHelper.getInstance(context).getReadableDatabase();
        if (database == null) {
            return false;
        }
        Cursor c = null;
        try {
            c = database.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{tableName});
            if (c != null && c.getCount() > 0) {
                return true;
            }
        } finally {
            ContentHelper.closeCursor(c);
        }
        return false;
    }

    // 遍历所有的群号（number）
    public ArrayList<String> queryGroupNos(Context context, String userId) {

        // Reads the number column of every AppType row for the user. Returns null rather than an
        // empty list when there are none, which both callers check.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        ArrayList<String> result = null;
        try {
            cursor = resolver.query(ContentUris2.AppType.CONTENT_URI, numberProjection, "userId=?", new String[]{userId}, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<>();
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
            }
        } finally {
            ContentHelper.closeCursor(cursor);
        }
        return result;
    }


    /**
     * Receives results from SizeThread and CleanThread on their worker threads. size is null when
     * nothing can be freed or the calculation failed.
     */
    public interface CleanCallback {

        void onSizeCalculated(String size);

        void onCleanFinished();
    }

}
