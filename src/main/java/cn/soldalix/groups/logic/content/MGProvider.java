/*
 * Serves the app's SQLite data to content resolvers. Each incoming URI is matched to a numeric
 * code, and that code selects one of three things: a fixed table, a table whose name is resolved
 * from the last path segment, or a prebuilt join. The matching query, insert, update or delete
 * then runs on one shared writable connection. getDatabase opens that connection lazily and
 * attaches the message cache database to it under the schema name MsgCache. insert creates
 * per-group tables on demand, while the other operations skip them when absent, helped by a cache
 * of tables already confirmed to exist. applyBatch runs batched operations in one transaction and
 * rolls it back when any result signals failure.
 */
package cn.soldalix.groups.logic.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import cn.soldalix.groups.logic.ImTableResolver;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.CourseCollegeManager;
import cn.soldalix.groups.logic.CourseCategoryRequest;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.TableUtils;
import cn.soldalix.groups.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MGProvider extends ContentProvider {

    private static final String TAG = "MGProvider";

    /**
     * Authority under which every pattern in the matcher is registered; a URI with any other
     * authority gets no match and is rejected as unknown.
     */
    private static final String AUTHORITY = "com.cmcc.smartschool";

    // Indexed by (match code >> 8)
    private static final String[] tableNames = {
            "LoginAccount",
            "User",
            "MGroup",
            "GroupRelation",
            "Message",
            "Attachment",
            "Reply",
            "MsgMember",
            "GroupAppRelation",
            "MetaData",
            "IMSession",
            "IMMsg",
            "Praise",
            "Notify",
            "Unread",
            "CourseMessage",
            "CCourseMessage",
            "MsgCache",
            "PersonMemoInfo",
            "SysMsg",
            "WMRMsg",
            "MPosition",
            "App",
            "DMIds",
            "MsgTime",
            "Children",
            "AddressDate",
            "Praxis",
            "PraxisAnswer",
            "OnlineServer",
            "MGroupO"};

    /**
     * Filled once in the static block and shared by every operation. Built with -1, so an
     * unregistered URI matches -1, and each switch below sends that to its default branch, which
     * throws UnknownUriException.
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(-1);
    /**
     * Single connection shared by all operations, set on the first getDatabase call and reused
     * afterwards. The synchronized methods of this provider all lock on the same instance while
     * they use it.
     */
    private SQLiteDatabase database;

    /**
     * Names of tables already confirmed to exist, filled only by ensureTableExists and null until
     * the first confirmation. Absent tables are never recorded, so a table created later is found
     * on the next check.
     */
    private ArrayList<String> existingTables;

    static {
        uriMatcher.addURI(AUTHORITY, "la", 0);
        uriMatcher.addURI(AUTHORITY, "u", 256);
        uriMatcher.addURI(AUTHORITY, "g", 512);
        // 513 shares MGroup's high byte, but only query serves it, as a join of MGroup with
        // GroupRelation; insert, update and delete reject it as unknown.
        uriMatcher.addURI(AUTHORITY, "g/my_r", 513);
        uriMatcher.addURI(AUTHORITY, "gr", 768);
        uriMatcher.addURI(AUTHORITY, "m", 1024);
        // The '*' segment goes to a MessageService resolver that names a per-group message table.
        // The gno patterns for replies, members, praise and notify below work the same way with
        // their own resolvers.
        uriMatcher.addURI(AUTHORITY, "m/gno/*", 1025);
        uriMatcher.addURI(AUTHORITY, "m/ps", 1026);
        uriMatcher.addURI(AUTHORITY, "m/sub", 1027);
        uriMatcher.addURI(AUTHORITY, "atta", 1280);
        uriMatcher.addURI(AUTHORITY, "iatta", 1281);
        uriMatcher.addURI(AUTHORITY, "catta", 1282);
        uriMatcher.addURI(AUTHORITY, "ccatta", 1283);
        uriMatcher.addURI(AUTHORITY, "atta/gno/*", 1284);

        uriMatcher.addURI(AUTHORITY, "r", 1536);
        uriMatcher.addURI(AUTHORITY, "cr", 1537);
        uriMatcher.addURI(AUTHORITY, "ccr", 1538);
        uriMatcher.addURI(AUTHORITY, "vmr", 1540);
        uriMatcher.addURI(AUTHORITY, "r/gno/*", 1539);
        uriMatcher.addURI(AUTHORITY, "mm", 1792);
        uriMatcher.addURI(AUTHORITY, "mm/gno/*", 1793);
        uriMatcher.addURI(AUTHORITY, "gar", 2048);
        uriMatcher.addURI(AUTHORITY, "gar/app", 2049);
        uriMatcher.addURI(AUTHORITY, "md", 2304);
        uriMatcher.addURI(AUTHORITY, "is", 2560);
        // The is/ variants are special operations on IMSession. 2561 and 2564 are handled only by
        // update, and 2562 and 2563 only by query.
        uriMatcher.addURI(AUTHORITY, "is/update_or_insert", 2561);
        uriMatcher.addURI(AUTHORITY, "is/join_last_msg", 2562);
        uriMatcher.addURI(AUTHORITY, "is/join_last_mb", 2563);
        uriMatcher.addURI(AUTHORITY, "is/update_ham", 2564);

        uriMatcher.addURI(AUTHORITY, "im", 2816);
        // In the limit variants the trailing number becomes the SQL LIMIT. The gno variants carry
        // a segment that ImTableResolver turns into a per-group table name, and the _a variants
        // also join attachments. For example "im/gno_a/ABC/limit/20" matches 2823.
        uriMatcher.addURI(AUTHORITY, "im/limit/#", 2817);
        uriMatcher.addURI(AUTHORITY, "im/a", 2818);
        uriMatcher.addURI(AUTHORITY, "im/a/limit/#", 2819);
        uriMatcher.addURI(AUTHORITY, "im/gno/*", 2820);
        uriMatcher.addURI(AUTHORITY, "im/gno/*/limit/#", 2821);
        uriMatcher.addURI(AUTHORITY, "im/gno_a/*", 2822);
        uriMatcher.addURI(AUTHORITY, "im/gno_a/*/limit/#", 2823);
        uriMatcher.addURI(AUTHORITY, "im/mb", 2824);
        uriMatcher.addURI(AUTHORITY, "im/mb_a", 2825);
        uriMatcher.addURI(AUTHORITY, "im/mb_a/limit/#", 2826);
        uriMatcher.addURI(AUTHORITY, "im/mb/limit/#", 2827);
        uriMatcher.addURI(AUTHORITY, "im/gb/*", 2828);
        uriMatcher.addURI(AUTHORITY, "im/live", 2829);
        uriMatcher.addURI(AUTHORITY, "im/live/limit/#", 2830);

        uriMatcher.addURI(AUTHORITY, "pr", 3072);
        uriMatcher.addURI(AUTHORITY, "pr/gno/*", 3073);
        uriMatcher.addURI(AUTHORITY, "ntf", 3328);
        uriMatcher.addURI(AUTHORITY, "ntf/gno/*", 3329);

        uriMatcher.addURI(AUTHORITY, "ur", 3584);
        // The ur/ variants all act on Unread. 3585, 3588 and 3589 are grouped queries; 3586 and
        // 3590 are plain updates; 3587 updates and falls back to an insert when nothing matched.
        uriMatcher.addURI(AUTHORITY, "ur/group_by_gno_and_type", 3585);
        uriMatcher.addURI(AUTHORITY, "ur/ius", 3586);
        uriMatcher.addURI(AUTHORITY, "ur/update_or_insert", 3587);
        uriMatcher.addURI(AUTHORITY, "ur/gb/*", 3588);
        uriMatcher.addURI(AUTHORITY, "ur/group_by_subscriber_no", 3589);
        uriMatcher.addURI(AUTHORITY, "ur/update_subscriber", 3590);
        uriMatcher.addURI(AUTHORITY, "cm", 3840);
        uriMatcher.addURI(AUTHORITY, "cm/cno/*", 3841);
        uriMatcher.addURI(AUTHORITY, "ccm", 4096);
        uriMatcher.addURI(AUTHORITY, "ccm/cno/*", 4097);

        // 39168 is 153*256, beyond the 31 entries of tableNames, so it is never used as an index.
        // Only query handles it, listing table names through TableUtils.queryTableNames;
        // getTableNamesUri builds URIs of this shape.
        uriMatcher.addURI(AUTHORITY, "queryTableNames/*", 39168);

        uriMatcher.addURI(AUTHORITY, "mc", 4352);
        // mc/s addresses MsgCacheSearch, while plain mc maps through tableNames to MsgCache.
        uriMatcher.addURI(AUTHORITY, "mc/s", 4353);

        uriMatcher.addURI(AUTHORITY, "pmi", 4608);
        uriMatcher.addURI(AUTHORITY, "smsg", 4864);
        uriMatcher.addURI(AUTHORITY, "wmrm", 5120);
        uriMatcher.addURI(AUTHORITY, "mp", 5376);
        uriMatcher.addURI(AUTHORITY, "app", 5632);
        uriMatcher.addURI(AUTHORITY, "dmi", 5888);
        uriMatcher.addURI(AUTHORITY, "mti", 6144);
        uriMatcher.addURI(AUTHORITY, "lch", 6400);
        uriMatcher.addURI(AUTHORITY, "ad", 6656);
        uriMatcher.addURI(AUTHORITY, "pra", 6912);
        uriMatcher.addURI(AUTHORITY, "praa", 7168);
        uriMatcher.addURI(AUTHORITY, "onSer", 7424);
        // og is 7680, index 30, the last entry of tableNames; the 31 base codes 0 to 7680 in steps
        // of 256 line up one to one with the array.
        uriMatcher.addURI(AUTHORITY, "og", 7680);
    }

    /**
     * Returns the first result that marks a failure, or null when none does. A failed insert comes
     * back as a URI ending in "-1", because insert appends id -1 when no row was written. A result
     * with a negative count is also treated as failed, while a count of 0 is not.
     */
    private static ContentProviderResult findFailedResult(ContentProviderResult[] results) {
        for (ContentProviderResult r : results) {
            Uri uri = r.uri;
            if ((uri != null) && "-1".equals(uri.getLastPathSegment())) {
                return r;
            }
            Integer count = r.count;
            if (count != null && count < 0) {
                return r;
            }
        }
        return null;
    }

    /**
     * Builds the URI that query answers with code 39168. The argument becomes the last segment and
     * is passed on unchanged to TableUtils.queryTableNames. withAppendedPath takes it as already
     * encoded, so a '/' inside it would create extra segments that the single '*' pattern does not
     * match.
     */
    public static Uri getTableNamesUri(String tableNamesWhere) {
        return Uri.withAppendedPath(ContentUris2.CONTENT_URI, "queryTableNames/" + tableNamesWhere);
    }

    /**
     * Checks the cache first and falls back to TableUtils.tableExists. Positive answers are
     * cached, while negative ones are checked again on every call. Synchronized because the list
     * is created and grown lazily, and provider methods can run on several binder threads.
     */
    private synchronized boolean ensureTableExists(SQLiteDatabase db, String tableName) {
        if (existingTables != null && existingTables.contains(tableName)) {
            return true;
        }

        if (TableUtils.tableExists(db, tableName)) {
            if (existingTables == null) {
                existingTables = new ArrayList<>();
            }
            existingTables.add(tableName);
            return true;
        }

        return false;
    }

    /**
     * True when findFailedResult finds no failed entry; an empty array counts as success.
     */
    public static boolean allSucceeded(ContentProviderResult[] results) {
        return findFailedResult(results) == null;
    }


    /**
     * Opens and caches the shared connection on first use, and later calls return it at once. The
     * helpers receive the given context, while the recovery paths locate the database files
     * through getContext().
     */
    protected synchronized SQLiteDatabase getDatabase(Context context) {
        // Always return the cached database, if we've got one
        if (database != null) {
            return database;
        }
        try {
            database = MainDbHelper.getInstance(context).getWritableDatabase();
        } catch (SQLiteException e){
            LogUtils.log(TAG, "getDatabase DBHelper error", e);
            String message = e.getMessage();
            if (message == null || !message.contains("read/write")) {
                throw e;
            }
            File dbFile = getContext().getDatabasePath("MainV2.db");
            dbFile.delete();
            File msgDbFie = getContext().getDatabasePath("MsgCacheV2.db");
            msgDbFie.delete();
            database = MainDbHelper.getInstance(context).getWritableDatabase();
        }
        database.setLockingEnabled(true);
        SQLiteDatabase msgCacheDbHelper;
        try {
            msgCacheDbHelper = MsgCacheDbHelper.getInstance(context).getWritableDatabase();
        }catch (SQLiteException e){
            LogUtils.log(TAG, "getDatabase MsgCacheDBHelper error", e);
            String message = e.getMessage();
            if (message == null || !message.contains("read/write")) {
                throw e;
            }
            File dbFile = getContext().getDatabasePath("MainV2.db");
            dbFile.delete();
            File msgDbFie = getContext().getDatabasePath("MsgCacheV2.db");
            msgDbFie.delete();
            database = MainDbHelper.getInstance(context).getWritableDatabase();
            msgCacheDbHelper = MsgCacheDbHelper.getInstance(context).getWritableDatabase();
        }
        msgCacheDbHelper.setLockingEnabled(true);

        // Attach the message cache database to the main connection
        String path = msgCacheDbHelper.getPath();
        // ATTACH makes the cache database's tables reachable from this connection under the schema
        // name MsgCache, so one connection, and one transaction in applyBatch, can span both
        // files. The path is wrapped in double quotes so SQLite reads it as one literal. For a
        // given cached connection this runs once, since later calls return early.
        database.execSQL("ATTACH " + "\"" + path + "\"" + " AS MsgCache");

        return database;
    }

    /**
     * Runs the operations in one transaction on the shared connection. super.applyBatch dispatches
     * each operation back to this provider's insert, update or delete, which use the same
     * connection and so join the transaction. When a result marks failure, the results are
     * returned without setTransactionSuccessful and no exception is thrown, so callers must check
     * allSucceeded. Synchronized so two batches cannot interleave their transactions.
     */
    @Override
    @NonNull
    public synchronized ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = getDatabase(getContext());
        // Uptime at the start, used only for the duration in the success log.
        long timeMillis = SystemClock.uptimeMillis();

        ContentProviderResult[] results = null;
        int numOperations = 0;
        int result = 0;
        try {
            LogUtils.log("MGProviderBatch", "applyBatch(size:" + operations.size() + ")");
            db.beginTransaction();
            LogUtils.log("MGProviderBatch", "applyBatch(size:" + operations.size() + ", transaction began)");
            // Each operation sends its own notifyChange while it executes, before this transaction
            // commits or rolls back.
            results = super.applyBatch(operations);
            ContentProviderResult failedResult = findFailedResult(results);
            if (failedResult != null) {
                // The two failure conditions are recomputed only to report which one fired in the
                // warning.
                boolean hasFailedWithInValidUri = (failedResult.uri != null) && "-1".equals(failedResult.uri.getLastPathSegment());
                boolean hasFailedWithInCount = failedResult.count != null && failedResult.count < 0;
                LogUtils.warn("MGProviderBatch", "applyBatch failed cause "
                        + "result.uri.endsWith(-1):" + hasFailedWithInValidUri
                        + ", result.count<0:" + hasFailedWithInCount);
                // Returning here skips setTransactionSuccessful, and the finally block's
                // endTransaction then rolls all operations back.
                return results;
            }
            db.setTransactionSuccessful();
            numOperations = results.length;
            result = numOperations;
        } catch (OperationApplicationException ex) {
            LogUtils.log("MGProviderBatch", "applyBatch error.", ex);
            // The exception is logged and rethrown; by the time it reaches the caller, finally has
            // already rolled the transaction back.
            throw ex;
        } finally {
            db.endTransaction();
        }

        // result is set only after the transaction has been marked successful, so an empty batch
        // or a rolled-back one logs nothing here. For example, 3 operations taking 12 ms log
        // "size:3, result:3, succeed, 12ms".
        if (result > 0) {
            LogUtils.log("MGProviderBatch", "applyBatch(size:" + operations.size()
                    + ", result:" + numOperations
                    + ", succeed" + ", "
                    + (SystemClock.uptimeMillis() - timeMillis) + "ms)");
        }

        return results;
    }

    /**
     * Deletes rows from the table chosen by the URI and returns the number removed. Per-group
     * tables are never created here: when the resolver returns null or the table is absent, no SQL
     * runs and 0 is returned.
     */
    @Override
    public int delete(@NonNull Uri uri, String where, String[] whereArgs) {
        final Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        int table = uriMatcher.match(uri);
        int tableIndex = table >> 8;
        boolean loading = false;

        String tableName = null;

        // A trailing "d'n" argument suppresses the change notification
        if (whereArgs != null && whereArgs.length > 0 && "d'n".equals(whereArgs[whereArgs.length - 1])) {
            // The marker is removed so it is not bound as a SQL argument. For example {"42",
            // "d'n"} becomes {"42"}, and {"d'n"} alone becomes null, which suits a where clause
            // without placeholders.
            whereArgs = whereArgs.length > 1 ? Arrays.copyOf(whereArgs, whereArgs.length - 1) : null;
            loading = true;
        }

        int result = 0;
        try {
            switch (table) {
                // Each base code reaches its table through tableIndex; for example 3584 >> 8 is
                // 14, which gives Unread.
                case 0:
                case 256:
                case 512:
                case 768:
                case 1024:
                case 1280:
                case 1536:
                case 1792:
                case 2048:
                case 2304:
                case 2560:
                case 2816:
                case 3072:
                case 3328:
                case 3584:
                case 3840:
                case 4096:
                case 4352:
                case 4608:
                case 4864:
                case 5120:
                case 5376:
                case 5632:
                case 5888:
                case 6144:
                case 6400:
                case 6656:
                case 6912:
                case 7168:
                case 7424:
                case 7680:
                    tableName = tableNames[tableIndex];
                    break;
                case 1025:
                    tableName = MessageService.getMessageTableName(uri.getLastPathSegment());
                    // ensureTableExists is consulted only for a non-null name. A name whose table
                    // is absent is cleared, so the delete below is skipped.
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 1026:
                    tableName = "Message_PS";
                    break;
                case 1027:
                    tableName = "Message_SUB";
                    break;
                case 1281:
                    tableName = "AttachmentIm";
                    break;
                case 1282:
                    tableName = "AttachmentCourse";
                    break;
                case 1283:
                    tableName = "AttachmentCCourse";
                    break;
                case 1537:
                    tableName = "ReplyCourse";
                    break;
                case 1538:
                    tableName = "ReplyCCourse";
                    break;
                case 1539:
                    tableName = MessageService.getReplyTableName(uri.getLastPathSegment());
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 1540:
                    tableName = "ReplyVideoMeeting";
                    break;
                case 1793:
                    tableName = MessageService.getMsgMemberTableName(uri.getLastPathSegment());
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 2820:
                    tableName = ImTableResolver.getTableName(uri.getLastPathSegment());
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 2824:
                    tableName = "IMMailBox";
                    break;
                case 2829:
                    tableName = "IMMsgLive";
                    break;
                case 3073:
                    tableName = MessageService.getPraiseTableName(uri.getLastPathSegment());
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 3329:
                    tableName = MessageService.getNotifyTableName(uri.getLastPathSegment());
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 3841:
                    tableName = CourseCategoryRequest.getTableName(uri.getLastPathSegment());
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 4097:
                    tableName = CourseCollegeManager.getTableName(uri.getLastPathSegment());
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 4353:
                    tableName = "MsgCacheSearch";
                    break;
                default:
                    throw new UnknownUriException("Unknown URI: " + uri);
            }

            // Only a known table is touched; otherwise result stays 0 and no notification follows.
            if (tableName != null) {
                result = db.delete(tableName, where, whereArgs);
            }
        } catch (UnknownUriException ue) {
            // throw this out
            throw ue;
        } catch (RuntimeException e) {
            // Other runtime failures are rethrown as a new RuntimeException whose message adds the
            // URI, selection and arguments, with the stack trace copied from the original so the
            // report still points at the SQLite call. The UnknownUriException catch above comes
            // first because that exception is also a RuntimeException and would otherwise be
            // wrapped here.
            String errorLog = String.format("Delete error/uri:%s, selection:%s, selectionArgs:%s", uri, where,
                    whereArgs != null ? Arrays.toString(whereArgs) : "");
            LogUtils.log(TAG, errorLog, e);
            RuntimeException runtimeException = new RuntimeException(StringUtils.concat(errorLog, "\n", e.getMessage()));
            runtimeException.setStackTrace(e.getStackTrace());
            throw runtimeException;
        }

        // Observers of the exact URI passed in are notified only when rows were removed and the
        // marker was absent.
        if (result > 0 && !loading) {
            context.getContentResolver().notifyChange(uri, null);
        }

        LogUtils.log(TAG, "D/uri:" + uri.getPath() + ", where:" + StringUtils.concat(where)
                + ", whereArgs:" + (whereArgs != null ? Arrays.toString(whereArgs) : "")
                + ", result:" + result);
        return result;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Inserts values into the table chosen by the URI and returns that URI with the new row id
     * appended. Unlike the other operations, an absent per-group table is created first with the
     * matching MainDbHelper schema. When no table applies or db.insert fails, id stays -1 and the
     * returned URI ends in "-1", the form findFailedResult treats as a failed batch entry.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        final Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        int table = uriMatcher.match(uri);
        int tableIndex = table >> 8;
        long id = -1;
        boolean loading = false;
        String tableName;

        // A "d'n" value suppresses the change notification
        if (values.containsKey("d'n")) {
            // The marker is removed before the insert so it is not written as a column; its
            // boolean value decides whether observers are skipped.
            loading = values.getAsBoolean("d'n");
            values.remove("d'n");
        }

        switch (table) {
            case 0:
            case 256:
            case 512:
            case 768:
            case 1024:
            case 1280:
            case 1536:
            case 1792:
            case 2048:
            case 2304:
            case 2560:
            case 2816:
            case 3072:
            case 3328:
            case 3584:
            case 3840:
            case 4096:
            case 4352:
            case 4608:
            case 4864:
            case 5120:
            case 5376:
            case 5632:
            case 5888:
            case 6144:
            case 6400:
            case 6656:
            case 6912:
            case 7168:
            case 7424:
            case 7680:
                // Base codes only, so tableIndex lies between 0 and 30 here.
                id = db.insert(tableNames[tableIndex], null, values);
                break;
            case 1025:
                tableName = MessageService.getMessageTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    // A freshly created table is not recorded in the cache; the next
                    // ensureTableExists call finds it through TableUtils and caches it then.
                    if (!ensureTableExists(db, tableName)) {
                        MainDbHelper.createMessageTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                break;
            case 1026:
                id = db.insert("Message_PS", null, values);
                break;
            case 1027:
                id = db.insert("Message_SUB", null, values);
                break;
            case 1281:
                id = db.insert("AttachmentIm", null, values);
                break;
            case 1282:
                id = db.insert("AttachmentCourse", null, values);
                break;
            case 1283:
                id = db.insert("AttachmentCCourse", null, values);
                break;
            case 1537:
                id = db.insert("ReplyCourse", null, values);
                break;
            case 1538:
                id = db.insert("ReplyCCourse", null, values);
                break;
            case 1539:
                tableName = MessageService.getReplyTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!ensureTableExists(db, tableName)) {
                        MainDbHelper.createReplyTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                break;
            case 1540:
                id = db.insert("ReplyVideoMeeting", null, values);
                break;
            case 1793:
                tableName = MessageService.getMsgMemberTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    // Member tables here and praise tables under 3073 are both created with the
                    // user-list schema.
                    if (!ensureTableExists(db, tableName)) {
                        MainDbHelper.createUserListTable(db, tableName);
                    }

                    id = db.insert(tableName, null, values);
                }
                break;
            case 2820:
                tableName = ImTableResolver.getTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!ensureTableExists(db, tableName)) {
                        MainDbHelper.createImMsgTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                break;
            case 2824:
                id = db.insert("IMMailBox", null, values);
                break;
            case 2829:
                id = db.insert("IMMsgLive", null, values);
                break;
            case 3073:
                tableName = MessageService.getPraiseTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!ensureTableExists(db, tableName)) {
                        MainDbHelper.createUserListTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                break;
            case 3329:
                tableName = MessageService.getNotifyTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!ensureTableExists(db, tableName)) {
                        MainDbHelper.createNotifyTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                break;
            case 3841:
                tableName = CourseCategoryRequest.getTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!ensureTableExists(db, tableName)) {
                        MainDbHelper.createCourseMessageTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                break;
            case 4097:
                tableName = CourseCollegeManager.getTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!ensureTableExists(db, tableName)) {
                        MainDbHelper.createCCourseMessageTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                break;
            case 4353:
                id = db.insert("MsgCacheSearch", null, values);
                break;
            default:
                throw new UnknownUriException("Unknown URI: " + uri);
        }
        // With id -1 this gives a URI such as ".../m/gno/123/-1", which batch callers detect as a
        // failure.
        Uri r = ContentUris.withAppendedId(uri, id);
        // Notification goes to the URI the caller used, without the id, and only for a positive
        // row id with no marker set.
        if ((id > 0L) && !loading) {
            context.getContentResolver().notifyChange(uri, null);
        }

        LogUtils.log(TAG, "I/uri:" + uri.getPath() + ", values:" + values.toString() + ", result:" + r);
        return r != null ? r : ContentUris.withAppendedId(uri, id);
    }

    /**
     * Does no setup; the database is opened lazily by getDatabase on the first call that needs it.
     */
    @Override
    public boolean onCreate() {
        LogUtils.info(TAG, "onCreate");
        return false;
    }

    /**
     * Returns a cursor for the table or join chosen by the URI, or null when a per-group table is
     * absent or the query fails. Unlike delete and update, runtime errors are logged and turned
     * into a null result rather than rethrown; only unknown URIs still throw.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
        final SQLiteDatabase db = getDatabase(getContext());
        int table = uriMatcher.match(uri);
        int tableIndex = table >> 8;
        // Start time, used only for the timing in the log line.
        long timeMillis = SystemClock.elapsedRealtime();
        // Stays empty and is appended to the log when no query builder was used.
        String sql = "";
        SQLiteQueryBuilder qb = null;
        String limit = null;
        Cursor result = null;
        String tableName;
        String tag;
        List<String> paths;
        int pathsSize;
        try {
            switch (table) {
                case 0:
                case 256:
                case 512:
                case 768:
                case 1024:
                case 1280:
                case 1536:
                case 1792:
                case 2048:
                case 2304:
                case 2560:
                case 2816:
                case 3072:
                case 3328:
                case 3584:
                case 3840:
                case 4096:
                case 4352:
                case 4608:
                case 4864:
                case 5120:
                case 5376:
                case 5632:
                case 5888:
                case 6144:
                case 6400:
                case 6656:
                case 6912:
                case 7168:
                case 7424:
                case 7680:
                    result = db.query(tableNames[tableIndex], projection, where, whereArgs, null, null, sortOrder);
                    break;
                case 513:
                    qb = new SQLiteQueryBuilder();
                    // Each group row is joined to the GroupRelation row for the same group and
                    // user in which pId equals userId. Groups without such a row keep null
                    // relation columns.
                    qb.setTables("MGroup LEFT JOIN GroupRelation ON GroupRelation.gNo=MGroup.number AND GroupRelation.pId=GroupRelation.userId AND GroupRelation.userId=MGroup.userId");
                    result = qb.query(db, projection, where, whereArgs, null, null, sortOrder, null);
                    break;
                case 1025:
                    tableName = MessageService.getMessageTableName(uri.getLastPathSegment());
                    if (tableName != null && ensureTableExists(db, tableName)) {
                        result = db.query(tableName, projection, where, whereArgs, null, null, sortOrder);
                    }
                    break;
                case 1026:
                    result = db.query("Message_PS", projection, where, whereArgs, null, null, sortOrder);
                    break;
                case 1027:
                    result = db.query("Message_SUB", projection, where, whereArgs, null, null, sortOrder);
                    break;
                case 1281:
                    result = db.query("AttachmentIm", projection, where, whereArgs, null, null, sortOrder);
                    break;
                case 1282:
                    result = db.query("AttachmentCourse", projection, where, whereArgs, null, null, sortOrder);
                    break;
                case 1283:
                    result = db.query("AttachmentCCourse", projection, where, whereArgs, null, null, sortOrder);
                    break;
                case 1284:
                    // Resolves the per-group message table from the last segment and joins
                    // Attachment rows to it on msgId and userId. When that table does not exist,
                    // result stays null.
                    tableName = MessageService.getMessageTableName(uri.getLastPathSegment());
                    if (tableName != null && ensureTableExists(db, tableName)) {
                        qb = new SQLiteQueryBuilder();
                        qb.setTables("Attachment LEFT JOIN " + tableName + " ON Attachment.msgId="
                                + tableName + ".msgId AND Attachment.userId=" + tableName + ".userId");
                        result = qb.query(db, projection, where, whereArgs, null, null, sortOrder);
                    }
                    break;
                case 1537:
                    result = db.query("ReplyCourse", projection, where, whereArgs, null, null, sortOrder);
                    break;
                case 1538:
                    result = db.query("ReplyCCourse", projection, where, whereArgs, null, null, sortOrder);
                    break;
                case 1539:
                    tableName = MessageService.getReplyTableName(uri.getLastPathSegment());
                    if (tableName != null && ensureTableExists(db, tableName)) {
                        result = db.query(tableName, projection, where, whereArgs, null, null, sortOrder);
                    }
                    break;
                case 1540:
                    result = db.query("ReplyVideoMeeting", projection, where, whereArgs, null, null, sortOrder);
                    break;
                case 1793:
                    tableName = MessageService.getMsgMemberTableName(uri.getLastPathSegment());
                    if (tableName != null && ensureTableExists(db, tableName)) {
                        result = db.query(tableName, projection, where, whereArgs, null, null, sortOrder);
                    }
                    break;
                case 2049:
                    qb = new SQLiteQueryBuilder();
                    // Joins each group-app relation to the App row with the same type and user.
                    qb.setTables("GroupAppRelation LEFT JOIN App ON App.type=GroupAppRelation.type AND App.userId=GroupAppRelation.userId");
                    result = qb.query(db, projection, where, whereArgs, null, null, sortOrder, null);
                    break;
                case 2562:
                    qb = new SQLiteQueryBuilder();
                    // The FROM clause has a '?' for userId inside the subquery, and it comes
                    // before the caller's WHERE. The first whereArgs element therefore binds to it
                    // and the rest to the selection; for example {"u1", "u1"} with where
                    // "IMSession.userId=?" fills both. The subquery keeps one msgId per cId, which
                    // is joined to the session on wuId and then back to IMMsg for that message's
                    // columns.
                    qb.setTables("IMSession LEFT JOIN (SELECT msgId,cId FROM (SELECT msgId,cId FROM IMMsg WHERE userId=? ORDER BY cId,rTime ASC,_id ASC) GROUP BY cId) A ON A.cId=wuId LEFT JOIN IMMsg ON IMMsg.msgId=A.msgId AND IMMsg.userId=IMSession.userId");
                    result = qb.query(db, projection, where, whereArgs, null, null, sortOrder, null);
                    break;
                case 2563:
                    qb = new SQLiteQueryBuilder();
                    // Same shape as 2562 but reading IMMailBox, aliased as IMMsg so projections
                    // and selections written for 2562 apply unchanged. The leading '?' again takes
                    // the first whereArgs element.
                    qb.setTables("IMSession LEFT JOIN (SELECT msgId,cId FROM (SELECT msgId,cId FROM IMMailBox WHERE userId=? ORDER BY cId,rTime ASC,_id ASC) GROUP BY cId) A ON A.cId=wuId LEFT JOIN IMMailBox AS IMMsg ON IMMsg.msgId=A.msgId AND IMMsg.userId=IMSession.userId");
                    result = qb.query(db, projection, where, whereArgs, null, null, sortOrder, null);
                    break;
                case 2817:
                    // The last segment is the number from im/limit/#, passed as LIMIT; im/limit/20
                    // returns at most 20 rows.
                    result = db.query("IMMsg", projection, where, whereArgs, null, null, sortOrder, uri.getLastPathSegment());
                    break;
                case 2818:
                case 2819:
                case 2822:
                case 2823:
                case 2825:
                case 2826:
                    // IM messages joined with their attachments, optionally per group and limited
                    tag = null;
                    // 2818 and 2825 carry no path arguments, and the other codes read their
                    // segments from the end. im/gno_a/ABC/limit/20 splits into [im, gno_a, ABC,
                    // limit, 20], so limit is at size-1 and tag at size-3. im/gno_a/ABC has its
                    // tag at size-1, while im/a/limit/20 and im/mb_a/limit/20 carry only a limit.
                    if (table != 2818 && table != 2825) {
                        paths = uri.getPathSegments();
                        pathsSize = paths.size();
                        if (table == 2819 || table == 2826) {
                            limit = paths.get(pathsSize - 1);
                        } else if (table == 2822) {
                            tag = paths.get(pathsSize - 1);
                        } else {
                            limit = paths.get(pathsSize - 1);
                            tag = paths.get(pathsSize - 3);
                        }
                    }
                    tableName = null;
                    // A tag whose table is absent leaves result null; the break leaves the switch
                    // without querying.
                    if (tag != null) {
                        tableName = ImTableResolver.getTableName(tag);
                        if (tableName == null || !ensureTableExists(db, tableName)) {
                            break;
                        }
                    }
                    // Without a tag the source is IMMailBox for the mailbox variants 2825 and
                    // 2826, and IMMsg otherwise.
                    if (tableName == null) {
                        tableName = (table == 2825 || table == 2826) ? "IMMailBox" : "IMMsg";
                    }
                    qb = new SQLiteQueryBuilder();
                    // Whatever the source table, it is aliased IMMsg and the attachment table
                    // Attachment, so callers can use the same qualified column names for every
                    // variant.
                    qb.setTables(String.format("%1$s AS IMMsg LEFT JOIN AttachmentIm AS Attachment ON"
                            + " Attachment.msgId=IMMsg.msgId AND Attachment.userId=IMMsg.userId", tableName));
                    result = qb.query(db, projection, where, whereArgs, null, null, sortOrder, limit);
                    break;
                case 2820:
                case 2821:
                    paths = uri.getPathSegments();
                    pathsSize = paths.size();
                    // im/gno/ABC takes its tag from the last segment; im/gno/ABC/limit/20 takes
                    // limit 20 from the last segment and ABC from the third from last.
                    if (table != 2821) {
                        tag = paths.get(pathsSize - 1);
                    } else {
                        limit = paths.get(pathsSize - 1);
                        tag = paths.get(pathsSize - 3);
                    }
                    tableName = ImTableResolver.getTableName(tag);
                    if (tableName != null && ensureTableExists(db, tableName)) {
                        result = db.query(tableName, projection, where, whereArgs, null, null, sortOrder, limit);
                    }
                    break;
                case 2824:
                    result = db.query("IMMailBox", projection, where, whereArgs, null, null, sortOrder);
                    break;
                case 2827:
                    result = db.query("IMMailBox", projection, where, whereArgs, null, null, sortOrder, uri.getLastPathSegment());
                    break;
                case 2828:
                    // The last segment is the GROUP BY clause; im/gb/cId groups IMMsg rows by cId.
                    result = db.query("IMMsg", projection, where, whereArgs, uri.getLastPathSegment(), null, sortOrder);
                    break;
                case 2829:
                    result = db.query("IMMsgLive", projection, where, whereArgs, null, null, sortOrder);
                    break;
                case 2830:
                    String lastSegment = uri.getLastPathSegment();
                    // The number after im/live/limit/ becomes the LIMIT.
                    result = db.query("IMMsgLive", projection, where, whereArgs, null, null, sortOrder, lastSegment);
                    break;
                case 3073:
                    tableName = MessageService.getPraiseTableName(uri.getLastPathSegment());
                    if (tableName != null && ensureTableExists(db, tableName)) {
                        result = db.query(tableName, projection, where, whereArgs, null, null, sortOrder);
                    }
                    break;
                case 3329:
                    tableName = MessageService.getNotifyTableName(uri.getLastPathSegment());
                    if (tableName != null && ensureTableExists(db, tableName)) {
                        result = db.query(tableName, projection, where, whereArgs, null, null, sortOrder);
                    }
                    break;
                case 3585:
                    // Unread rows grouped by gno and type, keeping only groups where C_COUNT>0.
                    result = db.query("Unread", projection, where, whereArgs, "gno,type", "C_COUNT>0", sortOrder);
                    break;
                case 3588:
                    // Groups by the clause in the last segment; the caller's sortOrder is not
                    // applied on this path.
                    result = db.query("Unread", projection, where, whereArgs, uri.getLastPathSegment(), null, null);
                    break;
                case 3589:
                    // Groups by gno alone, with no HAVING filter, and applies the caller's sort
                    // order.
                    result = db.query("Unread", projection, where, whereArgs, "gno", null, sortOrder);
                    break;
                case 3841:
                    tableName = CourseCategoryRequest.getTableName(uri.getLastPathSegment());
                    if (tableName != null && ensureTableExists(db, tableName)) {
                        result = db.query(tableName, projection, where, whereArgs, null, null, sortOrder);
                    }
                    break;
                case 4097:
                    tableName = CourseCollegeManager.getTableName(uri.getLastPathSegment());
                    if (tableName != null && ensureTableExists(db, tableName)) {
                        result = db.query(tableName, projection, where, whereArgs, null, null, sortOrder);
                    }
                    break;
                case 4353:
                    result = db.query("MsgCacheSearch", projection, where, whereArgs, null, null, sortOrder);
                    break;
                case 39168:
                    // The last segment, as built by getTableNamesUri, is passed straight to
                    // TableUtils.queryTableNames.
                    result = TableUtils.queryTableNames(db, uri.getLastPathSegment());
                    break;
                default:
                    throw new UnknownUriException("Unknown URI: " + uri);
            }
        } catch (UnknownUriException ue) {
            // throw this out
            throw ue;
        } catch (RuntimeException e) {
            // Query errors are logged and yield a null cursor instead of propagating, so callers
            // must handle null.
            String errorLog = String.format("Query error/uri:%s, selection:%s, selectionArgs:%s", uri, where,
                    whereArgs != null ? Arrays.toString(whereArgs) : "");
            LogUtils.log(TAG, errorLog, e);
            result = null;
        }

        // For builder cases the log includes the SQL rebuilt from the same arguments; for the
        // others the empty sql string is appended.
        LogUtils.log(TAG, "Q/uri:" + uri.getPath()
                + ", time:" + (SystemClock.elapsedRealtime() - timeMillis) + "ms"
                + ", proj:" + (projection == null ? "*" : Arrays.toString(projection))
                + (qb != null ? (", tables:" + qb.getTables()) : "")
                + ", selection:" + StringUtils.concat(where)
                + ", selectionArgs:" + (whereArgs != null ? Arrays.toString(whereArgs) : "")
                + ", sortOrder:" + StringUtils.concat(sortOrder)
                + (qb != null ? (", sql: " + qb.buildQuery(projection, where, whereArgs, null, null, sortOrder, limit)) : sql));
        return result;
    }

    /**
     * Updates rows in the table chosen by the URI and returns the count; several codes instead
     * update or insert. Cases that set tableName share the single update after the switch, while
     * cases that write themselves leave it null and set id directly. Absent per-group tables are
     * skipped, giving 0.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String where, String[] whereArgs) {
        final Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        int table = uriMatcher.match(uri);
        int tableIndex = table >> 8;
        int id = 0;
        boolean loading = false;
        String tableName = null;
        // A "d'n" value suppresses the change notification
        if (values.containsKey("d'n")) {
            // As in insert, the marker is dropped from values before any write, so it never
            // reaches a column.
            loading = values.getAsBoolean("d'n");
            values.remove("d'n");
        }
        try {
            switch (table) {
                case 0:
                case 256:
                case 512:
                case 768:
                case 1024:
                case 1280:
                case 1536:
                case 1792:
                case 2048:
                case 2304:
                case 2560:
                case 2816:
                case 3072:
                case 3328:
                case 3584:
                // 3586 shares Unread's high byte (14), so it updates Unread just like its base
                // code. 4608 is left out of this list because it has its own upsert case below.
                case 3586:
                case 3840:
                case 4096:
                case 4352:
                case 4864:
                case 5120:
                case 5376:
                case 5632:
                case 5888:
                case 6144:
                case 6400:
                case 6656:
                case 6912:
                case 7168:
                case 7424:
                case 7680:
                    tableName = tableNames[tableIndex];
                    break;
                case 1025:
                    tableName = MessageService.getMessageTableName(uri.getLastPathSegment());
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 1026:
                    tableName = "Message_PS";
                    break;
                case 1027:
                    tableName = "Message_SUB";
                    break;
                case 1281:
                    tableName = "AttachmentIm";
                    break;
                case 1282:
                    tableName = "AttachmentCourse";
                    break;
                case 1283:
                    tableName = "AttachmentCCourse";
                    break;
                case 1537:
                    tableName = "ReplyCourse";
                    break;
                case 1538:
                    tableName = "ReplyCCourse";
                    break;
                case 1539:
                    tableName = MessageService.getReplyTableName(uri.getLastPathSegment());
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 1540:
                    tableName = "ReplyVideoMeeting";
                    break;
                case 1793:
                    tableName = MessageService.getMsgMemberTableName(uri.getLastPathSegment());
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 2561:
                    // Only mTime is applied to an existing session, so the other supplied fields
                    // do not overwrite a matched row.
                    ContentValues valuesHam = new ContentValues(1);
                    valuesHam.put("mTime", values.getAsLong("mTime"));
                    id = db.update("IMSession", valuesHam, where, whereArgs);
                    // When no session matched, the full values are inserted with cTime set to the
                    // same mTime; for example mTime 1000 gives a new row with cTime 1000. id stays
                    // 0 on that path, so this method sends no notification itself. The nested
                    // insert notifies its own URI, because the marker has already been removed
                    // from values.
                    if (id < 1) {
                        values.put("cTime", values.getAsLong("mTime"));
                        insert(ContentUris2.ImSessionDefinition.CONTENT_URI, values);
                    }
                    break;
                case 2564:
                    id = db.update("IMSession", values, where, whereArgs);
                    break;
                case 2820:
                    tableName = ImTableResolver.getTableName(uri.getLastPathSegment());
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 2824:
                    tableName = "IMMailBox";
                    break;
                case 2829:
                    tableName = "IMMsgLive";
                    break;
                case 3073:
                    tableName = MessageService.getPraiseTableName(uri.getLastPathSegment());
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 3329:
                    tableName = MessageService.getNotifyTableName(uri.getLastPathSegment());
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 3587:
                    // Update-or-insert on Unread. When no row matched, the same values go through
                    // insert() on ContentUris2.MessageTable.CONTENT_URI and land in whichever
                    // table that URI matches there; id stays 0.
                    id = db.update("Unread", values, where, whereArgs);
                    if (id < 1) {
                        insert(ContentUris2.MessageTable.CONTENT_URI, values);
                    }
                    break;
                case 3590:
                    id = db.update("Unread", values, where, whereArgs);
                    break;
                case 3841:
                    tableName = CourseCategoryRequest.getTableName(uri.getLastPathSegment());
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 4097:
                    tableName = CourseCollegeManager.getTableName(uri.getLastPathSegment());
                    if (tableName == null || !ensureTableExists(db, tableName)) {
                        tableName = null;
                    }
                    break;
                case 4353:
                    tableName = "MsgCacheSearch";
                    break;
                case 4608:
                    // Upsert on PersonMemoInfo (tableIndex 18). If the update touched no row the
                    // values are inserted and id set to 1, so a successful insert still triggers
                    // the notification below.
                    id = db.update(tableNames[tableIndex], values, where, whereArgs);
                    if (id < 1) {
                        if (db.insert(tableNames[tableIndex], null, values) > 0) {
                            id = 1;
                        }
                    }
                    break;
                default:
                    throw new UnknownUriException("Unknown URI: " + uri);
            }

            // Skipped for the cases that wrote themselves, which leave tableName null.
            if (tableName != null) {
                id = db.update(tableName, values, where, whereArgs);
            }
        } catch (UnknownUriException ue) {
            // throw this out
            throw ue;
        } catch (RuntimeException e) {
            // Wrapped the same way as in delete: the message gains the URI, selection and
            // arguments, and the original stack trace is kept.
            String errorLog = String.format("Update error/uri:%s, selection:%s, selectionArgs:%s", uri, where,
                    whereArgs != null ? Arrays.toString(whereArgs) : "");
            LogUtils.log(TAG, errorLog, e);
            RuntimeException runtimeException = new RuntimeException(StringUtils.concat(errorLog, "\n", e.getMessage()));
            runtimeException.setStackTrace(e.getStackTrace());
            throw runtimeException;
        }

        // Notification is sent for the URI as given, only when at least one row changed and no
        // marker was set.
        if ((id > 0) && !loading) {
            context.getContentResolver().notifyChange(uri, null);
        }

        LogUtils.log(TAG, "U/uri:" + uri.getPath()
                + ", values:" + values.toString()
                + ", where:" + StringUtils.concat(where)
                + ", whereArgs: " + (whereArgs != null ? Arrays.toString(whereArgs) : "")
                + ", result:" + id);
        return id;
    }

    /**
     * Signals a URI the matcher does not know. As an IllegalArgumentException, and so a
     * RuntimeException, it is caught first and rethrown unchanged in delete, query and update,
     * which keeps it out of their generic wrapping and logging.
     */
    public static class UnknownUriException extends IllegalArgumentException {
        public UnknownUriException(String message) {
            super(message);
        }
    }
}
