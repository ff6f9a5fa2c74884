package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Row helpers over the tables that MGProvider serves. Each nested class is one kind of row: the
 * logic classes fill it with its setters and write it with putValues(ContentValues); the screens read it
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

    /** True when the cursor has a row; it stays open. */
    public static boolean hasData(Cursor cursor) {
        return getCount(cursor) > 0;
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
     * A row as column values. Setters store under the row's column names; putValues(ContentValues) copies
     * them out for an insert or update.
     */
    abstract static class Row {
        final ContentValues values = new ContentValues();

        public void putValues(ContentValues out) {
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
        public void setUserId(String userId) { values.put("userId", userId); }
        public void setGroupId(String gId) { values.put("gId", gId); }
        public void setNumber(String number) { values.put("number", number); }
        public void setName(String name) { values.put("name", name); }
        public void setLogo(String logo) { values.put("logo", logo); }
        public void setType(String type) { values.put("type", type); }
        public void setOrgType(String orgType) { values.put("orgType", orgType); }
        public void setStatus(String status) { values.put("status", status); }
        public String getStatus() { return str("status"); }
        public void setQrcode(String v) { values.put("qrcode", v); }
        public void setDescription(String v) { values.put("description", v); }
        public void setYear(String v) { values.put("year", v); }
        public void setPinyin(String v) { values.put("pinyin", v); }
        public void setExtension(String v) { values.put("extension", v); }
        public void setSchoolId(String v) { values.put("schoolId", v); }
        public void setSchoolName(String v) { values.put("schoolName", v); }
        public void setTitle(String v) { values.put("title", v); }
        /** The user's identity in the group (role). */
        public void setIdentify(String v) { values.put("role", v); }
        /** The name of the group's campus (cName). */
        public void setCampus(String v) { values.put("cName", v); }
        /** The name of the grade the group is in (gName). */
        public void setGradeName(String v) { values.put("gName", v); }
        public void setParentId(String parentId) { values.put("pId", parentId); }
        public void setGradeType(String v) { values.put("gradeType", v); }
        public void setViewType(String v) { values.put("viewType", v); }
        public void setCampusId(String v) { values.put("campusId", v); }
        public void setRemark(String v) { values.put("remark", v); }
        public void setRootId(String v) { values.put("rootId", v); }
        public void setCreateTime(long creationTime) { values.put("cTime", creationTime); }
        public void setSort(int sort) { values.put("sort", sort); }
        public void setCount(int count) { values.put("count", count); }
        public void setIsOpen(int v) { values.put("isOpen", v); }
        public void setIsTop(int v) { values.put("isTop", v); }
        public void setIsChat(int v) { values.put("isChat", v); }
        public void setIsAudit(int v) { values.put("isAudit", v); }
        public void setIsInvite(int v) { values.put("isInvite", v); }
        public void setIsNew(int v) { values.put("isNew", v); }
        public void setIsReview(int v) { values.put("isReview", v); }
        public void setIsSubscribe(int v) { values.put("isSubscribe", v); }
        public void setIsModifyNickname(int v) { values.put("isModifyNickname", v); }
        public void setIsAddressList(int v) { values.put("isAddressList", v); }
        public void setIsStudentNew(int v) { values.put("isStudentNew", v); }
        public void setChildCount(int v) { values.put("childCount", v); }
        public void setIsWithdraw(int v) { values.put("isWithdraw", v); }
        public void setIsShowApp(int v) { values.put("isShowApp", v); }
        /** The group's authentication state under a campus (authState). */
        public void setAuthState(String v) { values.put("authState", v); }
        /** A class's education (start) date (eduDate). */
        public void setEduDate(String v) { values.put("eduDate", v); }
        public void setSubType(String v) { values.put("subType", v); }
        public void setOpenRange(Long v) { values.put("openRange", v); }
        public void setSubCampusName(String v) { values.put("subCampusName", v); }
        public void setGradeId(String v) { values.put("gradeId", v); }

        /** The gIds among ids that already have a row in uri for this user. */
        public static ArrayList<String> queryExistIds(Context context, Uri uri, String[] ids, String loginId) {
            return queryExisting(context, uri, "gId", ids, loginId);
        }
    }

    /** An app row (App): appId, type, name, icons and urls, sort, status. */
    public static class PlanInfo extends Row {
        public String showInAbout;

        public void setUserId(String userId) { values.put("userId", userId); }
        public void setAppId(String appId) { values.put("appId", appId); }
        public void setType(String type) { values.put("type", type); }
        public void setName(String name) { values.put("name", name); }
        public void setStatus(String status) { values.put("status", status); }
        public String getStatus() { return str("status"); }
        public void setModifyTime(long ts) { values.put("ts", ts); }
        public void setSettingsTime(int v) { values.put("sTs", v); }
        public void setLogo(String logo) { values.put("logo", logo); }
        public void setNpIcon(String icon) { values.put("npIc", icon); }
        public void setMnIcon(String icon) { values.put("mnIc", icon); }
        public void setMpIcon(String icon) { values.put("mpIc", icon); }
        public void setUrl(String url) { values.put("url", url); }
        public void setSort(int sort) { values.put("sort", sort); }
        public void setShareFlag(String v) { values.put("isF", v); }
        public void setJson(String json) { values.put("json", json); }
        public void setRUrl(String url) { values.put("rUrl", url); }
        public void setQUrl(String url) { values.put("qUrl", url); }
        public void setInfo(String info) { values.put("info", info); }
        public void setCategoryName(String name) { values.put("app_ca_name", name); }
        public void setCategorySort(String sort) { values.put("app_ca_sort", sort); }
        /** The clients the app hides on: kept on the group's relation (GroupAppRelation.hc), not on App. */
        public void setHideClient(String v) { }

        @Override
        public void putValues(ContentValues out) {
            super.putValues(out);
            out.put("sInAbout", showInAbout);
        }

        public static ArrayList<String> queryExistIds(Context context, String[] ids, String loginId) {
            return queryExisting(context, ContentUris2.Apps.CONTENT_URI, "appId", ids, loginId);
        }

        public String getName() { return str("name"); }
        public String getTitle() { return str("name"); }
        public String getType() { return str("type"); }
        /** Whether messages of the app may be shared and forwarded (isF; 1: yes), or null when unset. */
        public Integer getShareFlag() { return values.getAsInteger("isF"); }

        /**
         * Asks the server again for the apps of the group numbered groupNumber (request 320), which
         * GroupManager keeps; nothing when the group is not kept.
         */
        public static void refresh(Context context, String loginId, String groupNumber) {
            String groupId = ContentRecord.queryGroupId(context, groupNumber);
            if (groupId == null || loginId == null) {
                return;
            }
            new cn.soldalix.groups.logic.GroupManager(context.getApplicationContext())
                    .getGroupAppRelations(loginId, groupId, null, null);
        }

        /** The user's app of type, or null. */
        public static PlanInfo query(Context context, String loginId, String type) {
            return queryRow(context, ContentUris2.Apps.CONTENT_URI, "type=? AND userId=?", new String[]{type, loginId},
                    PlanInfo.class);
        }

        public static PlanInfo load(Context context, String loginId, String type) {
            return query(context, loginId, type);
        }

        public static PlanInfo getPlanInfo(Context context, String loginId, String type) {
            return query(context, loginId, type);
        }

        /** The same lookup with the type first. */
        public static PlanInfo get(Context context, String type, String loginId) {
            return query(context, loginId, type);
        }

        /** The user's apps, in their sort order. */
        public static List<PlanInfo> list(Context context, String loginId) {
            return queryRows(context, ContentUris2.Apps.CONTENT_URI, "userId=?", new String[]{loginId}, "sort ASC",
                    PlanInfo.class);
        }

        public static List<PlanInfo> queryAll(Context context, String loginId) {
            return list(context, loginId);
        }

        /** The types of the user's apps whose messages may be forwarded (isF "1"). */
        public static ArrayList<String> queryForwardTypes(Context context, String loginId) {
            ArrayList<String> types = new ArrayList<>();
            for (PlanInfo app : queryRows(context, ContentUris2.Apps.CONTENT_URI, "isF=? AND userId=?",
                    new String[]{"1", loginId}, null, PlanInfo.class)) {
                types.add(app.getType());
            }
            return types;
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

        public void setUserId(String userId) { values.put("userId", userId); }
        public void setId(String mId) { values.put("mId", mId); id = mId; }
        public void setPersonId(String v) { values.put("mU", v); }
        public void setKey(String k) { values.put("key", k); key = k; }
        public void setMetaType(String type) { values.put("mT", type); metaType = type; }
        public void setExtension(String ex) { values.put("ex", ex); extension = ex; }
        public void setObj(String obj) { values.put("obj", obj); }
        public void setModifyTime(String v) { values.put("mJson", v); }
        public String getStatus() { return str("status"); }
        public void setStatus(String status) { values.put("status", status); }
        public void setCreateTime(String v) { values.put("mType", v); }

        public String getObj() { return str("obj"); }
        public Long getId() { return values.getAsLong("mId"); }
        public String getIdText() { return str("mId"); }
        public String getSettingId() { return str("mId"); }
        public String getKey() { return str("key"); }
        public String getMetaType() { return str("mT"); }
        public String getMetaValue() { return str("obj"); }
        /** The id of what the setting names (its key: a duty's position ...), as the pickers take it. */
        public String getObjectId() { return str("key"); }
        public void setMetaValue(String value) { setObj(value); }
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

        public static GroupSetting find(Context context, String groupNumber, String metaType, String loginId) {
            return query(context, groupNumber, metaType, loginId);
        }

        public static GroupSetting querySetting(Context context, String groupNumber, String metaType, String loginId) {
            return query(context, groupNumber, metaType, loginId);
        }

        /** The setting with key of a group, or null. */
        public static GroupSetting queryByKey(Context context, String groupNumber, String key, String loginId) {
            return queryRow(context, ContentUris2.GroupSetting.CONTENT_URI, "ex=? AND key=? AND userId=?",
                    new String[]{groupNumber, key, loginId}, GroupSetting.class);
        }

        /** The settings of the given types of a group. */
        public static ArrayList<GroupSetting> queryList(Context context, String groupNumber, String[] metaTypes,
                String loginId) {
            StringBuilder selection = new StringBuilder();
            String[] args = buildInSelection(selection, "mT", metaTypes, new String[]{"ex", "userId"},
                    new String[]{groupNumber, loginId});
            return new ArrayList<>(queryRows(context, ContentUris2.GroupSetting.CONTENT_URI, selection.toString(), args,
                    "_id ASC", GroupSetting.class));
        }

        public static ArrayList<GroupSetting> querySettings(Context context, String groupNumber, String[] metaTypes,
                String loginId) {
            return queryList(context, groupNumber, metaTypes, loginId);
        }

        /** The settings of metaType about person personId (mU) in the group groupNumber. */
        public static ArrayList<GroupSetting> queryList(Context context, String loginId, String metaType,
                String personId, String groupNumber) {
            return new ArrayList<>(queryRows(context, ContentUris2.GroupSetting.CONTENT_URI,
                    "mT=? AND mU=? AND ex=? AND userId=?", new String[]{metaType, personId, groupNumber, loginId},
                    "_id ASC", GroupSetting.class));
        }

        /** As queryList: the settings of metaType about person personId in the group groupNumber. */
        public static ArrayList<GroupSetting> query(Context context, String loginId, String metaType,
                String personId, String groupNumber) {
            return queryList(context, loginId, metaType, personId, groupNumber);
        }

        /** As queryList: the settings of the given types of a group. */
        public static ArrayList<GroupSetting> query(Context context, String groupNumber, String[] metaTypes,
                String loginId) {
            return queryList(context, groupNumber, metaTypes, loginId);
        }

        /** The value of the setting metaType of a group (user first), or null. */
        public static String queryValue(Context context, String loginId, String metaType, String groupNumber) {
            GroupSetting setting = query(context, groupNumber, metaType, loginId);
            return setting == null ? null : setting.getValue();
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
    public static class ContentCache extends Row implements MultiItemEntity {
        public int count;
        public String isShowInAbout;
        /** The view type of the row in a list of mixed rows (a search's section titles and apps). */
        public int itemType;
        /** The text of a section-title row; not a column. */
        private String title;

        public void setUserId(String userId) { values.put("userId", userId); }
        public void setAppId(String aId) { values.put("aId", aId); }
        public void setGroupId(String gId) { values.put("gId", gId); }
        public void setType(String type) { values.put("type", type); }
        public void setName(String name) { values.put("name", name); }
        public void setStatus(String status) { values.put("status", status); }
        public String getStatus() { return str("status"); }
        public void setDisplayMode(int displayMode) { values.put("dm", displayMode); }
        public void setExtension(String v) { values.put("extension", v); }
        public void setUrl(String v) { values.put("url", v); }
        public void setSort(int sort) { values.put("sort", sort); }
        public void setHideClient(String hc) { values.put("hc", hc); }
        public void setLogo(String logo) { values.put("logo", logo); }
        public void setNpIcon(String icon) { values.put("npIc", icon); }
        public void setMnIcon(String icon) { values.put("mnIc", icon); }
        public void setMpIcon(String icon) { values.put("mpIc", icon); }
        public void setRecommend(String v) { values.put("rcm", v); }
        public void setIsAdmin(int v) { values.put("iAd", v); }
        public void setLink(String url) { values.put("url", url); }
        public void setShareFlag(int v) { values.put("isF", v); }
        public void setRUrl(String url) { values.put("rUrl", url); }
        public void setQUrl(String url) { values.put("qUrl", url); }
        public void setInfo(String info) { values.put("info", info); }
        public void setCategoryName(String name) { values.put("app_ca_name", name); }

        public String getType() { return str("type"); }
        public String getName() { return str("name"); }
        public String getUrl() { return str("url"); }
        public String getAppId() { return str("aId"); }
        /** The key the app is known by in a group's panel: its type. */
        public String getAppKey() { return str("type"); }
        public String getCategoryName() { return str("app_ca_name"); }
        /** The app's category (cId), as getCategoryName names it. */
        public String getCategoryId() { return str("cId"); }
        /** Whether messages of the app may be forwarded (isF). */
        public int getFlag() { return num("isF"); }
        /** The source messages of the app are told by: the app (aId). */
        public String getSourceId() { return str("aId"); }
        public void setIcon(String icon) { setLogo(icon); }
        /** The app's code in the group's panel, kept as its id (aId, getAppId). */
        public void setCode(String code) { setAppId(code); }

        @Override
        public int getItemType() { return itemType; }

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }

        /** The app's icon: its logo, else its phone icon (npIc). */
        public String getIconUrl() {
            String logo = str("logo");
            return logo == null || logo.isEmpty() ? str("npIc") : logo;
        }

        @Override
        public void putValues(ContentValues out) {
            super.putValues(out);
            out.put("count", count);
        }

        /** The app of type in the group numbered groupNumber (GroupAppRelation), or null. */
        public static ContentCache query(Context context, String groupNumber, String type, String loginId) {
            return queryRow(context, ContentUris2.GroupAppRelation.CONTENT_URI, "gId=? AND type=? AND userId=?",
                    new String[]{groupNumber, type, loginId}, ContentCache.class);
        }

        public static boolean hasApp(Context context, String groupNumber, String type, String loginId) {
            return query(context, groupNumber, type, loginId) != null;
        }

        public static boolean hasPermission(Context context, String groupNumber, String type, String loginId) {
            return hasApp(context, groupNumber, type, loginId);
        }

        /** True when the group has the app of type shown in display mode dm. */
        public static boolean hasApp(Context context, String groupNumber, String type, String loginId, String dm) {
            return queryRow(context, ContentUris2.GroupAppRelation.CONTENT_URI, "gId=? AND type=? AND dm=? AND userId=?",
                    new String[]{groupNumber, type, dm, loginId}, ContentCache.class) != null;
        }

        public static boolean isEnabled(Context context, String groupNumber, String type, String loginId, String dm) {
            return hasApp(context, groupNumber, type, loginId, dm);
        }

        /** True when the group has any of the apps of types shown in display mode dm. */
        public static boolean hasAnyApp(Context context, String groupNumber, String[] types, String loginId, String dm) {
            for (String type : types) {
                if (hasApp(context, groupNumber, type, loginId, dm)) {
                    return true;
                }
            }
            return false;
        }

        /** The value of column key (the recommend ways "rcm" ...) of the app of type in the group, or null. */
        public static String getValue(Context context, String key, String groupNumber, String type, String loginId) {
            ContentCache app = query(context, groupNumber, type, loginId);
            return app == null ? null : app.str(key);
        }

        public static String query(Context context, String key, String groupNumber, String type, String loginId) {
            return getValue(context, key, groupNumber, type, loginId);
        }

        /** The user's groups (MGroup rows, name, number, type ...) in their sort order. */
        public static ArrayList<ContentCache> queryGroups(Context context, String loginId) {
            return new ArrayList<>(queryRows(context, ContentUris2.Groups.CONTENT_URI, "userId=?",
                    new String[]{loginId}, "sort ASC", ContentCache.class));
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
        public void setUserId(String userId) { values.put("userId", userId); }
        public void setRelationId(String rId) { values.put("rId", rId); }
        public void setGroupNumber(String gNo) { values.put("gNo", gNo); }
        public void setMemberUserId(String personId) { values.put("pId", personId); }
        public void setName(String name) { values.put("name", name); }
        public void setAvatar(String v) { values.put("avatar", v); }
        public void setUserType(String v) { values.put("userType", v); }
        public void setStatus(String status) { values.put("status", status); }
        public String getStatus() { return str("status"); }
        public void setMobile(String v) { values.put("mobile", v); }
        public void setNickname(String v) { values.put("nickname", v); }
        public void setStudentNo(String v) { values.put("studentNo", v); }
        public void setRole(String v) { values.put("role", v); }
        public void setTitle(String v) { values.put("title", v); }
        public void setPinyin(String v) { values.put("pinyin", v); }
        public void setState(String v) { values.put("state", v); }
        public void setBirthday(String v) { values.put("birthday", v); }
        public void setExtension(String v) { values.put("extension", v); }
        public void setPersonId(String v) { values.put("personId", v); }
        public void setGroupId(String v) { values.put("gId", v); }
        public void setMemberType(String v) { values.put("memberType", v); }
        public void setReadType(String v) { values.put("readType", v); }
        public void setSourceType(String v) { values.put("sourceType", v); }
        public void setReaded(int v) { values.put("readed", v); }
        public void setSort(int v) { values.put("sort", v); }
        public void setIsTop(int v) { values.put("isTop", v); }
        public void setSex(int v) { values.put("sex", v); }
        public void setIsAdmin(int v) { values.put("isAdmin", v); }
        public void setIsManager(int v) { values.put("isManager", v); }
        public void setAccessType(int v) { values.put("accessType", v); }
        /** The name of the group the member row belongs to (gName). */
        public void setGroupName(String v) { values.put("gName", v); }
        public String getGroupName() { return str("gName"); }

        public String getId() { return str("rId"); }
        public String getName() { return str("name"); }
        public String getUserId() { return str("pId"); }
        public String getAvatar() { return str("avatar"); }
        public String getUserType() { return str("userType"); }
        /** The relation's type (GroupRelationInfo.getType(), stored by setMemberType). */
        public String getType() { return str("memberType"); }
        public String getState() { return str("state"); }
        public String getRole() { return str("role"); }
        public String getMobile() { return str("mobile"); }
        public String getNickname() { return str("nickname"); }
        public String getBirthday() { return str("birthday"); }
        public String getStudentNo() { return str("studentNo"); }
        public String getPersonId() { return str("personId"); }
        public String getMemberId() { return str("rId"); }
        public String getMemberType() { return str("memberType"); }
        /** The member's position in the group (title). */
        public String getPosition() { return str("title"); }
        public String getQrCode() { return str("qrcode"); }
        /** The person this member is listed under (a student's parent): parentId. */
        public String getParentId() { return str("parentId"); }
        public String getAccessType() { return str("accessType"); }
        /** The nickname in the group, else the name. */
        public String getDisplayName() {
            String nick = getNickname();
            return nick == null || nick.isEmpty() ? getName() : nick;
        }
        public boolean isAdmin() { return num("isAdmin") == 1; }

        public static ArrayList<String> queryExistIds(Context context, String[] ids, String loginId) {
            return queryExisting(context, ContentUris2.Relation.CONTENT_URI, "rId", ids, loginId);
        }

        /** The member row of person personId in the group numbered groupNumber, or null. */
        public static GroupMember query(Context context, String groupNumber, String personId, String loginId) {
            return queryRow(context, ContentUris2.Relation.CONTENT_URI, "gNo=? AND pId=? AND userId=?",
                    new String[]{groupNumber, personId, loginId}, GroupMember.class);
        }

        /** Reads this member's row again (the same group, person and user) from the members table. */
        public void load() {
            Context context = cn.soldalix.groups.MGApp.getInstance();
            String groupNumber = str("gNo");
            String personId = str("pId");
            String loginId = str("userId");
            if (context == null || groupNumber == null || personId == null || loginId == null) {
                return;
            }
            GroupMember current = query(context, groupNumber, personId, loginId);
            if (current != null) {
                values.clear();
                values.putAll(current.values);
            }
        }

        /** The same lookup as query: the member row of personId in the group, or null. */
        public static GroupMember find(Context context, String groupNumber, String personId, String loginId) {
            return query(context, groupNumber, personId, loginId);
        }

        public static GroupMember findGroupMember(Context context, String groupNumber, String personId, String loginId) {
            return query(context, groupNumber, personId, loginId);
        }

        public static GroupMember queryMember(Context context, String groupNumber, String personId, String loginId) {
            return query(context, groupNumber, personId, loginId);
        }

        /** True when the person is a member of the group. */
        public static boolean isMember(Context context, String groupNumber, String personId, String loginId) {
            return query(context, groupNumber, personId, loginId) != null;
        }

        public static boolean checkMember(Context context, String groupNumber, String personId, String loginId) {
            return isMember(context, groupNumber, personId, loginId);
        }

        /** The ids a member picker starts with: the person, when a member of the group; else none. */
        public static ArrayList<String> createSelector(Context context, String groupNumber, String personId, String loginId) {
            ArrayList<String> ids = new ArrayList<String>();
            if (isMember(context, groupNumber, personId, loginId)) {
                ids.add(personId);
            }
            return ids;
        }

        /** True when the person is an admin of the group. */
        public static boolean isAdmin(Context context, String groupNumber, String personId, String loginId) {
            GroupMember member = query(context, groupNumber, personId, loginId);
            return member != null && member.isAdmin();
        }

        public static boolean isAdminOf(Context context, String groupNumber, String personId, String loginId) {
            return isAdmin(context, groupNumber, personId, loginId);
        }

        public static boolean isGroupAdmin(Context context, String groupNumber, String personId, String loginId) {
            return isAdmin(context, groupNumber, personId, loginId);
        }

        /** The person's name in the group, or null. */
        public static String queryName(Context context, String groupNumber, String personId, String loginId) {
            GroupMember member = query(context, groupNumber, personId, loginId);
            return member == null ? null : member.getName();
        }

        public static String getMemberName(Context context, String groupNumber, String personId, String loginId) {
            return queryName(context, groupNumber, personId, loginId);
        }

        /** The person's nickname in the group, else name, or null. */
        public static String getDisplayName(Context context, String groupNumber, String personId, String loginId) {
            GroupMember member = query(context, groupNumber, personId, loginId);
            return member == null ? null : member.getDisplayName();
        }

        public static String getMemberType(Context context, String groupNumber, String personId, String loginId) {
            GroupMember member = query(context, groupNumber, personId, loginId);
            return member == null ? null : member.getMemberType();
        }

        public static String getAccessType(Context context, String groupNumber, String personId, String loginId) {
            GroupMember member = query(context, groupNumber, personId, loginId);
            return member == null ? null : member.getAccessType();
        }

        /** As queryUserType: the member type of the person in the group numbered groupNumber, or null. */
        public static String getUserType(Context context, String groupNumber, String personId, String loginId) {
            return queryUserType(context, groupNumber, personId, loginId);
        }

        public static String queryUserType(Context context, String groupNumber, String personId, String loginId) {
            return queryValue(context, groupNumber, personId, loginId);
        }

        public static String queryUserRole(Context context, String groupNumber, String personId, String loginId) {
            GroupMember member = query(context, groupNumber, personId, loginId);
            return member == null ? null : member.getRole();
        }

        /** The person's reply state in the group (readType), or null. */
        public static String queryReplyStatus(Context context, String groupNumber, String personId, String loginId) {
            GroupMember member = query(context, groupNumber, personId, loginId);
            return member == null ? null : member.str("readType");
        }

        /** The members of the group, in their sort order. */
        public static ArrayList<GroupMember> queryAll(Context context, String groupNumber, String loginId) {
            return new ArrayList<>(queryRows(context, ContentUris2.Relation.CONTENT_URI, "gNo=? AND userId=?",
                    new String[]{groupNumber, loginId}, "sort ASC", GroupMember.class));
        }

        /** The members of userType in the group listed under parentId (a parent's children). */
        /** The managers (isManager or isAdmin 1) of the group numbered groupNumber, in their order. */
        public static ArrayList<GroupMember> queryManagers(Context context, String groupNumber, String loginId) {
            return new ArrayList<>(queryRows(context, ContentUris2.Relation.CONTENT_URI,
                    "gNo=? AND userId=? AND (isManager=1 OR isAdmin=1)", new String[]{groupNumber, loginId},
                    "sort ASC", GroupMember.class));
        }

        public static ArrayList<GroupMember> queryByType(Context context, String groupNumber, String loginId,
                String userType, String parentId) {
            return new ArrayList<>(queryRows(context, ContentUris2.Relation.CONTENT_URI,
                    "gNo=? AND userType=? AND parentId=? AND userId=?",
                    new String[]{groupNumber, userType, parentId, loginId}, "sort ASC", GroupMember.class));
        }

        /** The member type (userType) of the person in the group numbered groupNumber, or null. */
        public static String queryValue(Context context, String groupNumber, String personId, String loginId) {
            GroupMember member = query(context, groupNumber, personId, loginId);
            return member == null ? null : member.getUserType();
        }

        /** True when the person is a manager or admin of the group. */
        public static boolean isManager(Context context, String groupNumber, String personId, String loginId) {
            GroupMember member = query(context, groupNumber, personId, loginId);
            return member != null && member.isManager();
        }

        /** True when this member is a manager or admin of the group. */
        public boolean isManager() {
            return num("isManager") == 1 || num("isAdmin") == 1;
        }
    }

    /**
     * The login user's own row (User): name, mobile, avatar, the member type (userType) and the
     * value of the user's entry (obj, empty while the user's info waits to be entered).
     */
    public static class LeaveTypeLogic extends Row {
        public String getValue() { return str("obj"); }
        public String getName() { return str("name"); }
        public String getMobile() { return str("mobile"); }
        public String getAvatar() { return str("avatar"); }
        public String getRoleType() { return str("userType"); }
        public void setName(String name) { values.put("name", name); }
        public void setMobile(String mobile) { values.put("mobile", mobile); }

        /** The row of the user, or null when none is kept. */
        public static LeaveTypeLogic query(Context context, String userId) {
            return queryRow(context, ContentUris2.UserTable.CONTENT_URI, "userId=?", new String[]{userId},
                    LeaveTypeLogic.class);
        }

        /** The member type of the user (CardTypeUtil: "3" parent ...), or null when no row is kept. */
        public static String getRoleType(Context context, String userId) {
            LeaveTypeLogic row = query(context, userId);
            return row == null ? null : row.getRoleType();
        }
    }

    /** An account the user can enter as (LoginAccount): its id gId, group number gNo and name. */
    public static class Entry extends Row {
        public String getId() { return str("gId"); }

        /** The user's accounts in the order they were kept. */
        public static List<Entry> query(Context context, String userId) {
            return queryRows(context, ContentUris2.GroupAccount.CONTENT_URI, "userId=?", new String[]{userId},
                    "_id ASC", Entry.class);
        }
    }

    /**
     * An attachment of a message (Attachment): its id aId, the message msgId, type (image, audio,
     * file, video ...), the server file fileId and url, the file name, size, duration, the local
     * copy lUri with its state ls and progress, and cTime. A row built in memory may carry a
     * payload of its own (data) that a card shows in place of a file.
     */
    public static class AttachmentRecord extends Row {
        private Object data;

        public Long getId() { return values.getAsLong("aId"); }

        public String getAttachmentId() { return str("aId"); }
        public String getType() { return str("type"); }
        public void setType(String type) { values.put("type", type); }
        public String getFileId() { return str("fileId"); }
        public String getUrl() { return str("url"); }
        public String getFileUrl() { return str("url"); }
        /** The path of the file on the server (its url), as the image loaders expand it. */
        public String getPath() { return str("url"); }

        /** The remote address of the file: rUri once known, else its url. */
        public String getRemoteUrl() {
            String remote = str("rUri");
            return remote == null || remote.isEmpty() ? str("url") : remote;
        }

        public String getLocalPath() { return str("lUri"); }
        public String getName() { return str("fileName"); }
        public String getFileName() { return str("fileName"); }
        public String getSize() { return str("size"); }
        public String getSizeText() { return str("size"); }
        public String getFileSize() { return str("size"); }
        public String getStatus() { return str("status"); }
        public String getRemark() { return str("remark"); }
        public String getExtension() { return str("extension"); }
        public String getDescription() { return str("description"); }
        public String getUsage() { return str("usage"); }
        public Long getDuration() { return values.getAsLong("duration"); }
        public Long getWatchTime() { return values.getAsLong("watchTime"); }
        /** 0 none, else the state of the local copy (downloading, done ...). */
        public int getLocalState() { return num("ls"); }
        public int getProgress() { return num("progress"); }

        public long getTimestamp() {
            Long v = values.getAsLong("cTime");
            return v == null ? 0L : v;
        }

        /** The extension of the file name, lower case, without the dot ("" when none). */
        public String getFileExtension() {
            String name = getFileName();
            int dot = name == null ? -1 : name.lastIndexOf('.');
            return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
        }

        /** The mime type of the file by its extension, or null when unknown. */
        public String getMimeType() {
            String ext = getFileExtension();
            return ext.isEmpty() ? null : android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }

        public Object getData() { return data; }
        public void setData(Object data) { this.data = data; }
        /** The message the attachment belongs to (msgId). */
        public String getMsgId() { return str("msgId"); }

        /** The attachment attachmentId (aId) kept in uri for the user, or null. */
        public static AttachmentRecord query(Context context, Uri uri, String attachmentId, String loginId) {
            return queryRow(context, uri, "aId=? AND userId=?", new String[]{attachmentId, loginId},
                    AttachmentRecord.class);
        }

        /** The attachments of message msgId kept in uri for the user, in the order they were kept. */
        public static ArrayList<AttachmentRecord> queryList(Context context, Uri uri, String msgId, String loginId) {
            return new ArrayList<>(queryRows(context, uri, "msgId=? AND userId=?", new String[]{msgId, loginId},
                    "_id ASC", AttachmentRecord.class));
        }
    }

    /**
     * A timed entry of a message (MsgTime): its id mId, the message msgId, the kind type ("start",
     * "end" ...), the value obj (a date text), its time in milliseconds ts, and status ("d" deleted).
     */
    public static class ContentEntry extends Row {
        public String getId() { return str("mId"); }
        public String getType() { return str("type"); }
        public String getValue() { return str("obj"); }
        public String getStatus() { return str("status"); }

        public long getTime() {
            Long v = values.getAsLong("ts");
            return v == null ? 0L : v;
        }

        /** The entries of message msgId kept for the user, in the order they were kept. */
        public static List<ContentEntry> query(Context context, String loginId, String msgId) {
            return queryRows(context, ContentUris2.TimedItems.CONTENT_URI, "msgId=? AND userId=?",
                    new String[]{msgId, loginId}, "_id ASC", ContentEntry.class);
        }
    }

    /**
     * A meeting's place and time kept for its message (AddressDate): the message msgId and the
     * MeetingTimeInfo as JSON (json: address, addressId, startTime, endTime).
     */
    public static class ContentItem extends Row {
        private com.google.gson.JsonObject item;

        private String field(String name) {
            if (item == null) {
                String json = str("json");
                try {
                    item = json == null ? new com.google.gson.JsonObject()
                            : com.google.gson.JsonParser.parseString(json).getAsJsonObject();
                } catch (RuntimeException e) {
                    item = new com.google.gson.JsonObject();
                }
            }
            com.google.gson.JsonElement e = item.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public String getAddress() { return field("address"); }
        public String getAddressId() { return field("addressId"); }
        public String getStartTime() { return field("startTime"); }
        public String getEndTime() { return field("endTime"); }

        /** The places and times of message msgId kept for the user, in the order they were kept. */
        public static List<ContentItem> query(Context context, String loginId, String msgId) {
            return queryRows(context, ContentUris2.AddressDates.CONTENT_URI, "msgId=? AND userId=?",
                    new String[]{msgId, loginId}, "_id ASC", ContentItem.class);
        }
    }

    /**
     * A message row (Message, Message_TAG ...), as MessageStore keeps it: msgId, the group number gNo,
     * groupId and gName, the sender fuId/fun/fua, title, content, type, cTime (ms), status, and the
     * message as the server sent it (json), which the other fields are read from.
     */
    public static class ChannelRecord extends Row {
        private com.google.gson.JsonObject message;

        /** A field of the kept message JSON as text, or null. */
        String field(String name) {
            if (message == null) {
                String json = str("json");
                try {
                    message = json == null ? new com.google.gson.JsonObject()
                            : com.google.gson.JsonParser.parseString(json).getAsJsonObject();
                } catch (RuntimeException e) {
                    message = new com.google.gson.JsonObject();
                }
            }
            com.google.gson.JsonElement e = message.get(name);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int intField(String name) {
            try {
                String v = field(name);
                return v == null ? 0 : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public String getMsgId() { return str("msgId"); }
        public String getMessageId() { return str("msgId"); }
        public long getRowId() {
            Long v = values.getAsLong("_id");
            return v == null ? -1L : v;
        }
        public String getGroupNumber() { return str("gNo"); }
        public String getGroupId() { return str("groupId"); }
        public String getGroupName() { return str("gName"); }
        /** The channel (group key) the message was sent on; its group number when none. */
        public String getChannelId() {
            String channel = field("channelId");
            return channel != null ? channel : str("gNo");
        }
        public String getUserId() { return str("fuId"); }
        public String getSenderId() { return str("fuId"); }
        public String getFromUserId() { return str("fuId"); }
        public String getSenderName() { return str("fun"); }
        public String getFromUserName() { return str("fun"); }
        public String getFromUserAvatar() { return str("fua"); }
        public String getFromClientId() { return field("fromClientId"); }
        public String getContent() { return str("content"); }
        public String getType() { return str("type"); }
        public String getMessageType() { return str("type"); }
        public String getMsgJson() { return str("json"); }
        /** The message's own data (its "data" object) as JSON text, or null. */
        public String getDataJson() { return field("data"); }
        public String getTypeName() { return field("typeName"); }
        /** The message's type as a notice's row tells it apart (its contentType, else its type). */
        public String getContentType() { return field("contentType") != null ? field("contentType") : str("type"); }
        public String getCategoryId() { return field("categoryId"); }
        public String getCategoryName() { return field("categoryName"); }
        public String getCommentFlag() { return field("commentFlag"); }
        public String getLocalId() { return field("localId"); }
        public int getLikeCount() { return intField("praiseCount"); }
        public int getCommentCount() { return intField("replyCount"); }

        public long getCreateTime() {
            Long v = values.getAsLong("cTime");
            return v == null ? 0L : v;
        }

        /** The time the message was last changed (mTime, else its creation time). */
        public long getModifyTime() {
            Long v = values.getAsLong("mTime");
            return v == null ? getCreateTime() : v;
        }

        /** The message msgId kept in uri for the user, or null. */
        public static ChannelRecord query(Context context, Uri uri, String msgId, String loginId) {
            return queryRow(context, uri, "msgId=? AND userId=?", new String[]{msgId, loginId}, ChannelRecord.class);
        }

        public static ChannelRecord load(Context context, Uri uri, String msgId, String loginId) {
            return query(context, uri, msgId, loginId);
        }

        public static ChannelRecord find(Context context, Uri uri, String msgId, String loginId) {
            return query(context, uri, msgId, loginId);
        }

        public static boolean exists(Context context, Uri uri, String msgId, String loginId) {
            return !queryExisting(context, uri, "msgId", new String[]{msgId}, loginId).isEmpty();
        }

        /**
         * Marks the message handled (status "5", the state the handling request sends) in uri;
         * true when a row changed.
         */
        public static boolean markDone(Context context, Uri uri, String groupNumber, String msgId, String loginId) {
            ContentValues values = new ContentValues();
            values.put("status", "5");
            return context.getContentResolver().update(uri, values, "msgId=? AND userId=?",
                    new String[]{msgId, loginId}) > 0;
        }

        /**
         * Sets the user's answer to the message (answerFlag, and answerContent when given) in its
         * kept JSON; true when the row changed.
         */
        public static boolean updateFlag(Context context, Uri uri, String msgId, String loginId, String answer, int flag) {
            ChannelRecord record = query(context, uri, msgId, loginId);
            if (record == null) {
                return false;
            }
            record.field("id");
            record.message.addProperty("answerFlag", String.valueOf(flag));
            if (answer != null) {
                record.message.addProperty("answerContent", answer);
            }
            ContentValues values = new ContentValues();
            values.put("json", record.message.toString());
            return context.getContentResolver().update(uri, values, "msgId=? AND userId=?",
                    new String[]{msgId, loginId}) > 0;
        }
    }
    /**
     * A person a message is addressed to (MsgMember): the relation rId, the message msgId, the
     * person pId, name, avatar, mobile, groupId, how they receive it (type: "to", "cc", "executor"
     * ...), userType, status ("d" removed) and a value obj. Approval screens also hand job, role and
     * roleType along with it.
     */
    public static class ApprovalMemberRecord extends Row {
        public String job;
        public String role;
        public String roleType;

        public String getId() { return str("rId"); }
        public String getRelationId() { return str("rId"); }
        public String getUserId() { return str("pId"); }
        public String getName() { return str("name"); }
        public String getAvatar() { return str("avatar"); }
        public String getMobile() { return str("mobile"); }
        public String getGroupId() { return str("groupId"); }
        public String getType() { return str("type"); }
        public String getReceiverType() { return str("type"); }
        public String getUserType() { return str("userType"); }
        public String getStatus() { return str("status"); }
        public String getValue() { return str("obj"); }

        @Override
        void read(Cursor cursor) {
            super.read(cursor);
            role = str("role");
        }

        /** The people of message msgId kept in uri for the user. */
        public static List<ApprovalMemberRecord> query(Uri uri, Context context, String msgId, String loginId) {
            return queryRows(context, uri, "msgId=? AND userId=?", new String[]{msgId, loginId}, "_id ASC",
                    ApprovalMemberRecord.class);
        }

        /** The people of message msgId who receive it as receiverType ("to", "cc" ...). */
        public static List<ApprovalMemberRecord> query(Uri uri, Context context, String msgId, String loginId,
                String receiverType) {
            return queryRows(context, uri, "msgId=? AND type=? AND userId=?", new String[]{msgId, receiverType, loginId},
                    "_id ASC", ApprovalMemberRecord.class);
        }

        public static List<ApprovalMemberRecord> queryList(Uri uri, Context context, String msgId, String loginId) {
            return query(uri, context, msgId, loginId);
        }
    }
    /**
     * A kept message as the lists act on it: its sender fuId, send state ls (negative while it is
     * being sent or failed: -10, -11, -15 ...), status, and its JSON.
     */
    public static class MessageRecord extends ChannelRecord {

        public static MessageRecord query(Context context, Uri uri, String msgId, String loginId) {
            return queryRow(context, uri, "msgId=? AND userId=?", new String[]{msgId, loginId}, MessageRecord.class);
        }

        /** The send state (ls) of the message, 0 when it is not kept. */
        public static int getSendState(Context context, Uri uri, String msgId, String loginId) {
            return readInt(context.getContentResolver().query(uri, new String[]{"ls"}, "msgId=? AND userId=?",
                    new String[]{msgId, loginId}, null));
        }

        /** The status of the message as a number, 0 when none or not a number. */
        public static int getStatus(Context context, Uri uri, String msgId, String loginId) {
            MessageRecord record = query(context, uri, msgId, loginId);
            if (record == null || record.str("status") == null) {
                return 0;
            }
            try {
                return Integer.parseInt(record.str("status"));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** Removes the kept message; the number of rows removed. */
        public static int delete(Context context, Uri uri, String msgId, String loginId) {
            return context.getContentResolver().delete(uri, "msgId=? AND userId=?", new String[]{msgId, loginId});
        }

        public static int deleteLocal(Context context, Uri uri, String msgId, String loginId) {
            return delete(context, uri, msgId, loginId);
        }

        /** A field of the kept message's JSON (the "rcm" recommendation ...), or null. */
        public static String queryExtra(Context context, Uri uri, String name, String msgId, String loginId) {
            MessageRecord record = query(context, uri, msgId, loginId);
            return record == null ? null : record.field(name);
        }

        public static String queryUrl(Context context, Uri uri, String msgId, String loginId) {
            return queryExtra(context, uri, "url", msgId, loginId);
        }

        public static String querySourceId(Context context, Uri uri, String msgId, String loginId) {
            return queryExtra(context, uri, "sourceId", msgId, loginId);
        }

        /** Sets the reply count (rc) of the kept message; true when a row changed. */
        public static boolean updateReplyCount(Context context, Uri uri, String msgId, String loginId, int count) {
            ContentValues values = new ContentValues();
            values.put("rc", count);
            return context.getContentResolver().update(uri, values, "msgId=? AND userId=?",
                    new String[]{msgId, loginId}) > 0;
        }
    }

    /** A kept reply (Reply_TAG): its id rId, the message msgId and its send state ls. */
    public static class ReplyRecord extends Row {
        public String getId() { return str("rId"); }

        /** The send state (ls) of reply replyId of message msgId, 0 when it is not kept. */
        public static int getSendState(Context context, Uri uri, String msgId, String replyId, String loginId) {
            return readInt(context.getContentResolver().query(uri, new String[]{"ls"},
                    "msgId=? AND rId=? AND userId=?", new String[]{msgId, replyId, loginId}, null));
        }

        /** The same state, the reply id first. */
        public static int getState(Context context, Uri uri, String replyId, String msgId, String loginId) {
            return getSendState(context, uri, msgId, replyId, loginId);
        }

        public static int delete(Context context, Uri uri, String msgId, String replyId, String loginId) {
            return context.getContentResolver().delete(uri, "msgId=? AND rId=? AND userId=?",
                    new String[]{msgId, replyId, loginId});
        }

        /** The kept reply replyId (rId) of the user in uri, or null. */
        public static ReplyRecord query(Context context, Uri uri, String replyId, String loginId) {
            return queryRow(context, uri, "rId=? AND userId=?", new String[]{replyId, loginId}, ReplyRecord.class);
        }
    }

    /** A member row read as the sender of a reply: name, avatar, role. */
    public static class MemberRecord extends GroupMember {
        public static MemberRecord query(Context context, String groupNumber, String personId, String loginId) {
            return queryRow(context, ContentUris2.Relation.CONTENT_URI, "gNo=? AND pId=? AND userId=?",
                    new String[]{groupNumber, personId, loginId}, MemberRecord.class);
        }

        public static String queryRole(Context context, String groupNumber, String personId, String loginId) {
            return queryUserRole(context, groupNumber, personId, loginId);
        }
    }

    /** The member lookups by the member type. */
    public static class Members extends GroupMember {
        public static String getUserType(Context context, String groupNumber, String personId, String loginId) {
            return queryValue(context, groupNumber, personId, loginId);
        }
    }

    /** The member lookups by who manages the group (isManager is GroupMember's). */
    public static class Managers extends GroupMember {
    }

    /** The apps (businesses) a group runs, by type and display mode. */
    public static class GroupBusiness extends ContentCache {
        public static boolean hasBusiness(Context context, String groupNumber, String type, String loginId) {
            return hasApp(context, groupNumber, type, loginId);
        }

        public static boolean hasBusinessValue(Context context, String groupNumber, String type, String loginId,
                String dm) {
            return hasApp(context, groupNumber, type, loginId, dm);
        }
    }

    /** Times of kept messages. */
    public static class Messages extends Row {
        /** The msgIds among ids that the message table (ContentUris2.MessageTable.URI) keeps for the user. */
        public static ArrayList<String> queryExistingIds(Context context, String[] ids, String loginId) {
            return ContentHelper.queryExisting(context, ContentUris2.MessageTable.URI, "msgId", ids, loginId);
        }

        /** Sets the creation time of the kept message to time (ms or a date text kept as given). */
        public static boolean updateTime(Context context, Uri uri, String msgId, String loginId, String time) {
            ContentValues values = new ContentValues();
            Long millis = null;
            try {
                millis = time == null ? null : Long.parseLong(time.trim());
            } catch (NumberFormatException e) {
                java.util.Date date = cn.soldalix.groups.utils.DateUtils.parseDate(context, time);
                millis = date == null ? null : date.getTime();
            }
            if (millis == null) {
                return false;
            }
            values.put("cTime", millis);
            return context.getContentResolver().update(uri, values, "msgId=? AND userId=?",
                    new String[]{msgId, loginId}) > 0;
        }
    }

    /** The kept messages of a category (the table its uri names). */
    public static class CategoryMessages {
        /** The creation time (ms) of message msgId kept in uri for the user; -1 when it is not kept. */
        public static long queryCreateTime(Context context, Uri uri, String msgId, String loginId) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"cTime"}, "msgId=? AND userId=?",
                    new String[]{msgId, loginId}, null);
            try {
                return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : -1L;
            } finally {
                closeCursor(cursor);
            }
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
        /** The line shown under a school's name (the group's title). */
        public String getSubTitle() { return str("title"); }
        public String getUserId() { return str("userId"); }
        /** The parent group the group hangs under (pId). */
        public String getParentNumber() { return str("pId"); }
        public String getAccountId() { return str("gId"); }
        public String getAccountName() { return str("name"); }
        public String getAccountType() { return str("type"); }
        public String getLogo() { return str("logo"); }
        public String getAvatarUrl() { return str("logo"); }
        public String getDescription() { return str("description"); }
        public String getQrcode() { return str("qrcode"); }
        public String getCampusId() { return str("campusId"); }
        public String getSchoolName() { return str("schoolName"); }
        public String getViewType() { return str("viewType"); }
        /** The user's identity in the group (role). */
        public String getIdentify() { return str("role"); }
        /** The name of the group's campus (cName). */
        public String getCampusName() { return str("cName"); }
        /** The name of the grade the group is in (gName). */
        public String getGradeName() { return str("gName"); }
        /** The group's view type, which the group page takes as the view it was opened from. */
        public String getFromViewId() { return str("viewType"); }
        /** The organisation category of the group (orgType). */
        public String getCategory() { return str("orgType"); }
        /** The group's state as a number (status; 1: live). */
        public int getState() { return num("status"); }
        public int getIsNew() { return num("isNew"); }
        public int getIsReview() { return num("isReview"); }
        public int getIsAudit() { return num("isAudit"); }
        public int getIsInvite() { return num("isInvite"); }
        /** Whether members may add members (isInvite; 1: yes). */
        public int getMode() { return num("isInvite"); }
        /** Whether the member list (address list) is shown to the user (isAddressList; 0: hidden). */
        public int getListMode() { return num("isAddressList"); }
        /** As getMode: 1 lets a plain member add members (isInvite). */
        public int getPermission() { return num("isInvite"); }
        public int getIsStudentNew() { return num("isStudentNew"); }
        public int getShowApp() { return num("isShowApp"); }
        public int getNickNameOn() { return num("isModifyNickname"); }
        public int getChatOn() { return num("isChat"); }
        public int getChatStatus() { return num("isChat"); }
        public Integer getChatFlag() { return values.getAsInteger("isChat"); }
        /** Whether a plain member may send in the group, replies included (isChat; 1: yes). */
        public int getSendPermission() { return num("isChat"); }
        public int getWithdraw() { return num("isWithdraw"); }
        public Integer getIsWithdraw() { return values.getAsInteger("isWithdraw"); }
        public void setGroupId(String id) { values.put("gId", id); }
        public void setGroupName(String name) { values.put("name", name); }
        public void setGroupLogo(String logo) { values.put("logo", logo); }
        public void setCourseId(String courseId) { values.put("cId", courseId); }
        /** The class (or course) the group stands for (cId). */
        public String getClassId() { return str("cId"); }
        /** The group as the content of an app entry (a type "5" child): its number, which its categories are asked under. */
        public String getContentId() { return str("number"); }
        /** The kind of entries the group holds, as a screen opened on it takes it (the group's type). */
        public String getMessageType() { return str("type"); }
        /** The number the group's linked groups (those under the same parent, queryLinked) are found by: its own. */
        public String getLinkedNumber() { return str("number"); }
        /** The address an app group's list is read from (the group's extension). */
        public String getListUrl() { return str("extension"); }
        /** A course's introduction (the group's description). */
        public String getInfo() { return str("description"); }
        /** The course label the course group is bound to (title). */
        public String getCourseTitle() { return str("title"); }
        /** The group's QR code (qrcode); a group without one is not found by its number. */
        public String getUnSearch() { return str("qrcode"); }
        /** The group's authentication state under a campus (authState; "1" waiting, "2" done). */
        public String getAuthState() { return str("authState"); }
        /** The name of the group's sub campus (subCampusName). */
        public String getSubCampusName() { return str("subCampusName"); }
        /** A class's education (start) date (eduDate). */
        public String getEduDate() { return str("eduDate"); }
        /** The kind of a class (subType; "3", "4" course classes). */
        public String getSubType() { return str("subType"); }
        /** Who a course group is open to (openRange), or null. */
        public Long getOpenRange() { return values.getAsLong("openRange"); }
        /** A school's full name (the group's schoolName). */
        public String getFullName() { return str("schoolName"); }
        /** The grade the group is in (gradeId). */
        public String getGradeId() { return str("gradeId"); }

        /** The id (gId) of the group numbered groupNumber as the user sees it, or null. */
        public static String getGroupId(Context context, Uri uri, String groupNumber, String loginId) {
            ContentRecord record = query(context, uri, groupNumber, loginId);
            return record == null ? null : record.getGroupId();
        }

        public static ContentRecord queryByNumber(Context context, Uri uri, String groupNumber, String loginId) {
            return query(context, uri, groupNumber, loginId);
        }

        public static ContentRecord queryByGroupNumber(Context context, Uri uri, String groupNumber, String loginId) {
            return query(context, uri, groupNumber, loginId);
        }

        public static ContentRecord findByGroupNumber(Context context, Uri uri, String groupNumber, String loginId) {
            return query(context, uri, groupNumber, loginId);
        }

        public static ContentRecord find(Context context, Uri uri, String groupNumber, String loginId) {
            return query(context, uri, groupNumber, loginId);
        }

        public static ContentRecord obtain(Context context, Uri uri, String groupNumber, String loginId) {
            return query(context, uri, groupNumber, loginId);
        }

        public static ContentRecord queryRecord(Context context, Uri uri, String groupNumber, String loginId) {
            return query(context, uri, groupNumber, loginId);
        }

        public static ContentRecord queryGroupRecord(Context context, Uri uri, String groupNumber, String loginId) {
            return query(context, uri, groupNumber, loginId);
        }

        /** The group whose number is groupNumber; the user comes first here. */
        public static ContentRecord queryById(Context context, Uri uri, String loginId, String groupNumber) {
            return query(context, uri, groupNumber, loginId);
        }

        /** The content uri (as text) of the row of the group numbered groupNumber under uri, or null. */
        public static String getUri(Context context, Uri uri, String groupNumber, String loginId) {
            ContentRecord record = query(context, uri, groupNumber, loginId);
            if (record == null || record.getGroupId() == null) {
                return null;
            }
            return Uri.withAppendedPath(uri, record.getGroupId()).toString();
        }

        /** The group with id groupId (gId) as the user sees it, or null. */
        public static ContentRecord load(Context context, Uri uri, String groupId, String loginId) {
            return queryRow(context, uri, "gId=? AND userId=?", new String[]{groupId, loginId}, ContentRecord.class);
        }

        public static ArrayList<ContentRecord> findAll(Context context, Uri uri, String loginId) {
            return queryList(context, uri, loginId);
        }

        /** The groups whose ids (gId) are among ids. */
        public static ArrayList<ContentRecord> queryByIds(Context context, Uri uri, String loginId, ArrayList<String> ids) {
            if (ids == null || ids.isEmpty()) {
                return new ArrayList<>();
            }
            StringBuilder selection = new StringBuilder();
            String[] args = buildInSelection(selection, "gId", ids.toArray(new String[0]), new String[]{"userId"},
                    new String[]{loginId});
            return new ArrayList<>(queryRows(context, uri, selection.toString(), args, "sort ASC", ContentRecord.class));
        }

        /** The group of type whose number is groupNumber (a class's parent school ...), or null. */
        public static ContentRecord queryParent(Context context, Uri uri, String groupNumber, String loginId, String type) {
            return queryRow(context, uri, "number=? AND type=? AND userId=?", new String[]{groupNumber, type, loginId},
                    ContentRecord.class);
        }

        /** The group of type hanging under parentId (pId), or null. */
        public static ContentRecord queryByParentAndType(Context context, Uri uri, String parentId, String loginId,
                String type) {
            return queryRow(context, uri, "pId=? AND type=? AND userId=?", new String[]{parentId, type, loginId},
                    ContentRecord.class);
        }

        public static ContentRecord queryByParentId(Context context, Uri uri, String parentId, String loginId,
                String type) {
            return queryByParentAndType(context, uri, parentId, loginId, type);
        }

        /** The group of type under the same parent as the group numbered groupNumber, or null. */
        public static ContentRecord queryLinked(Context context, Uri uri, String groupNumber, String loginId, String type) {
            return queryRow(context, uri,
                    "pId=(SELECT pId FROM MGroup WHERE number=? AND userId=?) AND type=? AND userId=?",
                    new String[]{groupNumber, loginId, type, loginId}, ContentRecord.class);
        }

        /** The group numbered groupNumber as kept for any user, or null. */
        public static ContentRecord query(Context context, String groupNumber) {
            return queryRow(context, ContentUris2.Groups.CONTENT_URI, "number=?", new String[]{groupNumber},
                    ContentRecord.class);
        }

        /** The id (gId) of the group numbered groupNumber, or null. */
        public static String queryGroupId(Context context, String groupNumber) {
            return readString(context.getContentResolver().query(ContentUris2.Groups.CONTENT_URI, new String[]{"gId"},
                    "number=?", new String[]{groupNumber}, null));
        }

        /** The school id of the group numbered groupNumber (as kept for any user), or null. */
        public static String getSchoolId(Context context, String groupNumber) {
            ContentRecord record = query(context, groupNumber);
            return record == null ? null : record.getSchoolId();
        }

        /**
         * The user's identity (role) in the group numbered groupNumber as kept in uri ("1" a manager,
         * as CardTypeUtil.isManagerRole reads it), or null when the group is not kept.
         */
        public static String queryValue(Context context, Uri uri, String groupNumber, String loginId) {
            ContentRecord record = query(context, uri, groupNumber, loginId);
            return record == null ? null : record.getIdentify();
        }

        /** The number of the group whose id (gId) is groupId, or null. */
        public static String queryGroupNumber(Context context, String groupId) {
            return readString(context.getContentResolver().query(ContentUris2.Groups.CONTENT_URI, new String[]{"number"},
                    "gId=?", new String[]{groupId}, null));
        }

        /** The group numbered groupNumber as the user sees it, or null. */
        public static ContentRecord query(Context context, Uri uri, String groupNumber, String loginId) {
            return queryRow(context, uri, "number=? AND userId=?", new String[]{groupNumber, loginId},
                    ContentRecord.class);
        }

        /**
         * The group numbered groupNumber as a message's signature JSON (groupId, groupName,
         * groupType, id: its number, parentId), or null when the user has no such group.
         */
        public static String queryContent(Context context, Uri uri, String groupNumber, String loginId) {
            if (groupNumber == null || loginId == null) {
                return null;
            }
            ContentRecord record = query(context, uri, groupNumber, loginId);
            if (record == null) {
                return null;
            }
            com.google.gson.JsonObject json = new com.google.gson.JsonObject();
            json.addProperty("groupId", record.getGroupId());
            json.addProperty("groupName", record.getGroupName());
            json.addProperty("groupType", record.getGroupType());
            json.addProperty("id", record.getNumber());
            json.addProperty("parentId", record.getParentId());
            return json.toString();
        }

        /** The key what is asked for the group numbered groupNumber is kept under (its templates ...); null without one. */
        public static String getCacheKey(Context context, String groupNumber) {
            return groupNumber == null ? null : "group_" + groupNumber;
        }

        /** All groups of the user, in their sort order. */
        public static ArrayList<ContentRecord> queryList(Context context, Uri uri, String loginId) {
            return new ArrayList<>(queryRows(context, uri, "userId=?", new String[]{loginId}, "sort ASC", ContentRecord.class));
        }

        /**
         * The number of the current user's teacher group of the group numbered groupNumber: of the
         * user's groups whose parent number holds that group's parent, the last in sort order (as the
         * leave screen finds its schedule group); groupNumber itself when the group has no parent.
         */
        public static String getTeacherGroupNumber(Context context, String groupNumber) {
            String loginId = cn.soldalix.groups.logic.UserInfo.get().getUserId();
            ContentRecord record = query(context, ContentUris2.AppType.CONTENT_URI, groupNumber, loginId);
            String parent = record == null ? null : record.getParentNumber();
            if (parent == null || parent.isEmpty()) {
                return groupNumber;
            }
            String number = groupNumber;
            for (ContentRecord r : queryList(context, ContentUris2.AppType.CONTENT_URI, loginId)) {
                String p = r.getParentNumber();
                if (p != null && p.contains(parent) && r.getGroupNumber() != null) {
                    number = r.getGroupNumber();
                }
            }
            return number;
        }
    }

    /**
     * A practice question as the user answered it (PraxisAnswer): the question's id (rId), the
     * user and the question with the answer as JSON (json).
     */
    public static class AnswerRecord extends Row {
        public String getJson() { return str("json"); }

        /** The user's record of question questionId, or null. */
        public static AnswerRecord query(Context context, String questionId, String loginId) {
            return queryRow(context, ContentUris2.MessageRefs.CONTENT_URI, "rId=? AND userId=?",
                    new String[]{questionId, loginId}, AnswerRecord.class);
        }
    }
}
