/*
 * Holds one message as a flat set of fields. Gson fills them from JSON through parse, or setters
 * fill them one by one, and toJson writes them back out. Several getters fall back from one field
 * to another when the first is null: msgJson to mJson, extension to ex, topState to isTop,
 * readStatus to readed, userId to fromUserId, and categoryType to type. setStatus(String) and
 * setMType copy one value into several fields, so those fields stay in step only through these
 * setters. The nested classes mirror nested JSON objects and are mostly read through getters.
 */
package cn.soldalix.groups.logic.model;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MessageExtension;
import cn.soldalix.groups.logic.transport.data.MessageTemplate;
import cn.soldalix.groups.logic.transport.data.TemplateItem;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * A message as the message lists and cards show it.
 */
public class MessageModel {
    /**
     * False for a new object; markRead sets it on this instance only, and no method here clears
     * it.
     */
    private boolean read;

    /**
     * Marks the message read on this model.
     */
    public void markRead() {
        read = true;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Written with the package name because inside this class the simple name ActionItem means the
     * nested MessageModel.ActionItem, which holds only a userId. This list uses the top-level
     * type, which also has a name.
     */
    private List<cn.soldalix.groups.logic.model.ActionItem> actionItems;
    private String actionItemsJson;
    private List<AddressDate> addressDates;
    private String answerContent;
    private String answerFlag;
    private String appraiseJson;
    private String approvalState;
    private String attachment;
    private String authorName;
    private String autoSend;
    private String avatar;
    private String body;
    /**
     * Primitive counters and states like this one default to 0 when the JSON omits them, so a 0
     * cannot be told apart from a missing value.
     */
    private int cardVersion;
    private CategoryResp.Category category;
    private String categoryId;
    private String categoryName;
    private String categoryType;
    private CharSequence commendText;
    private int commentCount;
    private String commentFlag;
    private String content;
    private String contentData;
    private String contentJson;
    private String contentText;
    private String contentType;
    private String count;
    private String courseId;
    /**
     * Boxed Long, so a missing time stays null; unboxing it to a long in that case throws
     * NullPointerException.
     */
    private Long createTime;
    private String creatorId;
    private String deadline;
    private CharSequence description;
    private CharSequence displayContent;
    private String displayName;
    private String displayText;
    private String displayTitle;
    private String enrollData;
    private int errorCode;
    private String executorId;
    private String extData;
    private String extTitle;
    private String extType;
    private String extension;
    private MessageExtension extensionData;
    private String extensionFlag;
    private String extensionJson;
    private String extra;
    private String extraData;
    private String extraJson;
    /**
     * This list, like the photos, attachments, images and audios lists, is null until parse or a
     * setter fills it.
     */
    private ArrayList<ContentHelper.AttachmentRecord> files;
    private int flags;
    private String formatType;
    private String formatUrl;
    private CharSequence formattedContent;
    private String from;
    private String fromId;
    private String fromText;
    private String fromUserAvatar;
    private String fromUserId;
    private String fromUserName;
    private String groupId;
    private String groupLogo;
    private String groupName;
    private String groupNumber;
    private String htmlUrl;
    /**
     * Boxed for the same reason as createTime: null means no id was given.
     */
    private Long id;
    private String infoJson;
    private int itemType;
    private List items;
    private String jid;
    private String label;
    private int likeCount;
    private String linkId;
    private String linkUrl;
    private String mentionScope;
    private MessageContent messageContent;
    private String messageId;
    private String messageType;
    private String msgId;
    private String msgJson;
    private String msgType;
    private String openState;
    private String orgId;
    private String orgName;
    private String payload;
    private ArrayList<ContentHelper.AttachmentRecord> photos;
    private List<MessageModel.Position> positions;
    private ArrayList<MessageModel.Praise> praises;
    private String privateFlag;
    private String publishState;
    private String publisher;
    private String publisherAvatar;
    private String publisherId;
    private String questionJson;
    private String questionText;
    private String rating;
    /**
     * readCount, readStatus and topState are boxed so that null can mean "not given"; their
     * getters then return 0, readed or isTop instead.
     */
    private Integer readCount;
    private Integer readStatus;
    private String realName;
    private String receiverId;
    private List<String> receivers;
    private int recipientStatus;
    private List<MessageModel.MessageRecipient> recipients;
    private String refId;
    private String remark;
    private ArrayList<MessageModel.ReplyInfo> replies;
    private int replyCount;
    private ArrayList<MessageModel.Reply> replyList;
    private String resourceId;
    private int responseCount;
    private int reviewCount;
    private String roomId;
    private String score;
    private int sendState;
    private int sendStatus;
    private String senderName;
    private String shareTitle;
    private int shareType;
    private String showType;
    private MessageModel.SignLocation signLocation;
    private String smName;
    private String source;
    private String sourceAvatar;
    private String sourceDesc;
    private String sourceName;
    private String sourceType;
    private int state;
    private int status;
    private int statusCode;
    private String subStatus;
    private String subTitle;
    private String subType;
    private String submitType;
    private String subtitle;
    private String summary;
    private ArrayList<MessageModel.MessageTag> tags;
    private MessageTemplate template;
    private String timeText;
    private String title;
    private Integer topState;
    private String type;
    private String typeFlag;
    private String typeName;
    private String url;
    private String userId;
    private String userName;
    private String value;
    private String videoData;
    private int viewCount;
    /**
     * folded and fromMe have getters but no setters, so within this class only parse can set them;
     * otherwise they stay false.
     */
    private boolean folded;
    private boolean fromMe;
    /**
     * Each field from here to the end of the list has a setter and no getter of its own. ex,
     * mJson, isTop and readed are still read as fallbacks by getExtension, getMsgJson, getTopState
     * and getReadStatus, and setMType also writes msgType.
     */
    private String action;
    private String bh;
    private String businessLogo;
    private String cId;
    private String cName;
    private String cardType;
    private String clientId;
    private String et;
    private String ex;
    private String fcId;
    private String fromCategoryId;
    private String fromUserAccount;
    private String hC;
    private String htmlContent;
    private int isExample;
    private int isInterface;
    private String isP;
    private int isTop;
    private String isc;
    private int iss;
    private int lc;
    private int likeState;
    private int ls;
    private String mJson;
    private String mType;
    private String mainDisplay;
    private String mediaJson;
    private String mediaType;
    private String nScore;
    private String pMsgId;
    private String parentType;
    private int rc;
    private String rcm;
    private String re;
    private int readed;
    private String replyEnable;
    private int revC;
    private int revokeCount;
    private String screenState;
    private String smId;
    private String tName;
    private String tag;
    private String targetName;
    /**
     * Separate from template above; setTemplateItem does not touch the MessageTemplate that
     * getTemplate returns.
     */
    private TemplateItem templateItem;

    /**
     * A null argument gives null, and so does any exception Gson throws on malformed text, so
     * callers must null-check the result either way.
     */
    public static MessageModel parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, MessageModel.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gson writes fields, not getters, so fallback pairs such as msgJson and mJson go out as
     * separate keys and no merged value is computed.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * Holds only a userId; it is distinct from the top-level ActionItem that the actionItems list
     * uses.
     */
    public static class ActionItem {
        private String userId;

        public String getUserId() {
            return userId;
        }
    }

    /** A meeting's place and time span. */
    public static class AddressDate {
        private String address;
        /**
         * Start and end are kept as the source's strings; nothing here parses or orders them.
         */
        private String startTime;
        private String endTime;

        public String getAddress() {
            return address;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }

    public static class ApprovalData {

    }

    public static class CardAttachment {
        public String name;

        /**
         * Same contract as the outer parse: null on a null argument or on any exception, malformed
         * JSON included.
         */
        public static CardAttachment parse(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, CardAttachment.class);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class CardItem {
        private String endTime;

        /**
         * The text as parsed; null when the JSON had no endTime.
         */
        public String getEndTime() {
            return endTime;
        }
    }

    /**
     * Every field, status and receiptMode included, is kept as text, so callers compare strings
     * rather than numbers.
     */
    public static class MessageRecipient {
        private String name;
        private String receiptMode;
        private String role;
        private String status;
        private String type;
        private String userId;

        public String getName() {
            return name;
        }

        public String getReceiptMode() {
            return receiptMode;
        }

        public String getRole() {
            return role;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * Coordinates arrive as strings, as in SignLocation and Location, so callers convert them
     * before any arithmetic; a missing one stays null.
     */
    public static class MessageTag {
        private String latitude;
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        private String address;

        /** The place's name or address, when the tag has one. */
        public String getAddress() {
            return address;
        }
    }

    /**
     * Only the name is mapped; Gson ignores any other keys in the JSON object.
     */
    public static class Position {
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Has no fields, so each parsed entry carries no data; only the number of entries in a praises
     * list reflects the JSON.
     */
    public static class Praise {

    }

    /**
     * Pairs a user id with a user name; either is null when the JSON lacks it.
     */
    public static class PraiseInfo {
        private String userId;
        private String userName;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }
    }

    public static class Reply {

    }

    /**
     * Replies form a tree through children, nested as deep as the JSON goes. A reply with no
     * children can hold null rather than an empty list, so code walking the tree checks before
     * recursing.
     */
    public static class ReplyInfo {
        /** The replies to this reply. */
        private List<ReplyInfo> children;
        private String content;
        private String id;
        private String replyToUserId;
        private String replyToUserName;
        private String userId;
        private String userName;

        public List<ReplyInfo> getChildren() {
            return children;
        }

        public String getContent() {
            return content;
        }

        public String getId() {
            return id;
        }

        public String getReplyToUserId() {
            return replyToUserId;
        }

        public String getReplyToUserName() {
            return replyToUserName;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }
    }

    /**
     * Ties a reply's text and author id to its replyId and parentId; only parse fills it, since it
     * has no setters.
     */
    public static class SelectionInfo {
        private String parentId;
        private String replyId;
        private String text;
        private String userId;
        /** The attachments of the selected reply. */
        private ArrayList<ContentHelper.AttachmentRecord> attachments;

        /**
         * Returns the list as parsed; null when the JSON had no attachments for the selection.
         */
        public ArrayList<ContentHelper.AttachmentRecord> getAttachments() {
            return attachments;
        }

        public String getParentId() {
            return parentId;
        }

        public String getReplyId() {
            return replyId;
        }

        public String getText() {
            return text;
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * Both coordinates are strings straight from the source; nothing here checks their range or
     * format.
     */
    public static class SignLocation {
        private String latitude;
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * model.
     */
    public List<cn.soldalix.groups.logic.model.ActionItem> getActionItems() {
        return actionItems;
    }

    public void setActionItems(List<cn.soldalix.groups.logic.model.ActionItem> actionItems) {
        // Stores the reference as given; passing null makes getActionItems return null.
        this.actionItems = actionItems;
    }

    public String getActionItemsJson() {
        return actionItemsJson;
    }

    public List<AddressDate> getAddressDates() {
        return addressDates;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public String getAnswerFlag() {
        return answerFlag;
    }

    public String getAppraiseJson() {
        return appraiseJson;
    }

    public String getApprovalState() {
        return approvalState;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAutoSend() {
        return autoSend;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBody() {
        return body;
    }

    public int getCardVersion() {
        return cardVersion;
    }

    public CategoryResp.Category getCategory() {
        return category;
    }

    public void setCategory(CategoryResp.Category category) {
        // Sets only the category object; categoryId and categoryName are not derived from it.
        this.category = category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Sets only the id; category and categoryName keep their old values, so callers set them
     * together when switching category.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /** The message type the cards' client lines and approval views go by. */
    public String getCategoryType() {
        // Only null falls back to type; an empty categoryType is returned as it is. For example,
        // categoryType null with type "3" gives "3".
        return categoryType != null ? categoryType : type;
    }

    public CharSequence getCommendText() {
        return commendText;
    }

    /**
     * Keeps the CharSequence as given, spans included; getCommendText returns that same object,
     * not a flattened copy.
     */
    public void setCommendText(CharSequence commendText) {
        this.commendText = commendText;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCommentFlag() {
        return commentFlag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        // content, contentText, contentData and contentJson are separate fields; setting one
        // leaves the others unchanged.
        this.content = content;
    }

    public String getContentData() {
        return contentData;
    }

    public String getContentJson() {
        return contentJson;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * The count is kept as text, e.g. "12"; nothing here parses it into a number.
     */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCourseId() {
        return courseId;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        // Accepts null, which puts the time back into its missing state.
        this.createTime = createTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getDeadline() {
        return deadline;
    }

    /**
     * The text of the description (set as styled text, read as plain text).
     */
    public String getDescription() {
        // A null description gives null, not the text "null"; toString drops any spans, such as
        // bold runs.
        return description == null ? null : description.toString();
    }

    public void setDescription(CharSequence description) {
        // Stored with its spans; only getDescription flattens it to plain text.
        this.description = description;
    }

    /**
     * The text of the displayContent (set as styled text, read as plain text).
     */
    public String getDisplayContent() {
        // Same conversion as getDescription: null stays null and spans are lost.
        return displayContent == null ? null : displayContent.toString();
    }

    public void setDisplayContent(CharSequence displayContent) {
        this.displayContent = displayContent;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        // displayTitle, title, extTitle and shareTitle are separate fields; this changes only
        // displayTitle.
        this.displayTitle = displayTitle;
    }

    public String getEnrollData() {
        return enrollData;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getExecutorId() {
        return executorId;
    }

    public void setExecutorId(String executorId) {
        // executorId is separate from creatorId and publisherId; this sets only the executor.
        this.executorId = executorId;
    }

    public String getExtData() {
        return extData;
    }

    public String getExtTitle() {
        return extTitle;
    }

    public void setExtTitle(String extTitle) {
        this.extTitle = extTitle;
    }

    public String getExtType() {
        return extType;
    }

    public String getExtension() {
        // ex is used only when extension is null, so an empty extension still hides ex.
        return extension != null ? extension : ex;
    }

    public MessageExtension getExtensionData() {
        return extensionData;
    }

    public String getExtensionFlag() {
        return extensionFlag;
    }

    public String getExtensionJson() {
        return extensionJson;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        // extra, extraData and extraJson are separate fields, and getExtraData does not read
        // extra.
        this.extra = extra;
    }

    /** The data a CRM card reads its client, channel and contract from: its msgJson, else its extension. */
    public String getExtraData() {
        // Each step moves on only when the value is null: extraData, then msgJson or mJson, then
        // extension or ex. For example, with extraData and msgJson null and mJson "{}", the result
        // is "{}" before any extension is tried.
        return extraData != null ? extraData : getMsgJson() != null ? getMsgJson() : getExtension();
    }

    public String getExtraJson() {
        return extraJson;
    }

    /** The attachments of the message that are files (audio, file, video ...). */
    public ArrayList<ContentHelper.AttachmentRecord> getFiles() {
        return files;
    }

    public int getFlags() {
        return flags;
    }

    public String getFormatType() {
        return formatType;
    }

    public String getFormatUrl() {
        return formatUrl;
    }

    public CharSequence getFormattedContent() {
        // Unlike getDescription, this returns the CharSequence exactly as it was set, spans
        // included.
        return formattedContent;
    }

    public void setFormattedContent(CharSequence formattedContent) {
        // A Spanned set here keeps its styling, because getFormattedContent hands back the same
        // object.
        this.formattedContent = formattedContent;
    }

    public String getFrom() {
        return from;
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromText() {
        return fromText;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        // While userId is null, this value is also what getUserId returns.
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        // groupId, groupNumber and groupName are set one by one; none is derived from another.
        this.groupId = groupId;
    }

    public String getGroupLogo() {
        return groupLogo;
    }

    public void setGroupLogo(String groupLogo) {
        this.groupLogo = groupLogo;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public Long getId() {
        return id;
    }

    public String getInfoJson() {
        return infoJson;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Raw List, so the element type is not checked here; callers cast each element to whatever
     * parse put in.
     */
    public List getItems() {
        return items;
    }

    public String getJid() {
        return jid;
    }

    public String getLabel() {
        return label;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        // Writes only likeCount; lc and likeState, set through setLc and setLikeState, are
        // separate fields.
        this.likeCount = likeCount;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getMentionScope() {
        return mentionScope;
    }

    public MessageContent getMessageContent() {
        // Filled only by parse, since there is no setter.
        return messageContent;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        // msgId and messageId are separate fields; this sets only msgId.
        this.msgId = msgId;
    }

    public String getMsgJson() {
        // setMJson supplies the fallback, and a non-null msgJson from the JSON takes precedence
        // over it.
        return msgJson != null ? msgJson : mJson;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getOpenState() {
        return openState;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getPayload() {
        return payload;
    }

    /** The images of the message shown full width. */
    public ArrayList<ContentHelper.AttachmentRecord> getPhotos() {
        return photos;
    }

    private ArrayList<ContentHelper.AttachmentRecord> attachments;
    private ArrayList<ContentHelper.AttachmentRecord> images;
    private ArrayList<ContentHelper.AttachmentRecord> audios;
    private ArrayList<ContentHelper.ContentEntry> entries;
    private ArrayList<ContentHelper.ContentEntry> timeEntries;

    /** All attachments of the message (and records a card adds in their place). */
    public ArrayList<ContentHelper.AttachmentRecord> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<ContentHelper.AttachmentRecord> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<ContentHelper.AttachmentRecord> getImages() {
        // images, photos, audios, files and attachments are separate lists; setting one does not
        // update the others.
        return images;
    }

    public void setImages(ArrayList<ContentHelper.AttachmentRecord> images) {
        this.images = images;
    }

    public void setPhotos(ArrayList<ContentHelper.AttachmentRecord> photos) {
        // Replaces only the photo list; attachments is not rebuilt from it.
        this.photos = photos;
    }

    public void setAudios(ArrayList<ContentHelper.AttachmentRecord> audios) {
        this.audios = audios;
    }

    public ArrayList<ContentHelper.AttachmentRecord> getAudios() {
        return audios;
    }

    /** The entries of the message (sign-up: the first one's time is the deadline). */
    public ArrayList<ContentHelper.ContentEntry> getEntries() {
        // entries and timeEntries have no setters, so in this class only parse fills them; both
        // are null when absent.
        return entries;
    }

    /** The time entries of the message ("start", "end" ...). */
    public ArrayList<ContentHelper.ContentEntry> getTimeEntries() {
        return timeEntries;
    }

    public List<MessageModel.Position> getPositions() {
        return positions;
    }

    public ArrayList<MessageModel.Praise> getPraises() {
        return praises;
    }

    public String getPrivateFlag() {
        return privateFlag;
    }

    public String getPublishState() {
        // setStatus(String) writes this together with subStatus and status.
        return publishState;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublisherAvatar() {
        return publisherAvatar;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getQuestionJson() {
        return questionJson;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getRating() {
        return rating;
    }

    /** How many have read it; 0 until the receipts are loaded (the card binds it as an int). */
    public Integer getReadCount() {
        // Never returns null, since null reads as 0, e.g. after setReadCount(null); any stored
        // value is returned unchanged.
        return readCount == null ? 0 : readCount;
    }

    public void setReadCount(Integer readCount) {
        // Passing null here makes getReadCount return 0.
        this.readCount = readCount;
    }

    /** The user's read state (Constants.StatusConstants ON / OFF), as the loaders set it (readed). */
    public int getReadStatus() {
        // readStatus wins whenever it is not null; otherwise readed is used, which is 0 until
        // setReaded is called. For example, readStatus null and readed 1 gives 1.
        return readStatus != null ? readStatus : readed;
    }

    public String getRealName() {
        return realName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public List<String> getReceivers() {
        return receivers;
    }

    public int getRecipientStatus() {
        return recipientStatus;
    }

    public List<MessageModel.MessageRecipient> getRecipients() {
        return recipients;
    }

    public String getRefId() {
        return refId;
    }

    public String getRemark() {
        return remark;
    }

    public ArrayList<MessageModel.ReplyInfo> getReplies() {
        return replies;
    }

    public void setReplies(ArrayList<MessageModel.ReplyInfo> replies) {
        // Stores the list reference; replyCount is not recomputed from its size, so setReplyCount
        // must follow when the count should match.
        this.replies = replies;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        // Changes only replyCount; commentCount and the replies list keep their values.
        this.replyCount = replyCount;
    }

    public ArrayList<MessageModel.Reply> getReplyList() {
        return replyList;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getResponseCount() {
        return responseCount;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        // score is text, and nScore, set through setNScore, is a separate field.
        this.score = score;
    }

    public int getSendState() {
        return sendState;
    }

    /**
     * sendStatus is a different field from sendState, which setLocalStatus writes; only parse sets
     * this one.
     */
    public int getSendStatus() {
        return sendStatus;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public int getShareType() {
        return shareType;
    }

    public String getShowType() {
        return showType;
    }

    public MessageModel.SignLocation getSignLocation() {
        return signLocation;
    }

    public String getSmName() {
        return smName;
    }

    public void setSmName(String smName) {
        this.smName = smName;
    }

    public String getSource() {
        return source;
    }

    public String getSourceAvatar() {
        return sourceAvatar;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceType() {
        return sourceType;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Sets the int alone; publishState and subStatus keep their values, unlike with
     * setStatus(String).
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Sets the status from its stored text (a local row keeps it as text); empty reads as 0. The message's
     * status is its publish state (getPublishState: pause sends "6", an executed opening "8"), and the state a
     * video card shows (getSubStatus).
     */
    public void setStatus(String status) {
        // Both text fields keep the raw argument, null and empty included, before any parsing
        // happens.
        this.publishState = status;
        this.subStatus = status;
        // Text that is not a plain integer, such as "6 " or "x", makes parseInt throw
        // NumberFormatException after the two fields above are already set; "8" gives 8.
        this.status = status == null || status.isEmpty() ? 0 : Integer.parseInt(status);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getSubStatus() {
        // setStatus(String) writes the same text here as in publishState, unless parse filled this
        // field on its own.
        return subStatus;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubType() {
        return subType;
    }

    public String getSubmitType() {
        return submitType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public ArrayList<MessageModel.MessageTag> getTags() {
        return tags;
    }

    public MessageTemplate getTemplate() {
        return template;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Whether the message is at the top (Constants.StatusConstants ON / OFF); OFF when not known. */
    public int getTopState() {
        // topState wins whenever it is not null; otherwise isTop is used, which is 0 until
        // setIsTop is called.
        return topState != null ? topState : isTop;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        // While categoryType is null, this also changes what getCategoryType returns.
        this.type = type;
    }

    public String getTypeFlag() {
        return typeFlag;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        // typeName is separate from type, and getCategoryType does not read it.
        this.typeName = typeName;
    }

    public String getUrl() {
        return url;
    }

    /** The sender's id: the list's loader keeps it as the sender (fuId, setFromUserId). */
    public String getUserId() {
        // Only a null userId falls back; for example, userId null with fromUserId "u1" gives "u1".
        return userId != null ? userId : fromUserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getValue() {
        return value;
    }

    public String getVideoData() {
        return videoData;
    }

    public int getViewCount() {
        return viewCount;
    }

    public boolean isFolded() {
        return folded;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setBh(String bh) {
        this.bh = bh;
    }

    public void setBusinessLogo(String businessLogo) {
        this.businessLogo = businessLogo;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }

    public void setCName(String cName) {
        this.cName = cName;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public void setEx(String ex) {
        // Reached through getExtension only while extension is null, and through getExtraData only
        // when extraData and the msgJson pair are also null.
        this.ex = ex;
    }

    public void setFcId(String fcId) {
        this.fcId = fcId;
    }

    public void setFromCategoryId(String fromCategoryId) {
        this.fromCategoryId = fromCategoryId;
    }

    public void setFromUserAccount(String fromUserAccount) {
        this.fromUserAccount = fromUserAccount;
    }

    public void setHC(String hC) {
        this.hC = hC;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setIsExample(int isExample) {
        this.isExample = isExample;
    }

    public void setIsInterface(int isInterface) {
        this.isInterface = isInterface;
    }

    public void setIsP(String isP) {
        this.isP = isP;
    }

    public void setIsTop(int isTop) {
        // Read by getTopState only while topState is null.
        this.isTop = isTop;
    }

    public void setIsc(String isc) {
        this.isc = isc;
    }

    public void setIss(int iss) {
        this.iss = iss;
    }

    public void setLc(int lc) {
        this.lc = lc;
    }

    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    /** The send state kept with the message (its "ls"), which getSendState reads. */
    public void setLocalStatus(int localStatus) {
        // Writes sendState, not ls; setLs sets ls on its own, so the two are not kept equal.
        this.sendState = localStatus;
    }

    public void setLs(int ls) {
        this.ls = ls;
    }

    public void setMJson(String mJson) {
        // Read by getMsgJson while msgJson is null, and through it by getExtraData while extraData
        // is also null.
        this.mJson = mJson;
    }

    /** The kept message's msgType (its mType column), read back as getMsgType. */
    public void setMType(String mType) {
        this.mType = mType;
        // After this call getMsgType returns mType, replacing any msgType set earlier; mType
        // itself has no getter.
        this.msgType = mType;
    }

    public void setMainDisplay(String mainDisplay) {
        this.mainDisplay = mainDisplay;
    }

    public void setMediaJson(String mediaJson) {
        this.mediaJson = mediaJson;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setNScore(String nScore) {
        this.nScore = nScore;
    }

    public void setPMsgId(String pMsgId) {
        this.pMsgId = pMsgId;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public void setRcm(String rcm) {
        this.rcm = rcm;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public void setReaded(int readed) {
        // Read by getReadStatus only while readStatus is null.
        this.readed = readed;
    }

    public void setReplyEnable(String replyEnable) {
        this.replyEnable = replyEnable;
    }

    public void setRevC(int revC) {
        this.revC = revC;
    }

    public void setRevokeCount(int revokeCount) {
        this.revokeCount = revokeCount;
    }

    public void setScreenState(String screenState) {
        this.screenState = screenState;
    }

    public void setSmId(String smId) {
        this.smId = smId;
    }

    public void setTName(String tName) {
        this.tName = tName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setTemplateItem(TemplateItem templateItem) {
        this.templateItem = templateItem;
    }
}
