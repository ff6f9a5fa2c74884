/*
 * Wraps the group web API and the on-device group store. Each request method builds a Request
 * tagged with a numeric id and the data that reply handling needs, then enqueues the Retrofit call
 * through the engine proxy with this object and the caller's listener. onResponse switches on that
 * id and either saves the reply into the content provider, serialises it to a per-user file, or
 * sends a broadcast. Database saves go through saveGroupData, which turns one GroupResp into a
 * single ordered batch of deletes, updates and inserts scoped by login id; static query helpers
 * read the stored rows back for the screens. Two static locks and the class-level synchronized
 * save methods serialise writes across every GroupManager instance, since newInstance and
 * getInstance build a new one on each call.
 */
package cn.soldalix.groups.logic;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.logic.api.GroupServer;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.list.item.GroupItem;
import cn.soldalix.groups.logic.model.AppExtra;
import cn.soldalix.groups.logic.model.PersonQuery;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.AppInfos;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CourseGroupRequest;
import cn.soldalix.groups.logic.transport.data.GraduateListResp;
import cn.soldalix.groups.logic.transport.data.GroupAppRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupApplyListResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoRequest;
import cn.soldalix.groups.logic.transport.data.GroupMemberCountResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationRequest;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.PersonMemo;
import cn.soldalix.groups.logic.transport.data.PersonMemoReq;
import cn.soldalix.groups.logic.transport.data.PersonMemoResp;
import cn.soldalix.groups.logic.transport.data.RemindSetting;
import cn.soldalix.groups.logic.transport.data.SchoolResp;
import cn.soldalix.groups.logic.transport.data.SeatOperation;
import cn.soldalix.groups.logic.transport.data.SupervisorResp;
import cn.soldalix.groups.logic.transport.data.UserListResp;
import cn.soldalix.groups.logic.transport.data.VisitorResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import retrofit2.Call;

/**
 * Implements ResponseListener so that every request here can pass itself to enqueue and later
 * receive the reply in onResponse. For each request id, the Request data a sender stores must have
 * the type that onResponse casts it to for that id (String login id, GroupQueryParams,
 * GroupRequestParams, GroupIdsParams or PersonMemo). A mismatch throws ClassCastException when the
 * reply is handled.
 */
public class GroupManager extends BaseLogic implements Response.ResponseListener {

    // 保存群数据时的锁
    private static final ReentrantLock saveLock = new ReentrantLock();

    // 替换备注时的锁
    private static final ReentrantLock memoLock = new ReentrantLock();

    /**
     * Built once in the constructor from GroupServer. Every request method creates its Call from
     * it, and the Call then goes to engineProxy or sendRequest.
     */
    private GroupServer groupServer;
    /**
     * Takes BaseLogic's engine field. Field initialisers run after super(context) returns, so this
     * holds whatever the base constructor left in engine.
     */
    private final IRetrofitEngineProxy engineProxy = engine;

    public GroupManager(Context context) {
        super(context);
        groupServer = createServer(GroupServer.class);
    }

    /**
     * Request data for the replies that onResponse caches to a file. The user, type, group and
     * school or detail ids make up the cache key, and enabled must be true for most caching cases
     * to write anything. It is a non-static inner class, so each instance is tied to the
     * GroupManager that created it.
     */
    public class GroupRequestParams {
        private String userId;
        private String groupId;
        private String category;
        private String detailId;
        /**
         * Defaults to false. Some senders never call setEnabled, such as queryUserRelation (261)
         * and requestCommendStudents (337), and their replies are therefore never cached.
         */
        private boolean enabled;
        /**
         * Passed to buildGroupFileKey as the teacherId argument, so it becomes the t_ part of a
         * cache key.
         */
        private String type;
        /**
         * Used as the last part of most cache keys. getSchoolInfoByParentId stores the parent id
         * here and getGroupUserInfos stores its query type.
         */
        private String schoolId;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getDetailId() {
            return detailId;
        }

