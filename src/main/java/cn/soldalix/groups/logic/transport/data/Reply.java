/*
 * Record for one reply with its sender details, attached media, notified users, praise and like
 * counts, and reply target, converted to and from JSON with Gson. Many fields have only a setter
 * or only a getter in this class, and several are public fields read directly. fromJson and toJson
 * do not catch exceptions, unlike the Questionnaire helpers.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class Reply extends BaseData {

    /**
     * action is a boxed Integer, but setAction takes an int, so the setter can never store null;
     * the field stays null only until it is set or filled from JSON.
     */
    public Integer action;
    /**
     * 回复 ID。
     */
    private Long id;

    /**
     * 父回复 ID。
     */
    private Long parentId;

    /**
     * 回复内容。
     */
    private String content;

    /**
     * 回复用户 ID。
     */
    private Long userId;

    /**
     * 家长u群中暱稱
     */
    private String fromUserName;

    /**
     * 家长头像
     */
    private String fromUserAvatar;

    /**
     * 家长u群编号id
     */
    private String fromClientId;

    /**
     * 家长id
     */
    private Long fromUserId;

    /**
     * 图片集合
     */
    private List<Media> medias;

    /**
     * 通知对象
     */
    private List<String> notify;

    /**
     * 回复类型
     */
    private String type;

    /**
     * 回复扩展信息。
     */
    private String extension;

    /**
     * 创建时间。
     */
    private String createTime;

    /**
     * 修改时间。
     */
    private String modifyTime;

    private String title;
    private String refId;
    /**
     * roomId, categoryId and ts are public with no setters; only categoryId has a getter.
     */
    public Long roomId;
    public String categoryId;
    public Long ts;

    /**
     *点赞数量
     */
    private Integer praiseCount;


    /**
     * 是否点赞。
     */
    private Integer isPraise;
    /**
     *点赞的头像
     */
    private String avatar;

    /**
     * msgType has a setter but no getter in this class.
     */
    private String msgType;

    /**
     *消息ID
     */
    public Long msgId;
    /**
     * userName and groupId have both accessors; msgId above is public and has only a setter.
     */
    private String userName;

    private String groupId;

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * isPraise is an Integer read back unchanged by getIsPraise, so it may be null.
     */
    public void setIsPraise(Integer isPraise) {
        this.isPraise = isPraise;
    }

    public void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    public void setPraiseCount(Integer praiseCount) {
        this.praiseCount = praiseCount;
    }

    /**
     * setNotify stores the given list itself, and getNotify hands back that same list.
     */
    public void setNotify(List<String> notify) {
        this.notify = notify;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * createTime and modifyTime are Strings that are not parsed here; modifyTime has a getter but
     * no setter.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getContent() {
        return content;
    }

    public void setFromClientId(String fromClientId) {
        this.fromClientId = fromClientId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public String getFromClientId() {
        return fromClientId;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public Long getId() {
        return id;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Long getFromUserId() {
        return fromUserId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getIsPraise() {
        return isPraise;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public List<String> getNotify() {
        return notify;
    }

    public Long getParentId() {
        return parentId;
    }

    public Integer getPraiseCount() {
        return praiseCount;
    }

    public String getRefId() {
        return refId;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatar() {
        return avatar;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getType() {
        return type;
    }

    public static Reply fromJson(String json) {
        // Malformed JSON throws out of this method; a null string returns null.
        return JsonUtils.getGson().fromJson(json, Reply.class);
    }

    public String toJson() {
        // Serializes with the shared Gson from JsonUtils, so the output follows whatever field
        // naming and null rules that instance applies.
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * likeCount and likeState sit beside praiseCount and isPraise as separate fields; no method
     * here keeps the two pairs in step.
     */
    private Integer likeCount;
    private String likeState;
    /**
     * replyToUserId has both accessors, while replyToUserName, toUserName and mentionIds are
     * set-only in this class.
     */
    private Long replyToUserId;
    private String replyToUserName;
    private String toUserName;
    /**
     * mentionIds is stored as the caller's list, not a copy.
     */
    private List<String> mentionIds;

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public void setLikeState(String likeState) {
        this.likeState = likeState;
    }

    public Long getReplyToUserId() {
        return replyToUserId;
    }

    public void setReplyToUserId(Long replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    public void setReplyToUserName(String replyToUserName) {
        this.replyToUserName = replyToUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public void setMentionIds(List<String> mentionIds) {
        this.mentionIds = mentionIds;
    }

    /**
     * Returns the public categoryId field, which may also be read or changed directly.
     */
    public String getCategoryId() {
        return categoryId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
