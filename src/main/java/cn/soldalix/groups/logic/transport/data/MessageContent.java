/*
 * Models the content of a message as one wide set of optional fields, and each kind of message
 * fills in its own subset. The content is turned to and from JSON by the shared Gson from
 * JsonUtils. fromJson, parse and parseContent all read the same way and yield null instead of
 * throwing when the text cannot be mapped. toJson and toJsonString give the same output. Nested
 * static classes hold the structured parts: a map location, a school link, a signature and the app
 * a message comes from. setPlanInfo is the one setter that builds a nested object rather than
 * storing its argument.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class MessageContent {
    private String anonymous;
    private String anonymousFlag;
    private String answerMode;
    private String avatar;
    private CategoryResp.Category category;
    private String className;
    private String classTypeId;
    private String classTypeName;
    private String content;
    private String countLabel;
    private String courseName;
    private String dayCount;
    private String endDate;
    private String evaluateFlag;
    private String evaluateOn;
    private String extraInfo;
    private String grade;
    private String groupName;
    private ArrayList<GroupBaseInfo> groups;
    /**
     * Read by getKeywords; the setter setKeyWords writes the separate keyWords field further down,
     * not this one.
     */
    private List<String> keywords;
    private String liveId;
    private String mode;
    private String name;
    private String place;
    private String presenterName;
    private ArrayList<QuestionInfo.Question> questions;
    private String readUrl;
    private String receptioner;
    private String remindTime;
    private String resultLabel;
    /**
     * A primitive, so it reads 0 both when the JSON gives 0 and when it leaves the score out;
     * getScore cannot tell the two apart.
     */
    private int score;
    private String screenRange;
    /**
     * Boxed, unlike score, so getStatus returns null when the JSON has no status.
     */
    private Integer status;
    private String subTitle;
    private String templateName;
    private String text;
    private String timeText;
    private String title;
    private String type;
    /**
     * Public and also settable through setAmount; as a primitive it stays 0.0 when the JSON lacks
     * it.
     */
    public double amount;
    private String answerWay;
    private String author;
    private String belong;
    private String categoryId;
    private String categoryName;
    private String city;
    private String deviceType;
    private String endTime;
    private String evaluate;
    private String formType;
    private String groupId;
    private String groupNumber;
    private String groupType;
    /**
     * Written by setKeyWords and distinct from keywords above, which has a getter but no setter;
     * the two names differ only in case, so each is kept as its own field.
     */
    private List<String> keyWords;
    private Long levelId;
    private Media media;
    private Long opusId;
    private String presenterId;
    private String publishTime;
    private String rangeText;
    private String sign;
    public String startTime;
    private String templateId;
    private Long typeId;
    private String userId;
    /**
     * From here to watchUrl none of the fields has a getter or setter, so callers read and write
     * them directly.
     */
    public Long accountId;
    public String allowNonuser;
    public List<CategoryResp.Category> categorys;
    public Long clientId;
    public String clientName;
    public Long contractId;
    public String contractName;
    public String cover;
    public Long duration;
    public String effectiveRange;
    public ExchangeData exchange;
    public MapLocation mapLocation;
    public List<CategoryResp.Category> meetingItem;
    /**
     * A primitive double like amount, so it stays 0.0 when absent rather than null.
     */
    public double openSignTime;
    public String path;
    public Long placeId;
    public List<CategoryResp.Category> punchCategorys;
    public Purchase purchase;
    public SchoolClientRelation schoolClientRelation;
    public MessageContent.Signature signature;
    public String transactionType;
    public String watchUrl;

    /**
     * Maps the JSON text onto a new MessageContent. Any exception from the parse, such as one from
     * malformed JSON, is swallowed and becomes a null result, so callers must check for null
     * rather than catch.
     */
    public static MessageContent fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, MessageContent.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same steps and same null-on-failure result as fromJson; the two are interchangeable.
     */
    public static MessageContent parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, MessageContent.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hands the whole object to the shared Gson, private and public fields alike, including nested
     * objects such as planInfo and signature.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * A place on the map: its point, address and title.
     */
    public static class MapLocation {
        public MapPoint point;
        public String address;
        public String title;
    }

    /**
     * Coordinates are kept as strings, not numbers, so they are carried as the text given; the
     * no-argument constructor leaves both null.
     */
    public static class MapPoint {
        public String longitude;
        public String latitude;

        public MapPoint() {
        }

        /**
         * Takes longitude first and latitude second, matching the field order; swapping the
         * arguments swaps the stored coordinates.
         */
        public MapPoint(String longitude, String latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }


    }

    /**
     * Links a client to a school of the physical education platform.
     */
    public static class SchoolClientRelation {
        public Long clientId;
        public Long peSchoolId;
        public String peSchoolName;
        public String peSchoolGroupId;
        public String peSchoolType;
        public Long areaId;
    }

    /**
     * Identifies a group by id, name and type, together with a parent id. It has its own parse so
     * it can be read from JSON apart from the surrounding content.
     */
    public static class Signature {
        public String groupId;
        public String groupName;
        public String groupType;
        public String id;
        public String parentId;

        /**
         * Works like MessageContent.fromJson: it yields null instead of throwing when the text
         * cannot be mapped onto Signature.
         */
        public static Signature parse(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, Signature.class);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Delegates to fromJson, so bad input gives null here too.
     */
    public static MessageContent parseContent(String json) {
        return fromJson(json);
    }

    /**
     * The content as JSON, the form a message body carries.
     */
    public String toJsonString() {
        // Identical in output to toJson; both pass this whole object to the shared Gson.
        return JsonUtils.getGson().toJson(this);
    }

    public String getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public String getAnonymousFlag() {
        return anonymousFlag;
    }

    public String getAnswerMode() {
        return answerMode;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * The single category, separate from the public categorys and punchCategorys lists.
     */
    public CategoryResp.Category getCategory() {
        return category;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassTypeId() {
        return classTypeId;
    }

    public void setClassTypeId(String classTypeId) {
        this.classTypeId = classTypeId;
    }

    public String getClassTypeName() {
        return classTypeName;
    }

    public void setClassTypeName(String classTypeName) {
        this.classTypeName = classTypeName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCountLabel() {
        return countLabel;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getDayCount() {
        return dayCount;
    }

    public void setDayCount(String dayCount) {
        this.dayCount = dayCount;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEvaluateFlag() {
        return evaluateFlag;
    }

    public String getEvaluateOn() {
        return evaluateOn;
    }

    public void setEvaluateOn(String evaluateOn) {
        this.evaluateOn = evaluateOn;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show in this content and in
     * any JSON written later.
     */
    public ArrayList<GroupBaseInfo> getGroups() {
        return groups;
    }

    /**
     * Stores the caller's list without copying; later changes to that list change this content.
     */
    public void setGroups(ArrayList<GroupBaseInfo> groups) {
        this.groups = groups;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getPresenterName() {
        return presenterName;
    }

    public void setPresenterName(String presenterName) {
        this.presenterName = presenterName;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made by the caller reach this content.
     */
    public ArrayList<QuestionInfo.Question> getQuestions() {
        return questions;
    }

    /**
     * Keeps the given list as is, so the caller and this content share it afterwards.
     */
    public void setQuestions(ArrayList<QuestionInfo.Question> questions) {
        this.questions = questions;
    }

    public String getReadUrl() {
        return readUrl;
    }

    public String getReceptioner() {
        return receptioner;
    }

    public void setReceptioner(String receptioner) {
        this.receptioner = receptioner;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getResultLabel() {
        return resultLabel;
    }

    public int getScore() {
        return score;
    }

    public String getScreenRange() {
        return screenRange;
    }

    public Integer getStatus() {
        return status;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public String getTitle() {
        return title;
    }

    /** The app a message was published from: its name and type. */
    public static class AppPlan {
        /**
         * Private with no accessors: only setPlanInfo, a method of the enclosing class, sets name
         * and type. They leave the object only when it is turned into JSON.
         */
        private String name;
        private String type;
    }

    /**
     * Null until setPlanInfo receives a non-null app; a later call with null clears it again.
     */
    private AppPlan planInfo;

    /** The app (the user's app row) the message is published from; none: null. */
    public void setPlanInfo(cn.soldalix.groups.logic.content.ContentHelper.PlanInfo app) {
        // A null app clears any earlier plan rather than leaving it in place, so calling with null
        // undoes a previous call.
        if (app == null) {
            planInfo = null;
            return;
        }
        // A fresh AppPlan each time, holding the app's name and type strings as they are at this
        // moment. A later change to the app object is not seen here.
        planInfo = new AppPlan();
        planInfo.name = app.getName();
        planInfo.type = app.getType();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAnswerWay(String answerWay) {
        this.answerWay = answerWay;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * Fills keyWords, not the keywords field that getKeywords returns.
     */
    public void setKeyWords(List<String> keyWords) {
        this.keyWords = keyWords;
    }

    public void setLevelId(Long levelId) {
        this.levelId = levelId;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setOpusId(Long opusId) {
        this.opusId = opusId;
    }

    public void setPresenterId(String presenterId) {
        this.presenterId = presenterId;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    /** Sets the range text; returns this content, for chaining. */
    public MessageContent setRangeText(String rangeText) {
        this.rangeText = rangeText;
        return this;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Also reachable directly, since startTime is a public field.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