        public void setDetailId(String detailId) {
            this.detailId = detailId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Request data for 259, 320 and 1088 replies. For 259, a timestamp of 0 makes the reply a full
     * reload that may clear stored groups; any other value makes it a merge. The user and group
     * ids say where the new list time is stored.
     */
    public class GroupQueryParams {
        /**
         * Defaults to 0, which onResponse reads as a full reload for request 259.
         */
        private long timestamp;
        private String userId;
        private String groupId;

        public String getGroupId() {
            return groupId;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * Request data of quitGroups. onResponse reads only the group number, for the EXIT_GROUP
     * broadcast when the request id is 260.
     */
    public class GroupIdsParams {
        private String groupNumber;
        private long []groupIds;

        public String getGroupNumber() {
            return groupNumber;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setGroupIds(long[] groupIds) {
            this.groupIds = groupIds;
        }

        public long[] getGroupIds() {
            return groupIds;
        }
    }

    /**
     * Appends one provider operation per usable group: a delete for status "d", an update when the
     * group id is already stored for loginId, and an insert otherwise. Existing ids are fetched in
     * a single query, and only when checkExist is set and parentGid is empty. When parentGid is
     * set, saveGroupData has already queued a delete of that parent's children, so every group
     * here becomes an insert. Null entries and ids that are null or below 1 are skipped in both
     * passes.
     */
    private static void buildGroupOperations(Context context, Uri uri,
            ArrayList<ContentProviderOperation> operations,
            String loginId, List<GroupInfo> groups,
            ContentValues cv, boolean checkExist, int ds, String metaType, String parentGid) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        LogUtils.debug("GroupManager", "buildDBTransactionWithGroups groups size: " + groups.size());

        // keys holds the ids already stored and then also the ids inserted earlier in this batch,
        // so a repeated id becomes an update. Example: groups [id 5, id 5] with neither stored:
        // the first inserts and adds "5" to keys, and the second updates row 5.
        ArrayList<String> keys = null;
        if (checkExist && StringUtils.isEmpty(parentGid)) {
            ArrayList<String> ids = new ArrayList<String>();
            for (GroupInfo group : groups) {
                if (group == null) {
                    continue;
                }
                Long groupId = group.getId();
                // Groups marked "d" are left out of the lookup because they are deleted, never
                // updated.
                if (groupId == null || groupId < 1 || "d".equals(group.getStatus())) {
                    continue;
                }
                String key = String.valueOf(groupId);
                if (!ids.contains(key)) {
                    ids.add(key);
                }
            }

            if (!ids.isEmpty()) {
                // One query returns the subset of these ids that already has rows for loginId.
                keys = ContentHelper.GroupInfos.queryExistIds(context, uri, ids.toArray(new String[ids.size()]), loginId);
                ids.clear();
            }
        }

        // One holder is refilled for every group. The user id is set only once because
        // fillGroupValues never changes it.
        ContentHelper.GroupInfos group = new ContentHelper.GroupInfos();
        group.setUserId(loginId);
        boolean b;
        // cv is the caller's scratch values object, shared by all builders in one save. It is
        // created here when null and cleared before each use.
        ContentValues result = cv;
        for (GroupInfo groupInfo : groups) {
            if (groupInfo == null) {
                continue;
            }
            Long groupInfoId = groupInfo.getId();
            if (groupInfoId == null || groupInfoId < 1) {
                continue;
            }
            String gId = String.valueOf(groupInfoId);
            String status = groupInfo.getStatus();
            if ("d".equals(status)) {
                // The delete matches both group id and login id, so rows that other accounts keep
                // on the same device are left alone.
                operations.add(ContentProviderOperation.newDelete(uri)
                        .withSelection("gId=? AND userId=?", new String[] {gId, loginId})
                        .build());

                // For a deleted group of type "8", its account rows are also removed. They are
                // matched by the group number (gNo), not by the numeric id.
                if ("8".equals(groupInfo.getType())) {
                    operations.add(ContentProviderOperation.newDelete(ContentUris2.GroupAccount.CONTENT_URI)
                            .withSelection("gNo=? AND userId=?",new String[]{groupInfo.getGroupId(),loginId})
                            .build());
                }
                // Taking the id out of keys means that a later live entry with the same id in this
                // list is inserted rather than updated.
                if (keys != null) {
                    keys.remove(gId);
                }
                LogUtils.info("GroupEvent", String.format("delete g id: %s", gId));
                continue;
            }

            b = keys != null && keys.contains(gId);

            // fillGroupValues sets every field each time, including status, so the "1" default
            // below never carries over to the next group.
            fillGroupValues(context, groupInfo, group);

            if (result == null) {
                result = new ContentValues();
            } else {
                result.clear();
            }

            if (b) {
                group.putValues(result);
                operations.add(ContentProviderOperation.newUpdate(uri)
                        .withValues(result)
                        .withSelection("gId=? AND userId=?", new String[] {gId, loginId})
                        .build());
            } else {
                // A missing status defaults to "1" only on insert; an update writes the status as
                // it came in the reply.
                if (group.getStatus() == null) {
                    group.setStatus("1");
                }

                group.putValues(result);
                // ds is written only on inserts, so an update keeps the row's stored ds. The clear
                // deletes in saveGroupData match rows on ds.
                result.put("ds", ds);
                operations.add(ContentProviderOperation.newInsert(uri)
                        .withValues(result)
                        .build());

                if (keys == null) {
                    keys = new ArrayList<String>();
                }
                keys.add(gId);
            }

            // The settings delete matches ex against the group's number. It is queued after this
            // group's upsert and before any settings inserts, because saveGroupData calls
            // buildMetaDataOperations later.
            if (":all".equals(metaType)) {
                // 全量查询时清除本群关联的元数据
                operations.add(ContentProviderOperation.newDelete(ContentUris2.GroupSetting.CONTENT_URI)
                        .withSelection("ex=? AND userId=?", new String[] {groupInfo.getGroupId(), loginId})
                        .build());
            }
        }

        if (keys != null) {
            keys.clear();
        }
    }

    /**
     * Copies one AppInfo into the reused PlanInfo holder. A modify time that is empty or cannot be
     * parsed is stored as -888, as are a null settings time and a null sort, so no slot keeps the
     * previous app's value. Parsed times are epoch milliseconds from DateUtils.parseDate.
     */
    private static void fillAppValues(Context context, AppInfo appInfo, ContentHelper.PlanInfo app) {
        app.setAppId(String.valueOf(appInfo.getId()));
        app.setType(appInfo.getType());
        app.setName(appInfo.getName());
        app.setStatus(appInfo.getStatus());
        String ts = appInfo.getModifyTime();
        if (!StringUtils.isEmpty(ts)) {
            Date date = DateUtils.parseDate(context, ts);
            if (date != null) {
                app.setModifyTime(date.getTime());
            } else {
                app.setModifyTime(-888L);
            }
        } else {
            app.setModifyTime(-888L);
        }
        Integer sTs = appInfo.getSTs();
        app.setSettingsTime(sTs != null ? sTs : -888);
        app.setLogo(appInfo.getLogo());
        app.setNpIcon(appInfo.getNpIcon());
        app.setMnIcon(appInfo.getMnIcon());
        app.setMpIcon(appInfo.getMpIcon());
        app.setUrl(appInfo.getUrl());
        Integer sort = appInfo.getSort();
        app.setSort(sort != null ? sort : -888);
        // isF is stored as its string form, or null when the reply has none.
        app.setShareFlag(appInfo.getIsF() != null ? String.valueOf(appInfo.getIsF()) : null);
        app.setJson(appInfo.getJson());
        app.setRUrl(appInfo.getRUrl());
        app.setQUrl(appInfo.getQUrl());
        app.setInfo(appInfo.getInfo());
        app.setCategoryName(appInfo.getCategoryName());
        app.setCategorySort(appInfo.getCategorySort());
        app.setHideClient(appInfo.getHc());
        app.setUserId(appInfo.getUserId());
        // showInAbout is copied as a public field rather than through a setter.
        app.showInAbout = appInfo.isShowInAbout;
    }

    /**
     * Copies a GroupInfo into the shared GroupInfos holder. Every field is set on each call, null
     * included, so nothing leaks from the previous group. Nullable integers become -888. The
     * creation time is epoch milliseconds, or -888 when it is empty or cannot be parsed.
     */
    private static void fillGroupValues(Context context, GroupInfo groupInfo, ContentHelper.GroupInfos group) {
        // The numeric id becomes the gId key. The group's number string, which GroupInfo calls
        // getGroupId, is stored separately as number.
        group.setGroupId(String.valueOf(groupInfo.getId()));
        group.setNumber(groupInfo.getGroupId());
        group.setName(groupInfo.getName());
        group.setLogo(groupInfo.getLogo());
        group.setType(groupInfo.getType());
        group.setOrgType(groupInfo.getOrgType());
        group.setStatus(groupInfo.getStatus());
        group.setQrcode(groupInfo.getQrcode());
        group.setDescription(groupInfo.getDescription());
        group.setYear(groupInfo.getYear());
        group.setPinyin(groupInfo.getPinyin());
        // count is a single scratch Integer, reused for each of the nullable flags below.
        Integer count = groupInfo.getSort();
        group.setSort(count != null ? count : -888);
        count = groupInfo.getCount();
        group.setCount(count != null ? count : -888);
        group.setExtension(groupInfo.getExtension());
        // The school id slot takes getSchoolGroupId from the reply.
        group.setSchoolId(groupInfo.getSchoolGroupId());
        group.setSchoolName(groupInfo.getSchoolName());
        group.setTitle(groupInfo.getTitle());
        group.setIdentify(groupInfo.getIdentify());
        group.setCampus(groupInfo.getCampus());
        group.setGradeName(groupInfo.getGradeName());
        // Example: parentId 42L is stored as "42", and null stays null.
        Long parentId = groupInfo.getParentId();
        group.setParentId(parentId != null ? String.valueOf(parentId) : null);
        group.setGradeType(groupInfo.getGradeType());
        group.setViewType(groupInfo.getViewType());
        String creationDate = groupInfo.getCreateTime();
        // Example: an empty create time, or one that parseDate cannot read, leaves -888. A parsed
        // date stores its getTime().
        long creationTs = -888L;
        if (!StringUtils.isEmpty(creationDate)) {
            Date date = DateUtils.parseDate(context, creationDate);
            if (date != null) {
                creationTs = date.getTime();
            }
        }
        group.setCreateTime(creationTs);
        Integer status = groupInfo.getIsOpen();
        group.setIsOpen(status != null ? status : -888);
        group.setCampusId(groupInfo.getCampusId());
        group.setRemark(groupInfo.getRemark());
        count = groupInfo.getIsTop();
        group.setIsTop(count != null ? count : -888);
        count = groupInfo.getIsChat();
        group.setIsChat(count != null ? count : -888);
        count = groupInfo.getIsAudit();
        group.setIsAudit(count != null ? count : -888);

        count = groupInfo.getIsInvite();
        group.setIsInvite(count != null ? count : -888);

        count = groupInfo.getIsNew();
        group.setIsNew(count != null ? count : -888);

        count = groupInfo.getIsReview();
        group.setIsReview(count != null ? count : -888);

        count = groupInfo.getIsSubscribe();
        group.setIsSubscribe(count != null ? count : -888);

        count = groupInfo.getIsModifyNickname();
        group.setIsModifyNickname(count != null ? count : -888);

        count = groupInfo.getIsAddressList();
        group.setIsAddressList(count != null ? count : -888);

        group.setRootId(groupInfo.getRootId() != null ? String.valueOf(groupInfo.getRootId()) : null);

        count = groupInfo.getIsStudentNew();
        group.setIsStudentNew(count != null ? count : -888);

        count = groupInfo.getChildCount();
        group.setChildCount(count != null ? count : -888);

        count = groupInfo.isWithdraw;
        group.setIsWithdraw(count != null ? count : -888);

        count = groupInfo.isShowApp;
        group.setIsShowApp(count != null ? count : -888);

        // The campus state, education date and course settings the group page reads back.
        group.setAuthState(groupInfo.getAuthState());
        group.setEduDate(groupInfo.getEduDate());
        group.setSubType(groupInfo.getSubType());
        group.setOpenRange(groupInfo.getOpenRange());
        group.setSubCampusName(groupInfo.getSubCampusName());
        group.setGradeId(groupInfo.getGradeId());
    }

    /**
     * Sends a change notification for each group id in resp.getGroups(), so observers of a single
     * group's URI refresh. Entries with a null id are skipped; a null or empty list sends nothing.
     */
    public static void notifyGroupUris(Context context, GroupResp resp) {
        List<GroupInfo> gis = resp.getGroups();
        if (gis == null || gis.isEmpty()) {
            return;
        }

        ContentResolver cr = context.getContentResolver();
        for (GroupInfo groupInfo : gis) {
            Long groupId = groupInfo.getId();
            if (groupId == null) {
                continue;
            }
            // The URI is CONTENT_URI2 with the numeric id appended, so for id 12 observers
            // registered on that group's own URI are told to reload.
            Uri uri = ContentUris.withAppendedId(ContentUris2.AppType.CONTENT_URI2, groupId);
            cr.notifyChange(uri, null);
            LogUtils.debug("GroupManager", "notify uri: " + uri);
        }
    }

    /**
     * In GroupInfo, getGroupId holds the group's number string and getId holds the numeric key.
     */
    public static String getGroupNumber(GroupInfo groupInfo) {
        return groupInfo.getGroupId();
    }

    /**
     * Same delete/update/insert scheme as buildGroupOperations, applied to the Apps table and
     * keyed by appId and loginId. Unlike the group and relation builders, it writes no ds column.
     * For the same reason, saveGroupData clears apps only when ds is 0.
     */
    private static void buildAppOperations(Context context,
            ArrayList<ContentProviderOperation> operations,
            String loginId, List<AppInfo> apps,
            ContentValues cv, boolean checkExist) {
        if (apps == null || apps.isEmpty()) {
            return;
        }
        LogUtils.debug("GroupManager", "buildDBTransactionWithApps apps size: " + apps.size());

        ArrayList<String> keys = null;
        if (checkExist) {
            ArrayList<String> ids = new ArrayList<String>();
            for (AppInfo app : apps) {
                if (app == null) {
                    continue;
                }
                Long appId = app.getId();
                if (appId == null || appId < 1 || "d".equals(app.getStatus())) {
                    continue;
                }
                String key = String.valueOf(appId);
                if (!ids.contains(key)) {
                    ids.add(key);
                }
            }

            if (!ids.isEmpty()) {
                // A single lookup for all live app ids of loginId.
                keys = ContentHelper.PlanInfo.queryExistIds(context, ids.toArray(new String[ids.size()]), loginId);
                ids.clear();
            }
        }

        ContentHelper.PlanInfo app = new ContentHelper.PlanInfo();
        app.setUserId(loginId);
        boolean b;
        ContentValues result = cv;
        for (AppInfo appInfo : apps) {
            if (appInfo == null) {
                continue;
            }
            Long appInfoId = appInfo.getId();
            if (appInfoId == null || appInfoId < 1) {
                continue;
            }
            String id = String.valueOf(appInfoId);
            String status = appInfo.getStatus();
            if ("d".equals(status)) {
                // Apps marked "d" are deleted by app id and login id.
                operations.add(ContentProviderOperation.newDelete(ContentUris2.Apps.CONTENT_URI)
                        .withSelection("appId=? AND userId=?", new String[] {id, loginId})
                        .build());
                if (keys != null) {
                    keys.remove(id);
                }
                LogUtils.info("GroupEvent", String.format("delete a id: %s", id));
                continue;
            }

            b = keys != null && keys.contains(id);

            fillAppValues(context, appInfo, app);

            // Same scratch values reuse as in buildGroupOperations.
            if (result == null) {
                result = new ContentValues();
            } else {
                result.clear();
            }

            if (b) {
                app.putValues(result);
                operations.add(ContentProviderOperation.newUpdate(ContentUris2.Apps.CONTENT_URI)
                        .withValues(result)
                        .withSelection("appId=? AND userId=?", new String[] {id, loginId})
                        .build());
            } else {
                // Only new rows get the default status "1"; fillAppValues resets status for every
                // app.
                if (app.getStatus() == null) {
                    app.setStatus("1");
                }

                app.putValues(result);
                operations.add(ContentProviderOperation.newInsert(ContentUris2.Apps.CONTENT_URI)
                        .withValues(result)
                        .build());

                if (keys == null) {
                    keys = new ArrayList<String>();
                }
                keys.add(id);
            }
        }

        if (keys != null) {
            keys.clear();
        }
    }

    /**
     * Same scheme for the group-app relations, keyed by aId and loginId. The relation's own id is
     * stored through setAppId, and that is the column the selections match as aId.
     */
    private static void buildAppRelationOperations(Context context,
            ArrayList<ContentProviderOperation> operations,
            String loginId, List<GroupAppRelationInfo> relations,
            ContentValues cv, boolean checkExist, int ds) {
        if (relations == null || relations.isEmpty()) {
            return;
        }
        LogUtils.debug("GroupManager", "buildDBTransactionWithAppRelations relations size: " + relations.size());

        ArrayList<String> keys = null;
        if (checkExist) {
            ArrayList<String> ids = new ArrayList<String>();
            for (GroupAppRelationInfo relation : relations) {
                if (relation == null) {
                    continue;
                }
                Long relationId = relation.getId();
                if (relationId == null || relationId < 1 || "d".equals(relation.getStatus())) {
                    continue;
                }
                String key = String.valueOf(relationId);
                if (!ids.contains(key)) {
                    ids.add(key);
                }
            }

            if (!ids.isEmpty()) {
                // The lookup returns the relation ids already stored for loginId.
                keys = ContentHelper.ContentCache.queryExistIds(context, ids.toArray(new String[ids.size()]), loginId);
                ids.clear();
            }
        }

        ContentHelper.ContentCache groupApp = new ContentHelper.ContentCache();
        groupApp.setUserId(loginId);
        boolean b;
        ContentValues result = cv;
        for (GroupAppRelationInfo relationInfo : relations) {
            if (relationInfo == null) {
                continue;
            }
            Long relationId = relationInfo.getId();
            if (relationId == null || relationId < 1) {
                continue;
            }
            String id = String.valueOf(relationId);
            String status = relationInfo.getStatus();
            if ("d".equals(status)) {
                // A relation marked "d" is deleted by its aId for this login only.
                operations.add(ContentProviderOperation.newDelete(ContentUris2.GroupAppRelation.CONTENT_URI)
                        .withSelection("aId=? AND userId=?", new String[] {id, loginId})
                        .build());
                if (keys != null) {
                    keys.remove(id);
                }
                LogUtils.info("GroupEvent", String.format("delete gap id: %s", id));
                continue;
            }

            b = keys != null && keys.contains(id);

            fillAppRelationValues(relationInfo, groupApp);


            if (result == null) {
                result = new ContentValues();
            } else {
                result.clear();
            }

            if (b) {
                groupApp.putValues(result);
                operations.add(ContentProviderOperation.newUpdate(ContentUris2.GroupAppRelation.CONTENT_URI)
                        .withValues(result)
                        .withSelection("aId=? AND userId=?", new String[] {id, loginId})
                        .build());
            } else {
                // fillAppRelationValues sets status on every call, so this default applies only to
                // the current relation.
                if (groupApp.getStatus() == null) {
                    groupApp.setStatus("1");
                }

                groupApp.putValues(result);
                // As with groups, ds goes only on inserts.
                result.put("ds", ds);

                operations.add(ContentProviderOperation.newInsert(ContentUris2.GroupAppRelation.CONTENT_URI)
                        .withValues(result)
                        .build());

                if (keys == null) {
                    keys = new ArrayList<String>();
                }
                keys.add(id);
            }
        }

        if (keys != null) {
            keys.clear();
        }
    }

    /**
     * Upserts member relations keyed by rId and loginId. For each relation that passes the id and
     * user checks, its nested metaDatas are also queued, even when the relation itself is being
     * deleted. The same scratch values object is handed on to the nested call.
     */
    private static void buildRelationOperations(Context context,
            ArrayList<ContentProviderOperation> operations,
            String loginId, List<GroupRelationInfo> relations,
            ContentValues cv, boolean checkExist, int ds) {
        if (relations == null || relations.isEmpty()) {
            return;
        }
        LogUtils.debug("GroupManager", "buildDBTransactionWithRelations relations size: " + relations.size());

        ArrayList<String> keys = null;
        if (checkExist) {
            ArrayList<String> ids = new ArrayList<String>();
            for (GroupRelationInfo relation : relations) {
                if (relation == null) {
                    continue;
                }
                Long relationId = relation.getId();
                // Entries with an empty getUserId() are skipped here and in the loop below, so they
                // are neither looked up, saved nor deleted.
                if (relationId == null || relationId < 1 || "d".equals(relation.getStatus())
                        || StringUtils.isEmpty(relation.getUserId())) {
                    continue;
                }
                String key = String.valueOf(relationId);
                if (!ids.contains(key)) {
                    ids.add(key);
                }
            }

            if (!ids.isEmpty()) {
                // A single lookup for the live relation ids of loginId.
                keys = ContentHelper.GroupMember.queryExistIds(context, ids.toArray(new String[ids.size()]), loginId);
                ids.clear();
            }
        }

        ContentHelper.GroupMember member = new ContentHelper.GroupMember();
        member.setUserId(loginId);
        boolean b;
        ContentValues result = cv;
        for (GroupRelationInfo relationInfo : relations) {
            if (relationInfo == null) {
                continue;
            }
            Long relationId = relationInfo.getId();
            // Same filter as the lookup pass, so a relation without a user id is never written or
            // deleted.
            if (relationId == null || relationId < 1 || StringUtils.isEmpty(relationInfo.getUserId())) {
                continue;
            }
            String id = String.valueOf(relationId);
            if ("d".equals(relationInfo.getStatus())) {
                operations.add(ContentProviderOperation.newDelete(ContentUris2.Relation.CONTENT_URI)
                        .withSelection("rId=? AND userId=?", new String[] {id, loginId})
                        .build());
                if (keys != null) {
                    keys.remove(id);
                }
                LogUtils.info("GroupEvent", String.format("delete r id: %s", id));
            } else {
                // Duplicate ids behave as in the other builders: the first occurrence inserts and
                // later ones update.
                b = keys != null && keys.contains(id);

                fillRelationValues(relationInfo, member);

                if (result == null) {
                    result = new ContentValues();
                } else {
                    result.clear();
                }

                if (b) {
                    member.putValues(result);
                    operations.add(ContentProviderOperation.newUpdate(ContentUris2.Relation.CONTENT_URI)
                            .withValues(result)
                            .withSelection("rId=? AND userId=?", new String[] {id, loginId})
                            .build());
                } else {
                    if (member.getStatus() == null) {
                        member.setStatus("1");
                    }

                    member.putValues(result);
                    // ds goes only on inserts of new relations.
                    result.put("ds", ds);
                    operations.add(ContentProviderOperation.newInsert(ContentUris2.Relation.CONTENT_URI)
                            .withValues(result)
                            .build());

                    if (keys == null) {
                        keys = new ArrayList<String>();
                    }
                    keys.add(id);
                }
            }
            List<MetaData> metaDatas = relationInfo.getMetaDatas();
            if (metaDatas != null && !metaDatas.isEmpty()) {
                // Nested settings always look up existing ids and take this save's ds.
                buildMetaDataOperations(context, operations, loginId, metaDatas, result, true, ds, null);
            }
        }

        if (keys != null) {
            keys.clear();
        }
    }

    /**
     * Upserts settings keyed by mId and loginId with the same delete/update/insert scheme. Because
     * it is synchronized static, it locks the class monitor, the same one saveGroupData holds. A
     * call from the 302 reply handler therefore waits for a running save, and a call made from
     * inside saveGroupData re-enters the monitor it already owns.
     */
    public synchronized static void buildMetaDataOperations(Context context,
            ArrayList<ContentProviderOperation> operations,
            String loginId, List<MetaData> metaDatas, ContentValues cv,
            boolean checkExist, int ds, String metaType) {
        if (metaDatas == null || metaDatas.isEmpty()) {
            return;
        }
        LogUtils.debug("GroupManager", "buildDBTransactionWithMetaDatas metaDtas size: " + metaDatas.size());

        ArrayList<String> keys = null;
        if (checkExist) {
            ArrayList<String> ids = new ArrayList<String>();
            for (MetaData metaData : metaDatas) {
                if (metaData == null) {
                    continue;
                }
                Long mid = metaData.getId();
                if (mid == null || mid < 1 || "d".equals(metaData.getStatus())) {
                    continue;
                }
                String key = String.valueOf(mid);
                if (!ids.contains(key)) {
                    ids.add(key);
                }
            }

            if (!ids.isEmpty()) {
                // One query returns which of these setting ids already exist for loginId.
                keys = ContentHelper.GroupSetting.queryExistIds(context, ids.toArray(new String[ids.size()]), loginId);
                ids.clear();
            }
        }

        ContentHelper.GroupSetting groupSetting = new ContentHelper.GroupSetting();
        groupSetting.setUserId(loginId);
        boolean b;
        ContentValues result = cv;
        for (MetaData metaData : metaDatas) {
            if (metaData == null) {
                continue;
            }
            Long metaDataId = metaData.getId();
            if (metaDataId == null || metaDataId < 1) {
                continue;
            }
            String id = String.valueOf(metaDataId);
            String status = metaData.getStatus();
            if ("d".equals(status)) {
                // Deleted settings are removed by mId for this login only.
                operations.add(ContentProviderOperation.newDelete(ContentUris2.GroupSetting.CONTENT_URI)
                        .withSelection("mId=? AND userId=?", new String[] {id, loginId})
                        .build());
                if (keys != null) {
                    keys.remove(id);
                }
                LogUtils.info("GroupEvent", String.format("delete m id: %s", id));
                continue;
            }

            b = keys != null && keys.contains(id);

            // fillMetaDataValues overwrites every field, including status, before the values are
            // written.
            fillMetaDataValues(groupSetting, metaData);

            if (result == null) {
                result = new ContentValues();
            } else {
                result.clear();
            }

            if (b) {
                groupSetting.putValues(result);
                operations.add(ContentProviderOperation.newUpdate(ContentUris2.GroupSetting.CONTENT_URI)
                        .withValues(result)
                        .withSelection("mId=? AND userId=?", new String[] {id, loginId})
                        .build());
            } else {
                // The default status "1" is applied only on insert.
                if (groupSetting.getStatus() == null) {
                    groupSetting.setStatus("1");
                }

                groupSetting.putValues(result);
                result.put("ds", ds);

                operations.add(ContentProviderOperation.newInsert(ContentUris2.GroupSetting.CONTENT_URI)
                        .withValues(result)
                        .build());

                if (keys == null) {
                    keys = new ArrayList<String>();
                }
                keys.add(id);
            }
        }

        if (keys != null) {
            keys.clear();
        }
    }

    /**
     * Sets every field of the reused holder on each call, so no value survives from the previous
     * setting.
     */
    public static void fillMetaDataValues(ContentHelper.GroupSetting groupSetting, MetaData metaData) {
        groupSetting.setId(String.valueOf(metaData.getId()));
        groupSetting.setPersonId(String.valueOf(metaData.getUserId()));
        groupSetting.setKey(metaData.getKey());
        groupSetting.setMetaType(metaData.getMetaType());
        groupSetting.setExtension(metaData.getExtension());
        groupSetting.setObj(metaData.getObj());
        groupSetting.setModifyTime(metaData.getModifyTime());
        groupSetting.setStatus(metaData.getStatus());
        groupSetting.setCreateTime(metaData.getCreateTime());
    }

    /**
     * Copies one app relation into the reused ContentCache holder. Null integers become -888,
     * except sort, which becomes 99999. That places relations without a sort after all smaller
     * sort values in the "sort ASC" queries below.
     */
    private static void fillAppRelationValues(GroupAppRelationInfo relationInfo,
            ContentHelper.ContentCache groupApp) {
        groupApp.setAppId(String.valueOf(relationInfo.getId()));
        groupApp.setGroupId(relationInfo.getGroupId());
        groupApp.setType(relationInfo.getType());
        groupApp.setName(relationInfo.getName());
        groupApp.setStatus(relationInfo.getStatus());
        Integer displayMode = relationInfo.getDisplayMode();
        groupApp.setDisplayMode(displayMode != null ? displayMode : -888);
        // The holder keeps the create time in its extension slot and the modify time in its url
        // slot.
        groupApp.setExtension(relationInfo.getCreateTime());
        groupApp.setUrl(relationInfo.getModifyTime());
        Integer sort = relationInfo.getSort();
        groupApp.setSort(sort != null ? sort : 99999);
        groupApp.setHideClient(relationInfo.getHideClient());
        groupApp.setLogo(relationInfo.getLogo());
        groupApp.setNpIcon(relationInfo.getCardShowLogo());
        groupApp.setMnIcon(relationInfo.getPressLogo());
        groupApp.setMpIcon(relationInfo.getCardShowPressLogo());
        groupApp.setRecommend(relationInfo.getRecommend());
        // A null isAdmin is stored as -888; otherwise its int value is stored.
        groupApp.setIsAdmin(relationInfo.getIsAdmin() != null ? relationInfo.getIsAdmin().intValue() : -888);
        Integer count = relationInfo.count;
        groupApp.count = count != null?count : -888;
    }

    /**
     * Maps a member relation onto the GroupMember holder. Several values land in slots with other
     * names: remark to nickname, rule to role, job to title, isHeadteacher to state, isAudit to
     * readed, index to sort, isStay to isTop, level to isAdmin, openAccount to isManager, parentId
     * to personId, groupName to groupId, type to memberType, appType to readType, localRemark to
     * sourceType and approveOrder to accessType. Null integers become -888.
     */
    private static void fillRelationValues(GroupRelationInfo relation, ContentHelper.GroupMember member) {
        member.setRelationId(String.valueOf(relation.getId()));
        member.setGroupNumber(relation.getGroupId());
        member.setMemberUserId(relation.getUserId());
        member.setName(relation.getName());
        member.setGroupName(relation.groupName);
        member.setAvatar(relation.getAvatar());
        member.setUserType(relation.getUserType());
        String status = relation.getStatus();
        member.setStatus(status);
        member.setMobile(relation.getMobile());
        member.setNickname(relation.getRemark());
        member.setStudentNo(relation.getStudentNo());
        member.setRole(relation.getRule());
        member.setTitle(relation.getJob());
        member.setPinyin(relation.getPinyin());
        member.setState(relation.getIsHeadteacher());
        member.setBirthday(relation.getBirthDay());
        Integer read = relation.getIsAudit();
        member.setReaded(read != null ? read : -888);
        read = relation.getIndex();
        member.setSort(read != null ? read : -888);
        read = relation.getIsStay();
        member.setIsTop(read != null ? read : -888);
        read = relation.getSex();
        member.setSex(read != null ? read : -888);
        read = relation.getLevel();
        member.setIsAdmin(read != null ? read : -888);
        read = relation.getOpenAccount();
        member.setIsManager(read != null ? read : -888);
        member.setExtension(relation.getExtension());
        member.setPersonId(relation.getParentId());
        member.setGroupId(relation.getGroupName());
        member.setMemberType(relation.getType());
        member.setReadType(relation.getAppType());
        member.setSourceType(relation.getLocalRemark());
        read = relation.getApproveOrder();
        member.setAccessType(read != null ? read : -888);
    }

    /**
     * saveGroupData with no metaType, metaGroupId or parentGid. There is no ':all' settings
     * handling, no per-type settings delete and no parent delete.
     */
    public synchronized static boolean saveGroupsToUri(Context context, Uri uri, GroupResp groups,
            String loginId, boolean clear, boolean clearAllByGroupId, int ds, String groupId) {
        return saveGroupData(context, uri, groups, loginId, clear, clearAllByGroupId, ds, null, null, null, groupId);
    }

    /**
     * Turns one GroupResp into a single applyBatch and returns true only when every operation
     * reports success. Batch order is: optional clear deletes, the per-group app-relation delete,
     * the parent delete, groups, the per-type settings delete, relations, app relations, settings,
     * then apps. applyBatch runs them in list order, so the deletes take effect before inserts
     * refill the same rows. The existence lookup is switched off for any table this batch has just
     * emptied, so its rows are inserted directly.
     */
    public synchronized static boolean saveGroupData(Context context, Uri uri, GroupResp groups,
            String loginId, boolean clear, boolean clearAllByGroupId, int ds, String metaType, String metaGroupId, String parentGid, String groupId) {
        // A null uri means the main group table, CONTENT_URI2. onResponse passes TARGET_URI for
        // 307 replies.
        if (uri == null) {
            uri = ContentUris2.AppType.CONTENT_URI2;
        }
        GroupInfo groupInfo = groups.getGroup();
        List<GroupInfo> gis = groups.getGroups();
        // A single group from getGroup is appended to the list form, so both reply shapes are
        // saved the same way. An existing getGroups list is extended in place.
        if (groupInfo != null) {
            if (gis == null) {
                gis = new ArrayList<GroupInfo>();
            }
            gis.add(groupInfo);
        }
        List<GroupRelationInfo> relations = groups.getRelations();
        GroupRelationInfo relationInfo = groups.getRelation();
        // The same applies to the single relation, except that an empty relations list is replaced
        // by a new one before the relation is appended.
        if (relationInfo != null) {
            if (relations == null || relations.isEmpty()) {
                relations = new ArrayList<GroupRelationInfo>();
            }
            relations.add(relationInfo);
        }
        List<GroupAppRelationInfo> appRelations = groups.getAppRelations();
        List<AppInfo> aps = groups.getApps();
        List<MetaData> metaDatas = groups.getMetaDatas();
        // With nothing to save and clear false, the call succeeds without writing. With clear true
        // it continues, and the batch holds only deletes, emptying this user's data for this ds.
        if ((gis == null || gis.isEmpty()) && (relations == null || relations.isEmpty())
                && (appRelations == null || appRelations.isEmpty()) && (metaDatas == null || metaDatas.isEmpty()) && (aps == null || aps.isEmpty())) {
            LogUtils.info("GroupManager", "saveGroupInfos all data is Null.");
            if (!clear) {
                return true;
            }
        }
        LogUtils.debug("GroupManager", "groups count: " + (gis == null?0:gis.size()) + "," + "relations count: " + (relations == null?0:relations.size())
                + "," + "appRelations count: " + (appRelations == null?0:appRelations.size())
                + "," + "metaDatas count: " + (metaDatas == null?0:metaDatas.size())
                + "," + "apps count: " + (aps == null?0:aps.size()));
        final long startAt = SystemClock.uptimeMillis();
        ContentValues cv = new ContentValues();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // A full clear for loginId and this ds deletes groups at uri, relations, and settings.
        // Settings whose mT is one of the two forbid types are kept, because the 302 reply handler
        // rebuilds those itself. Apps have no ds column, so they are cleared only for ds 0.
        if (clear) {
            operations.add(ContentProviderOperation.newDelete(uri)
                    .withSelection("userId=? AND ds=?", new String[]{loginId, String.valueOf(ds)})
                    .build());

            operations.add(ContentProviderOperation.newDelete(ContentUris2.Relation.CONTENT_URI)
                    .withSelection("userId=? AND ds=?", new String[]{loginId, String.valueOf(ds)})
                    .build());
            operations.add(ContentProviderOperation.newDelete(ContentUris2.GroupSetting.CONTENT_URI)
                    .withSelection("userId=? AND ds=? AND mT NOT IN (?,?)", new String[]{loginId, String.valueOf(ds),
                            "m_is_forbid_im", "m_is_forbid_setting"})
                    .build());
            if (ds == 0) {
                operations.add(ContentProviderOperation.newDelete(ContentUris2.Apps.CONTENT_URI)
                        .withSelection("userId=?", new String[]{loginId})
                        .build());
            }
        }
        // Drops every stored app relation of one group before the reply's relations are written.
        // onResponse sets this for 320 replies flagged with updateFlag 1.
        if (clearAllByGroupId && !StringUtils.isEmpty(groupId)) {
            operations.add(ContentProviderOperation.newDelete(ContentUris2.GroupAppRelation.CONTENT_URI)
                    .withSelection("userId=? AND ds=? AND gId=?", new String[]{loginId, String.valueOf(ds), groupId})
                    .build());
        }
        // Removes the stored children of parentGid before the reply's groups are inserted. It is
        // skipped under a full clear, which has already removed them.
        if (!clear && !StringUtils.isEmpty(parentGid)) {
            operations.add(ContentProviderOperation.newDelete(uri)
                    .withSelection("pId=? AND userId=?", new String[]{parentGid, loginId})
                    .build());
        }

        // Groups skip the lookup after a full clear, because their rows were just deleted.
        buildGroupOperations(context, uri, operations, loginId, gis, cv, !clear, ds, metaType, parentGid);
        // When a reply for one settings type has no groups, the stored settings of that type for
        // metaGroupId are dropped so the reply's settings replace them. Example: metaType "x",
        // metaGroupId "g1", clear false and no groups: rows with ex "g1" and mT "x" are deleted
        // first.
        if (!clear && (gis == null || gis.isEmpty()) && !StringUtils.isEmpty(metaType) && !":all".equals(metaType) && !StringUtils.isEmpty(metaGroupId)) {
            operations.add(ContentProviderOperation.newDelete(ContentUris2.GroupSetting.CONTENT_URI)
                    .withSelection("ex=? AND mT=? AND userId=?", new String[] {metaGroupId, metaType, loginId})
                    .build());
        }

        // Relations are looked up unless a full clear already removed them.
        buildRelationOperations(context, operations, loginId, relations, cv, !clear, ds);
        // App relations skip the lookup after a full clear, or when clearAllByGroupId is set.
        buildAppRelationOperations(context, operations, loginId, appRelations, cv, !(clear || clearAllByGroupId), ds);
        // Settings skip the lookup after a full clear, for ':all' saves (buildGroupOperations
        // queued a delete of each group's settings), and for a single-type save with no groups
        // (deleted just above when metaGroupId is set). In all other cases they look up existing
        // ids.
        buildMetaDataOperations(context, operations, loginId, metaDatas, cv, !clear && !":all".equals(metaType) && ((gis != null && !gis.isEmpty()) || StringUtils.isEmpty(metaType)), ds, metaType);
        // Apps are looked up unless a full clear ran; they are cleared only when ds is 0.
        buildAppOperations(context, operations, loginId, aps, cv, !clear);

        try {
            final long endData = SystemClock.uptimeMillis();
            ContentProviderResult[] results = context.getContentResolver().applyBatch(
                    "com.cmcc.smartschool", operations);
            // Success needs one result per operation and MGProvider.allSucceeded over all of them.
            // Otherwise a warning is logged and false is returned; an exception is logged and also
            // gives false.
            if (results != null && results.length == operations.size() && MGProvider.allSucceeded(results)) {
                LogUtils.debug("GroupManager", "saveGroupInfos flowcost " + (SystemClock.uptimeMillis() - startAt) + "ms, datacost: " + (SystemClock.uptimeMillis() - endData) + "ms.");
                return true;
            }
            LogUtils.warn("GroupManager", "saveGroupInfos failed.");
        } catch (Exception e) {
            LogUtils.error("GroupManager", "saveGroupInfos error.", e);
        } finally {
            // The list is emptied whether the batch succeeded, failed or threw.
            operations.clear();
        }
        return false;
    }

    /**
     * saveGroupData with the default group URI and no group id. clearAllByGroupId has no effect
     * here, because the per-group delete needs a non-empty group id.
     */
    public synchronized static boolean saveGroups(Context context, GroupResp groups,
            String loginId, boolean clear, boolean clearAllByGroupId, int ds) {
        return saveGroupData(context, null, groups, loginId, clear, clearAllByGroupId, ds, null, null, null, null);
    }

    /**
     * 新建一个GroupManager对象
     *
     * @param context 上下文
     * @return GroupManager对象
     */
    public static GroupManager newInstance(Context context) {
        // The application context is kept, so a manager created from a screen does not hold on to
        // that screen.
        return new GroupManager(context.getApplicationContext());
    }

    /**
     * Returns display data for one app type in one group. It first reads the relation joined with
     * its app; when no relation row exists, it falls back to the Apps table alone for that type
     * and user. Returns null when neither query has a row, and reads only the first row of each.
     */
    public static ContentHelper.ContentCache queryGroupCache(Context context, String groupId, String aType, String loginId) {
        final String[] projections = {
                "GroupAppRelation.type",
                "App.name",
                "GroupAppRelation.name",
                "GroupAppRelation.dm",
                "App.logo",
                "App.npIc",
                "App.mnIc",
                "App.mpIc",
                "GroupAppRelation.hc"
        };
        Cursor cursor = null;
        ContentHelper.ContentCache groupApp = null;
        try {
            cursor = context.getContentResolver().query(ContentUris2.GroupAppRelation.CONTENT_URI_JOIN_APP,
                    projections, "GroupAppRelation.gId=? AND GroupAppRelation.type=? AND GroupAppRelation.userId=?",
                    new String[]{groupId, aType, loginId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                groupApp = new ContentHelper.ContentCache();
                groupApp.setType(cursor.getString(0));
                String name = cursor.getString(1);
                // The app's name is used when present; the relation's own name is the fallback
                // when the app name is empty.
                groupApp.setName(StringUtils.isEmpty(name) ? cursor.getString(2) : name);
                groupApp.setDisplayMode(cursor.getInt(3));
                groupApp.setLogo(cursor.getString(4));
                groupApp.setNpIcon(cursor.getString(5));
                groupApp.setMnIcon(cursor.getString(6));
                groupApp.setMpIcon(cursor.getString(7));
                groupApp.setHideClient(cursor.getString(8));
            }
        } finally {
            ContentHelper.closeCursor(cursor);
        }
        // The fallback fills only name and icons, because the Apps query has no type, display-mode
        // or hide columns.
        if (groupApp == null) {
            try {
                cursor = context.getContentResolver().query(ContentUris2.Apps.CONTENT_URI,
                        new String[]{
                                "name",
                                "logo",
                                "npIc",
                                "mnIc",
                                "mpIc"
                        }, "type=? AND userId=?", new String[]{aType, loginId}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    groupApp = new ContentHelper.ContentCache();
                    groupApp.setName(cursor.getString(0));
                    groupApp.setLogo(cursor.getString(1));
                    groupApp.setNpIcon(cursor.getString(2));
                    groupApp.setMnIcon(cursor.getString(3));
                    groupApp.setMpIcon(cursor.getString(4));
                }
            } finally {
                ContentHelper.closeCursor(cursor);
            }
        }
        return groupApp;
    }

    /**
     * Lists every stored app of loginId in provider order. Returns null, not an empty list, when
     * there is no row.
     */
    public static ArrayList<ContentHelper.ContentCache> queryAppsByUser(Context context, String loginId) {
        ArrayList<ContentHelper.ContentCache> groupApps = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContentUris2.Apps.CONTENT_URI, new String[] {
                            "type",
                            "name",
                            "logo",
                            "npIc",
                            "mnIc",
                            "mpIc",
                            "url",
                            "isF",
                            "json",
                    }, "userId=?", new String[]{loginId}, null);
            if (cursor != null && ContentHelper.getCount(cursor) > 0) {
                groupApps = new ArrayList<ContentHelper.ContentCache>();
                // The language is read once. For a language starting with "en", the name inside
                // the json column is preferred: "en_US" uses AppExtra's name when json parses,
                // while "zh" always uses the name column.
                String language = MGApp.getInstance().getLanguage();
                while (cursor.moveToNext()) {
                    ContentHelper.ContentCache app = new ContentHelper.ContentCache();
                    groupApps.add(app);
                    app.setType(cursor.getString(0));
                    String name = null;
                    if (language != null && language.startsWith("en")) {
                        String json = cursor.getString(8);
                        if (!StringUtils.isEmpty(json)) {
                            AppExtra model = AppExtra.parse(json);
                            if (model != null) {
                                name = model.getName();
                            }

                        }
                    }
                    // Falls back to the name column when json is empty, does not parse, or holds
                    // no name.
                    if (StringUtils.isEmpty(name)) {
                        name = cursor.getString(1);
                    }
                    app.setName(name);
                    app.setLogo(cursor.getString(2));
                    app.setNpIcon(cursor.getString(3));
                    app.setMnIcon(cursor.getString(4));
                    app.setMpIcon(cursor.getString(5));
                    app.setLink(cursor.getString(6));
                    app.setShareFlag(cursor.getInt(7));
                }
            }
        } finally {
            ContentHelper.closeCursor(cursor);
        }
        return groupApps;
    }

    /**
     * Lists a group's apps limited to the given types, in relation sort order. Relations whose hc
     * mentions client, android or all are hidden, as is anything deleted on either side.
     */
    public static ArrayList<ContentHelper.ContentCache> queryGroupAppsByTypes(Context context, String groupId, String loginId, String[] types) {
        if (types == null || types.length < 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // NOT LIKE gives null rather than true for a null hc, so the explicit "hc IS NULL" branch
        // is what keeps relations without a hide value.
        sb.append("GroupAppRelation.gId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.status NOT IN ('d') AND App.status NOT IN ('d') AND GroupAppRelation.userId=?");
        final int length = types.length;
        sb.append(" AND GroupAppRelation.type");
        ContentHelper.appendInClause(length, sb);
        final String[] projections = new String[]{
                "GroupAppRelation.type",
                "App.name",
                "GroupAppRelation.name",
                "GroupAppRelation.dm",
                "App.logo",
                "App.npIc",
                "App.mnIc",
                "App.mpIc",
                "App.url",
                "GroupAppRelation.hc",
                "App.json"
        };
        // The arguments follow the placeholder order: gId, userId, then the type list. Example:
        // types {"a","b"} give [groupId, loginId, "a", "b"].
        String[] arguments = new String[length + 2];
        arguments[0] = groupId;
        arguments[1] = loginId;
        System.arraycopy(types, 0, arguments, 2, length);

        Cursor cursor = null;
        ArrayList<ContentHelper.ContentCache> groupApps = null;
        try {
            cursor = context.getContentResolver().query(
                    ContentUris2.GroupAppRelation.CONTENT_URI_JOIN_APP, projections, sb.toString(),
                    arguments, "GroupAppRelation.sort ASC");
            if (ContentHelper.getCount(cursor) > 0) {
                groupApps = new ArrayList<ContentHelper.ContentCache>();
                String language = MGApp.getInstance().getLanguage();
                while (cursor.moveToNext()) {
                    ContentHelper.ContentCache app = new ContentHelper.ContentCache();
                    groupApps.add(app);
                    app.setType(cursor.getString(0));
                    String name = null;
                    // Same English-name rule as queryAppsByUser; the json is column 10 of this
                    // projection.
                    if (language != null && language.startsWith("en")) {
                        String json = cursor.getString(10);
                        if (!StringUtils.isEmpty(json)) {
                            AppExtra model = AppExtra.parse(json);
                            if (model != null) {
                                name = model.getName();
                            }

                        }
                    }

                    // Name order: English json name, then the app's name, then the relation's
                    // name.
                    if (StringUtils.isEmpty(name)) {
                        name = cursor.getString(1);
                        if (StringUtils.isEmpty(name)) {
                            name = cursor.getString(2);
                        }
                    }
                    app.setName(name);
                    // Display mode and hide value come from the relation, not the app.
                    app.setDisplayMode(cursor.getInt(3));
                    app.setLogo(cursor.getString(4));
                    app.setNpIcon(cursor.getString(5));
                    app.setMnIcon(cursor.getString(6));
                    app.setMpIcon(cursor.getString(7));
                    app.setLink(cursor.getString(8));
                    app.setHideClient(cursor.getString(9));
                }
            }
        } finally {
            ContentHelper.closeCursor(cursor);
        }
        return groupApps;
    }

    /**
     * Lists a group's apps for display. A non-empty dm returns only relations with that display
     * mode; an empty one returns every mode except "2". Rows are ordered by the app's category
     * sort, then by the relation's sort.
     */
    public static ArrayList<ContentHelper.ContentCache> queryGroupApps(Context context, String groupId, String dm, String loginId) {
        final String[] projections = {
                "GroupAppRelation.type",
                "App.name",
                "GroupAppRelation.name",
                "GroupAppRelation.dm",
                "App.logo",
                "App.npIc",
                "App.mnIc",
                "App.mpIc",
                "App.url",
                "GroupAppRelation.hc",
                "App.json",
                "App.rUrl",
                "App.qUrl",
                "GroupAppRelation.iAd",
                "App.info",
                "App.app_ca_name",
                "App.app_ca_sort",
                "App.sInAbout",
                "GroupAppRelation.count",
        };
        final String sortOrder = "App.app_ca_sort , GroupAppRelation.sort ASC";
        String selection;
        String[] args;
        if (!StringUtils.isEmpty(dm)) {
            args = new String[]{groupId, dm, loginId};
            selection = "GroupAppRelation.gId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.dm=? AND GroupAppRelation.status NOT IN ('d') AND App.status NOT IN ('d') AND GroupAppRelation.userId=?";
        } else {
            // "2" fills the dm!=? placeholder, so the empty-dm case leaves out exactly that mode.
            args = new String[]{groupId, "2", loginId};
            selection = "GroupAppRelation.gId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.dm!=? AND GroupAppRelation.status NOT IN ('d') AND App.status NOT IN ('d') AND GroupAppRelation.userId=?";
        }

        Cursor cursor = null;
        ArrayList<ContentHelper.ContentCache> groupApps = null;
        try {
            cursor = context.getContentResolver().query(ContentUris2.GroupAppRelation.CONTENT_URI_JOIN_APP,
                    projections, selection, args, sortOrder);
            if (ContentHelper.getCount(cursor) > 0) {
                String language = MGApp.getInstance().getLanguage();
                groupApps = new ArrayList<ContentHelper.ContentCache>();
                while (cursor.moveToNext()) {
                    ContentHelper.ContentCache app = new ContentHelper.ContentCache();
                    groupApps.add(app);
                    app.setType(cursor.getString(0));
                    String name = null;
                    // The English name rule matches the other app queries.
                    if (language != null && language.startsWith("en")) {
                        String json = cursor.getString(10);
                        if (!StringUtils.isEmpty(json)) {
                            AppExtra model = AppExtra.parse(json);
                            if (model != null) {
                                name = model.getName();
                            }

                        }
                    }
                    if (StringUtils.isEmpty(name)) {
                        name = cursor.getString(1);
                        if (StringUtils.isEmpty(name)) {
                            name = cursor.getString(2);
                        }
                    }
                    app.setName(name);
                    app.setDisplayMode(cursor.getInt(3));
                    app.setLogo(cursor.getString(4));
                    app.setNpIcon(cursor.getString(5));
                    app.setMnIcon(cursor.getString(6));
                    app.setMpIcon(cursor.getString(7));
                    app.setLink(cursor.getString(8));
                    app.setHideClient(cursor.getString(9));

                    app.setRUrl(cursor.getString(11));
                    app.setQUrl(cursor.getString(12));
                    // The relation's iAd column; fillAppRelationValues stored -888 there when the
                    // server sent no value.
                    app.setIsAdmin(cursor.getInt(13));
                    app.setInfo(cursor.getString(14));
                    app.setCategoryName(cursor.getString(15));
                    // Column 17 is read as a string. The category sort at 16 is used only in the
                    // ordering.
                    app.isShowInAbout = cursor.getString(17);
                    // The relation's count, stored as -888 when the server had none.
                    app.count = cursor.getInt(18);
                }
            }
        } finally {
            ContentHelper.closeCursor(cursor);
        }
        return groupApps;
    }

    /**
     * Lists apps in category 'CRM' that have a parent id, ordered by app sort. The query itself
     * runs before the try, so a failure there propagates to the caller; only failures while
     * reading rows are caught.
     */
    public static List<ContentHelper.ContentCache> queryCrmApps(Context context, String loginId) {
        List<ContentHelper.ContentCache> appList = null;
        final String[] projections = {
                "App.type",
                "App.name",
                "App.logo",
                "App.npIc",
                "App.mnIc",
                "App.mpIc",
                "App.sort",
                "App.app_ca_name",
        };
        // pId NOT NULL keeps only apps that sit under a parent entry.
        String selection = "App.pId NOT NULL  AND App.app_ca_name = 'CRM'  AND App.status NOT IN ('d') AND App.userId=?";
        final String[] args = {loginId};
        final String sortOrder = "App.sort ASC";

        Cursor cursor = context.getContentResolver().query(
                ContentUris2.Apps.CONTENT_URI, projections, selection, args, sortOrder);
        try {
            if (ContentHelper.getCount(cursor) > 0) {
                appList = new ArrayList<ContentHelper.ContentCache>();
                while (cursor.moveToNext()) {
                    ContentHelper.ContentCache app = new ContentHelper.ContentCache();
                    appList.add(app);
                    app.setType(cursor.getString(0));
                    app.setName(cursor.getString(1));
                    app.setLogo(cursor.getString(2));
                    app.setNpIcon(cursor.getString(3));
                    app.setMnIcon(cursor.getString(4));
                    app.setMpIcon(cursor.getString(5));
                    app.setSort(cursor.getInt(6));
                    app.setCategoryName(cursor.getString(7));
                }
            }
        } catch (Exception e) {
            // 查询失败时返回已读取的数据
        } finally {
            ContentHelper.closeCursor(cursor);
        }
        return appList;
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        // The receiver must be the same instance that was registered.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Local broadcasts stay inside this process; sendLocalBroadcast delivers to receivers
        // registered here.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /** The receivers of group changes (join, add, exit): the local broadcasts sendLocalBroadcast sends. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Delegates to the local form, so these receivers never hear system-wide broadcasts.
        registerLocalReceiver(context, receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        unregisterLocalReceiver(context, receiver);
    }

    /** The user's groups as kept in MGroup, in their sort order. */
    public static ArrayList<ContentHelper.ContentCache> queryGroups(Context context, String loginId) {
        return ContentHelper.ContentCache.queryGroups(context, loginId);
    }

    /**
     * Used for the ADD_GROUP, JOIN_GROUP and EXIT_GROUP intents in onResponse. The 302 forbid
     * reply goes out through Utility.sendBroadcast instead.
     */
    public static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Finds the parent id of the group with this number, then returns the number column of a type
     * "5" group under the same parent for loginId, as ContentHelper.readString reads it. The inner
     * select also filters on loginId, so both steps stay within one account.
     */
    public static String queryGroupIdByNumber(Context context, String number, String loginId) {
        String sql = "pId=(SELECT pId FROM MGroup WHERE number=? AND userId=?) AND type=? AND userId=?";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContentUris2.AppType.CONTENT_URI2, new String[]{"number"}, sql,
                    new String[] {number, loginId, "5", loginId}, null);
            return ContentHelper.readString(cursor);
        } finally {
            ContentHelper.closeCursor(cursor);
        }
    }

    /**
     * 生成缓存文件名
     */
    public static String buildGroupFileKey(String userId, String teacherId, String groupId, String personId) {
        // Example: userId "7", teacherId "t", groupId "g1", personId "s2" give
        // "group_file_u_7t_tg_g1p_s2". Empty parts are dropped, so userId "7" alone gives
        // "group_file_u_7". onResponse passes the request type as teacherId.
        StringBuilder sb = new StringBuilder();
        sb.append("group_file_");
        if (!StringUtils.isEmpty(userId)) {
            sb.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(teacherId)) {
            sb.append("t_").append(teacherId);
        }
        if (!StringUtils.isEmpty(groupId)) {
            sb.append("g_").append(groupId);
        }
        if (!StringUtils.isEmpty(personId)) {
            sb.append("p_").append(personId);
        }
        return sb.toString();
    }

    /**
     * Counts this user's relations of type "1" inside any type "5" group, and returns true when
     * there is at least one. The count cursor goes straight to readInt.
     */
    public static boolean hasSchoolRelation(Context context, String loginId) {
        return ContentHelper.readInt(context.getContentResolver().query(ContentUris2.Relation.CONTENT_URI,
                ContentHelper.PROJECTION_COUNT,
                "type=? AND gNo IN (SELECT number FROM MGroup WHERE type=? AND userId=?) AND userId=?",
                new String[]{"1", "5", loginId, loginId}, null)) > 0;
    }

    /**
     * Request 258 carries no data, and onResponse has no case for 258, so nothing is stored from
     * this reply.
     */
    public Call<GroupResp> findGroup(String groupId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(258);
        Call<GroupResp> call = groupServer.findGroupByGroupId(groupId);
        engineProxy.enqueue(call, getContext(), request, this, listener);
        return call;
    }

    /**
     * Asks for the groups changed since ts, as request 259 with GroupQueryParams. A null ts uses
     * the stored list time. Example: with a stored time of 0, the reply clears and replaces all
     * stored groups, and its ts, say 1500, is stored; the next call with null asks from 1500 and
     * merges.
     */
    public Call<GroupResp> getGroupList(String userId, Long ts, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(259);
        if (ts == null) {
            ts = UserPreferences.getQueryGroupListTs(getContext(), userId);
        }
        GroupQueryParams params = new GroupQueryParams();
        params.setTimestamp(ts.longValue());
        params.setUserId(userId);
        request.setData(params);
        Call<GroupResp> groupList = groupServer.getGroupList(ts);
        engineProxy.enqueue(groupList, getContext(), request, this, listener);
        return groupList;
    }

    // ---- the same requests under the names the screens call them by ----









    public Call<GroupResp> loadGroupMembers(String userId, String category, String groupId, String type,
            boolean enabled, long ts, Response.ResponseListener listener) {
        // Delegates to getMembers, the form of request 261 that sends ts as a plain argument.
        return getMembers(userId, category, groupId, type, enabled, ts, listener);
    }















    public void queryGroupsByKeywords(Map<String, String> map, Response.ResponseListener listener) {
        // Request 366 has no case in onResponse.
        queryGroupByKeywords(map, listener);
    }







    public void exitGroup(long[] relationIds, String groupNumber, int requestId, Response.ResponseListener listener) {
        // The caller's requestId decides the handling. With 260, onResponse broadcasts EXIT_GROUP
        // carrying groupNumber.
        quitGroups(relationIds, groupNumber, requestId, listener);
    }



    /** Sets the logo of group groupId to url (request 263, as the other group edits). */
    public void updateAvatar(long groupId, String url, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);
        GroupInfoRequest groupRequest = new GroupInfoRequest();
        ArrayList<GroupInfo> groups = new ArrayList<>(1);
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(groupId));
        info.setLogo(url);
        groups.add(info);
        groupRequest.setGroupInfoList(groups);
        // Only id and logo are set, so the other group fields are sent unset. The 263 reply is
        // saved with the String user id as login id.
        engineProxy.enqueue(groupServer.addGroup(groupRequest), getContext(), request, this, listener);
    }


