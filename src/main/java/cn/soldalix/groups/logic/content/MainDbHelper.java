package cn.soldalix.groups.logic.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The main database (MainV2.db) behind MGProvider. Every table carries the same set of columns,
 * the union of the columns the app reads and writes through the provider, so any row kind can be
 * stored in the table its uri names; untyped columns keep values as written. Per-group tables
 * (Message_TAG, Reply_TAG ...) are created on first insert by the create* helpers.
 */
public class MainDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "MainV2.db";
    private static final int VERSION = 1;

    /**
     * The column list shared by every table. ds and dm (an app's display mode) are integers that the group lists
     * and the group apps select with a text argument ("ds=?", "dm=?"), as ls (a message's send state) is in the
     * notices list ("ls=?"), and cTime (a row's time in milliseconds) is in the lists that read on from a time
     * ("cTime>=?"): they get integer affinity so that the argument compares as a number.
     */
    static final String COLUMNS =
            "\"aId\",\"appId\",\"app_ca_name\",\"bh\",\"cId\",\"cName\",\"cTime\" INTEGER,\"cardType\","
            + "\"clientId\",\"content\",\"dm\" INTEGER,\"ds\" INTEGER,\"eTime\",\"et\",\"ex\",\"fcId\",\"fuId\","
            + "\"fua\",\"fun\",\"gId\",\"gName\",\"gNo\",\"groupId\",\"groupLogo\",\"hasO\",\"hc\","
            + "\"isF\",\"isP\",\"isTop\",\"iss\",\"json\",\"lUri\",\"lc\",\"logo\",\"ls\" INTEGER,\"mId\","
            + "\"mJson\",\"mT\",\"mType\",\"mainDisplay\",\"mnIc\",\"mpIc\",\"msgId\",\"nScore\","
            + "\"name\",\"npIc\",\"number\",\"pId\",\"pMsgId\",\"parentType\",\"personId\","
            + "\"photo\",\"rId\",\"rUri\",\"rc\",\"rcm\",\"re\",\"readed\",\"revC\",\"sId\","
            + "\"size\",\"smId\",\"status\",\"tName\",\"tag\",\"title\",\"type\",\"url\",\"userId\","
            + "\"wuId\",\"orgType\",\"qrcode\",\"description\",\"year\",\"pinyin\",\"extension\","
            + "\"schoolId\",\"schoolName\",\"gradeType\",\"viewType\",\"campusId\",\"remark\","
            + "\"rootId\",\"sort\",\"count\",\"isOpen\",\"isChat\",\"isAudit\",\"isInvite\","
            + "\"isNew\",\"isReview\",\"isSubscribe\",\"isModifyNickname\",\"isAddressList\","
            + "\"isStudentNew\",\"childCount\",\"isWithdraw\",\"isShowApp\",\"ts\",\"sTs\",\"rUrl\","
            + "\"qUrl\",\"info\",\"app_ca_sort\",\"mU\",\"key\",\"obj\",\"iAd\",\"avatar\","
            + "\"userType\",\"mobile\",\"nickname\",\"studentNo\",\"role\",\"state\",\"birthday\","
            + "\"memberType\",\"readType\",\"sourceType\",\"sex\",\"isAdmin\",\"isManager\","
            + "\"accessType\",\"sInAbout\",\"mTime\",\"rTime\",\"C_COUNT\",\"action\",\"isInterface\","
            + "\"is_example\",\"categoryType\",\"userName\",\"viewCount\",\"commentCount\",\"praiseCount\","
            + "\"shareCount\",\"summary\",\"parentId\",\"subjectId\",\"unitId\",\"duration\",\"progress\","
            + "\"recommendFlag\",\"sortIndex\",\"studyCount\",\"teacherId\",\"topFlag\",\"fileId\","
            + "\"fileName\",\"lPath\",\"rsId\",\"authState\",\"eduDate\",\"subType\",\"openRange\","
            + "\"subCampusName\",\"gradeId\",\"smName\",\"isc\"";

    /** The fixed tables; MGProvider's tableNames with the sub-path tables. */
    static final String[] TABLES = {
            "LoginAccount", "User", "MGroup", "GroupRelation", "Message", "Attachment", "Reply",
            "MsgMember", "GroupAppRelation", "MetaData", "IMSession", "IMMsg", "Praise", "Notify",
            "Unread", "CourseMessage", "CCourseMessage", "MsgCache", "PersonMemoInfo", "SysMsg",
            "WMRMsg", "MPosition", "App", "DMIds", "MsgTime", "Children", "AddressDate", "Praxis",
            "PraxisAnswer", "OnlineServer", "MGroupO",
            "Message_PS", "Message_SUB", "AttachmentIm", "AttachmentCourse", "AttachmentCCourse",
            "ReplyCourse", "ReplyCCourse", "ReplyVideoMeeting", "IMMailBox", "IMMsgLive"};

    private static MainDbHelper instance;
    private static Context owner;

    /** One helper per application (a new application, as in a fresh process, opens its own). */
    public static synchronized MainDbHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || owner != app) {
            instance = new MainDbHelper(app);
            owner = app;
        }
        return instance;
    }

    private MainDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            createTable(db, table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    static void createTable(SQLiteDatabase db, String table) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + columnsOf(table) + ")");
    }

    /**
     * The columns of table: COLUMNS, but the IM message tables (IMMsg, IMMailBox) have no wuId (a
     * session's peer): MGProvider joins a session with its last message (is/join_last_msg,
     * is/join_last_mb) on an unqualified wuId, which must name the IMSession column alone. App has no
     * hc: the group apps (gar/app, GroupAppRelation joined with App) are filtered on an unqualified hc,
     * the relation's.
     */
    static String columnsOf(String table) {
        if ("IMMsg".equals(table) || "IMMailBox".equals(table)) {
            return COLUMNS.replace("\"wuId\",", "");
        }
        if ("App".equals(table)) {
            return COLUMNS.replace("\"hc\",", "");
        }
        return COLUMNS;
    }

    public static void createMessageTable(SQLiteDatabase db, String table) {
        createTable(db, table);
    }

    public static void createReplyTable(SQLiteDatabase db, String table) {
        createTable(db, table);
    }

    public static void createUserListTable(SQLiteDatabase db, String table) {
        createTable(db, table);
    }

    public static void createImMsgTable(SQLiteDatabase db, String table) {
        createTable(db, table);
    }

    public static void createNotifyTable(SQLiteDatabase db, String table) {
        createTable(db, table);
    }

    public static void createCourseMessageTable(SQLiteDatabase db, String table) {
        createTable(db, table);
    }

    public static void createCCourseMessageTable(SQLiteDatabase db, String table) {
        createTable(db, table);
    }
}
