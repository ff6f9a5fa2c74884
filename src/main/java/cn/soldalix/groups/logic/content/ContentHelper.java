package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Row helpers over the tables that MGProvider serves. Each nested class is one kind of row: the
 * logic classes fill it with its setters and write it with a(ContentValues); the screens read it
 * back with its static query methods. Every row belongs to one login user (column userId).
 */
public class ContentHelper {

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static int getCount(Cursor cursor) {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Appends "column IN (?,?,..)" and " AND extra=?" for each extra column to builder, and returns
     * the matching arguments: values first, then extraValues.
     */
    public static String[] buildInSelection(StringBuilder builder, String column, String[] values,
            String[] extraColumns, String[] extraValues) {
        builder.append(column).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        builder.append(')');
        int extra = extraColumns == null ? 0 : extraColumns.length;
        for (int i = 0; i < extra; i++) {
            builder.append(" AND ").append(extraColumns[i]).append("=?");
        }
        String[] args = new String[values.length + extra];
        System.arraycopy(values, 0, args, 0, values.length);
        if (extra > 0) {
            System.arraycopy(extraValues, 0, args, values.length, extra);
        }
        return args;
    }

    /** Whether the keep-alive job (MGJobServer) is run: only where the system has a job scheduler. */
    public static final JobConfig jobConfig = new JobConfig();

    public static class JobConfig {
        public boolean isEnabled(Context context) {
            return android.os.Build.VERSION.SDK_INT >= 21
                    && context.getSystemService(Context.JOB_SCHEDULER_SERVICE) != null;
        }
    }

    /** A projection of the row count. */
    public static final String[] PROJECTION_COUNT = {"COUNT(*)"};

    /** Appends " IN (?,?,..)" with count placeholders. */
    public static void appendInPlaceholders(int count, StringBuilder builder) {
        builder.append(" IN (");
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        builder.append(')');
    }

    public static void appendInClause(int count, StringBuilder builder) {
        appendInPlaceholders(count, builder);
    }

    /** The argument of "column LIKE ?" that matches text anywhere in the column. */
    public static String toLikeArgument(String text) {
        return "%" + text + "%";
    }

    /** The first column of the first row as a string (null when there is none); closes the cursor. */
    public static String readString(Cursor cursor) {
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            closeCursor(cursor);
        }
    }