    /** Updates the settings (metaDatas) a reply-shaped body carries (request 303). */
    public void updateMetaData(GroupResp resp, String userId, Response.ResponseListener listener) {
        List<MetaData> metaDatas = resp.getMetaDatas();
        // A null list is sent as an empty one. The list is copied, so later changes to resp's own
        // list do not alter what is sent.
        updateMetaDatas(metaDatas == null ? new ArrayList<MetaData>() : new ArrayList<>(metaDatas), userId, listener);
    }



    /**
     * Returns a fresh manager on each call, like newInstance. Shared state lives only in the
     * static locks and the store.
     */
    public static GroupManager getInstance(Context context) {
        return newInstance(context);
    }



    /** The user's group list (request 259, kept in MGroup); a null ts asks from the stored list time. */
    public Call<GroupResp> loadGroups(String userId, Long ts, Response.ResponseListener listener) {
        return getGroupList(userId, ts, listener);
    }

    /** The group list of the current user. */
    public Call<GroupResp> loadGroups(Response.ResponseListener listener) {
        return getGroupList(UserInfo.getInstance().getUserId(), null, listener);
    }

    public Call<GroupResp> requestGroupAccountList(String userId, String groupId, long ts, String type, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(282);
        // The 282 reply is cached to a file only when enabled is true. ts goes as a query
        // parameter.
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setType(type);
        params.setEnabled(enabled);
        request.setData(params);
        Map<String, String> map = new HashMap<>();
        map.put("ts", String.valueOf(ts));
        Call<GroupResp> groupAccountList = groupServer.getGroupAccountList(groupId, map);
        engineProxy.enqueue(groupAccountList, getContext(), request, this, listener);
        return groupAccountList;
    }

