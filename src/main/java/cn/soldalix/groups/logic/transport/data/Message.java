/*
 * Holds one message record exchanged as JSON, plus the nested record types that describe its
 * parts, and converts all of them through the shared Gson instance from JsonUtils. Parsing goes
 * through the static fromJson methods, which log a failure under the outer TAG and return null, so
 * every call site has to check for null. Export goes through toJsonString or its alias toJson.
 * Several accessor pairs reach the same field under two names, and the transient params object
 * lives only in memory on the instance that set it.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LogUtils;

/**
 * 消息实体
 */
public class Message extends BaseData {

    /**
     * The tag is shared by the parse failures of this class and of every nested class, so a logged
     * failure does not say which type failed; being static, the field is not part of the JSON.
     */
    private static final String TAG = "Message";

    /**
     * 将json解析为 {@code Message} 对象
     *
     * @param json 需要解析的json值
     * @return {@code Message}, 如果解析发生错误, 返回null
     */
    public static Message fromJson(String json) {
        // Any exception, such as malformed JSON or a value that does not fit its field's type, is
        // caught and turned into a null result instead of being thrown; a null json string also
        // yields null, since Gson returns null for null input.
        try {
            // With Gson's default reflective mapping, JSON keys that match no field are ignored,
            // and fields with no key keep their Java default, which is null for every field
            // declared in Message.
            return JsonUtils.getGson().fromJson(json, Message.class);
        } catch (Exception e) {
            LogUtils.error(TAG, "fromJson error", e);
            // Returning null keeps bad input from throwing into the caller, but it means the
            // caller must handle null before using the result.
            return null;
        }
    }

    /**
     * Same contract as fromJson(String), but for a tree that is already parsed, such as one member
     * of a larger JsonObject; the log text is identical, so the log does not show which entry
     * point failed.
     */
    public static Message fromJsonElement(JsonElement json) {
        try {
            return JsonUtils.getGson().fromJson(json, Message.class);
        } catch (Exception e) {
            LogUtils.error(TAG, "fromJson error", e);
            return null;
        }
    }

    /**
     * Text plus an attachment list that is parsed and exported as a JSON object of its own, apart
     * from the enclosing Message's own content and medias fields.
     */
    public static class ContentWithMedia {