    /** The first column of the first row as a number (0 when there is none); closes the cursor. */
    public static int readInt(Cursor cursor) {
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            closeCursor(cursor);
        }
    }

    /** The values of column in the rows of uri whose column is in ids, for this user. */
    static ArrayList<String> queryExisting(Context context, Uri uri, String column, String[] ids, String loginId) {
        ArrayList<String> found = new ArrayList<>();
        if (ids == null || ids.length == 0) {
            return found;
        }
        StringBuilder selection = new StringBuilder();
        String[] args = buildInSelection(selection, column, ids, new String[]{"userId"}, new String[]{loginId});
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection.toString(), args, null);
            while (cursor != null && cursor.moveToNext()) {
                found.add(cursor.getString(0));
            }
        } finally {
            closeCursor(cursor);
        }
        return found;
    }

    /**
     * A row as column values. Setters store under the row's column names; a(ContentValues) copies
     * them out for an insert or update.
     */
    abstract static class Row {
        final ContentValues values = new ContentValues();

        public void a(ContentValues out) {
            out.putAll(values);
        }

        String str(String column) {
            return values.getAsString(column);
        }

        int num(String column) {
            Integer v = values.getAsInteger(column);
            return v == null ? 0 : v;
        }

        void read(Cursor cursor) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i);
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        values.put(name, cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        values.put(name, cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        values.putNull(name);
                        break;
                    default:
                        values.put(name, cursor.getString(i));
                }
            }
        }
    }

    static <T extends Row> List<T> queryRows(Context context, Uri uri, String selection, String[] args,
            String order, Class<T> type) {
        ArrayList<T> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, selection, args, order);
            while (cursor != null && cursor.moveToNext()) {
                T row = type.newInstance();
                row.read(cursor);
                rows.add(row);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            closeCursor(cursor);
        }
        return rows;
    }

    static <T extends Row> T queryRow(Context context, Uri uri, String selection, String[] args, Class<T> type) {
        List<T> rows = queryRows(context, uri, selection, args, null, type);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * A group row (MGroup): id gId, number, name, type, status, parent pId, the rest of the group's
     * attributes, and ds (the data set it was saved with).
     */
    public static class GroupInfos extends Row {
        public void a(String userId) { values.put("userId", userId); }
        public void g(String gId) { values.put("gId", gId); }
        public void h(String number) { values.put("number", number); }
        public void l(String name) { values.put("name", name); }
        public void o(String logo) { values.put("logo", logo); }
        public void s(String type) { values.put("type", type); }
        public void m(String orgType) { values.put("orgType", orgType); }
        public void q(String status) { values.put("status", status); }
        public String A() { return str("status"); }
        public void e(String v) { values.put("qrcode", v); }
        public void c(String v) { values.put("description", v); }
        public void u(String v) { values.put("year", v); }
        public void p(String v) { values.put("pinyin", v); }
        public void d(String v) { values.put("extension", v); }
        public void j(String v) { values.put("schoolId", v); }
        public void k(String v) { values.put("schoolName", v); }
        public void r(String v) { values.put("title", v); }
        public void n(String parentId) { values.put("pId", parentId); }
        public void f(String v) { values.put("gradeType", v); }
        public void i(String v) { values.put("viewType", v); }
        public void w(String v) { values.put("campusId", v); }
        public void t(String v) { values.put("remark", v); }
        public void v(String v) { values.put("rootId", v); }
        public void b(long creationTime) { values.put("cTime", creationTime); }
        public void p(int sort) { values.put("sort", sort); }
        public void a(int count) { values.put("count", count); }
        public void i(int v) { values.put("isOpen", v); }
        public void n(int v) { values.put("isTop", v); }
        public void h(int v) { values.put("isChat", v); }
        public void d(int v) { values.put("isAudit", v); }
        public void k(int v) { values.put("isInvite", v); }
        public void f(int v) { values.put("isNew", v); }
        public void b(int v) { values.put("isReview", v); }
        public void c(int v) { values.put("isSubscribe", v); }
        public void j(int v) { values.put("isModifyNickname", v); }
        public void g(int v) { values.put("isAddressList", v); }
        public void e(int v) { values.put("isStudentNew", v); }
        public void m(int v) { values.put("childCount", v); }
        public void o(int v) { values.put("isWithdraw", v); }
        public void l(int v) { values.put("isShowApp", v); }

        /** The gIds among ids that already have a row in uri for this user. */
        public static ArrayList<String> queryExistIds(Context context, Uri uri, String[] ids, String loginId) {
            return queryExisting(context, uri, "gId", ids, loginId);
        }
    }

    /** An app row (App): appId, type, name, icons and urls, sort, status. */
    public static class PlanInfo extends Row {
        public String showInAbout;

        public void a(String userId) { values.put("userId", userId); }
        public void d(String appId) { values.put("appId", appId); }
        public void r(String type) { values.put("type", type); }
        public void j(String name) { values.put("name", name); }
        public void p(String status) { values.put("status", status); }
        public String l() { return str("status"); }
        public void b(long ts) { values.put("ts", ts); }
        public void b(int v) { values.put("sTs", v); }
        public void k(String logo) { values.put("logo", logo); }
        public void l(String icon) { values.put("npIc", icon); }
        public void h(String icon) { values.put("mnIc", icon); }
        public void i(String icon) { values.put("mpIc", icon); }
        public void s(String url) { values.put("url", url); }
        public void a(int sort) { values.put("sort", sort); }
        public void m(String v) { values.put("isF", v); }
        public void e(String json) { values.put("json", json); }
        public void g(String url) { values.put("rUrl", url); }
        public void f(String url) { values.put("qUrl", url); }
        public void q(String info) { values.put("info", info); }
        public void n(String name) { values.put("app_ca_name", name); }
        public void o(String sort) { values.put("app_ca_sort", sort); }
        public void c(String v) { values.put("hc", v); }

        @Override
        public void a(ContentValues out) {
            super.a(out);
            out.put("sInAbout", showInAbout);
        }

        public static ArrayList<String> queryExistIds(Context context, String[] ids, String loginId) {
            return queryExisting(context, ContentUris2.Apps.CONTENT_URI, "appId", ids, loginId);
        }
    }

    /**
     * A setting row (MetaData): mId, its type mT, key, value obj, the group number it belongs to in
     * ex, status.
     */
    public static class GroupSetting extends Row {
        public String id;
        public String key;
        public String extension;
        public String metaType;
        public ArrayList<cn.soldalix.groups.logic.transport.data.MetaData> metaDatas;

        public void a(String userId) { values.put("userId", userId); }
        public void h(String mId) { values.put("mId", mId); id = mId; }
        public void c(String v) { values.put("mU", v); }
        public void f(String k) { values.put("key", k); key = k; }
        public void k(String type) { values.put("mT", type); metaType = type; }
        public void i(String ex) { values.put("ex", ex); extension = ex; }
        public void d(String obj) { values.put("obj", obj); }
        public void g(String v) { values.put("mJson", v); }
        public String g() { return str("status"); }
        public void j(String status) { values.put("status", status); }
        public void e(String v) { values.put("mType", v); }

        public String getObj() { return str("obj"); }
        public String getValue() { return str("obj"); }
        public String getUserId() { return str("mU"); }

        @Override
        void read(Cursor cursor) {
            super.read(cursor);
            id = str("mId");
            key = str("key");
            extension = str("ex");
            metaType = str("mT");
        }

        public static ArrayList<String> queryExistIds(Context context, String[] ids, String loginId) {
            return queryExisting(context, ContentUris2.GroupSetting.CONTENT_URI, "mId", ids, loginId);
        }

        /** The setting of type metaType stored for a group (its number), or null. */
        public static GroupSetting query(Context context, String groupNumber, String metaType, String loginId) {
            return queryRow(context, ContentUris2.GroupSetting.CONTENT_URI, "ex=? AND mT=? AND userId=?",
                    new String[]{groupNumber, metaType, loginId}, GroupSetting.class);
        }
    }

    /**
     * An app of a group (GroupAppRelation, joined with App when read): aId, gId, type, name, how it
     * is displayed (dm), sort, icons and urls.
     */
    public static class ContentCache extends Row {
        public int count;
        public String isShowInAbout;

        public void a(String userId) { values.put("userId", userId); }
        public void p(String aId) { values.put("aId", aId); }
        public void e(String gId) { values.put("gId", gId); }
        public void s(String type) { values.put("type", type); }
        public void k(String name) { values.put("name", name); }
        public void r(String status) { values.put("status", status); }
        public String p() { return str("status"); }
        public void a(int displayMode) { values.put("dm", displayMode); }
        public void d(String v) { values.put("extension", v); }
        public void h(String v) { values.put("url", v); }
        public void d(int sort) { values.put("sort", sort); }
        public void f(String hc) { values.put("hc", hc); }
        public void l(String logo) { values.put("logo", logo); }
        public void m(String icon) { values.put("npIc", icon); }
        public void i(String icon) { values.put("mnIc", icon); }
        public void j(String icon) { values.put("mpIc", icon); }
        public void o(String v) { values.put("json", v); }
        public void c(int v) { values.put("iAd", v); }
        public void t(String url) { values.put("url", url); }
        public void b(int v) { values.put("isF", v); }
        public void q(String url) { values.put("rUrl", url); }
        public void n(String url) { values.put("qUrl", url); }
        public void g(String info) { values.put("info", info); }
        public void c(String name) { values.put("app_ca_name", name); }

        public String getType() { return str("type"); }
        public String getName() { return str("name"); }

        @Override
        public void a(ContentValues out) {
            super.a(out);
            out.put("count", count);
        }

        public static ArrayList<String> queryExistIds(Context context, String[] ids, String loginId) {
            return queryExisting(context, ContentUris2.GroupAppRelation.CONTENT_URI, "aId", ids, loginId);
        }
    }

    /**
     * A member of a group (GroupRelation): rId, the group number gNo, the person pId, name, role and
     * status.
     */
    public static class GroupMember extends Row {
        public void a(String userId) { values.put("userId", userId); }
        public void r(String rId) { values.put("rId", rId); }
        public void n(String gNo) { values.put("gNo", gNo); }
        public void f(String personId) { values.put("pId", personId); }
        public void o(String name) { values.put("name", name); }
        public void m(String v) { values.put("avatar", v); }
        public void u(String v) { values.put("userType", v); }
        public void s(String status) { values.put("status", status); }
        public String p() { return str("status"); }
        public void e(String v) { values.put("mobile", v); }
        public void j(String v) { values.put("nickname", v); }
        public void w(String v) { values.put("studentNo", v); }
        public void c(String v) { values.put("role", v); }
        public void l(String v) { values.put("title", v); }
        public void k(String v) { values.put("pinyin", v); }
        public void t(String v) { values.put("state", v); }
        public void i(String v) { values.put("birthday", v); }
        public void g(String v) { values.put("extension", v); }
        public void p(String v) { values.put("personId", v); }
        public void d(String v) { values.put("gId", v); }
        public void h(String v) { values.put("memberType", v); }
        public void v(String v) { values.put("readType", v); }
        public void q(String v) { values.put("sourceType", v); }
        public void a(int v) { values.put("readed", v); }
        public void e(int v) { values.put("sort", v); }
        public void c(int v) { values.put("isTop", v); }
        public void b(int v) { values.put("sex", v); }
        public void g(int v) { values.put("isAdmin", v); }
        public void f(int v) { values.put("isManager", v); }
        public void d(int v) { values.put("accessType", v); }

        public String getId() { return str("rId"); }
        public String getName() { return str("name"); }
        public String getUserId() { return str("pId"); }
        public String getAvatar() { return str("avatar"); }
        public String getUserType() { return str("userType"); }
        /** The relation's type (GroupRelationInfo.q(), stored by h(String)). */
        public String getType() { return str("memberType"); }
        public String getState() { return str("state"); }
        public String getRole() { return str("role"); }

        public static ArrayList<String> queryExistIds(Context context, String[] ids, String loginId) {
            return queryExisting(context, ContentUris2.Relation.CONTENT_URI, "rId", ids, loginId);
        }

        /** The member row of person personId in the group numbered groupNumber, or null. */
        public static GroupMember query(Context context, String groupNumber, String personId, String loginId) {
            return queryRow(context, ContentUris2.Relation.CONTENT_URI, "gNo=? AND pId=? AND userId=?",
                    new String[]{groupNumber, personId, loginId}, GroupMember.class);
        }

        /** The member type (userType) of the person in the group numbered groupNumber, or null. */
        public static String queryValue(Context context, String groupNumber, String personId, String loginId) {
            GroupMember member = query(context, groupNumber, personId, loginId);
            return member == null ? null : member.getUserType();
        }

        /** True when the person is a manager or admin of the group. */
        public static boolean isManager(Context context, String groupNumber, String personId, String loginId) {
            GroupMember member = query(context, groupNumber, personId, loginId);
            return member != null && (member.num("isManager") == 1 || member.num("isAdmin") == 1);
        }
    }

    /** Message ids of a message table. */
    public static class MessageIds {
        /** The msgIds among ids that already have a row in uri for this user. */
        public static ArrayList<String> queryExisting(Context context, Uri uri, String[] ids, String loginId) {
            return ContentHelper.queryExisting(context, uri, "msgId", ids, loginId);
        }
    }

    /**
     * A message row of a course (CourseMessage_ID): the message, its course (cId), counts (-1 when
     * the server gave none) and times in milliseconds (-888 when missing).
     */
    public static class MessageValues extends Row {
        private int categoryType = -1;

        public void setUserId(String userId) { values.put("userId", userId); }
        public void setMsgId(String msgId) { values.put("msgId", msgId); }
        public void setGroupId(String courseId) { values.put("cId", courseId); }
        public void setTitle(String title) { values.put("title", title); }
        public void setContent(String content) { values.put("content", content); }
        public void setStatus(String status) { values.put("status", status); }
        public void setCreateTime(long time) { values.put("cTime", time); }
        public void setModifyTime(long time) { values.put("mTime", time); }
        public void setUserName(String name) { values.put("userName", name); }
        public void setViewCount(int count) { values.put("viewCount", count); }
        public void setCommentCount(int count) { values.put("commentCount", count); }
        public void setPraiseCount(int count) { values.put("praiseCount", count); }
        public void setShareCount(int count) { values.put("shareCount", count); }
        public void setStudyCount(int count) { values.put("studyCount", count); }
        public void setSortIndex(int index) { values.put("sortIndex", index); }
        public void setSummary(String summary) { values.put("summary", summary); }
        public void setParentId(String id) { values.put("parentId", id); }
        public void setSubjectId(String id) { values.put("subjectId", id); }
        public void setUnitId(String id) { values.put("unitId", id); }
        public void setTeacherId(String id) { values.put("teacherId", id); }
        public void setDuration(String duration) { values.put("duration", duration); }
        public void setDuration(int duration) { values.put("duration", duration); }
        public void setProgress(String progress) { values.put("progress", progress); }
        public void setProgress(int progress) { values.put("progress", progress); }
        public void setTopFlag(String flag) { values.put("topFlag", flag); }
        public void setTopFlag(int flag) { values.put("topFlag", flag); }
        public void setRecommendFlag(String flag) { values.put("recommendFlag", flag); }
        public void setRecommendFlag(int flag) { values.put("recommendFlag", flag); }

        public void setCategoryType(int type) {
            categoryType = type;
            values.put("categoryType", type);
        }

        public int getCategoryType() {
            return categoryType;
        }

        /** Copies the row's values into out. */
        public void putValues(ContentValues out) {
            a(out);
        }
    }

    /** A group as the screens read it: the MGroup row. */
    public static class ContentRecord extends Row {
        public String getId() { return str("gId"); }
        public String getGroupId() { return str("gId"); }
        public String getGroupNumber() { return str("number"); }
        public String getNumber() { return str("number"); }
        public String getName() { return str("name"); }
        public String getGroupName() { return str("name"); }
        public String getGroupType() { return str("type"); }
        public String getType() { return str("type"); }
        public String getStatus() { return str("status"); }
        public String getSchoolId() { return str("schoolId"); }
        public String getParentId() { return str("pId"); }
        public String getAvatar() { return str("logo"); }
        public String getExtension() { return str("extension"); }
        public String getTitle() { return str("title"); }
        public String getUserId() { return str("userId"); }

        /** The group numbered groupNumber as the user sees it, or null. */
        public static ContentRecord query(Context context, Uri uri, String groupNumber, String loginId) {
            return queryRow(context, uri, "number=? AND userId=?", new String[]{groupNumber, loginId},
                    ContentRecord.class);
        }

        /** All groups of the user, in their sort order. */
        public static List<ContentRecord> queryList(Context context, Uri uri, String loginId) {
            return queryRows(context, uri, "userId=?", new String[]{loginId}, "sort ASC", ContentRecord.class);
        }
    }
}