    public Call<GroupResp> getAppManager(String userId, String schoolId, String groupId, String type,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(311);
        // groupId goes into the query map only when non-empty. The 311 reply is cached under a key
        // whose type part comes from getCategory(), which is not set here.
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setSchoolId(schoolId);
        params.setGroupId(groupId);
        params.setType(type);
        request.setData(params);
        Map<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(groupId)) {
            map.put("groupId", groupId);
        }
        Call<GroupResp> appManager = groupServer.getAppManager(schoolId, type, map);
        engineProxy.enqueue(appManager, getContext(), request, this, listener);
        return appManager;
    }

    /**
     * Same request id and caching as getMembers, but userType and ts go as query parameters. A
     * null Call from groupServer returns null and nothing is enqueued.
     */
    public Call<GroupResp> requestMembers(String userId, String category, String groupId, String type,
            String userType, boolean enabled, long ts, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(261);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setType(type);
        params.setEnabled(enabled);
        if (!StringUtils.isEmpty(category)) {
            params.setCategory(category);
        }
        request.setData(params);
        Map<String, String> map = new HashMap<>();
        map.put("userType", userType);
        map.put("ts", String.valueOf(ts));
        Call<GroupResp> members = groupServer.getMembers(groupId, map);
        if (members == null) {
            return null;
        }
        engineProxy.enqueue(members, getContext(), request, this, listener);
        return members;
    }

    /**
     * Request 261. Category is stored only when non-empty; the reply is cached only when enabled
     * is true and it has relations or groups.
     */
    public Call<GroupResp> getMembers(String userId, String category, String groupId, String type, boolean enabled,
            long ts, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(261);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setType(type);
        params.setEnabled(enabled);
        if (!StringUtils.isEmpty(category)) {
            params.setCategory(category);
        }
        request.setData(params);
        Call<GroupResp> members = groupServer.getMembers(groupId, ts);
        // A null Call returns null without enqueueing.
        if (members == null) {
            return null;
        }
        engineProxy.enqueue(members, getContext(), request, this, listener);
        return members;
    }

    /**
     * Request 283; the reply is cached like the other member lists when enabled.
     */
    public Call<GroupResp> getChildList(String userId, String groupId, String type, boolean enabled, long ts,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(283);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setType(type);
        params.setEnabled(enabled);
        request.setData(params);
        Call<GroupResp> childList = groupServer.getChildList(groupId, ts);
        engineProxy.enqueue(childList, getContext(), request, this, listener);
        return childList;
    }

    public Call<GroupResp> requestActivityMembers(String userId, String groupId, String type, boolean enabled,
            Response.ResponseListener listener) {
        // Request 289, with no timestamp in the call; cached like the member lists.
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setType(type);
        params.setEnabled(enabled);
        Request request = new Request();
        request.setRequestId(289);
        request.setData(params);
        Call<GroupResp> activityMembersList = groupServer.getActivityMembersList(groupId);
        engineProxy.enqueue(activityMembersList, getContext(), request, this, listener);
        return activityMembersList;
    }

