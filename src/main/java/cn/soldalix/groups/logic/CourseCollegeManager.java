/*
 * Requests college course data (unit lists, course lists, score lists, questionnaire submission
 * and media watch records) through CourseCollegeServer. For most of these calls it is also the
 * ResponseListener that stores the replies locally. Each request method packs its call context
 * into a CourseRequestParams set as the Request data, and onResponse reads that back and branches
 * on the request id. Unit, score and course-list replies are saved whole to the per-user cache
 * under a key from joinKeys, but only when needsRefresh was set. Course message replies go to
 * saveCourseMessages, which builds one ContentProvider batch that inserts, updates or deletes a
 * row per message and, on page 0, deletes rows missing from the reply.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import cn.soldalix.groups.logic.api.CourseCollegeServer;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CollegeCourseResp;
import cn.soldalix.groups.logic.transport.data.CourseMessage;
import cn.soldalix.groups.logic.transport.data.CourseScoreResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MessageResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CourseCollegeManager extends BaseLogic implements Response.ResponseListener {

   /**
    * Created in the constructor by BaseLogic.createServer; every request method builds its network
    * call from it.
    */
   private CourseCollegeServer courseCollegeServer;

   public CourseCollegeManager(Context context) {
       super(context);
       courseCollegeServer = createServer(CourseCollegeServer.class);
   }

   // Key built from the last two characters of the trimmed id
   public static String courseMessageKey(String courseId) {
       // Examples traced through the code: null stays null; "  " trims to nothing and gives null;
       // "7" gives "CCourseMessage7"; " 12345 " trims to "12345" and gives "CCourseMessage45".
       String courseIdString = null;

       if (courseId != null) {
           courseIdString = courseId.trim();
           if (courseIdString.length() >= 1) {
               // A one-character id has no two-character tail, so the whole id is appended.
               if (courseIdString.length() < 2) {
                   courseIdString = String.format("%1$s%2$s", "CCourseMessage", courseIdString);
               } else {
                   courseIdString = String.format("%1$s%2$s", "CCourseMessage", courseIdString.substring(courseIdString.length() - 2));
               }
           } else {
               courseIdString = null;
           }
       }

       return courseIdString;
   }

   // Joins the non-empty parts with "_"
   public static String joinKeys(String first, String second, String third) {
       // Each non-empty part is followed by "_", and the last separator is removed afterwards;
       // ("u1", null, "t") gives "u1_t", and three empty parts give a zero-length result.
       StringBuilder builder = new StringBuilder();
       if (!StringUtils.isEmpty(first)) {
           builder.append(first);
           builder.append("_");
       }
       if (!StringUtils.isEmpty(second)) {
           builder.append(second);
           builder.append("_");
       }
       if (!StringUtils.isEmpty(third)) {
           builder.append(third);
           builder.append("_");
       }
       // Guarded because deleteCharAt(-1) on an empty builder would throw.
       if (builder.length() > 0) {
           builder.deleteCharAt(builder.length() - 1);
       }
       return builder.toString();
   }

   public void submitQuestion(QuestionInfo.Questionnaire questionnaire, String groupId, String userId, Response.ResponseListener listener) {

       // Only the questionnaire is sent as the body; groupId is recorded as the course id and
       // pageIndex as -1, so a reply handled under id 3077 is saved as course messages for
       // groupId, and the page-0 delete of missing rows never runs for it.
       Request request = new Request();
       request.setRequestId(3077);

       CourseRequestParams params = new CourseRequestParams();
       params.setCourseId(groupId);
       params.setUserId(userId);
       params.setPageIndex(-1);

       request.setData(params);

       QuestionInfo questionInfo = new QuestionInfo();
       questionInfo.setQuestionnaire(questionnaire);

       // Passing this registers onResponse for the reply as well as the caller's listener.
       engine.enqueue(courseCollegeServer.submitQuestion(questionInfo), getContext(), request, this, listener);
   }
    /**
    * @param userId 用户ID
    * @param schoolId 学校ID
    * @param tag 标签
    * @param needsRefresh false -数据不缓存, true -数据缓存
    */
    public void getCourseCollegeUnitList(String userId, String schoolId, String tag, long timestamp, boolean needsRefresh, Response.ResponseListener listener) {

        // Only schoolId and timestamp go to the server; userId, tag and needsRefresh stay in the
        // request record so onResponse (id 3073) can decide whether to cache the CategoryResp and
        // under which key.
        Request request = new Request();
        request.setRequestId(3073);

        CourseRequestParams params = new CourseRequestParams();
        params.setUserId(userId);
        params.setSchoolId(schoolId);
        params.setTag(tag);
        params.setNeedsRefresh(needsRefresh);

        request.setData(params);

        engine.enqueue(courseCollegeServer.getCourseCollegeUnitList(schoolId, timestamp), getContext(), request, this, listener);

    }

    public void updateMediaWatcher(String userId, String messageId, String groupId, String terminal, long createTime, Response.ResponseListener listener) {
        // Sends a one-element watcher list; userId and groupId must be decimal strings, since
        // Long.parseLong throws NumberFormatException otherwise. Null is passed where the other
        // methods pass this, so this class's onResponse is not registered for the reply and
        // nothing is stored here.
        Request request = new Request();
        request.setRequestId(3076);

        CourseRequestParams params = new CourseRequestParams();
        params.setUserId(userId);

        request.setData(params);

        ArrayList<MessageResp.MediaWatcher> mediaWatchers = new ArrayList<MessageResp.MediaWatcher>();
        MessageResp.MediaWatcher mediaWatcher = new MessageResp.MediaWatcher();
        mediaWatcher.setUserId(Long.parseLong(userId));
        mediaWatcher.setGroupId(Long.valueOf(Long.parseLong(groupId)));
        mediaWatcher.setTerminal(terminal);
        mediaWatcher.setCreateTime(createTime);
        mediaWatchers.add(mediaWatcher);
        engine.enqueue(courseCollegeServer.updateMediaWatcher(mediaWatchers), getContext(), request, null, listener);
    }

    /**
     *
     * @param userId 用户ID
     * @param schoolId 学校ID
     */
    public void getCollegeCourseList(String userId, String schoolId, int pageIndex, String courseId, Response.ResponseListener listener) {

        // The server parameters p carry schoolId, pageIndex and courseId, while the request record
        // stores schoolId in its course-id slot; onResponse (id 3075) therefore saves the returned
        // messages with schoolId as the course, under that course's message URI.
        Request request = new Request();
        request.setRequestId(3075);

        CourseRequestParams params = new CourseRequestParams();
        params.setCourseId(schoolId);
        params.setUserId(userId);
        params.setPageIndex(pageIndex);

        CollegeCourseResp.CollegeCourseParams p = new CollegeCourseResp.CollegeCourseParams();
        p.setSchoolId(schoolId);
        p.setPageIndex(pageIndex);
        p.setCourseId(courseId);

        request.setData(params);

        engine.enqueue(courseCollegeServer.getCollegeCourseList(p), getContext(), request, this, listener);
    }

    /**
     *
     * @param userId 用户ID
     * @param schoolId 学校ID
     * @param template 网络路径模板
     * @param needsRefresh true -刷新,  false -不刷新就用以前缓存
     */
    public void getCourseCollegeScoreList(String userId, String schoolId, String template, String tag, long timestamp, boolean needsRefresh, Response.ResponseListener listener) {
        // With needsRefresh false the data is still fetched and given to the listener, but
        // onResponse (id 3074) skips caching.
        Request request = new Request();
        request.setRequestId(3074);

        CourseRequestParams params = new CourseRequestParams();
        params.setUserId(userId);
        params.setSchoolId(schoolId);
        params.setTag(tag);
        params.setNeedsRefresh(needsRefresh);

        request.setData(params);
        // Compared as an exact string: only this merged-score path selects
        // getMergeCourseCollegeScoreList, and any other template, including null, uses the plain
        // score list call.
        if("/rest/subjectmerge/query/user/score/%1$s.json?ts=%2$d".equals(template)){
            engine.enqueue(courseCollegeServer.getMergeCourseCollegeScoreList(schoolId, timestamp), getContext(), request, this, listener);
        } else {
            engine.enqueue(courseCollegeServer.getCourseCollegeScoreList(schoolId, timestamp), getContext(), request, this, listener);
        }
    }

    @Override
    public void onResponse(Response response) {
        // The request data is cast to CourseRequestParams before the switch, for every id, so each
        // request routed here has to carry one or the cast throws ClassCastException.
        Request request = response.getRequestInfo();
        CourseRequestParams p = (CourseRequestParams) request.getData();
        String userId = p.getUserId();
        String schoolId = p.getSchoolId();
        String tag = p.getTag();
        String key;
        switch (request.getRequestId()) {
            case 3075:
            case 3077: {
                CollegeCourseResp data = (CollegeCourseResp) response.getData();
                // A null body or any code other than 1 is dropped without touching storage; every
                // branch applies the same rule.
                if (data == null || data.getCode() != 1) {
                    return;
                }
                String courseId = p.getCourseId();
                int pageIndex = p.getPageIndex();
                List<CourseMessage> list = data.getMessages();
                saveCourseMessages(getContext(), userId, courseId, pageIndex, list);
                break;
            }
            case 3074: {
                // Caching is opt-in per request: without needsRefresh the reply only reaches the
                // caller's listener.
                if (!p.isNeedsRefresh()) {
                    return;
                }
                // Example: userId "u1", schoolId "s2" and a null tag give the key "u1_s2".
                key = joinKeys(userId, schoolId, tag);
                CourseScoreResp resp = (CourseScoreResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }

                List<CourseScoreResp.CourseScoreItem> items = resp.getScoreItems();
                // An empty score list is not cached, so whatever was cached earlier under this key
                // is left as it was.
                if (items == null || items.isEmpty()) {
                    return;
                }

                // The whole response object is saved in userId's cache, not just the item list, so
                // a reader of this key gets a CourseScoreResp back.
                Utility.saveCache(getContext(), userId, key, resp);
                break;
            }
            case 3073: {
                if (!p.isNeedsRefresh()) {
                    return;
                }
                key = joinKeys(userId, schoolId, tag);
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }

                List<?> items = resp.getCategories();
                if (items == null || items.isEmpty()) {
                    return;
                }

                Utility.saveCache(getContext(), userId, key, resp);
                break;
            }

            // Same caching rule as the score and unit branches, applied to CollegeCourseResp
            // course lists.
            case 3072: {
                if (!p.isNeedsRefresh()) {
                    return;
                }
                key = joinKeys(userId, schoolId, tag);
                CollegeCourseResp resp = (CollegeCourseResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }

                List<Object> items = resp.getCourses();
                if (items == null || items.isEmpty()) {
                    return;
                }

                Utility.saveCache(getContext(), userId, key, resp);
                break;
            }
        }
    }

    /**
     * Per-call context stored as the Request data and read back in onResponse. Each request method
     * sets only some fields, so unset strings are null, pageIndex is 0 and needsRefresh is false.
     */
    public  class CourseRequestParams {

        private String courseId;

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        private String userId;

        public boolean isNeedsRefresh() {
            return needsRefresh;
        }

        public void setNeedsRefresh(boolean needsRefresh) {
            this.needsRefresh = needsRefresh;
        }

        private boolean needsRefresh;

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        private int pageIndex;

        private String schoolId;
        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        private String tag;

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    // 保存课程以及相关参数
    private boolean saveCourseMessages(Context context, String userId, String courseId, int pageIndex, List<CourseMessage> list) {

        // Returns false and writes nothing for a null or empty reply, so an empty first page also
        // deletes nothing.
        if ((list == null) || (list.isEmpty())) {
            LogUtils.warn("CourseCollegeManager", "message is null");
            return false;
        }


        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        Uri uri = messagesUri(courseId);
        // Start time for the total cost logged on success; s2 below times the batch alone.
        long s = SystemClock.uptimeMillis();

        // Collect all msgId
        List<String> msgIdList = new ArrayList<String>();
        long id;
        // First pass: unique ids of messages not marked "d". They drive the existence lookup and,
        // on page 0, are the ids whose rows are kept.
        for (CourseMessage e : list) {
            Long i = e.getMsgId();
            if (i != null) {
                if ("d".equals(e.getStatus())) {
                    continue; // 删除状态的跳过
                }
                id = i;
                String msgId = String.valueOf(id);
                if (!msgIdList.contains(msgId)) {
                    msgIdList.add(msgId);
                }
            }
        }

        // Check msgId exists
        List<String> ids = null;
        // The lookup returns which collected ids already have a row for this user under the
        // course's message URI; the second pass uses it to choose update or insert.
        if (!msgIdList.isEmpty()) {
            ids = ContentHelper.MessageIds.queryExisting(getContext(), messagesUri(courseId),
                    msgIdList.toArray(new String[msgIdList.size()]), userId);
        }

        ContentValues values = null;
        for (CourseMessage info : list) {
            if (info == null) {
                continue;
            }

            Long i = info.getMsgId();
            if (i == null) {
                continue; // 主键不存在
            }

            id = i;
            String msgId = String.valueOf(id);
            // Rows are matched on both msgId and userId, so a row with the same msgId stored for
            // another user is not touched.
            String[] params = new String[]{msgId, userId};
            if ("d".equals(info.getStatus())) {
                operations.add(ContentProviderOperation
                        .newDelete(uri)
                        .withSelection("msgId=? AND userId=?", params)
                        .build());
                continue;
            }

            // One ContentValues is created on first use and reused for each message; clear() drops
            // the previous message's columns before it is refilled.
            if (values == null) {
                values = new ContentValues();
            }
            values.clear();

            ContentHelper.MessageValues messageValues = new ContentHelper.MessageValues();
            messageValues.setUserId(userId);
            copyMessageFields(context, info, messageValues);
            messageValues.putValues(values);


            ContentProviderOperation.Builder builder;
            // 插入或者更新当前项
            if ((ids != null) && ids.contains(msgId)) {
                builder = ContentProviderOperation
                        .newUpdate(uri)
                        .withSelection("msgId=? AND userId=?", params);

            } else {
                builder = ContentProviderOperation.newInsert(uri);
            }
            operations.add(builder.withValues(values).build());

            // The media operations for a message are appended right after its insert or update, so
            // they run in that order within the batch.
            List<Media> mediaList = info.getMediaList();
            if (mediaList != null && !mediaList.isEmpty()) {
                MessageMediaManager.addMediaOperations(context, ContentUris2.MediaUris.CONTENT_URI, operations,
                        mediaList, info, null, userId, values);
            }
        }

        // 删除无用的数据, 只有pageIndex == 0  执行
        if (pageIndex == 0) {
            // 删除不在列表中的无用数据
            if (!msgIdList.isEmpty()) {
                // The selection is "userId=? AND cId=? AND msgId NOT IN" followed by the
                // placeholders ContentHelper.appendInPlaceholders adds for each kept id. The
                // arguments follow the same order: userId, courseId, then the ids. Messages marked
                // "d" are absent from msgIdList, so this delete also covers their rows.
                StringBuilder sb = new StringBuilder();
                sb.append("userId=? AND cId=?");
                sb.append(" AND msgId NOT IN");
                ContentHelper.appendInPlaceholders(msgIdList.size(), sb);

                List<String> params = new ArrayList<String>();
                params.add(userId);
                params.add(courseId);

                params.addAll(msgIdList);
                operations.add(ContentProviderOperation
                        .newDelete(uri)
                        .withSelection(sb.toString(), params.toArray(new String[params.size()]))
                        .build());
            }
        }

        try {
            long s2 = SystemClock.uptimeMillis();
            ContentResolver resolver = getContext().getContentResolver();
            // All operations go to the provider in one applyBatch call; success needs exactly one
            // result per operation and MGProvider.allSucceeded accepting them all.
            ContentProviderResult[] result = resolver.applyBatch("com.cmcc.smartschool", operations);

            if ((result == null) || (result.length != operations.size())
                    || !MGProvider.allSucceeded(result)) {
                LogUtils.warn("CourseCollegeManager", "saveCourseMessages failed.");
                return false;
            }
            LogUtils.info("CourseCollegeManager", "saveCourseMessages cost " + (SystemClock.uptimeMillis() - s)
                    + "ms, datacost " + (SystemClock.uptimeMillis() - s2) + "ms");
            return true;

        } catch (Exception e) {
            // Any exception from the batch is logged here, and the method then returns false.
            LogUtils.error("CourseCollegeManager", "saveCourseMessages error", e);

        } finally {
            // Runs on every exit path and empties both the operation list and the looked-up id
            // list.
            operations.clear();
            if (ids != null) {
                ids.clear();
            }
        }
        return false;
    }

    /**
     * Fills target from source, storing -1 for a missing number and -888 for a missing or
     * unreadable time. categoryType goes through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException; the call sits outside the try in saveCourseMessages, so that
     * exception leaves that method.
     */
    private void copyMessageFields(Context context, CourseMessage source,
                                    ContentHelper.MessageValues target) {
        if (source.getMsgId() != null) {
            target.setMsgId(String.valueOf(source.getMsgId()));
        }

        if (source.getGroupId() != null) {
            target.setGroupId(String.valueOf(source.getGroupId()));
        }

        if (source.getTitle() != null) {
            target.setTitle(source.getTitle());
        }

        if (!StringUtils.isEmpty(source.getCategoryType())) {
            target.setCategoryType(Integer.parseInt(source.getCategoryType()));
        }

        target.setContent(source.getContent());

        if(source.getStatus() != null){
            target.setStatus(source.getStatus());
        }

        // -888 marks a missing or unparsable time
        String strcDate = source.getCreateTime();
        Date cDate = null;
        if (strcDate != null) {
            // A null result from DateUtils.parseDate is handled the same way as a missing string.
            cDate = DateUtils.parseDate(context, strcDate);
        }
        if (cDate != null) {
            target.setCreateTime(cDate.getTime());
        } else {
            target.setCreateTime(-888L);
        }

        String struDate = source.getModifyTime();
        Date uDate = null;
        if (struDate != null) {
            uDate = DateUtils.parseDate(context, struDate);
        }
        if (uDate != null) {
            target.setModifyTime(uDate.getTime());
        } else {
            target.setModifyTime(-888L);
        }

        target.setUserName(source.getUserName());


        // The counters fall back to -1 when the server omits them, so a stored 0 still means a
        // real zero.
        if (source.getViewCount() != null) {
            target.setViewCount(source.getViewCount());
        } else {
            target.setViewCount(-1);
        }

        if (source.getCommentCount() != null) {
            target.setCommentCount(source.getCommentCount());
        } else {
            target.setCommentCount(-1);
        }

        if (source.getPraiseCount() != null) {
            target.setPraiseCount(source.getPraiseCount());
        } else {
            target.setPraiseCount(-1);
        }

        if (source.getShareCount() != null) {
            target.setShareCount(source.getShareCount());
        } else {
            target.setShareCount(-1);
        }

        target.setSummary(source.getSummary());

        if (source.getParentId() != null) {
            target.setParentId(String.valueOf(source.getParentId()));
        }

        if (source.getSubjectId() != null) {
            target.setSubjectId(String.valueOf(source.getSubjectId()));
        }

        if (source.getUnitId() != null) {
            target.setUnitId(String.valueOf(source.getUnitId()));
        }

        if (source.getTeacherId() != null) {
            target.setTeacherId(String.valueOf(source.getTeacherId()));
        }

        if (source.getDuration() != null) {
            target.setDuration(source.getDuration());
        } else {
            target.setDuration(-1);
        }

        if (source.getStudyCount() != null) {
            target.setStudyCount(source.getStudyCount());
        } else {
            target.setStudyCount(-1);
        }

        if (source.getProgress() != null) {
            target.setProgress(source.getProgress());
        } else {
            target.setProgress(-1);
        }

        if (source.getSortIndex() != null) {
            target.setSortIndex(source.getSortIndex());
        } else {
            target.setSortIndex(-1);
        }

        if (!StringUtils.isEmpty(source.getCategoryType())) {
            target.setCategoryType(Integer.parseInt(source.getCategoryType()));
        } else if (target.getCategoryType() == -1) {
            target.setCategoryType(-1);
        }

        if (source.getTopFlag() != null) {
            target.setTopFlag(source.getTopFlag());
        } else {
            target.setTopFlag(-1);
        }

        if (source.getRecommendFlag() != null) {
            target.setRecommendFlag(source.getRecommendFlag());
        } else {
            target.setRecommendFlag(-1);
        }
    }

    /**
     * Each course gets its own message URI, made by appending cId as the last path segment of
     * MessageUris.CONTENT_URI; saveCourseMessages aims every operation at it.
     */
    public static Uri messagesUri(String cId) {
        return Uri.withAppendedPath(ContentUris2.MessageUris.CONTENT_URI, cId);
    }

    /**
     * The table holding the messages of one college course (cId), "CCourseMessage_" and the id; null
     * for an id that is not a plain name.
     */
    public static String getTableName(String cId) {
        // Only letters, digits and underscores pass, so "ab_12" gives "CCourseMessage_ab_12",
        // while "ab-12" or null gives null.
        if (cId == null || !cId.matches("[A-Za-z0-9_]+")) {
            return null;
        }
        return "CCourseMessage_" + cId;
    }
}
