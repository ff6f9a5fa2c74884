/*
 * Loads a page of one user's message rows from a content provider on a background thread, turns
 * each row into a MessageModel, then hands the models and groups of their ids to
 * MessageLoaderHelper for status, group, dm, top, receipt, media and per-type passes before the
 * list reaches the caller. The query is built in layers: buildSelection and buildSelectionArgs
 * give the base condition and its values in matching order, filterSelection and
 * filterSelectionArgs add the account type and extra condition, and queryCursor adds the time
 * bound and sort order. The nested loaders replace only some of these layers. A kept list is
 * handed back on start, and a content observer on five URIs forces a reload when the store
 * changes.
 */
package cn.soldalix.groups.logic.message;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.MessageLoaderHelper;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageListLoader extends AsyncTaskLoader<ArrayList<MessageModel>> {

    /**
     * Projection read by loadInBackground by position, index 0 msgId through index 42 is_example,
     * so adding, removing or moving a name here means changing the matching cursor index there;
     * every nested loader reuses this same array.
     */
    public static final String[] columns = new String[]{
            "msgId",
            "fuId",
            "fun",
            "fua",
            "content",
            "cTime",
            "ls",
            "type",
            "title",
            "et",
            "ex",
            "tName",
            "readed",
            "rc",
            "lc",
            "gName",
            "gNo",
            "cId",
            "cName",
            "revC",
            "nScore",
            "bh",
            "fcId",
            "smId",
            "mType",
            "mJson",
            "status",
            "isP",
            "iss",
            "pMsgId",
            "clientId",
            "isTop",
            "re",
            "mainDisplay",
            "parentType",
            "rcm",
            "cardType",
            "action",
            "isInterface",
            "tag",
            "groupId",
            "groupLogo",
            "is_example",
    };
    /**
     * 最新一条消息的时间
     */
    private long sinceTime = -1L;
    /**
     * 查询类型, 为null或空的话是所有类型
     */
    protected String[] types;
    /**
     * 排除类型, 为null或空的话是所有类型
     */
    protected String[] excludedTypes;
    /**
     * 是否使用gNo作为查询条件
     */
    protected boolean useGroupNo = true;

    /**
     * Companion URIs for the same user, taken from MessageService in the constructor;
     * loadInBackground reads group and top info from uriA, status from uriB and dm info from uriC,
     * and onStartLoading watches all three.
     */
    private Uri uriA;
    private Uri uriB;
    private Uri uriC;

    /**
     * groupNo holds the constructor's requestId; buildSelectionArgs binds it to each userId=?
     * placeholder, including the DMIds subquery, while userId fills gNo=? when useGroupNo is on.
     */
    private String userId;
    private String groupNo;
    /**
     * The store the base query reads; UriFilteredLoader replaces it, other subclasses override
     * getUri, and the observer watches whatever getUri returns at the first start.
     */
    protected Uri uri;

    /**
     * Each flag turns on one MessageLoaderHelper pass in loadInBackground; group, dm and top
     * passes can also be forced on by the types found in the page.
     */
    private boolean notifyGroup;
    private boolean notifyStatus;
    private boolean notifyDm;
    private boolean notifyTop;
    private boolean notifyReceipt;

    /**
     * Created on the first start and kept until onReset; while it exists a start does not register
     * again, so each URI is watched once.
     */
    private Loader<ArrayList<MessageModel>>.ForceLoadContentObserver observer;

    /**
     * Passed to loadMediaInfo, the one helper pass that runs on every page with ordinary rows.
     */
    private MessageLoaderHelper.MessageResultListener listener;

    /**
     * Handed unchanged to loadGroupInfo; this class does not read it itself.
     */
    private ArrayList<String> ids;

    /**
     * The last delivered result, or a list set through setCachedData or setResult; onStartLoading
     * hands it back first and onReset empties it.
     */
    private ArrayList<MessageModel> items;

    /**
     * Passed only to loadStatusInfo.
     */
    private MessageLoaderHelper.GroupResultListener gListener;

    public void setListener(MessageLoaderHelper.MessageResultListener listener) {
        this.listener = listener;
    }
   /**
    * Passed to loadGroupInfo and loadTopInfo.
    */
   private  MessageLoaderHelper.HandledResultListener hListener;

    public void setGListener(MessageLoaderHelper.GroupResultListener gListener) {
        this.gListener = gListener;
    }

    public void setHListener(MessageLoaderHelper.HandledResultListener hListener) {
        this.hListener = hListener;
    }

    public void setAutoRefresh(boolean autoRefresh) {
    }

    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }

    public void setItems(ArrayList<MessageModel> items) {
        this.items = items;
    }

    /**
     * Only the time is stored; a value above -1 makes queryCursor add cTime>=? with it and drops
     * the 20-row limit from getSortOrder.
     */
    public void setSinceTime(String userId, long sinceTime) {
        this.sinceTime = sinceTime;
    }

    /**
     * The oldest message the list has reached (its id and time): the rows from then on are read;
     * a time of -1 goes back to the newest page. The time alone orders the rows.
     */
    public void setAnchor(String msgId, long time) {
        this.sinceTime = time;
    }

    public void setMessageResultListener(MessageLoaderHelper.MessageResultListener listener) {
        setListener(listener);
    }

    public void setGroupResultListener(MessageLoaderHelper.GroupResultListener listener) {
        setGListener(listener);
    }

    public void setHandledResultListener(MessageLoaderHelper.HandledResultListener listener) {
        setHListener(listener);
    }

    /** The message types listed (none: all). */
    public void setMessageTypes(String[] types) {
        setTypes(types);
    }

    /** A result read already (on the caller's thread), handed back on start in place of a new query. */
    public void setCachedData(ArrayList<MessageModel> items) {
        setItems(items);
    }

    /**
     * Same effect as setCachedData: this list is what the next start hands back.
     */
    public void setResult(ArrayList<MessageModel> items) {
        setItems(items);
    }

    /**
     * When non-empty, types wins over excludedTypes in buildSelection and buildSelectionArgs; both
     * are read at query time, so a change takes effect on the next load.
     */
    public void setTypes(String[] types) {
        this.types = types;
    }

    public void setExcludedTypes(String[] excludedTypes) {
        this.excludedTypes = excludedTypes;
    }

    /**
     * False swaps the first condition from gNo=? to userId=? and its value from getUserId() to
     * getGroupNo().
     */
    public void setUseGroupNo(boolean useGroupNo) {
        this.useGroupNo = useGroupNo;
    }

    /**
     * Whether the loader reads the store as soon as it starts with nothing in hand (the default).
     * Off, a start with no result handed to it (setCachedData) reads nothing: the first read waits
     * for a change of the store or an onContentChanged call.
     */
    private boolean preload = true;

    /** The kind of account the listed rows were kept for (userType); 0: every kind. */
    private int accountType;

    /** A condition of the caller's own added to the selection (none: null or empty). */
    private String extraSelection;

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setExtraSelection(String extraSelection) {
        this.extraSelection = extraSelection;
    }

    /**
     * The selection with the account type and the extra selection after it. A row with no
     * userType stays listed, as the NULL rule of buildSelection keeps rows with no type. The
     * account type's placeholder comes last, so filterSelectionArgs adds its value last.
     */
    protected String filterSelection(String selection) {
        StringBuilder sb = new StringBuilder(selection);
        // The extra condition is appended as raw text and filterSelectionArgs adds no value for
        // it, so whatever it tests must be written into the text itself.
        if (!StringUtils.isEmpty(extraSelection)) {
            sb.append(" AND (").append(extraSelection).append(")");
        }
        // Appended after the extra condition so its placeholder is the last one filterSelection
        // adds.
        if (accountType != 0) {
            sb.append(" AND (userType=? OR userType IS NULL)");
        }
        return sb.toString();
    }

    /** The arguments of filterSelection(buildSelection()): buildSelectionArgs, then the account type. */
    protected String[] filterSelectionArgs(String[] args) {
        // 0 means every account kind, so the values pass through unchanged, matching
        // filterSelection, which adds no placeholder either.
        if (accountType == 0) {
            return args;
        }
        // Example: base values [u, g, g] with accountType 2 become [u, g, g, "2"], the last one
        // filling userType=?.
        String[] nArgs = new String[args.length + 1];
        System.arraycopy(args, 0, nArgs, 0, args.length);
        nArgs[args.length] = String.valueOf(accountType);
        return nArgs;
    }

    /**
     * Stores requestId as groupNo and userId as userId, then derives the main and three companion
     * URIs from userId through MessageService.
     */
    public MessageListLoader(Context context, String groupNumber, String userId,
                             String requestId, boolean notifyGroup, boolean notifyStatus,
                             boolean notifyDm, boolean notifyTop, boolean notifyReceipt) {
        super(context);
        this.userId = userId;
        this.groupNo = requestId;
        this.notifyGroup = notifyGroup;
        this.notifyStatus = notifyStatus;
        this.notifyDm = notifyDm;
        this.notifyTop = notifyTop;
        this.notifyReceipt = notifyReceipt;
        this.uri = MessageService.getUri(userId);
        this.uriA = MessageService.getUriA(userId);
        this.uriB = MessageService.getUriB(userId);
        this.uriC = MessageService.getUriC(userId);

        // AsyncTaskLoader waits at least 200 ms after one load finishes before running the next,
        // so a burst of store changes seen by the observer collapses into fewer reloads.
        setUpdateThrottle(200);
    }

    protected Uri getUri() {
        return uri;
    }

    protected String getUserId() {
        return userId;
    }

    protected String getGroupNo() {
        return groupNo;
    }

    protected Uri getUriA() {
        return uriA;
    }

    protected Uri getUriB() {
        return uriB;
    }

    protected Uri getUriC() {
        return uriC;
    }

    /**
     * The media table; loadMediaInfo reads it and onStartLoading watches it.
     */
    protected Uri getMessageUri() {
        return ContentUris2.MediaUris.CONTENT_URI;
    }

    /**
     * Placeholders appear in the order buildSelectionArgs fills them: the first condition, then
     * one per type or excluded type, then userId, then the DMIds subquery's userId.
     */
    protected String buildSelection() {
        StringBuilder sb = new StringBuilder();
        sb.append(useGroupNo ? "gNo=?" : "userId=?");
        // A non-empty types list takes precedence; excludedTypes is used only when types is null
        // or empty.
        if (types != null && types.length > 0) {
            sb.append(" AND ").append("type");
            ContentHelper.appendInPlaceholders(types.length, sb);
        } else if (excludedTypes != null && excludedTypes.length > 0) {
            sb.append(" AND (").append("type");
            // One excluded type uses != with a single placeholder, more use NOT with the
            // placeholders from appendInPlaceholders; the OR type IS NULL clause keeps untyped
            // rows, which != and NOT IN would drop in SQL.
            if (excludedTypes.length == 1) {
                sb.append("!=?");
            } else {
                sb.append(" NOT");
                ContentHelper.appendInPlaceholders(excludedTypes.length, sb);
            }
            sb.append(" OR ").append("type").append(" IS NULL").append(")");
        }
        // A NULL mainDisplay counts as shown; only an explicit 0 hides a row.
        sb.append(" AND (mainDisplay != 0 OR mainDisplay IS NULL)");
        sb.append(" AND userId=?");
        sb.append(" AND status NOT IN ('d','h')");
        // Rows whose msgId is listed in DMIds for this user are left out.
        sb.append(" AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)");
        return sb.toString();
    }

    /**
     * Example: types {"1002","1181"} with useGroupNo on give [userId, "1002", "1181", groupNo,
     * groupNo], five values for five placeholders; with neither list set the result is [userId,
     * groupNo, groupNo].
     */
    protected String[] buildSelectionArgs() {
        int p = 0;
        int j = 0;
        if ((types != null && types.length > 0) || (excludedTypes != null && excludedTypes.length > 0)) {
            // Length is the size of whichever list buildSelection used, plus three for the first
            // condition and the two userId values.
            int len = types != null && types.length > 0 ? types.length : excludedTypes.length;
            String[] args = new String[len + 3];
            args[p++] = useGroupNo ? getUserId() : getGroupNo();
            if (types != null && types.length > 0) {
                System.arraycopy(types, 0, args, p, types.length);
                p += types.length;
            } else {
                System.arraycopy(excludedTypes, 0, args, p, excludedTypes.length);
                p += excludedTypes.length;
            }
            args[p++] = getGroupNo();
            args[p] = getGroupNo();
            return args;
        }

        String[] args = new String[3];
        args[j++] = useGroupNo ? getUserId() : getGroupNo();
        args[j++] = getGroupNo();
        args[j] = getGroupNo();

        return args;

    }

    /**
     * Pinned rows come first (isTop DESC), then newest by cTime with msgId breaking ties; with no
     * anchor LIMIT 20 rides in the order string to ask for the newest 20 rows, and with an anchor
     * every row from the anchor time on is asked for.
     */
    protected String getSortOrder(long since) {
        return since > -1L ? "isTop DESC,cTime DESC,msgId DESC" : "isTop DESC,cTime DESC,msgId DESC LIMIT 20";
    }

    protected Cursor queryCursor() {
        long t = sinceTime;
        if (t > -1L) {
            // The time bound comes after the filtered selection, so its value must be the last
            // argument; example: base [u, g, g], accountType 2 and sinceTime 1500 give [u, g, g,
            // "2", "1500"].
            String selection = filterSelection(buildSelection()) + " AND cTime>=?";

            String[] args = filterSelectionArgs(buildSelectionArgs());
            String[] nArgs = new String[args.length + 1];
            System.arraycopy(args, 0, nArgs, 0, args.length);
            nArgs[nArgs.length - 1] = String.valueOf(t);
            return getContext().getContentResolver()
                    .query(getUri(), columns, selection, nArgs, getSortOrder(t));
        } else {
            return getContext().getContentResolver()
                    .query(getUri(), columns, filterSelection(buildSelection()), filterSelectionArgs(buildSelectionArgs()), getSortOrder(t));
        }
    }

    /**
     * Runs on the loader's worker thread: one query for the page, one pass over the cursor that
     * builds a model per row and sorts its id into groups by type, then MessageLoaderHelper passes
     * given those ids and the model list; models keep cursor order, so the sort order from
     * queryCursor is the list order.
     */
    @Override
    public ArrayList<MessageModel> loadInBackground() {
        final long t = SystemClock.uptimeMillis();

        // ids of all messages except types 1034 and 1031
        ArrayList<String> messageIds = null;
        ArrayList<String> aids = null;
        ArrayList<String> cids = null;
        ArrayList<String> dids = null;
        ArrayList<String> eids = null;

        // Set when certain types appear in the page, these force passes even when their notify
        // flags are off: excludeA turns on group and dm info, excludeC top info.
        boolean excludeA = false;
        boolean excludeC = false;

        ArrayList<MessageModel> messages = new ArrayList<MessageModel>();
        Cursor cursor = queryCursor();
        // With no rows every id list stays null and every pass below is skipped, giving an empty
        // list.
        if (ContentHelper.getCount(cursor) > 0) {
            messageIds = new ArrayList<String>();
            cids = new ArrayList<String>();
            dids = new ArrayList<String>();
            aids = new ArrayList<String>();
            eids = new ArrayList<String>();

            while (cursor.moveToNext()) {
                try {
                    MessageModel msg = new MessageModel();
                    // The model is added before its fields are read, so a row that throws partway
                    // stays in the list with the fields read so far, and 1034 and 1031 rows stay
                    // in the list even though their ids skip messageIds.
                    messages.add(msg);
                    String messageId = cursor.getString(0);
                    msg.setMsgId(messageId);
                    msg.setFromUserId(cursor.getString(1));
                    msg.setFromUserName(cursor.getString(2));
                    msg.setFromUserAccount(cursor.getString(3));
                    msg.setContent(cursor.getString(4));
                    msg.setCreateTime(cursor.getLong(5));
                    msg.setLocalStatus(cursor.getInt(6));
                    String type = cursor.getString(7);
                    msg.setType(type);
                    msg.setTitle(cursor.getString(8));
                    msg.setEt(cursor.getString(9));
                    msg.setEx(cursor.getString(10));
                    msg.setTargetName(cursor.getString(11));
                    msg.setReaded(cursor.getInt(12));
                    msg.setRc(cursor.getInt(13));
                    msg.setLc(cursor.getInt(14));
                    msg.setGroupName(cursor.getString(15));
                    msg.setGroupNumber(cursor.getString(16));
                    msg.setCategoryId(cursor.getString(17));
                    msg.setCategoryName(cursor.getString(18));
                    msg.setRevC(cursor.getInt(19));
                    msg.setNScore(cursor.getString(20));
                    msg.setBh(cursor.getString(21));
                    msg.setFcId(cursor.getString(22));
                    msg.setSmId(cursor.getString(23));
                    msg.setMType(cursor.getString(24));
                    msg.setMJson(cursor.getString(25));
                    msg.setStatus(cursor.getString(26));
                    msg.setIsP(cursor.getString(27));
                    msg.setIss(cursor.getInt(28));
                    msg.setPMsgId(cursor.getString(29));
                    msg.setClientId(cursor.getString(30));
                    msg.setIsTop(cursor.getInt(31));
                    msg.setRe(cursor.getString(32));
                    msg.setMainDisplay(cursor.getString(33));
                    msg.setParentType(cursor.getString(34));
                    msg.setRcm(cursor.getString(35));
                    msg.setCardType(cursor.getString(36));
                    msg.setAction(cursor.getString(37));
                    msg.setIsInterface(cursor.getInt(38));
                    msg.setTag(cursor.getString(39));
                    msg.setGroupId(cursor.getString(40));
                    msg.setGroupLogo(cursor.getString(41));
                    msg.setIsExample(cursor.getInt(42));

                    // 1040 ids go to aids and messageIds; 1034 and 1031 go only to cids or dids,
                    // as continue skips messageIds; 1077, 1039, 1055, 1265 and 1169 go to eids and
                    // messageIds; the other listed types set the force flags; any other type only
                    // joins messageIds.
                    if ("1040".equals(type)) {
                        aids.add(messageId);
                    } else if ("1034".equals(type)) {
                        cids.add(messageId);
                        continue;
                    } else if ("1031".equals(type)) {
                        dids.add(messageId);
                        continue;
                    } else if ("1077".equals(type)) {
                        eids.add(messageId);
                    } else if ("1039".equals(type)
                            || "1055".equals(type)
                            || "1265".equals(type)
                            || "1169".equals(type)
                            ) {
                        eids.add(messageId);
                    } else if ("1048".equals(type)
                            || "1238".equals(type)
                            || "1225".equals(type)
                            || "1224".equals(type)) {
                        excludeA = true;
                    }else if ("1302".equals(type) || "130201".equals(type) || "130501".equals(type)){
                        excludeA = true;
                        excludeC = true;
                    }else if ("1051".equals(type)){
                        excludeA = true;
                        excludeC = true;
                    }
                    messageIds.add(messageId);
                } catch (Exception e) {
                    LogUtils.error("MessageListLoader", "load message from db error cause:" + e.getMessage());
                }
            }
        }

        // Closed before the helper passes; the models and id lists hold all they are given by now.
        ContentHelper.closeCursor(cursor);

        if (messageIds != null && !messageIds.isEmpty()) {
            Context ctx = getContext();
            String[] ms = new String[messageIds.size()];
            messageIds.toArray(ms);

            // The passes run in a fixed order, status, group, dm, top, receipt, then media, which
            // runs whenever there are ordinary rows.
            if (notifyStatus) {
                MessageLoaderHelper.loadStatusInfo(ctx, getUriB(), ms, getGroupNo(), false, messages,gListener);
            }
            if (notifyGroup ||excludeA) {
                MessageLoaderHelper.loadGroupInfo(ctx, getUriA(), ms, getGroupNo(), messages, false,hListener,true, ids);
            }
            if (notifyDm ||excludeA) {
                MessageLoaderHelper.loadDmInfo(ctx, getUriC(), ms, getGroupNo(), messages,null);
            }
            if(notifyTop ||excludeC){
                MessageLoaderHelper.loadTopInfo(ctx, getUriA(), ms, getGroupNo(), messages,hListener);
            }
            if(notifyReceipt){
                MessageLoaderHelper.loadReceiptInfo(ctx, ContentUris2.ReceiptTable.CONTENT_URI, ms, getGroupNo(), messages);
            }
            MessageLoaderHelper.loadMediaInfo(ctx, getMessageUri(), ms, getGroupNo(), messages,listener);
            // The passes were given copies made by toArray, so clearing the list leaves them
            // intact.
            messageIds.clear();
        }

        // 1034 and 1031 rows get their own passes against the main store URI, each given only its
        // own ids.
        if (cids != null && !cids.isEmpty()) {
            String[] ms = new String[cids.size()];
            cids.toArray(ms);
            MessageLoaderHelper.loadType1034Info(getContext(), getUri(), ms, getGroupNo(), messages);
        }

        if (dids != null && !dids.isEmpty()) {
            String[] ms = new String[dids.size()];
            dids.toArray(ms);
            MessageLoaderHelper.loadType1031Info(getContext(), getUri(), ms, getGroupNo(), messages);
        }

        // 1040 rows get three passes: the group table, the main store and the dm URI.
        if (aids != null && !aids.isEmpty()) {
            String[] ms = new String[aids.size()];
            aids.toArray(ms);
            MessageLoaderHelper.loadType1040GroupInfo(getContext(), ContentUris2.GroupTable.CONTENT_URI, ms, getGroupNo(), messages);
            MessageLoaderHelper.loadType1040MessageInfo(getContext(), getUri(), ms, getGroupNo(), messages);
            MessageLoaderHelper.loadType1040DmInfo(getContext(), getUriC(), ms, getGroupNo(), messages);
        }

        // The notice table pass gets only the ids gathered in eids.
        if (eids != null && !eids.isEmpty()) {
            String[] ms = new String[eids.size()];
            eids.toArray(ms);
            MessageLoaderHelper.loadNoticeInfo(getContext(), ContentUris2.NoticeTable.CONTENT_URI, ms, getGroupNo(), messages);
        }

        LogUtils.debug("MessageListLoader", "loadInBackground cost " + (SystemClock.uptimeMillis() - t) + "ms");
        return messages;
    }

    /**
     * Keeps the list as the cached result even while stopped, so the next start hands it back
     * without a query; only a started loader passes it on.
     */
    @Override
    public void deliverResult(ArrayList<MessageModel> data) {

        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (data != null) {
                data.clear();
            }
            return;
        }
        this.items = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * Unregistering pairs with the single registration in onStartLoading, so a later start
     * registers afresh.
     */
    @Override
    protected void onReset() {
        super.onReset();

        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        // Ensure the loader has been stopped.
        stopLoading();

        // items is the same list object last delivered, so clearing it also empties the list the
        // caller received.
        if (items != null) {
            items.clear();
        }

        items = null;
    }

    /**
     * A cached result is handed back first. A new load runs only if content changed while stopped
     * or nothing is cached yet (and preload is on).
     */
    @Override
    protected void onStartLoading() {

        // Delivering first gives the caller the kept or preset list at once; a load forced below
        // replaces it later.
        if (items != null) {
            deliverResult(items);
        }

        // Start watching for changes in the app data.
        if (observer == null) {
            // ForceLoadContentObserver reloads at once while started and marks the content changed
            // while stopped, which takeContentChanged picks up on the next start;
            // notifyForDescendants true also catches changes to URIs under these five.
            observer = new ForceLoadContentObserver();
            ContentResolver cr = getContext().getContentResolver();
            // getUri is the overridden one in subclasses, so each watches the store it reads.
            cr.registerContentObserver(getMessageUri(), true, observer);
            cr.registerContentObserver(getUri(), true, observer);
            cr.registerContentObserver(getUriB(), true, observer);
            cr.registerContentObserver(getUriA(), true, observer);
            cr.registerContentObserver(getUriC(), true, observer);
        }

        if (takeContentChanged() || (items == null && preload)) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

     /**
     * Loader for the specific uri
     */
     public  static class UriFilteredLoader extends  MessageListLoader{

         /**
          * Arguments pass to the parent by position: requestId becomes its userId, groupNumber its
          * requestId and so groupNo, and b becomes notifyReceipt.
          */
         public UriFilteredLoader(Context context, String userId, String requestId, String groupNumber, boolean notifyGroup, boolean notifyStatus, boolean notifyDm, boolean notifyTop, boolean b, Long openUrl) {
             super(context, userId, requestId, groupNumber, notifyGroup, notifyStatus, notifyDm, notifyTop, b);
             this.uri = MessageService.getUriById(openUrl);
             // Off, the first condition is userId=? and it is bound to groupNo.
             this.useGroupNo = false;
         }

         /**
          * Read on each query; the observer keeps whatever URI was current at the first start.
          */
         public void setUri(Uri uri) {
             this.uri = uri;
         }

         /**
          * Ignores sinceTime and passes a null sort order, so rows come in the provider's default
          * order with no 20-row limit.
          */
         @Override
         protected Cursor queryCursor() {
             return getContext().getContentResolver()
                     .query(getUri(), columns, filterSelection(buildSelection()), filterSelectionArgs(buildSelectionArgs()), null);

         }
     }

    /**
     * Reads ReplyOrderLoader's URI with its own selection, so ReplyOrderLoader's msgType branch
     * never applies here.
     */
    public static class PMsgFilterLoader extends ReplyOrderLoader {

        public PMsgFilterLoader(Context context, String userId, String requestId, String groupNumber, boolean notifyGroup, boolean notifyStatus, boolean notifyDm, boolean notifyTop, Uri uri) {
            super(context, userId, requestId, groupNumber, notifyGroup, notifyStatus, notifyDm, notifyTop, uri);
        }

        @Override
        protected String buildSelection() {
            StringBuilder sb = new StringBuilder();
            sb.append(useGroupNo ? "gNo=?" : "userId=?");
            if (types != null && types.length > 0) {
                sb.append(" AND ").append("type");
                ContentHelper.appendInPlaceholders(types.length, sb);
            } else if (excludedTypes != null && excludedTypes.length > 0) {
                sb.append(" AND (").append("type");
                if (excludedTypes.length == 1) {
                    sb.append("!=?");
                } else {
                    sb.append(" NOT");
                    ContentHelper.appendInPlaceholders(excludedTypes.length, sb);
                }
                sb.append(" OR ").append("type").append(" IS NULL").append(")");
            }

            // Keeps reply rows only: in SQL pMsgId != 0 is not true for NULL, so rows with no
            // pMsgId drop out too; this replaces the mainDisplay rule, and the placeholders match
            // the base order, so the base buildSelectionArgs still fits.
            sb.append(" AND pMsgId != 0");
            sb.append(" AND userId=?");
            sb.append(" AND status NOT IN ('d','h')");
            sb.append(" AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)");
            return sb.toString();
        }
    }

    public static class ReplyOrderLoader extends MessageListLoader {

        private Uri uri2;

        private boolean lcOrder;

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        private String msgType;

        public ReplyOrderLoader(Context context, String userId, String requestId, String groupNumber, boolean notifyGroup, boolean notifyStatus, boolean notifyDm, boolean notifyTop, Uri uri) {
            // true fills notifyReceipt; by position requestId becomes userId and groupNumber
            // becomes groupNo.
            super(context, userId, requestId, groupNumber, notifyGroup, notifyStatus, notifyDm, notifyTop, true);
            this.uri2 = uri;
        }

        @Override
        protected String getSortOrder(long t) {

            if (!lcOrder) {
                return super.getSortOrder(t);
            }

            // The lc sort keeps the 20-row limit only with no anchor, as in the parent.
            return t > -1L ? "lc DESC,cTime DESC,msgId DESC" : "lc DESC, cTime DESC,msgId DESC LIMIT 20";
        }

        @Override
        protected String buildSelection() {

            // For msgType 1002, 1181 or 1208 only top-level rows are listed (pMsgId 0 or NULL) and
            // the mainDisplay rule is dropped; any other msgType uses the parent selection, and
            // the placeholder count matches the parent's either way.
            if (!StringUtils.isEmpty(msgType) && ("1002".equals(msgType)
                    || "1181".equals(msgType) || "1208".equals(msgType))) {
                StringBuilder sb = new StringBuilder();
                sb.append(useGroupNo ? "gNo=?" : "userId=?");
                if (types != null && types.length > 0) {
                    sb.append(" AND ").append("type");
                    ContentHelper.appendInPlaceholders(types.length, sb);
                } else if (excludedTypes != null && excludedTypes.length > 0) {
                    sb.append(" AND (").append("type");
                    if (excludedTypes.length == 1) {
                        sb.append("!=?");
                    } else {
                        sb.append(" NOT");
                        ContentHelper.appendInPlaceholders(excludedTypes.length, sb);
                    }
                    sb.append(" OR ").append("type").append(" IS NULL").append(")");
                }

                sb.append(" AND (").append("pMsgId =0").append(" OR ").append("pMsgId IS NULL)");
                sb.append(" AND userId=?");
                sb.append(" AND status NOT IN ('d','h')");
                sb.append(" AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)");
                return sb.toString();
            }

            return super.buildSelection();
        }

        public void setLcOrder(boolean lcOrder) {
            this.lcOrder = lcOrder;
        }

        @Override
        protected Uri getUri() {
            return uri2;
        }

        @Override
        protected Cursor queryCursor() {
            // With lcOrder on, sinceTime is ignored and the sort always comes from
            // getSortOrder(-1L), so the query always carries LIMIT 20 and never the cTime bound.
            if (lcOrder) {
                return getContext().getContentResolver()
                        .query(getUri(), columns, filterSelection(buildSelection()), filterSelectionArgs(buildSelectionArgs()), getSortOrder(-1L));
            }

            // Otherwise the parent adds the cTime bound when an anchor is set.
            return super.queryCursor();
        }
    }

    public static class GroupNoLoader extends MessageListLoader {
        private Uri uri3;

        public GroupNoLoader(Context context, String userId, String requestId, String groupNumber, boolean notifyGroup, boolean notifyStatus, boolean notifyDm, boolean notifyTop, Uri uri) {
            super(context, userId, requestId, groupNumber, notifyGroup, notifyStatus, notifyDm, notifyTop, true);
            this.uri3 = uri;
        }

        @Override
        protected String getSortOrder(long t) {
            // null leaves the order to the provider, with no limit.
            return null;
        }

        @Override
        protected String buildSelection() {
            // Only the group, user and status rules: no type filters, mainDisplay or DMIds
            // exclusions.
            return "gNo=? AND userId=? AND status NOT IN ('d','h')";
        }

        @Override
        protected String[] buildSelectionArgs() {
            // Two values in placeholder order: getUserId() fills gNo=?, getGroupNo() fills
            // userId=?.
            return new String[]{getUserId(), getGroupNo()};
        }

        @Override
        protected Uri getUri() {
            return uri3;
        }

        @Override
        protected Cursor queryCursor() {
            // sinceTime is ignored; no cTime bound is added.
            return getContext().getContentResolver()
                    .query(getUri(), columns, filterSelection(buildSelection()), filterSelectionArgs(buildSelectionArgs()), null);
        }
    }

    public static class FuIdLoader extends MessageListLoader {

        /**
         * Bound to fuId=?, the second placeholder.
         */
        private String fuId;
        private Uri uri3;
        /**
         * When non-empty, adds content LIKE ? with the value from ContentHelper.toLikeArgument.
         */
        private String fuIdFilter;

        public FuIdLoader(Context context, String userId, String requestId, String groupNumber, boolean notifyGroup, boolean notifyStatus, boolean notifyDm, boolean notifyTop, String fuId, Uri uri) {
            super(context, userId, requestId, groupNumber, notifyGroup, notifyStatus, notifyDm, notifyTop, true);
            this.fuId = fuId;
            this.uri3 = uri;
        }

        public void setFuIdFilter(String fuIdFilter) {
            this.fuIdFilter = fuIdFilter;
        }

        /**
         * types is ignored here; only excludedTypes is appended, after the fixed conditions, so
         * its values come last among the base arguments.
         */
        @Override
        protected String buildSelection() {
            StringBuilder sb = new StringBuilder();
            sb.append(!StringUtils.isEmpty(fuIdFilter)
                    ? "gNo=? AND fuId=? AND content LIKE ? AND userId=? AND status NOT IN ('d','h') AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)"
                    : "gNo=? AND fuId=? AND userId=? AND status NOT IN ('d','h') AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)"
            );
            if (excludedTypes != null && excludedTypes.length > 0) {
                sb.append(" AND (").append("type");
                if (excludedTypes.length == 1) {
                    sb.append("!=?");
                } else {
                    sb.append(" NOT");
                    ContentHelper.appendInPlaceholders(excludedTypes.length, sb);
                }
                sb.append(" OR ").append("type").append(" IS NULL").append(")");
            }
            return sb.toString();
        }

        @Override
        protected String[] buildSelectionArgs() {
            // Example: excludedTypes {"x","y"} and no filter give six values [userId, fuId,
            // groupNo, groupNo, "x", "y"]; with a filter its LIKE value sits third and the length
            // becomes seven.
            if (excludedTypes != null && excludedTypes.length > 0) {
                if (StringUtils.isEmpty(fuIdFilter)) {
                    String[] args = new String[excludedTypes.length + 4];
                    int j = 0;
                    args[j++] = getUserId();
                    args[j++] = fuId;
                    args[j++] = getGroupNo();
                    args[j++] = getGroupNo();

                    System.arraycopy(excludedTypes, 0, args, j, excludedTypes.length);

                    return args;
                } else {
                    String[] args = new String[excludedTypes.length + 5];
                    int j = 0;
                    args[j++] = getUserId();
                    args[j++] = fuId;
                    args[j++] = ContentHelper.toLikeArgument(fuIdFilter);
                    args[j++] = getGroupNo();
                    args[j++] = getGroupNo();

                    System.arraycopy(excludedTypes, 0, args, j, excludedTypes.length);
                    return args;
                }
            }

            if (StringUtils.isEmpty(fuIdFilter)) {
                return new String[]{getUserId(), fuId, getGroupNo(), getGroupNo()};
            } else {
                return new String[]{getUserId(), fuId, ContentHelper.toLikeArgument(fuIdFilter), getGroupNo(), getGroupNo()};
            }
        }

        /**
         * Queries go through the base queryCursor, so sinceTime and the isTop/cTime sort with its
         * 20-row limit still apply to this URI.
         */
        @Override
        protected Uri getUri() {
            return uri3;
        }
    }

    public static class LcOrderLoader extends MessageListLoader {

        private boolean lcOrder;

        private Uri lcUri;

        public LcOrderLoader(Context context, String userId, String requestId, String groupNumber, boolean notifyGroup, boolean notifyStatus, boolean notifyDm, boolean notifyTop, Uri uri) {
            super(context, userId, requestId, groupNumber, notifyGroup, notifyStatus, notifyDm, notifyTop, true);
            this.lcUri = uri;
        }

        /**
         * Unlike ReplyOrderLoader, lcOrder here keeps the base queryCursor, so an anchor still
         * adds the cTime bound and drops the limit.
         */
        @Override
        protected String getSortOrder(long t) {
            if (!lcOrder) {
                return super.getSortOrder(t);
            }

            return t > -1L ? "lc DESC,cTime DESC,msgId DESC" : "lc DESC, cTime DESC,msgId DESC LIMIT 20";
        }

        @Override
        protected String buildSelection() {

            // Only the user and status rules; types, excludedTypes, mainDisplay and DMIds are not
            // applied.
            return "userId=? AND status NOT IN ('d','h')";
        }

        public void setLcOrder(boolean lcOrder) {
            this.lcOrder = lcOrder;
        }

        @Override
        protected String[] buildSelectionArgs() {
            // One value, getGroupNo(), for userId=?.
            return new String[]{getGroupNo()};
        }

        @Override
        protected Uri getUri() {
            return lcUri;
        }
    }
}