    public void toggleGroup(int requestId, GroupItem item, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(requestId);
        // The requestId is chosen by the caller. onResponse saves the reply only for ids it
        // handles with String data, such as 263.
        request.setData(userId);
        GroupInfoRequest groupRequest = new GroupInfoRequest();
        ArrayList<GroupInfo> groups = new ArrayList<>(1);
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(Long.parseLong(item.getId())));
        // Flips the group's flag: YES becomes NO, anything else becomes YES. item.getId() must be a
        // decimal number or parseLong throws.
        info.setIsTop(item.getFlag() == Constants.YesNo.YES.intValue() ? Constants.YesNo.NO : Constants.YesNo.YES);
        groups.add(info);
        groupRequest.setGroupInfoList(groups);
        engineProxy.enqueue(groupServer.addGroup(groupRequest), getContext(), request, this, listener);
    }

    /**
     * Sends one group. The requestId decides the handling: 256, which createGroup uses, saves the
     * reply and broadcasts ADD_GROUP.
     */
    public void addGroup(int requestId, GroupInfo info, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(userId);
        GroupInfoRequest groupRequest = new GroupInfoRequest();
        ArrayList<GroupInfo> groups = new ArrayList<>(1);
        groups.add(info);
        groupRequest.setGroupInfoList(groups);
        engineProxy.enqueue(groupServer.addGroup(groupRequest), getContext(), request, this, listener);
    }

    /**
     * Uses the caller's requestId with String data, so a 263-style id saves the reply as a group
     * update.
     */
    public void getGroupInfo(int requestId, String groupId, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(userId);
        engineProxy.enqueue(groupServer.getGroupInfoByGroupId(groupId), getContext(), request, this, listener);
    }

    public void deleteGroup(long groupId, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);
        GroupInfoRequest groupRequest = new GroupInfoRequest();
        ArrayList<GroupInfo> groups = new ArrayList<>(1);
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(groupId));
        // Marking status "d" asks the server to delete. A "d" group in the 263 reply then deletes
        // the stored row.
        info.setStatus("d");
        groups.add(info);
        groupRequest.setGroupInfoList(groups);
        engineProxy.enqueue(groupServer.addGroup(groupRequest), getContext(), request, this, listener);
    }

    /**
     * Renames group groupId (name) or sets its description (description); a null text is left as it
     * is (request 263, as the other group edits).
     */
    public void updateGroupDetail(long groupId, String name, String description, String userId,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);
        GroupInfoRequest groupRequest = new GroupInfoRequest();
        ArrayList<GroupInfo> groups = new ArrayList<>(1);
        GroupInfo info = new GroupInfo();
        // Only the non-null texts are set, so the other one is sent unset.
        info.setId(Long.valueOf(groupId));
        if (name != null) {
            info.setName(name);
        }
        if (description != null) {
            info.setDescription(description);
        }
        groups.add(info);
        groupRequest.setGroupInfoList(groups);
        engineProxy.enqueue(groupServer.addGroup(groupRequest), getContext(), request, this, listener);
    }

    public void modifyGroup(long groupId, String value, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);
        GroupInfoRequest groupRequest = new GroupInfoRequest();
        ArrayList<GroupInfo> groups = new ArrayList<>(1);
        GroupInfo info = new GroupInfo();
        // Only the name is set; the other group fields are sent unset.
        info.setId(Long.valueOf(groupId));
        info.setName(value);
        groups.add(info);
        groupRequest.setGroupInfoList(groups);
        engineProxy.enqueue(groupServer.addGroup(groupRequest), getContext(), request, this, listener);
    }

    public void modifyGroupInfo(long groupId, String firstValue, String secondValue, String userId,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);
        GroupInfoRequest groupRequest = new GroupInfoRequest();
        ArrayList<GroupInfo> groups = new ArrayList<>(1);
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(groupId));
        // firstValue becomes the logo and secondValue the description. Both are sent even when
        // null.
        info.setLogo(firstValue);
        info.setDescription(secondValue);
        groups.add(info);
        groupRequest.setGroupInfoList(groups);
        engineProxy.enqueue(groupServer.addGroup(groupRequest), getContext(), request, this, listener);
    }

    public void joinGroup(long relationId, String groupNumber, String personId, String userId, boolean accept,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(269);
        GroupRelationRequest relationRequest = new GroupRelationRequest();
        ArrayList<GroupRelationInfo> relations = new ArrayList<>(1);
        GroupRelationInfo info = new GroupRelationInfo();
        // A relationId above 0 targets that relation. Zero or below leaves the id unset, so the
        // server gets a relation without an id.
        if (relationId > 0L) {
            info.setId(Long.valueOf(relationId));
        }
        info.setGroupId(groupNumber);
        info.setUserId(personId);
        // accept sends value "1"; a refusal sends "2". The 269 reply is saved by onResponse when
        // it carries relations.
        if (accept) {
            info.setValue("1");
        } else {
            info.setValue("2");
        }
        info.setStatus("1");
        relations.add(info);
        relationRequest.setRelationList(relations);
        request.setData(userId);
        engineProxy.enqueue(groupServer.joinGroup(relationRequest), getContext(), request, this, listener);
    }

    public void createGroup(GroupInfo info, String userId, Response.ResponseListener listener) {
        // Request 256, so the reply is saved and ADD_GROUP is broadcast.
        addGroup(256, info, userId, listener);
    }

    public void updateRelation(GroupRelationInfo info, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        // Uses the join endpoint under id 301. The reply's relations are saved as for 269.
        request.setRequestId(301);
        request.setData(userId);
        GroupRelationRequest relationRequest = new GroupRelationRequest();
        List<GroupRelationInfo> relations = new ArrayList<>();
        relations.add(info);
        relationRequest.setRelationList(relations);
        engineProxy.enqueue(groupServer.joinGroup(relationRequest), getContext(), request, this, listener);
    }

    public void approveGroupAndClass(GroupResp resp, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 331 carries no data and has no case in onResponse.
        request.setRequestId(331);
        engineProxy.enqueue(groupServer.approveGroupAndClass(resp), getContext(), request, this, listener);
    }

    public void requestAddGroupMetaData(GroupResp resp, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 285 falls into the group save path, which reads the String user id as login id.
        request.setRequestId(285);
        request.setData(userId);
        engineProxy.enqueue(groupServer.addGroupMetaData(resp), getContext(), request, this, listener);
    }

    public void applyBelong(SchoolResp school, Response.ResponseListener listener) {
        // Sent through sendRequest with no data; 354 has no case in onResponse.
        sendRequest(groupServer.applyBelong(school), 354, null, listener);
    }

    public void operateSeat(SeatOperation operation, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 347 has no case in onResponse; the user id is carried but not read.
        request.setRequestId(347);
        request.setData(userId);
        engineProxy.enqueue(groupServer.operationSeat(operation), getContext(), request, this, listener);
    }

    public void submitRemindSetting(RemindSetting setting, Response.ResponseListener listener) {
        sendRequest(groupServer.submitRemindSetting(setting), 352, null, listener);
    }

    public void updateGroupInfo(GroupInfoRequest groupRequest, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        // The 263 reply is saved through the group path with userId as login id.
        request.setRequestId(263);
        request.setData(userId);
        engineProxy.enqueue(groupServer.addGroup(groupRequest), getContext(), request, this, listener);
    }

    public void addGroupsByRequest(GroupRelationRequest relationRequest, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        // The 269 reply's relations are saved when present.
        request.setRequestId(269);
        request.setData(userId);
        engineProxy.enqueue(groupServer.joinGroup(relationRequest), getContext(), request, this, listener);
    }

    public void addCourseGroup(CourseGroupRequest courseRequest, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 256, so the reply is saved and ADD_GROUP is broadcast.
        request.setRequestId(256);
        request.setData(userId);
        engineProxy.enqueue(groupServer.addCourseGroup(courseRequest), getContext(), request, this, listener);
    }

    public void getAllSchoolConver(Response.ResponseListener listener) {
        sendRequest(groupServer.getAllSchoolConver(), 360, null, listener);
    }

    public void searchUser(String keyword, int page, Response.ResponseListener listener) {
        sendRequest(groupServer.searchUserByKeyWord(keyword, page), 361, null, listener);
    }



    public void requestUserListByType(String groupId, int userType, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        GroupRequestParams params = new GroupRequestParams();
        params.setGroupId(groupId);
        // enabled is set to true, so the 319 reply is cached. The cache key's type part is the
        // user type as a string.
        params.setEnabled(true);
        params.setUserId(userId);
        params.setType(String.valueOf(userType));
        request.setData(params);
        request.setRequestId(319);
        engineProxy.enqueue(groupServer.getUserListByType(groupId, userType), getContext(), request, this, listener);
    }

    public void updateGroupApply(String userId, GroupResp resp, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 296 has no case in onResponse.
        request.setRequestId(296);
        request.setData(userId);
        engineProxy.enqueue(groupServer.updateGroupApply(resp), getContext(), request, this, listener);
    }

    public void saveMetaData(String userId, MetaData data, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 10498 goes through the group save path with the String user id.
        request.setRequestId(10498);
        request.setData(userId);
        engineProxy.enqueue(groupServer.setManHaur(data), getContext(), request, this, listener);
    }

    public void getTeacherAppraisalChildList(String id, WeakRefResponseListener listener) {
        Request request = new Request();
        // Request 335 has no case in onResponse.
        request.setRequestId(335);
        engineProxy.enqueue(groupServer.getTeacherAppraisalChildList(id), getContext(), request, this, listener);
    }

    public void requestGroupByIdWithType(String userId, String groupId, int requestId, Response.ResponseListener listener) {
        Request request = new Request();
        // The caller's requestId decides whether and how onResponse saves the reply.
        request.setRequestId(requestId);
        request.setData(userId);
        engineProxy.enqueue(groupServer.findGroupByGroupId(groupId), getContext(), request, this, listener);
    }

    public void getSchoolInfoWithType(String groupId, String userId, long ts, String type, boolean enabled,
            String schoolType, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(266);
        GroupRequestParams params = new GroupRequestParams();
        params.setGroupId(groupId);
        params.setType(type);
        params.setEnabled(enabled);
        params.setUserId(userId);
        request.setData(params);
        // ts and schoolType go only into the query map. The cache key built from params therefore
        // does not include schoolType.
        Map<String, String> map = new HashMap<>();
        map.put("ts", String.valueOf(ts));
        map.put("type", schoolType);
        engineProxy.enqueue(groupServer.getSchoolInfoByGroupIdParentId(groupId, map), getContext(), request, this,
                listener);
    }

    public void getPersonInfo(String groupId, String personId, PersonQuery query, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(346);
        // Request 346 has no case in onResponse; the PersonQuery data is carried for the listener.
        request.setData(query);
        engineProxy.enqueue(groupServer.getPersonInfo(groupId, personId), getContext(), request, this, listener);
    }

    public void getAppUrl(String userId, String appType, Response.ResponseListener listener) {
        // A cache key goes as the data argument; 369 has no case in onResponse.
        sendRequest(groupServer.getAppUrl(appType), 369, buildCacheKey(userId, String.valueOf(369)), listener);
    }

    public void getGroupAppRelations(String userId, String groupId, Long ts, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(320);
        // Example: on the first call for this group and user, the flag is missing, so ts is 0 and
        // the flag is then set; later calls use the stored relation time. onResponse stores the
        // reply's ts for the group after a successful save.
        if (ts == null) {
            boolean flagged = UserPreferences.hasGroupRelationListFlag(MGApp.getInstance(), groupId, userId);
            Long lastTs = !flagged ? 0L : UserPreferences.getGroupRelationListTs(getContext(), userId, groupId);
            if (!flagged) {
                UserPreferences.setGroupRelationListFlag(MGApp.getInstance(), groupId, userId);
            }
            ts = lastTs;
        }
        GroupQueryParams params = new GroupQueryParams();
        params.setTimestamp(ts.longValue());
        params.setUserId(userId);
        params.setGroupId(groupId);
        request.setData(params);
        engineProxy.enqueue(groupServer.getGroupAppRelations(groupId, ts), getContext(), request, this, listener);
    }

    public void setSchoolApp(String userId, String appType, String schoolId, int status,
            Response.ResponseListener listener) {
        Request request = new Request();
        // Request 305 has no case in onResponse.
        request.setRequestId(305);
        request.setData(userId);
        engineProxy.enqueue(groupServer.setSchoolApp(schoolId, appType, status), getContext(), request, this, listener);
    }

    public void requestCommendStudents(String groupId, String userId, String type, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(337);
        // enabled is never set, so the 337 reply is never cached by onResponse.
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setType(type);
        request.setData(params);
        engineProxy.enqueue(groupServer.getCommendStudent(groupId), getContext(), request, this, listener);
    }

    public void getIsAppManager(String userId, String schoolId, String groupId, String type, String queryUserId,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(309);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setSchoolId(schoolId);
        params.setGroupId(groupId);
        params.setType(type);
        request.setData(params);
        Map<String, String> map = new HashMap<>();
        // userId and groupId go into the query map only when non-empty. The 309 reply is cached
        // without an enabled check.
        if (!StringUtils.isEmpty(queryUserId)) {
            map.put("userId", queryUserId);
        }
        if (!StringUtils.isEmpty(groupId)) {
            map.put("groupId", groupId);
        }
        engineProxy.enqueue(groupServer.getIsAppManager(schoolId, type, map), getContext(), request, this, listener);
    }

    public void getGroupApplyDetail(String userId, String groupId, String detailId, String type, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(295);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setType(type);
        params.setEnabled(enabled);
        params.setGroupId(groupId);
        // With detailId set, the cache key's last part is the detail id rather than a school id.
        params.setDetailId(detailId);
        request.setData(params);
        engineProxy.enqueue(groupServer.getGroupApplyDetail(groupId, detailId), getContext(), request, this, listener);
    }

    public void requestVcOnlineMembers(String userId, String groupId, String msgId, List<String> userIds,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(322);
        request.setData(userId);
        // IdentityHashMap 允许同一个参数名出现多次
        Map<String, String> map = new IdentityHashMap<>();
        if (!StringUtils.isEmpty(msgId)) {
            map.put("msgId", msgId);
        }
        if (userIds != null && !userIds.isEmpty()) {
            for (String id : userIds) {
                if (!StringUtils.isEmpty(id)) {
                    // A new String object per put is needed: IdentityHashMap compares keys by
                    // reference, and the literal "userId" is interned, so reusing it would keep
                    // only the last id. Example: ids [a, b] give two entries, both named userId.
                    map.put(new String("userId"), id);
                }
            }
        }
        engineProxy.enqueue(groupServer.getVCOnlineMembers(map), getContext(), request, this, listener);
    }

    public void getSchoolClass(String groupId, String userId, boolean rating, long ts, String type, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(270);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setType(type);
        params.setEnabled(enabled);
        request.setData(params);
        Map<String, String> map = new HashMap<>();
        map.put("ts", String.valueOf(ts));
        // rating adds rating=1; without it the parameter is left out. The 270 reply is cached only
        // when it has groups.
        if (rating) {
            map.put("rating", "1");
        }
        engineProxy.enqueue(groupServer.getSchoolClassByGroupId(groupId, map), getContext(), request, this, listener);
    }

    public void getAllSchoolList(String userId, boolean admin, String type, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(299);
        GroupRequestParams params = new GroupRequestParams();
        params.setType(type);
        params.setEnabled(enabled);
        params.setUserId(userId);
        request.setData(params);
        Map<String, String> map = new HashMap<>();
        // isAdmin is sent as the int value of YesNo.YES or YesNo.NO.
        map.put("isAdmin", String.valueOf((admin ? Constants.YesNo.YES : Constants.YesNo.NO).intValue()));
        engineProxy.enqueue(groupServer.getAllSchoolList(map), getContext(), request, this, listener);
    }

    public void updateMetaDatas(ArrayList<MetaData> metaDatas, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(303);
        request.setData(userId);
        // Request 303 has no case in onResponse.
        engineProxy.enqueue(groupServer.updateMetaDatas(metaDatas), getContext(), request, this, listener);
    }

    public void updateGroupSort(LinkedList<String> numbers, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(278);
        request.setData(userId);
        GroupInfoRequest groupRequest = new GroupInfoRequest();
        ArrayList<GroupInfo> groups = new ArrayList<>(1);
        // The list order is the new order. Each GroupInfo carries only the group number, and the
        // 278 reply's sort values are written back by number.
        for (String number : numbers) {
            GroupInfo info = new GroupInfo();
            info.setGroupId(number);
            groups.add(info);
        }
        groupRequest.setGroupInfoList(groups);
        engineProxy.enqueue(groupServer.updateGroupSort(groupRequest), getContext(), request, this, listener);
    }

    public void setAppManager(List<AppInfos.Item> items, String userId, String schoolId,
            Response.ResponseListener listener) {
        Request request = new Request();
        AppInfos infos = new AppInfos();
        infos.setItems(items);
        request.setRequestId(310);
        request.setData(userId);
        // Request 310 has no case in onResponse.
        engineProxy.enqueue(groupServer.setAppManager(infos), getContext(), request, this, listener);
    }

    public void queryGroupByKeywords(Map<String, String> map, Response.ResponseListener listener) {
        sendRequest(groupServer.queryGroupByKeywords(map), 366, null, listener);
    }

    public void getGroupInfoByType(Map<String, String> map, String userId, Response.ResponseListener listener) {
        // The cache key combines the user id with the map's schoolId and type values.
        sendRequest(groupServer.getGroupInfoByType(map), 357,
                buildCacheKey(userId, map.get("schoolId"), map.get("type")), listener);
    }

    public void quitGroups(long[] relationIds, String groupNumber, int requestId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(requestId);
        GroupIdsParams params = new GroupIdsParams();
        params.setGroupIds(relationIds);
        params.setGroupNumber(groupNumber);
        request.setData(params);
        GroupRelationRequest relationRequest = new GroupRelationRequest();
        // relationIds must not be null, since its length sizes the list. Each id is sent with
        // status "d" through the join endpoint.
        ArrayList<GroupRelationInfo> relations = new ArrayList<>(relationIds.length);
        for (long relationId : relationIds) {
            GroupRelationInfo info = new GroupRelationInfo();
            info.setId(Long.valueOf(relationId));
            info.setStatus("d");
            relations.add(info);
        }
        relationRequest.setRelationList(relations);
        engineProxy.enqueue(groupServer.joinGroup(relationRequest), getContext(), request, this, listener);
    }

    public Call<GroupResp> requestGroupWorks(String userId, String groupId, long ts, String type, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(277);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setType(type);
        params.setEnabled(enabled);
        request.setData(params);
        // Request 277; the reply is cached like the member lists when enabled.
        Call<GroupResp> groupWorks = groupServer.getGroupWorks(groupId, ts);
        engineProxy.enqueue(groupWorks, getContext(), request, this, listener);
        return groupWorks;
    }

    public Call<GroupResp> requestGroupManagers(String userId, String groupId, String type, boolean enabled, long ts,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(264);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setType(type);
        params.setEnabled(enabled);
        request.setData(params);
        // Request 264; the reply is cached like the member lists when enabled.
        Call<GroupResp> groupManagers = groupServer.getGroupManagers(groupId, ts);
        engineProxy.enqueue(groupManagers, getContext(), request, this, listener);
        return groupManagers;
    }

    public void queryGroup(int requestId, String groupId, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(userId);
        // Same endpoint as findGroup, but with a caller-chosen id and String data, so the reply
        // may be saved.
        engineProxy.enqueue(groupServer.findGroupByGroupId(groupId), getContext(), request, this, listener);
    }

    public void modifyGroupProperty(long groupId, String value, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);
        GroupInfoRequest groupRequest = new GroupInfoRequest();
        ArrayList<GroupInfo> groups = new ArrayList<>(1);
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(groupId));
        // Only the extension is set; the other group fields are sent unset.
        info.setExtension(value);
        groups.add(info);
        groupRequest.setGroupInfoList(groups);
        engineProxy.enqueue(groupServer.addGroup(groupRequest), getContext(), request, this, listener);
    }

    public void setSchoolManager(GroupRelationInfo info, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        // Uses id 269, so the reply's relations are saved as after a join.
        request.setRequestId(269);
        GroupRelationRequest relationRequest = new GroupRelationRequest();
        ArrayList<GroupRelationInfo> relations = new ArrayList<>();
        relations.add(info);
        relationRequest.setRelationList(relations);
        request.setData(userId);
        engineProxy.enqueue(groupServer.setSchoolManager(relationRequest), getContext(), request, this, listener);
    }

    public void approveSemiOpen(GroupResp resp, Response.ResponseListener listener) {
        Request request = new Request();
        // No data is set, which is why the 302 handler stops before rebuilding forbid settings.
        request.setRequestId(302);
        engineProxy.enqueue(groupServer.approveSemiOpen(resp), getContext(), request, this, listener);
    }

    public void applyAuth(GroupResp resp, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 290 has no case in onResponse.
        request.setRequestId(290);
        request.setData(userId);
        engineProxy.enqueue(groupServer.applyAuth(resp), getContext(), request, this, listener);
    }

    public void applyBelongAuth(SchoolResp school, Response.ResponseListener listener) {
        // Request 355 has no case in onResponse.
        sendRequest(groupServer.applyBelongAuth(school), 355, null, listener);
    }

    public void getApplyDetail(String applyId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(330);
        engineProxy.enqueue(groupServer.getApplyDetail(applyId), getContext(), request, this, listener);
    }

    public void getSupervisorList(String userId, String id, int type, Response.ResponseListener listener) {
        Request request = new Request();
        IRetrofitEngineProxy engine;
        Call<SupervisorResp> supervisorList;
        // type 1 asks by project under id 317; any other type asks under 332. Neither id has a
        // case in onResponse.
        if (type == 1) {
            request.setRequestId(317);
            engine = this.engineProxy;
            supervisorList = groupServer.getSupervisorListByProject(id);
        } else {
            request.setRequestId(332);
            engine = this.engineProxy;
            supervisorList = groupServer.getSupervisorList(id);
        }
        engine.enqueue(supervisorList, getContext(), request, this, listener);
    }

    public void getAppsSummarys(String userId, String schoolId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(342);
        // The data is a cache key string; 342 has no case in onResponse.
        request.setData(buildCacheKey(userId, schoolId, String.valueOf(342)));
        engineProxy.enqueue(groupServer.getAppsSummarys(schoolId), getContext(), request, this, listener);
    }

    public void requestRemindSettings(String firstId, String secondId, String userId, Response.ResponseListener listener) {
        // Request 351, with no data; firstId and secondId go only to the endpoint.
        sendRequest(groupServer.getRemindSets(firstId, secondId), 351, null, listener);
    }

    public void getRattingGroups(String groupId, String userId, String type, String ratingType,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(325);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setType(type);
        params.setGroupId(groupId);
        // enabled is set to true, but 325 has no case in onResponse, so nothing is cached.
        params.setEnabled(true);
        request.setData(params);
        engineProxy.enqueue(groupServer.getRattingGroups(groupId, ratingType), getContext(), request, this, listener);
    }

    public void getSchoolInfoByParentId(String groupId, String userId, String parentId, String type, boolean enabled,
            long ts, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(266);
        GroupRequestParams params = new GroupRequestParams();
        params.setGroupId(groupId);
        params.setUserId(userId);
        params.setType(type);
        // The parent id is kept in the schoolId slot, so it becomes the p_ part of the 266 cache
        // key.
        params.setSchoolId(parentId);
        params.setEnabled(enabled);
        request.setData(params);
        Map<String, String> map = new HashMap<>();
        map.put("ts", String.valueOf(ts));
        map.put("parentId", parentId);
        engineProxy.enqueue(groupServer.getSchoolInfoByGroupIdParentId(groupId, map), getContext(), request, this,
                listener);
    }

    public void getGroupUserInfos(String userId, String userType, String groupId, String queryType, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(316);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setType(userType);
        // The query type is kept in the schoolId slot and the user type in the type slot, so both
        // end up in the 316 cache key.
        params.setSchoolId(queryType);
        params.setEnabled(enabled);
        request.setData(params);
        HashMap<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(userType)) {
            map.put("userType", userType);
        }
        if (!StringUtils.isEmpty(queryType)) {
            map.put("queryType", queryType);
        }
        engineProxy.enqueue(groupServer.getGroupUserInfos(groupId, map), getContext(), request, this, listener);
    }

    public void getGraduateList(String userId, String schoolId, String type, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(297);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setSchoolId(schoolId);
        params.setType(type);
        params.setEnabled(enabled);
        request.setData(params);
        Map<String, String> map = new HashMap<>();
        // schoolId goes into the query only when non-empty. The 297 reply is cached when enabled.
        if (!StringUtils.isEmpty(schoolId)) {
            map.put("schoolId", schoolId);
        }
        engineProxy.enqueue(groupServer.getGraduateList(map), getContext(), request, this, listener);
    }

    public void joinGroupRelations(ArrayList<GroupRelationInfo> relations, String userId,
            Response.ResponseListener listener) {
        Request request = new Request();
        // Request 298 has no case in onResponse.
        request.setRequestId(298);
        request.setData(userId);
        GroupRelationRequest relationRequest = new GroupRelationRequest();
        relationRequest.setRelationList(relations);
        engineProxy.enqueue(groupServer.joinGroup(relationRequest), getContext(), request, this, listener);
    }

    public void editGroupApp(GroupResp resp, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        // The 284 reply updates display mode and sort of the app relations already stored.
        request.setRequestId(284);
        request.setData(userId);
        engineProxy.enqueue(groupServer.editGroupApp(resp), getContext(), request, this, listener);
    }

    public void removeBelongSchool(SchoolResp school, Response.ResponseListener listener) {
        // Request 370 has no case in onResponse.
        sendRequest(groupServer.removeBelongSchool(school), 370, null, listener);
    }

    public void getCommonRelations(String personId, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 272 has no case in onResponse.
        request.setRequestId(272);
        engineProxy.enqueue(groupServer.getCommonRelationsByPersonId(personId), getContext(), request, this, listener);
    }

    public void searchGroupUsers(String groupId, String keyword, int page, Response.ResponseListener listener) {
        // Request 362 has no case in onResponse.
        sendRequest(groupServer.searchGroupUserByKeyword(groupId, keyword, page), 362, null, listener);
    }

    /**
     * Asks for the group numbered groupNumber as the user may publish to it (request 5635): the
     * reply's code is 1 when the user may, 16 when not.
     */
    public void loadGroupInfo(String groupNumber, String userId, Response.ResponseListener listener) {
        sendRequest(groupServer.getGroupInfoByGroupId(groupNumber), 5635, null, listener);
    }

    public void loadGroupInfo(String groupId, String userId, long ts, String type, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        // Request 266. The cache key's last part is the unset school id, so it ends at the group
        // id.
        request.setRequestId(266);
        GroupRequestParams params = new GroupRequestParams();
        params.setGroupId(groupId);
        params.setType(type);
        params.setEnabled(enabled);
        params.setUserId(userId);
        request.setData(params);
        engineProxy.enqueue(groupServer.getSchoolInfoByGroupId(groupId, ts), getContext(), request, this, listener);
    }

    /**
     * The school info of the group with id groupId (request 266, as loadGroupInfo), for a page that
     * does not know the group's number yet; ownerId, the page's own id, is not sent.
     */
    public void loadGroupInfoById(String groupId, String userId, String ownerId, String type, boolean enabled,
            long ts, Response.ResponseListener listener) {
        // ownerId is dropped; the call is loadGroupInfo with the same values.
        loadGroupInfo(groupId, userId, ts, type, enabled, listener);
    }

    /**
     * The managers of app type in school schoolId for group groupNumber (empty: the school), asked
     * before a plain member opens an app (request 309, GroupResp appManagers); userId asks.
     */
    public Call<GroupResp> requestApplication(String loginId, String schoolId, String groupNumber, String type,
            String userId, Response.ResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(groupNumber)) {
            map.put("groupId", groupNumber);
        }
        Call<GroupResp> call = groupServer.getAppManager(schoolId, type, map);
        // onResponse keeps a 309 reply under the GroupRequestParams it was asked with
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(loginId);
        params.setSchoolId(schoolId);
        params.setGroupId(groupNumber);
        params.setType(type);
        sendRequest(call, 309, params, listener);
        return call;
    }

    /** Whether the user's groups are kept on the device (the group list has been loaded). */
    public static boolean hasGroupsForUserType(Context context, String userId) {
        // A null userId returns false without querying.
        return userId != null && !ContentHelper.ContentRecord.queryList(context, ContentUris2.Groups.CONTENT_URI, userId).isEmpty();
    }

    public void requestIncludingPeople(String firstId, String secondId, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 312 has no case in onResponse.
        request.setRequestId(312);
        engineProxy.enqueue(groupServer.getIncludingPeopleList(firstId, secondId), getContext(), request, this,
                listener);
    }

    public void getSchoolInfoByType(String userId, String schoolId, String type, Response.ResponseListener listener) {
        // The cache key joins user id, school id, type and the request id.
        sendRequest(groupServer.getSchoolInfoByType(schoolId, type), 334,
                buildCacheKey(userId, schoolId, type, String.valueOf(334)), listener);
    }

    public void queryAllTeachers(String userId, String category, String groupId, String type, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(364);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setType(type);
        params.setEnabled(enabled);
        if (!StringUtils.isEmpty(category)) {
            params.setCategory(category);
        }
        request.setData(params);
        // A null Call means nothing is enqueued and the method returns quietly.
        Call<GroupResp> call = groupServer.queryAllTeacher(groupId);
        if (call == null) {
            return;
        }
        engineProxy.enqueue(call, getContext(), request, this, listener);
    }

    public void getGroupApplyList(String userId, String groupId, String type, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        // Request 294. The reply is cached when enabled, with no last key part.
        request.setRequestId(294);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setType(type);
        params.setEnabled(enabled);
        request.setData(params);
        engineProxy.enqueue(groupServer.getGroupApplyList(groupId), getContext(), request, this, listener);
    }

    public void getForbidImData(String userId, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 302 with the user id as data. onResponse deletes the user's two forbid setting
        // types and inserts the reply's settings.
        request.setRequestId(302);
        request.setData(userId);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("metaType", "m_is_forbid_im");
        engineProxy.enqueue(groupServer.getForbidImData(map), getContext(), request, this, listener);
    }

    public void getInstituInfo(String schoolId, String userId, Response.ResponseListener listener) {
        // The cache key joins user id, school id and the request id.
        sendRequest(groupServer.getInstituInfo(schoolId), 358, buildCacheKey(userId, schoolId, String.valueOf(358)),
                listener);
    }

    public void getSchoolPersonInfo(String userId, String schoolId, String personId,
            Response.ResponseListener listener) {
        Request request = new Request();
        // Request 287 has no case in onResponse.
        request.setRequestId(287);
        request.setData(userId);
        engineProxy.enqueue(groupServer.getSchoolPersonInfo(schoolId, personId), getContext(), request, this,
                listener);
    }

    public void getGroupMemberCount(String userId, String groupId, String type, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        // Request 286. The count reply is cached when enabled, with no last key part.
        request.setRequestId(286);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setType(type);
        params.setEnabled(enabled);
        request.setData(params);
        engineProxy.enqueue(groupServer.getGroupMemberCount(groupId), getContext(), request, this, listener);
    }

    public Call<GroupResp> requestChatGroupAccounts(String userId, String groupId, String type, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(306);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setType(type);
        params.setEnabled(enabled);
        request.setData(params);
        Map<String, String> map = new HashMap<>();
        // isChat is sent as the string form of YesNo.YES. The 306 reply is cached like the member
        // lists.
        map.put("isChat", String.valueOf(Constants.YesNo.YES));
        Call<GroupResp> groupAccountList = groupServer.getGroupAccountList(groupId, map);
        engineProxy.enqueue(groupAccountList, getContext(), request, this, listener);
        return groupAccountList;
    }

    public void loadSchoolBelong(String schoolId, Response.ResponseListener listener) {
        // Request 353 has no case in onResponse.
        sendRequest(groupServer.getSchoolBelongInfo(schoolId), 353, null, listener);
    }

    public void getPersonMemoName(String personId, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 273 with the String user id. onResponse writes the memo from the reply into the
        // stored memo rows.
        request.setRequestId(273);
        request.setData(userId);
        engineProxy.enqueue(groupServer.getPersonMemoName(personId), getContext(), request, this, listener);
    }

    public void getTreeGroup(String firstId, String secondId, String userId, Response.ResponseListener listener) {
        // Request 350 has no case in onResponse.
        sendRequest(groupServer.getTreeGroup(firstId, secondId), 350, null, listener);
    }

    public void getSelectSeatUserList(String id, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 348 has no case in onResponse.
        request.setRequestId(348);
        engineProxy.enqueue(groupServer.getSelectSeatUserList(id), getContext(), request, this, listener);
    }

    public void requestPunchCardStudents(String firstId, String secondId, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 359 has no case in onResponse.
        request.setRequestId(359);
        engineProxy.enqueue(groupServer.getPunchCardStudentList(firstId, secondId), getContext(), request, this,
                listener);
    }

    public void modifyPersonMemoName(String userId, String name, String personId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(271);
        PersonMemoReq memoRequest = new PersonMemoReq();
        PersonMemo memo = new PersonMemo();
        // personId and userId must be decimal numbers, or parseLong throws before anything is
        // sent. The memo itself is the request data, and the 271 case reads its login id from
        // memo.getUserId().
        memo.setPersonId(Long.valueOf(Long.parseLong(personId)));
        memo.setUserId(Long.valueOf(Long.parseLong(userId)));
        memo.setName(name);
        request.setData(memo);
        memoRequest.setMemo(memo);
        engineProxy.enqueue(groupServer.modifyPersonMemoName(memoRequest), getContext(), request, this, listener);
    }

    public void loadAppList(String userId, String schoolId, String type, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        // Request 308. The reply is cached under user, type and school id when enabled.
        request.setRequestId(308);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setSchoolId(schoolId);
        params.setType(type);
        params.setEnabled(enabled);
        request.setData(params);
        engineProxy.enqueue(groupServer.getOnlineAppList(schoolId), getContext(), request, this, listener);
    }

    public void getStudentList(String id, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 324 has no case in onResponse.
        request.setRequestId(324);
        engineProxy.enqueue(groupServer.getStudentList(id), getContext(), request, this, listener);
    }

    public void getSchoolClassList(String schoolId, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(341);
        // The data is a cache key string; 341 has no case in onResponse.
        request.setData(buildCacheKey(userId, userId, String.valueOf(341)));
        engineProxy.enqueue(groupServer.getSchoolClassList(schoolId), getContext(), request, this, listener);
    }

    public void queryUserRelation(String userId, String groupId, String type, Response.ResponseListener listener) {
        Request request = new Request();
        // Uses id 261 with enabled left false, so onResponse returns before caching this reply.
        request.setRequestId(261);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        request.setData(params);
        HashMap<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(type)) {
            map.put("type", type);
        }
        engineProxy.enqueue(groupServer.queryUserRelation(groupId, userId, map), getContext(), request, this,
                listener);
    }

    public void getSchoolAppList(String userId, String groupId, String type, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        // Request 304. Cached under user, type and group when enabled.
        request.setRequestId(304);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setType(type);
        params.setEnabled(enabled);
        params.setGroupId(groupId);
        request.setData(params);
        engineProxy.enqueue(groupServer.getSchoolAppList(groupId), getContext(), request, this, listener);
    }

    public void getUserList(String groupId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(333);
        GroupRequestParams params = new GroupRequestParams();
        params.setGroupId(groupId);
        // Takes the current user from UserInfo. The 333 reply is cached with the fixed type part
        // "get_user_list" and no enabled check.
        params.setUserId(UserInfo.getInstance().getUserId());
        request.setData(params);
        engineProxy.enqueue(groupServer.getUserList(groupId), getContext(), request, this, listener);
    }

    public void getSupervisorDetail(String firstId, String secondId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(318);
        // Request 318 has no case in onResponse; getSupervisorDetailByProject uses the same id.
        engineProxy.enqueue(groupServer.getSupervisorDetail(firstId, secondId), getContext(), request, this, listener);
    }

    public void getSchoolBasicInfo(String userId, String type, String schoolId, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(314);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setType(type);
        params.setEnabled(enabled);
        params.setSchoolId(schoolId);
        request.setData(params);
        String r = UserInfo.getInstance().r;
        // The value r from UserInfo is passed to the endpoint. The 314 reply is cached when
        // enabled.
        engineProxy.enqueue(groupServer.getSchoolBasicInfo(schoolId, r), getContext(), request, this, listener);
    }

    public void getVScreenPublishSetting(String id, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(363);
        // Request 363 has no case in onResponse.
        engineProxy.enqueue(groupServer.getVScreenPublishSetting(id), getContext(), request, this, listener);
    }

    public void getSupervisorDetailByProject(String firstId, String secondId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(318);
        // Shares id 318 with getSupervisorDetail; neither is handled in onResponse.
        engineProxy.enqueue(groupServer.getSupervisorDetailByProject(firstId, secondId), getContext(), request, this,
                listener);
    }

    public void getSchoolGroupList(String userId, String schoolId, String type, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(323);
        GroupRequestParams params = new GroupRequestParams();
        params.setType(type);
        params.setEnabled(enabled);
        params.setSchoolId(schoolId);
        params.setUserId(userId);
        request.setData(params);
        HashMap<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(schoolId)) {
            map.put("schoolId", schoolId);
        }
        // userId goes into the query only for type "1160"; level is always "1". Request 323 is
        // cached like the member lists.
        if ("1160".equals(type)) {
            map.put("userId", userId);
        }
        map.put("level", "1");
        engineProxy.enqueue(groupServer.getSchoolGroupList(map), getContext(), request, this, listener);
    }

    public Call<GroupResp> requestSchoolStudents(String userId, String type, String schoolId, boolean enabled,
            Response.ResponseListener listener) {
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setSchoolId(schoolId);
        params.setType(type);
        params.setEnabled(enabled);
        Request request = new Request();
        request.setRequestId(326);
        request.setData(params);
        // Request 326, cached like the member lists when enabled.
        Call<GroupResp> schoolStudentList = groupServer.getSchoolStudentList(userId, schoolId);
        engineProxy.enqueue(schoolStudentList, getContext(), request, this, listener);
        return schoolStudentList;
    }

    public void queryMicroProtal(String id, Response.ResponseListener listener) {
        // Request 1095 has no case in onResponse.
        sendRequest(groupServer.queryMicroProtal(id), 1095, null, listener);
    }

    public void applyJoinGroup(String groupNumber, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(257);
        // Request 257 stores nothing. onResponse only broadcasts JOIN_GROUP.
        request.setData(userId);
        GroupRelationRequest relationRequest = new GroupRelationRequest();
        ArrayList<GroupRelationInfo> relations = new ArrayList<>(1);
        GroupRelationInfo info = new GroupRelationInfo();
        info.setGroupId(groupNumber);
        info.setUserId(userId);
        info.setStatus("1");
        relations.add(info);
        relationRequest.setRelationList(relations);
        engineProxy.enqueue(groupServer.joinGroup(relationRequest), getContext(), request, this, listener);
    }

    public void querySchoolList(String id, Response.ResponseListener listener) {
        // Shares id 367 with queryBelongtoSchoolsClass; 367 has no case in onResponse.
        sendRequest(groupServer.querySchoolList(id), 367, null, listener);
    }

    public void queryBelongtoSchoolsClass(String userId, String schoolId, Response.ResponseListener listener) {
        // The cache key joins user id, school id and the request id.
        sendRequest(groupServer.queryBelongtoSchoolsClass(schoolId), 367,
                buildCacheKey(userId, schoolId, String.valueOf(367)), listener);
    }

    public void getSchoolWaitToAuthList(String userId, String type, String schoolId, boolean enabled,
            Response.ResponseListener listener) {
        // The cache key uses the type where the other school requests use the request id.
        sendRequest(groupServer.getSchoolWaitToAuthList(schoolId), 356, buildCacheKey(userId, schoolId, type),
                listener);
    }

    public void queryUserRelations(String userId, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 345 has no case in onResponse.
        request.setRequestId(345);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        request.setData(params);
        engineProxy.enqueue(groupServer.queryUserRelation(userId), getContext(), request, this, listener);
    }

    public void queryDepotManages(String userId, String schoolId, Response.ResponseListener listener) {
        // The cache key joins user id, school id and the request id.
        sendRequest(groupServer.queryDepotManages(schoolId), 365, buildCacheKey(userId, schoolId, String.valueOf(365)),
                listener);
    }

    public void getGroupUserInfosByQueryType(String userId, String queryType, String groupId, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(316);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        // The query type also fills the type slot, so it is the t_ part of the 316 cache key.
        params.setType(queryType);
        params.setEnabled(enabled);
        request.setData(params);
        HashMap<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(queryType)) {
            map.put("queryType", queryType);
        }
        engineProxy.enqueue(groupServer.getGroupUserInfos(groupId, map), getContext(), request, this, listener);
    }

    public void queryVisitorDatas(String userId, Response.ResponseListener listener) {
        GroupQueryParams params = new GroupQueryParams();
        // A timestamp of 0 is set explicitly. The 1088 case reads only the user id, to save the
        // visitor groups.
        params.setTimestamp(0L);
        params.setUserId(userId);
        sendRequest(groupServer.queryVisitorDatas(), 1088, params, listener);
    }

    public void queryPublishGroups(String schoolId, String userId, Response.ResponseListener listener) {
        // A one-entry map holding schoolId; 349 has no case in onResponse.
        Map<String, String> map = CollectionUtils.newHashMap(1);
        map.put("schoolId", schoolId);
        sendRequest(groupServer.queryPublishGroups(map), 349, buildCacheKey(userId, schoolId, String.valueOf(349)),
                listener);
    }

    public void getUnActiveMember(String userId, String groupId, String type, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        // Request 276, cached like the member lists when enabled.
        request.setRequestId(276);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setType(type);
        params.setEnabled(enabled);
        request.setData(params);
        engineProxy.enqueue(groupServer.getUnActiveMember(groupId), getContext(), request, this, listener);
    }

    public void queryWelcomeApp(String userId, Response.ResponseListener listener) {
        // Request 368 has no case in onResponse.
        sendRequest(groupServer.queryWelcomeApp(), 368, buildCacheKey(userId, String.valueOf(368)), listener);
    }

    public void getWaitAuthList(String userId, String type, String schoolId, boolean enabled,
            Response.ResponseListener listener) {
        Request request = new Request();
        // Request 315. The reply is cached under a detail id or school id key when enabled.
        request.setRequestId(315);
        GroupRequestParams params = new GroupRequestParams();
        params.setUserId(userId);
        params.setType(type);
        params.setEnabled(enabled);
        params.setSchoolId(schoolId);
        request.setData(params);
        engineProxy.enqueue(groupServer.getWaitAuthList(schoolId), getContext(), request, this, listener);
    }

    /**
     * Dispatches on the id the sender set. Each case casts response.getData() to its reply type
     * and requestInfo.getData() to its senders' data type, and acts only when the reply's code is
     * 1. Ids without a case fall to default, and nothing is stored for them.
     */
    @Override
    public void onResponse(Response response) {
        // The base class handles the response before this switch.
        super.onResponse(response);
        final Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();
        switch (requestId) {
            // Both ids save the reply's groups merged (no clear, ds 0), using the String request
            // data as login id.
            case 256:
            case 279: {
                GroupResp groupResp = (GroupResp)response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    final List<GroupInfo> grouplist = groupResp.getGroups();
                    final String loginId = (String)requestInfo.getData();
                    boolean saveGroup;
                    try {
                        // saveLock keeps this save from running between the stored-time check and
                        // save of a 259 reply.
                        saveLock.lock();
                        saveGroup = saveGroups(getContext(), groupResp, loginId, false, false, 0);
                    } finally {
                        saveLock.unlock();
                    }
                    // Per-group observers are told only after a successful save.
                    if (saveGroup) {
                        notifyGroupUris(getContext(), groupResp);
                    }

                    // ADD_GROUP is broadcast even when the save failed or the list is empty.
                    // Extras are added only when the first group has status "1" and an id.
                    if (256 == requestId) {
                        Intent intent = new Intent("com.cmcc.smartschool.action.ADD_GROUP");
                        if (grouplist != null && !grouplist.isEmpty()) {
                            GroupInfo group = grouplist.get(0);
                            if ("1".equals(group.getStatus()) && group.getId() != null) {
                                String groupType = group.getType();
                                if (groupType != null) {
                                    intent.putExtra("group_type", groupType);
                                }
                                intent.putExtra("group_id", String.valueOf(group.getId()));
                            }
                        }
                        sendLocalBroadcast(getContext(), intent);
                    }
                }
                break;
            }
            // Join replies store nothing. Listeners learn of them through JOIN_GROUP, which
            // carries the group id only when the first group has status "1".
            case 257: {
                GroupResp groupResp = (GroupResp)response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    return;
                }
                final List<GroupInfo> grouplist = groupResp.getGroups();

                Intent intent = new Intent("com.cmcc.smartschool.action.JOIN_GROUP");
                if (grouplist != null && !grouplist.isEmpty()) {
                    GroupInfo group = grouplist.get(0);
                    if ("1".equals(group.getStatus()) && group.getId() != null) {
                        intent.putExtra("group_id", String.valueOf(group.getId()));
                    }
                }
                sendLocalBroadcast(getContext(), intent);
                break;
            }
            // Group replies saved through saveGroupsToUri. Only 259 and 291 may clear the user's
            // stored groups first, and 320 may drop one group's app relations; all others merge.
            case 259:
            case 263:
            case 265:
            case 285:
            case 291:
            case 307:
            case 320:
            case 2844:
            case 10498: {
                GroupResp groupResp = (GroupResp)response.getData();
                if (groupResp == null
                        || groupResp.getCode() != 1) {
                    return;
                }

                String groupId = null;
                String loginId;
                // clearAllByGroupId starts true and is switched off by every branch except a
                // flagged 320.
                boolean clearData = 259 == requestId || 291 == requestId;
                boolean clearAllByGroupId = true;
                if (259 == requestId) {
                    final GroupQueryParams params = (GroupQueryParams)requestInfo.getData();
                    loginId = params.getUserId();
                    // A 259 asked from a non-zero time is a merge.
                    if (params.getTimestamp() != 0L) {
                        clearData = false;
                    }
                    // getUpdateFlag() equal to 1 forces a full clear even for an incremental 259.
                    if (groupResp.getUpdateFlag() != null && groupResp.getUpdateFlag().equals(1)) {
                        LogUtils.info("GroupEvent", "force clear all");
                        clearData = true;
                    }
                    clearAllByGroupId = false;
                } else if (320 == requestId) {
                    final GroupQueryParams params = (GroupQueryParams)requestInfo.getData();
                    loginId = params.getUserId();
                    groupId = params.getGroupId();
                    // For 320, getUpdateFlag() equal to 1 drops this group's stored app relations
                    // before saving; otherwise the reply is merged into them.
                    if (groupResp.getUpdateFlag() != null && groupResp.getUpdateFlag().equals(1)) {
                        LogUtils.info("GroupEvent", "force clear all");
                    } else {
                        clearAllByGroupId = false;
                    }
                } else {
                    // All remaining ids carry the login id as String data.
                    loginId = (String)requestInfo.getData();
                    clearAllByGroupId = false;
                }

                // With UserInfo.getInstance().s true, nothing is cleared, whatever the id or flag.
                if (UserInfo.getInstance().s) {
                    clearData = false;
                }
                boolean saveGroup;

                try {
                    saveLock.lock();

                    // The stored time is read inside the lock, so a newer 259 save cannot land
                    // between this check and this save.
                    if (259 == requestId) {
                        long oldTs = ((GroupQueryParams)requestInfo.getData()).getTimestamp();
                        Long newTs = groupResp.getTs();
                        // Example: request sent from 1000, stored time now 2000 because a newer
                        // reply was saved, this reply's ts 1500. Since 1500 < 2000, the reply is
                        // dropped. The return still runs the finally block and releases the lock.
                        // A reload asked from 0 is never dropped.
                        if (oldTs != 0L && newTs != null) {
                            long ts = UserPreferences.getQueryGroupListTs(getContext(), loginId);
                            // 比本地记录旧的结果不再保存
                            if (newTs < ts) {
                                return;
                            }
                        }
                    }

                    // 307 replies go to TARGET_URI; all other ids go to the main group URI.
                    Uri uri = requestId == 307 ? ContentUris2.AppType.TARGET_URI : ContentUris2.AppType.CONTENT_URI2;
                    saveGroup = saveGroupsToUri(getContext(), uri, groupResp, loginId, clearData,
                            clearAllByGroupId, 0, groupId);

                    // The list time moves forward only after a successful save, so after a failure
                    // the next call asks again from the old time.
                    if (saveGroup && 259 == requestId) {
                        Long newTs = groupResp.getTs();

                        if (newTs != null) {
                            UserPreferences.setQueryGroupListTs(getContext(), loginId, newTs.longValue());
                        }
                    } else if (saveGroup && 320 == requestId) {
                        Long newTs = groupResp.getTs();

                        if (newTs != null) {
                            final GroupQueryParams params = (GroupQueryParams)requestInfo.getData();
                            UserPreferences.setGroupRelationListTs(getContext(), params.getUserId(),
                                    params.getGroupId(), newTs.longValue());
                        }
                    }
                } finally {
                    saveLock.unlock();
                }

                // After a full clear, no per-group notification is sent.
                if (saveGroup && !clearData) {
                    notifyGroupUris(getContext(), groupResp);
                }
                break;
            }
            // Sends EXIT_GROUP with the group number from quitGroups' GroupIdsParams; no stored
            // rows are touched here.
            case 260: {
                GroupResp groupResp = (GroupResp)response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    Intent intent = new Intent("com.cmcc.smartschool.action.EXIT_GROUP");
                    String groupNumber = ((GroupIdsParams)requestInfo.getData()).getGroupNumber();
                    intent.putExtra("group_number", groupNumber);
                    sendLocalBroadcast(getContext(), intent);
                }
                break;
            }
            // Member, manager and similar lists are serialised whole to a per-user file rather
            // than put in the database. This happens only when the sender set enabled and the
            // reply has relations or groups.
            case 261:
            case 264:
            case 267:
            case 276:
            case 277:
            case 282:
            case 283:
            case 289:
            case 295:
            case 306:
            case 316:
            case 319:
            case 323:
            case 326:
            case 337:
            case 364: {
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    return;
                }
                GroupRequestParams params = (GroupRequestParams) requestInfo.getData();
                if (!params.isEnabled()) {
                    return;
                }
                List<GroupRelationInfo> relations = groupResp.getRelations();
                if ((relations == null || relations.isEmpty())
                        && (groupResp.getGroups() == null || groupResp.getGroups().isEmpty())) {
                    return;
                }
                String userId = params.getUserId();
                String groupId = params.getGroupId();
                String type = params.getType();
                String detailId = params.getDetailId();
                String schoolId = params.getSchoolId();
                String key;
                // Example: userId "7", type "t", groupId "g", no detail or school id give
                // "group_file_u_7t_tg_g". A detail id, when set, takes the last part instead of
                // the school id.
                if (StringUtils.isEmpty(detailId)) {
                    key = buildGroupFileKey(userId, type, groupId, schoolId);
                } else {
                    key = buildGroupFileKey(userId, type, groupId, detailId);
                }
                Utility.saveObject(getContext(), userId, key, groupResp);
                break;
            }
            // enabled is checked before the reply is looked at. The last key part is whatever the
            // sender stored as school id, such as the parent id from getSchoolInfoByParentId.
            case 266: {
                GroupRequestParams params = (GroupRequestParams) requestInfo.getData();
                if (!params.isEnabled()) {
                    return;
                }
                SchoolResp schoolResp = (SchoolResp) response.getData();
                if (schoolResp != null && schoolResp.getCode() == 1) {
                    String userId = params.getUserId();
                    String groupId = params.getGroupId();
                    String schoolId = params.getSchoolId();
                    String type = params.getType();
                    Utility.saveObject(getContext(), userId, buildGroupFileKey(userId, type, groupId, schoolId),
                            schoolResp);
                }
                break;
            }
            // Graduate lists are cached under user, type, group and school id when enabled.
            case 297: {
                GroupRequestParams params = (GroupRequestParams) requestInfo.getData();
                if (!params.isEnabled()) {
                    return;
                }
                GraduateListResp graduateResp = (GraduateListResp) response.getData();
                if (graduateResp != null && graduateResp.getCode() == 1) {
                    String type = params.getType();
                    String userId = params.getUserId();
                    String schoolId = params.getSchoolId();
                    String key = buildGroupFileKey(userId, type, params.getGroupId(), schoolId);
                    Utility.saveObject(getContext(), userId, key, graduateResp);
                }
                break;
            }
            // Cached with no last key part, under user, type and group.
            case 304: {
                GroupRequestParams params = (GroupRequestParams) requestInfo.getData();
                if (!params.isEnabled()) {
                    return;
                }
                BaseResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    String userId = params.getUserId();
                    String groupId = params.getGroupId();
                    String key = buildGroupFileKey(userId, params.getType(), groupId, null);
                    Utility.saveObject(getContext(), userId, key, groupResp);
                }
                break;
            }
            // The member count is cached under user, type and group when enabled.
            case 286: {
                GroupRequestParams params = (GroupRequestParams) requestInfo.getData();
                if (!params.isEnabled()) {
                    return;
                }
                BaseResp countResp = (GroupMemberCountResp) response.getData();
                if (countResp != null && countResp.getCode() == 1) {
                    String userId = params.getUserId();
                    String groupId = params.getGroupId();
                    String key = buildGroupFileKey(userId, params.getType(), groupId, null);
                    Utility.saveObject(getContext(), userId, key, countResp);
                }
                break;
            }
            // The apply list is cached under user, type and group when enabled.
            case 294: {
                GroupRequestParams params = (GroupRequestParams) requestInfo.getData();
                if (!params.isEnabled()) {
                    return;
                }
                BaseResp applyResp = (GroupApplyListResp) response.getData();
                if (applyResp != null && applyResp.getCode() == 1) {
                    String userId = params.getUserId();
                    String groupId = params.getGroupId();
                    String key = buildGroupFileKey(userId, params.getType(), groupId, null);
                    Utility.saveObject(getContext(), userId, key, applyResp);
                }
                break;
            }
            // Neither id checks enabled. The key's type part is getCategory(), which the 309 and
            // 311 senders leave unset, so these keys have no t_ part.
            case 309:
            case 311: {
                BaseResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    return;
                }
                GroupRequestParams params = (GroupRequestParams) response.getRequestInfo().getData();
                String userId = params.getUserId();
                String schoolId = params.getSchoolId();
                String groupId = params.getGroupId();
                String key = buildGroupFileKey(userId, params.getCategory(), groupId, schoolId);
                Utility.saveObject(getContext(), userId, key, groupResp);
                break;
            }
            // Cached under the fixed type part "get_user_list", with no enabled check.
            case 333: {
                BaseResp userListResp = (UserListResp) response.getData();
                if (userListResp != null && userListResp.getCode() == 1) {
                    GroupRequestParams params = (GroupRequestParams) response.getRequestInfo().getData();
                    String userId = params.getUserId();
                    String key = buildGroupFileKey(userId, "get_user_list", params.getGroupId(), null);
                    Utility.saveObject(getContext(), userId, key, userListResp);
                }
                break;
            }
            // The visitor groups are wrapped in a new GroupResp, so only groups are saved.
            // saveLock is not taken; only the synchronized save method serialises this write.
            case 1088: {
                VisitorResp visitorResp = (VisitorResp) response.getData();
                if (visitorResp != null && visitorResp.getCode() == 1) {
                    GroupResp resp = new GroupResp();
                    resp.setGroups(visitorResp.groups);
                    GroupQueryParams params = (GroupQueryParams) requestInfo.getData();
                    if (saveGroups(getContext(), resp, params.getUserId(), false, false, 0)) {
                        notifyGroupUris(getContext(), resp);
                    }
                }
                break;
            }
            // The params are cast before the reply is checked. A reply is cached only when it has
            // groups.
            case 270:
            case 293:
            case 300: {
                GroupResp groupResp = (GroupResp) response.getData();
                GroupRequestParams params = (GroupRequestParams) requestInfo.getData();
                if (!params.isEnabled()) {
                    return;
                }
                if (groupResp != null && groupResp.getCode() == 1) {
                    List<GroupInfo> gl = groupResp.getGroups();
                    if (gl != null && !gl.isEmpty()) {
                        String userId = params.getUserId();
                        String groupId = params.getGroupId();
                        String type = params.getType();
                        Utility.saveObject(getContext(), userId, buildGroupFileKey(userId, type, groupId, null),
                                groupResp);
                    }
                }
                break;
            }
            // Relations from joins and relation edits are saved merged. No lock is taken and no
            // notification is sent.
            case 269:
            case 301: {
                GroupResp groupResp = (GroupResp)response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    String userId = (String) requestInfo.getData();
                    List<GroupRelationInfo> relations = groupResp.getRelations();
                    if (relations != null && !relations.isEmpty()) {
                        saveGroups(getContext(), groupResp, userId, false, false, 0);
                    }
                }
                break;
            }
            // For 273, the memo comes from the reply and the login id from the String request
            // data. For 271, both come from the memo that was sent.
            case 271:
            case 273: {
                BaseResp baseResp = (BaseResp) response.getData();
                if (baseResp != null && baseResp.getCode() == 1) {
                    PersonMemo memo;
                    String loginId;
                    // For 273 the memo comes from the reply and the login id from the request
                    // data. For 271 both come from the memo that was sent, the login id from
                    // memo.getUserId().
                    if (requestId == 273) {
                        memo = ((PersonMemoResp) baseResp).getMemo();
                        loginId = (String) requestInfo.getData();
                    } else {
                        memo = (PersonMemo) requestInfo.getData();
                        loginId = memo.getUserId() != null ? String.valueOf(memo.getUserId()) : null;
                    }
                    if (memo != null && loginId != null) {
                        Long personId = memo.getPersonId();
                        String name = memo.getName();
                        if (personId != null && !StringUtils.isEmpty(name)) {
                            String id = String.valueOf(personId);
                            try {
                                memoLock.lock();
                                // Both updates touch only rows that already exist, so a person
                                // without stored rows stays without them.
                                ContentResolver contentResolver = getContext().getContentResolver();
                                ContentValues values = new ContentValues(3);
                                values.put("personId", id);
                                values.put("name", name);
                                values.put("userId", loginId);
                                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                                operations.add(ContentProviderOperation.newUpdate(ContentUris2.MemoInfo.CONTENT_URI)
                                        .withValues(values)
                                        .withSelection("personId=? AND userId=?", new String[]{id, loginId})
                                        .build());
                                // The same values object is cleared and holds only wuName for the
                                // Replace0323 update.
                                values.clear();
                                values.put("wuName", name);
                                operations.add(ContentProviderOperation.newUpdate(ContentUris2.Replace0323.CONTENT_URI)
                                        .withValues(values)
                                        .withSelection("wuId=? AND userId=?", new String[]{id, loginId})
                                        .build());
                                try {
                                    contentResolver.applyBatch("com.cmcc.smartschool", operations);
                                } catch (Exception e) {
                                    LogUtils.error("GroupManager", "save person memo info error", e);
                                } finally {
                                    operations.clear();
                                }
                            } finally {
                                memoLock.unlock();
                            }
                        }
                    }
                }
                break;
            }
            // Writes the reply's sort value onto each stored group with that number, in one batch.
            case 278: {
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    return;
                }
                long start = SystemClock.uptimeMillis();
                String userId = (String) requestInfo.getData();
                ContentValues cv = new ContentValues();
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                List<GroupInfo> groups = groupResp.getGroups();

                if (groups == null || groups.isEmpty()) {
                    return;
                }

                // Example: reply groups [number "A" sort 1, number "B" sort 2] give two updates:
                // sort 1 on row A and sort 2 on row B for this user.
                for (GroupInfo group : groups) {
                    String[] arguments = new String[] {userId, group.getGroupId()};
                    cv.clear();
                    cv.put("sort", group.getSort());
                    operations.add(ContentProviderOperation.newUpdate(ContentUris2.AppType.CONTENT_URI2)
                                            .withValues(cv)
                                            .withSelection("userId=? AND number=?", arguments)
                                            .build());
                }
                if (operations.isEmpty()) {
                    return;
                }
                try {
                    final long endData = SystemClock.uptimeMillis();
                    ContentProviderResult[] results = getContext().getContentResolver().applyBatch(
                            "com.cmcc.smartschool", operations);
                    // A failed batch is only logged; the stored order stays as it was.
                    if (results == null || results.length != operations.size() || !MGProvider.allSucceeded(results)) {
                        LogUtils.warn("GroupManager", "groupDrop failed.");
                    }
                    LogUtils.debug("GroupManager", "groupDrop flowcost " + (SystemClock.uptimeMillis() - start) + "ms, datacost: " + (SystemClock.uptimeMillis() - endData) + "ms.");
                } catch (Exception e) {
                    LogUtils.error("GroupManager", "groupDrop error.", e);
                } finally {
                    operations.clear();
                }
                break;
            }
            // Updates only the app relations already stored, writing display mode and sort from
            // the reply.
            case 284: {
                GroupResp groupResp = (GroupResp)response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    return;
                }
                List<GroupAppRelationInfo> relations = groupResp.getAppRelations();
                if (relations == null || relations.isEmpty()) {
                    return;
                }
                String userId = (String) requestInfo.getData();
                if (StringUtils.isEmpty(userId)) {
                    return;
                }
                final ArrayList<String> keys = new ArrayList<String>();
                for (GroupAppRelationInfo relation : relations) {
                    if (relation == null) {
                        continue;
                    }
                    Long relationId = relation.getId();
                    if (relationId == null || relationId < 1 || "d".equals(relation.getStatus())) {
                        continue;
                    }
                    String key = String.valueOf(relationId);
                    if (!keys.contains(key)) {
                        keys.add(key);
                    }
                }
                // existIds stays null when every relation was deleted or had no valid id, and then
                // no update is queued.
                List<String> existIds = null;
                if (!keys.isEmpty()) {
                    existIds = ContentHelper.ContentCache.queryExistIds(getContext(), keys.toArray(new String[keys.size()]), userId);
                    keys.clear();
                }

                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                for (GroupAppRelationInfo relation : relations) {
                    ContentValues cv = new ContentValues();
                    String aId = String.valueOf(relation.getId());
                    // 只更新本地已有的记录
                    if (existIds != null && existIds.contains(aId)) {
                        // Each column is written only when the reply has a value for it.
                        if (relation.getDisplayMode() != null) {
                            cv.put("dm", relation.getDisplayMode());
                        }
                        if (relation.getSort() != null) {
                            cv.put("sort", relation.getSort());
                        }
                        operations.add(ContentProviderOperation.newUpdate(ContentUris2.GroupAppRelation.CONTENT_URI)
                                .withValues(cv)
                                .withSelection("aId=? AND userId=?", new String[]{aId, userId})
                                .build());
                    }
                }

                try {
                    ContentProviderResult[] results = getContext().getContentResolver().applyBatch("com.cmcc.smartschool", operations);
                    if (results == null || results.length != operations.size() || !MGProvider.allSucceeded(results)) {
                        LogUtils.info("GroupManager", "save success");
                    }
                } catch (Exception e) {
                    LogUtils.error("GroupManager", "save error.", e);
                } finally {
                    operations.clear();
                }
                break;
            }
            case 299: {
                GroupRequestParams params = (GroupRequestParams) requestInfo.getData();
                if (!params.isEnabled()) {
                    return;
                }
                SchoolResp schoolResp = (SchoolResp) response.getData();
                if (schoolResp != null && schoolResp.getCode() == 1) {
                    String type = params.getType();
                    String userId = params.getUserId();
                    String key = buildGroupFileKey(userId, type, null, null);
                    Utility.saveObject(getContext(), userId, key, schoolResp);
                }
                break;
            }
            // Rebuilds the user's two forbid setting types from the reply.
            case 302: {
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    return;
                }
                String userId = (String) requestInfo.getData();
                // approveSemiOpen shares this id but carries no user id; its reply is not forbid data.
                if (userId == null) {
                    return;
                }
                Context context = getContext();
                List<MetaData> mds = groupResp.getMetaDatas();
                long start = SystemClock.uptimeMillis();
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                // The delete comes first in the batch, so the reply's settings replace the old
                // ones entirely; an empty reply leaves none.
                operations.add(ContentProviderOperation.newDelete(ContentUris2.GroupSetting.CONTENT_URI)
                        .withSelection("mT IN (?,?) AND userId=?", new String[]{"m_is_forbid_im", "m_is_forbid_setting", userId})
                        .build());
                // No existence lookup is needed after the delete. A null cv makes the builder
                // create its own values.
                buildMetaDataOperations(context, operations, userId, mds, null, false, 0, null);
                try {
                    long end = SystemClock.uptimeMillis();
                    ContentProviderResult[] results = context.getContentResolver().applyBatch(
                            "com.cmcc.smartschool", operations);
                    if (results != null && results.length == operations.size() && MGProvider.allSucceeded(results)) {
                        LogUtils.debug("GroupManager", "saveForbidImData flowcost " + (SystemClock.uptimeMillis() - start) + "ms, datacost: " + (SystemClock.uptimeMillis() - end) + "ms.");
                        Intent intent = new Intent("com.cmcc.smartschool.action.GET_FORBID_IM_DATA");
                        // Unlike the group broadcasts, this one goes through
                        // Utility.sendBroadcast.
                        Utility.sendBroadcast(context, intent);
                    } else {
                        LogUtils.warn("GroupManager", "saveForbidImData failed.");
                    }
                } catch (Exception e) {
                    LogUtils.error("GroupManager", "saveForbidImData error.", e);
                } finally {
                    operations.clear();
                }
                break;
            }
            // enabled is checked after the code. The key holds user, type and school id, with no
            // group.
            case 308: {
                BaseResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    GroupRequestParams params = (GroupRequestParams) response.getRequestInfo().getData();
                    if (!params.isEnabled()) {
                        return;
                    }
                    String schoolId = params.getSchoolId();
                    String userId = params.getUserId();
                    String key = buildGroupFileKey(userId, params.getType(), null, schoolId);
                    Utility.saveObject(getContext(), userId, key, groupResp);
                }
                break;
            }
            // Both ids cache under the detail id when it is set, otherwise under the school id,
            // and only when enabled.
            case 314:
            case 315: {
                BaseResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    return;
                }
                GroupRequestParams params = (GroupRequestParams) requestInfo.getData();
                if (!params.isEnabled()) {
                    return;
                }
                String userId = params.getUserId();
                String groupId = params.getGroupId();
                String type = params.getType();
                String detailId = params.getDetailId();
                String schoolId = params.getSchoolId();

                String key;
                if (!StringUtils.isEmpty(detailId)) {
                    key = buildGroupFileKey(userId, type, groupId, detailId);
                } else {
                    key = buildGroupFileKey(userId, type, groupId, schoolId);
                }
                Utility.saveObject(getContext(), userId, key, groupResp);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The user's person record for the task message msgId of the group groupId (request 346, reply
     * GroupResp.person); data (the message) comes back as the request data.
     */
    public void requestTaskInfo(String groupId, String msgId, Object data, Response.ResponseListener listener) {
        sendRequest(groupServer.getTaskPerson(groupId, msgId), 346, data, listener);
    }

    /**
     * The campus TV channel a message of the group can be pushed to: the group's "school_tv_channel"
     * setting as kept from the server's metaDatas, or null when the group has none.
     */
    public static String getSchoolTvChannel(Context context, String groupNumber, String userId) {
        // Reads from the same GroupSetting store that buildMetaDataOperations fills from server
        // metaDatas.
        return ContentHelper.GroupSetting.queryValue(context, userId, "school_tv_channel", groupNumber);
    }

    /** The regions of a level (type "1" provinces, "2" cities, "3" areas) under parentId (request 390). */
    public void loadRegions(String type, String parentId, Response.ResponseListener listener) {
        sendRequest(groupServer.getRegions(type, parentId), 390, null, listener);
    }

    /** The schools and campuses the user may put a class in (request 391, EduInfo.getContactCards()). */
    public void loadSchoolCards(Response.ResponseListener listener) {
        sendRequest(groupServer.getSchoolCards(), 391, null, listener);
    }

    /** The categories at url (request 1318, CategoryResp); url from Utility.buildRequestUrl. */
    public void requestCommonRelations(String url, Response.ResponseListener listener) {
        sendRequest(groupServer.getCategoriesByUrl(url), 1318, null, listener);
    }
}