        /**
         * 将json解析为 {@code ContentWithMedia} 对象
         *
         * @param json 需要解析的json值
         * @return {@code ContentWithMedia}, 如果解析发生错误, 返回null
         */
        public static ContentWithMedia fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, ContentWithMedia.class);
            } catch (Exception e) {
                // The outer class's TAG is used here, so this failure is logged as a Message
                // failure.
                LogUtils.error(TAG, "fromJson error", e);
                return null;
            }
        }

        private String content;
        /**
         * Both fields start null; parsing JSON with no medias key leaves getMedias() returning
         * null, not an empty list.
         */
        private List<Media> medias;

        /**
         * 返回消息的文本值
         */
        public String getContent() {
            return content;
        }

        /**
         * 设置消息的文本值
         */
        public void setContent(String content) {
            this.content = content;
        }

        /**
         * 设置消息的附件
         */
        public void setMedias(List<Media> medias) {
            // The caller's list is stored as is, so later changes to that list show up in this
            // object and in its exported JSON.
            this.medias = medias;
        }

        /**
         * 返回消息的附件
         */
        public List<Media> getMedias() {
            return medias;
        }

        /**
         * 将对象导出成json字符串
         *
         * @return json 格式的字符串
         */
        public String toJsonString() {
            return JsonUtils.getGson().toJson(this);
        }

    }

    /**
     * A record with an answer, a category, a list of receivers and score settings; some fields
     * have only a getter, some only a setter, and some have neither and are filled and written
     * only through Gson.
     */
    public static class Appraise {

        /**
         * 将json解析为 {@code Appraise} 对象
         *
         * @param json 需要解析的json值
         * @return {@code Appraise}, 如果解析发生错误, 返回null
         */
        public static Appraise fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, Appraise.class);
            } catch (Exception e) {
                LogUtils.error(TAG, "fromJson error", e);
                return null;
            }
        }

        /**
         * Boxed Integer rather than int, so a key missing from the JSON stays null and can be told
         * apart from 0.
         */
        private Integer parentAppraise;
        private String answer;
        /**
         * Parsed as MessageReceiver entries and exposed only through getUsers; there is no setter.
         */
        private List<MessageReceiver> users;
        private Long categoryId;
        private String categoryName;
        private String visibleField;
        /**
         * These Integer flags have getters only and are null when their key is absent, so unboxing
         * them to int without a null check throws NullPointerException.
         */
        private Integer isAppraiseable;
        private Integer isChild;
        private String time;
        /**
         * mScoreRole, scoreType and scoreTypeId have no accessors, so only JSON parsing fills them
         * and only export reads them.
         */
        private String mScoreRole;
        private String scoreType;
        /**
         * A primitive long: a missing key leaves it at 0, and unlike the boxed fields it is
         * written on export even when never set.
         */
        private long scoreTypeId;

        public void setParentAppraise(Integer parentAppraise) {
            this.parentAppraise = parentAppraise;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public Long getCategoryId() {
            return categoryId;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getAnswer() {
            return answer;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public Integer getIsAppraiseable() {
            return isAppraiseable;
        }

        public void setVisibleField(String v) {
            visibleField = v;
        }

        public Integer getIsChild() {
            return isChild;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public List<MessageReceiver> getUsers() {
            return users;
        }

        /**
         * 将对象导出成json字符串
         *
         * @return json 格式的字符串
         */
        public String toJsonString() {
            // There is no try/catch here, unlike AddressDate.toJsonString, so a serialization
            // failure propagates to the caller.
            return JsonUtils.getGson().toJson(this);
        }

        /**
         * Declared after the methods, but it is an instance field like the others, so its position
         * makes no difference to parsing.
         */
        private Integer status;

        public Integer getStatus() {
            return status;
        }
    }

    /**
     * The public fields version, action, tag, groupLogo, isInterface, notifyOnModify, cardType,
     * businessLogo and courseId can be read and written directly as well as through any accessor
     * they have; several of them have no accessor at all.
     */
    public String version;
    /**
     * The element type is Message itself, so Gson parses the tree recursively to whatever depth
     * the JSON has.
     */
    private List<Message> children;
    /**
     * Boxed Long, so an absent id stays null instead of becoming 0.
     */
    private Long id;
    private Long clientId;
    private Long fromUserId;
    /**
     * A String, while fromUserId is a Long; setSenderId fills only fromUserId.
     */
    private String fromClientId;
    public String action;
    /**
     * 推荐内容
     */
    private String recommend;
    /**
     * The Integer counters and flags in this class are null when their key is absent, so check for
     * null before unboxing them.
     */
    private Integer readed;
    private String searchGroupId;
    private Long userId;
    private String userName;
    public String tag;
    private String userAvatar;
    private String originalUserName;
    private String groupId;
    private String groupName;
    public String groupLogo;
    private String fromUserName;
    private String fromUserAvatar;
    private Long categoryId;
    private String categoryName;
    private Integer score;
    private Integer isScore;
    private String internalAction;
    /**
     * Kept as a String, unlike Integer flags such as readed and isScore, so it holds whatever text
     * the JSON carries.
     */
    private String isPrivate;
    private String refId;
    public Integer isInterface;
    public String notifyOnModify;

    public Integer getReaded() {
        return readed;
    }

    public void setReaded(Integer readed) {
        this.readed = readed;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * The list is stored by reference; a Message must not appear among its own descendants,
     * because toString and JSON export both walk children recursively and would not end.
     */
    public void setChildren(List<Message> children) {
        this.children = children;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    /**
     * The list is stored by reference, so later changes to it show up in this message and in its
     * JSON.
     */
    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    /**
     * Returns the object field __recommendObj, which is separate from the recommend string;
     * nothing in this class fills one from the other, so it holds only what setRecommendObj or
     * parsing put there.
     */
    public RecommendInfo getRecommendObj() {
        return __recommendObj;
    }

    /**
     * 排序规则
     */
    private Integer sortIndex;

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setNotify(List<String> notify) {
        this.notify = notify;
    }

    public String getRefId() {
        return refId;
    }

    public String getAction() {
        return action;
    }

    /**
     * Writes the same field as setOriginalIdCopy; whichever of the two runs last decides the
     * value.
     */
    public void setOriginalId(Long originalId) {
        this.originalId = originalId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPositions(List<Position> positions) {
        this.positions = positions;
    }

    public String getRemark() {
        return remark;
    }

    public List<MeetingTimeInfo> getAddressDates() {
        return addressDates;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setReplys(List<Reply> replys) {
        this.replys = replys;
    }

    public List<Reply> getReplys() {
        return replys;
    }

    public String getBusinessName() {
        return businessName;
    }

    /**
     * Same field as setOriginalId; the later call wins.
     */
    public void setOriginalIdCopy(Long originalId) {
        this.originalId = originalId;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setTagging(List<String> tagging) {
        this.tagging = tagging;
    }

    public Integer getReviewCount() {
        return reviewCount;
    }

    public Long getId() {
        return id;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setTimes(List<MsgTime> times) {
        this.times = times;
    }

    public Integer getScore() {
        return score;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Unlike the other setters, this returns the list it just stored, which is the same reference
     * that was passed in.
     */
    public List<MessageReceiver> setToUsers(List<MessageReceiver> toUsers) {
        this.toUsers = toUsers;
        return this.toUsers;
    }

    /**
     * Same field as setUserId; the later call wins.
     */
    public void setUserIdCopy(Long userId) {
        this.userId = userId;
    }

    public void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    public String getSearchGroupId() {
        return searchGroupId;
    }

    /**
     * Returns the stored count field; it is not computed from the size of the children list.
     */
    public Integer getChildCount() {
        return childCount;
    }

    public void setFromClientId(String fromClientId) {
        this.fromClientId = fromClientId;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    /**
     * shareCount and collectCount are stored values taken from the JSON, and nothing here keeps
     * them consistent with any list.
     */
    public Integer getShareCount() {
        return shareCount;
    }

    public List<Message> getChildren() {
        return children;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public Long getClientId() {
        return clientId;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getOriginalUserName() {
        return originalUserName;
    }

    public Integer getCollectCount() {
        return collectCount;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Long getOriginalId() {
        return originalId;
    }

    public String getContent() {
        return content;
    }

    public void setGroupNumbers(String groupNumbers) {
        this.groupNumbers = groupNumbers;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setHomeWorkType(String homeWorkType) {
        this.homeWorkType = homeWorkType;
    }

    public String getTag() {
        return tag;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }

    public List<String> getTagging() {
        return tagging;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public List<MsgTime> getTimes() {
        return times;
    }

    public String getExtension() {
        return extension;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getTitle() {
        return title;
    }

    public String getExtensionType() {
        return extensionType;
    }

    public void setMsgJson(String msgJson) {
        this.msgJson = msgJson;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getFromClientId() {
        return fromClientId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * Builds a debug string of every field declared before accountId, the transient params
     * included, in a fixed order; the fields declared from accountId onward are not printed. Null
     * values print as null. Lists and nested objects print through their own toString, so children
     * and replys expand recursively, and table prints as a class name and hash because Table has
     * no toString of its own.
     */
    @Override
    public String toString() {
        return new StringBuilder().append("Message{businessLogo='").append(businessLogo).append('\'').append(", id=")
                .append(id).append(", refId='").append(refId).append('\'').append(", fromUserId=").append(fromUserId)
                .append(", fromClientId='").append(fromClientId).append('\'').append(", content='").append(content)
                .append('\'').append(", groupId='").append(groupId).append('\'').append(", fromUserName='")
                .append(fromUserName).append('\'').append(", fromUserAvatar='").append(fromUserAvatar).append('\'')
                .append(", medias=").append(medias).append(", praises=").append(praises).append(", toUsers=")
                .append(toUsers).append(", praiseCount=").append(praiseCount).append(", extension='").append(extension)
                .append('\'').append(", extensionType='").append(extensionType).append('\'').append(", createTime='")
                .append(createTime).append('\'').append(", modifyTime='").append(modifyTime).append('\'')
                .append(", title='").append(title).append('\'').append(", notify=").append(notify).append(", tagging=")
                .append(tagging).append(", type='").append(type).append('\'').append(", replys=").append(replys)
                .append(", table=").append(table).append(", userId=").append(userId).append(", userName='")
                .append(userName).append('\'').append(", userAvatar='").append(userAvatar).append('\'')
                .append(", parentId=").append(parentId).append(", businessName='").append(businessName).append('\'')
                .append(", shareCount=").append(shareCount).append(", childCount=").append(childCount)
                .append(", categoryId=").append(categoryId).append(", categoryName='").append(categoryName).append('\'')
                .append(", isPrivate='").append(isPrivate).append('\'').append(", readed=").append(readed)
                .append(", readCount=").append(readCount).append(", groupName='").append(groupName).append('\'')
                .append(", reviewCount=").append(reviewCount).append(", score=").append(score).append(", isScore=")
                .append(isScore).append(", internalAction='").append(internalAction).append('\'')
                .append(", originalId=").append(originalId).append(", originalUserName='").append(originalUserName)
                .append('\'').append(", position=").append(position).append(", times=").append(times)
                .append(", children=").append(children).append(", addressDates=").append(addressDates)
                .append(", level='").append(level).append('\'').append(", isComment='").append(isComment).append('\'')
                .append(", originalContent='").append(originalContent).append('\'').append(", msgType='")
                .append(msgType).append('\'').append(", msgJson='").append(msgJson).append('\'').append(", positions=")
                .append(positions).append(", synthetizedContent='").append(synthetizedContent).append('\'')
                .append(", collectCount=").append(collectCount).append(", htmlContent='").append(htmlContent)
                .append('\'').append(", recommend='").append(recommend).append('\'').append(", __recommendObj=")
                .append(__recommendObj).append(", clientId=").append(clientId).append(", isTop=").append(isTop)
                .append(", topTime='").append(topTime).append('\'').append(", topType='").append(topType).append('\'')
                .append(", startDate='").append(startDate).append('\'').append(", endDate='").append(endDate)
                .append('\'').append(", params=").append(params).append(", remark='").append(remark).append('\'')
                .append(", mainDisplay='").append(mainDisplay).append('\'').append(", parentType='").append(parentType)
                .append('\'').append(", userIds=").append(userIds).append(", pageIndex=").append(pageIndex)
                .append(", homeWorkType='").append(homeWorkType).append('\'').append(", sortIndex=").append(sortIndex)
                .append(", groupNumbers='").append(groupNumbers).append('\'').append(", identityTypeName='")
                .append(identityTypeName).append('\'').append(", filePath='").append(filePath).append('\'')
                .append(", recordId=").append(recordId).append(", courseId='").append(courseId).append('\'')
                .append(", index='").append(index).append('\'').append(", value='").append(value).append('\'')
                .append(", cardType='").append(cardType).append('\'').append(", action='").append(action).append('\'')
                .append(", searchGroupId='").append(searchGroupId).append('\'').append(", version='").append(version)
                .append('\'').append(", isInterface=").append(isInterface).append(", notifyOnModify='")
                .append(notifyOnModify).append('\'').append(", groupIds=").append(groupIds).append(", tag='")
                .append(tag).append('\'').append(", groupLogo='").append(groupLogo).append('\'').append(", isExample=")
                .append(isExample).append('}').toString();
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getUserName() {
        return userName;
    }

    public Long getFromUserId() {
        return fromUserId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public List<MessageReceiver> getToUsers() {
        return toUsers;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTopTime() {
        return topTime;
    }

    /**
     * Returns the same groupId field as getGroupId.
     */
    public String getGroupIdValue() {
        return groupId;
    }

    public void setSearchGroupId(String searchGroupId) {
        this.searchGroupId = searchGroupId;
    }

    public String getTopType() {
        return topType;
    }

    public String getGroupLogo() {
        return groupLogo;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getType() {
        return type;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the same userId field as getUserId.
     */
    public Long getUserIdValue() {
        return userId;
    }

    /**
     * 群组号
     */
    private String groupNumbers;
    /**
     * 消息题目
     */
    private String title;
    /**
     * A single position, held apart from the positions list; neither is derived from the other
     * here.
     */
    private Position position;
    /**
     * Separate from msgTimes; both hold MsgTime entries, but each is set and serialized on its
     * own.
     */
    private List<MsgTime> times;
    /**
     * 消息内容
     */
    private String content;
    private String type;
    /**
     * 接收者
     */
    private List<MessageReceiver> toUsers;
    /**
     * 附件
     */
    private List<Media> medias;
    private Integer pageIndex;
    /**
     * 阅读人数
     */
    private Integer readCount;
    private Integer shareCount;
    private Integer collectCount;
    private Integer childCount;
    private Integer reviewCount;
    /**
     * 点赞人
     */
    private List<MessageReceiver> praises;
    private List<Reply> replys;
    private String index;
    public String cardType;
    /**
     * 点赞数量
     */
    private Integer praiseCount;
    private String modifyTime;
    private String createTime;

    /**
     * Written by both setOriginalId and setOriginalIdCopy.
     */
    private Long originalId;

    private List<String> notify;

    private List<String> tagging;

    /**
     * 文件路径
     */
    private String filePath;

    private String isComment;

    /**
     * 主页显示内容
     */
    private String mainDisplay;

    public String businessLogo;

    private List<String> userIds;

    private String value;

    private RecommendInfo __recommendObj;

    /**
     * Same element type as meetingTimes but a separate field; the nested AddressDate class is not
     * the element type of this list.
     */
    private List<MeetingTimeInfo> addressDates;
    private String businessName;
    public String courseId;
    private String endDate;
    private String extension;
    private String extensionType;
    /**
     * Protected and typed as ArrayList, so setGroupIds accepts only an ArrayList and subclasses
     * such as OpenClassSubmitMessageData can reach the field directly.
     */
    protected ArrayList<String> groupIds;
    private String homeWorkType;
    private String htmlContent;
    private String identityTypeName;
    private Integer isExample;
    private Integer isTop;
    private String level;
    private String msgJson;
    private String msgType;
    private String originalContent;
    /**
     * 不参与json序列化
     */
    private transient JsonObject params;
    private Long parentId;
    private String parentType;
    private List<Position> positions;
    private Long recordId;
    private String remark;
    private String startDate;
    private String synthetizedContent;
    private Table table;
    private String topTime;
    private String topType;

    public String getGroupId() {
        return groupId;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    /**
     * 将 {@code Message} 对象转换为json字符串
     *
     * @return json字符串
     */
    public String toJsonString() {
        // Gson's toJson(Object) uses the runtime class, so a subclass instance such as
        // OpenClassSubmitMessageData also writes its own extra fields; the transient params is not
        // written.
        return JsonUtils.getGson().toJson(this);
    }

    public String getGroupNumbers() {
        return groupNumbers;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHomeWorkType() {
        return homeWorkType;
    }

    public void setTopType(String topType) {
        this.topType = topType;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInternalAction() {
        return internalAction;
    }

    /**
     * Same field as setUserName; the later call wins.
     */
    public void setUserNameCopy(String userName) {
        this.userName = userName;
    }

    public String getIsComment() {
        return isComment;
    }

    public Integer getIsExample() {
        return isExample;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    public Integer getIsScore() {
        return isScore;
    }

    public Integer getIsTop() {
        return isTop;
    }

    public String getLevel() {
        return level;
    }

    public String getMainDisplay() {
        return mainDisplay;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getMsgJson() {
        return msgJson;
    }

    public String getMsgType() {
        return msgType;
    }

    public List<String> getNotify() {
        return notify;
    }

    public String getOriginalContent() {
        return originalContent;
    }

    /**
     * Holds only what setParams stored on this instance; because the field is transient, a Message
     * produced by fromJson has null here.
     */
    public JsonObject getParams() {
        return params;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getParentType() {
        return parentType;
    }

    /** The page of a classroom's pages the message stands at (InClassFragment). */
    public Integer getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Position getPosition() {
        return position;
    }

    public List<Position> getPositions() {
        return positions;
    }

    /**
     * A stored count, independent of the size of the list that getPraises returns.
     */
    public Integer getPraiseCount() {
        return praiseCount;
    }

    public List<MessageReceiver> getPraises() {
        return praises;
    }

    /**
     * A stored count taken from the JSON; nothing in this class computes it.
     */
    public Integer getReadCount() {
        return readCount;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setRecommendObj(RecommendInfo recommendObj) {
        this.__recommendObj = recommendObj;
    }

    public void setParams(JsonObject params) {
        this.params = params;
    }

    public void setIsTop(Integer isTop) {
        this.isTop = isTop;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setGroupIds(ArrayList<String> groupIds) {
        this.groupIds = groupIds;
    }

    public void setAddressDates(List<MeetingTimeInfo> addressDates) {
        this.addressDates = addressDates;
    }


    /**
     * Two string lists with setters only; once set, their values leave the object only through
     * JSON export of the enclosing Message.
     */
    public static class Table {
        private List<String> data;

        public void setData(List<String> data) {
            this.data = data;
        }

        private List<String> contents;

        public void setContents(List<String> contents) {
            this.contents = contents;
        }
    }

    /**
     * A printer target and a copy count; unlike the other nested types, its toJsonString catches
     * failures itself.
     */
    public static class AddressDate {

        private Long printerId;
        /**
         * A primitive int, so it is 0 when never set and is written on export in every case.
         */
        private int copyCount;

        public String toJsonString() {
            // On failure the stack trace is printed and null is returned, so a caller must check
            // the result before using the string.
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public void setCopyCount(int copyCount) {
            this.copyCount = copyCount;
        }

        public void setPrinterId(Long printId) {
            this.printerId = printId;
        }
    }

    /**
     * toString prints none of the fields from here to the end of the class; many of them have only
     * a getter or only a setter, so the other direction goes through JSON parsing or export.
     */
    private String accountId;
    private String appId;
    private List<Media> attachments;
    private List<LinkInfo> links;
    private String contentJson;
    private String contentType;
    private String displayContent;
    private String downloadUrl;
    private String flag;
    private String linkUrl;
    private Integer minutes;
    private String moduleId;
    private String publishTime;
    private Integer readType;
    private List<MessageReceiver> receivers;
    private Integer replyCount;
    private String signStatus;
    private String sourceType;
    private String subject;
    private String subtitle;
    /**
     * text, body, content and displayContent are separate fields; no accessor here copies one into
     * another.
     */
    private String text;
    private String thumbnail;
    private String appType;
    private String autoSend;
    private String body;
    private String category;
    private String data;
    private String direction;
    private String documentNumber;
    private String eventType;
    private String expireTime;
    private String extData;
    private String extType;
    private String fromAvatar;
    private String fromName;
    private List<MeetingTimeInfo> meetingTimes;
    /**
     * messageId, msgId and id are distinct fields, as are parentMsgId and parentId; setting one
     * leaves the others unchanged.
     */
    private Long messageId;
    private String messageType;
    private Long msgId;
    private List<MsgTime> msgTimes;
    private String notifyId;
    private String openState;
    private Long parentMsgId;
    private String queryType;
    private String receiverAvatar;
    private String receiverName;
    private String receiverType;
    private String relations;
    private String sendFlag;
    private String source;
    private String sourceFlag;
    private String state;
    private String subType;
    private Long toUserId;
    /**
     * toUserIds, userIds and toUserId are separate fields with their own keys; none of them is
     * filled from toUsers.
     */
    private List<String> toUserIds;
    private String verifyStatus;
    private String viewerJson;

    public String getAccountId() {
        return accountId;
    }

    public String getAppId() {
        return appId;
    }

    public List<Media> getAttachments() {
        return attachments;
    }

    public List<LinkInfo> getLinks() {
        return links;
    }

    public String getContentJson() {
        return contentJson;
    }

    public void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getDisplayContent() {
        return displayContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFlag() {
        return flag;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public Integer getMinutes() {
        return minutes;
    }

    public void setMinutes(Integer minutes) {
        this.minutes = minutes;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public Integer getReadType() {
        return readType;
    }

    public List<MessageReceiver> getReceivers() {
        return receivers;
    }

    /**
     * receivers and toUsers share an element type but are different fields; setting one does not
     * fill the other.
     */
    public void setReceivers(List<MessageReceiver> receivers) {
        this.receivers = receivers;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

    /** The text that names the people a message is addressed to (the "@..." line). */
    private String atText;

    /**
     * atText has no getter, so once set it leaves the object only through JSON export.
     */
    public void setAtText(String atText) {
        this.atText = atText;
    }

    /** The sender is kept as the from user id. */
    public void setSenderId(String senderId) {
        // Long.valueOf parses base-10 text, so "1024" becomes 1024L; text that is not a whole
        // number, or that falls outside the long range, throws NumberFormatException to the
        // caller, and null clears fromUserId.
        this.fromUserId = senderId == null ? null : Long.valueOf(senderId);
    }

    public String getSubject() {
        return subject;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getText() {
        return text;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setAutoSend(String autoSend) {
        this.autoSend = autoSend;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /** Which way a list is asked: "down" the newest, "up" older ones. */
    public String getDirection() {
        return direction;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setExtType(String extType) {
        this.extType = extType;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setMeetingTimes(List<MeetingTimeInfo> meetingTimes) {
        this.meetingTimes = meetingTimes;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /** The client's own id of a message being written, by which the server drops a repeated send. */
    private String localId;
    /** The id of one request about the message (a reply, an edit ...), for the same purpose. */
    private String requestId;

    /**
     * localId and requestId have setters only, so their values leave the object only through JSON
     * export.
     */
    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setMsgTimes(List<MsgTime> msgTimes) {
        this.msgTimes = msgTimes;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public void setOpenState(String openState) {
        this.openState = openState;
    }

    public void setParentMsgId(Long parentMsgId) {
        this.parentMsgId = parentMsgId;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public void setReceiverAvatar(String receiverAvatar) {
        this.receiverAvatar = receiverAvatar;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public void setRelations(String relations) {
        this.relations = relations;
    }

    public void setSendFlag(String sendFlag) {
        this.sendFlag = sendFlag;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceFlag(String sourceFlag) {
        this.sourceFlag = sourceFlag;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }

    public void setToUserIds(List<String> toUserIds) {
        this.toUserIds = toUserIds;
    }

    public void setVerifyStatus(String verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public void setViewerJson(String viewerJson) {
        this.viewerJson = viewerJson;
    }

    /**
     * tag is public, so direct assignments elsewhere bypass this setter.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Same as toJsonString().
     */
    public String toJson() {
        return toJsonString();
    }

    /**
     * The body of a recitation or answer message: its correcting rules and its state.
     */
    public static class MessageBody {

        /**
         * Same null-on-failure contract as Message.fromJson, and the failure is logged under the
         * outer TAG.
         */
        public static MessageBody fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, MessageBody.class);
            } catch (Exception e) {
                LogUtils.error(TAG, "fromJson error", e);
                return null;
            }
        }

        private List<AnswerRule> rules;
        /**
         * Boxed Integer, so a missing state stays null; its values are not interpreted here.
         */
        private Integer state;

        public List<AnswerRule> getRules() {
            return rules;
        }

        public Integer getState() {
            return state;
        }
    }

    /**
     * A submitted answer and the receivers who approve it.
     */
    public static class AnswerData {

        /**
         * Same null-on-failure contract as the other parsers; receivers stays null when the key is
         * absent.
         */
        public static AnswerData fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, AnswerData.class);
            } catch (Exception e) {
                LogUtils.error(TAG, "fromJson error", e);
                return null;
            }
        }

        private List<MessageReceiver> receivers;

        public List<MessageReceiver> getReceivers() {
            return receivers;
        }
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setAttachments(List<Media> attachments) {
        this.attachments = attachments;
    }

    public void setLinks(List<LinkInfo> links) {
        this.links = links;
    }

    /**
     * Separate from endDate; each has its own key, and neither is derived from the other.
     */
    private String endTime;

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
