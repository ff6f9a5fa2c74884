/*
 * A message object carried as JSON: most fields are strings read through getters, action,
 * errorCode, id and value can be set, and level, params and student are public. toJson serializes
 * all of it, nested GraduatingInfo, GroupInfo and JsBridgeParams objects included, through the
 * shared Gson from JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class ChartMessage {
    private String acquisitionId;
    private String action;
    /**
     * Nested object that is null when the JSON has none, so getClassInfo callers check it.
     */
    private GroupInfo classInfo;
    private String content;
    private String data;
    private String date;
    private String dateType;
    private String departmentId;
    private String endDate;
    private String evaluationId;
    private ChartMessage.GraduatingInfo graduatingInfo;
    private String groupId;
    private String key;
    private String msgId;
    private String name;
    private String operTime;
    private String schoolId;
    private String schoolTypeId;
    private String shareUrl;
    private String startDate;
    private String status;
    private String title;
    /**
     * total is text, not a number, so a caller parses it before any arithmetic.
     */
    private String total;
    private String userId;
    /**
     * errorCode, id and value have setters and no getters here, so inside this class only toJson
     * reads them.
     */
    private String errorCode;
    private String id;
    private String value;
    /**
     * Boxed, so level stays null unless set or parsed, unlike a primitive int.
     */
    public Integer level;
    /**
     * params and student share the JsBridgeParams shape; either may be null.
     */
    public ChartMessage.JsBridgeParams params;
    public ChartMessage.JsBridgeParams student;

    /**
     * Gson maps fields directly, so values with no getter, such as errorCode, are written too, and
     * nested objects are written recursively.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * Only id is mapped; Gson ignores other keys of a graduating-info object.
     */
    public static class GraduatingInfo {
        private String id;

        public String getId() {
            return id;
        }
    }

    /**
     * All parameters are public strings, dates and ids included; unset ones stay null.
     */
    public static class JsBridgeParams {
        public String appType;
        public String categoryId;
        public String endDate;
        public String extension;
        public String extensionType;
        public String fromUserId;
        public String groupId;
        public String id;
        public String msgId;
        public String openAccount;
        public String schoolId;
        public String startDate;
        public String studentNo;
        public String timeType;
        public String type;
        public String userId;
    }

    public String getAcquisitionId() {
        return acquisitionId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public GroupInfo getClassInfo() {
        return classInfo;
    }

    public String getContent() {
        return content;
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getDateType() {
        return dateType;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEvaluationId() {
        return evaluationId;
    }

    public ChartMessage.GraduatingInfo getGraduatingInfo() {
        return graduatingInfo;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getKey() {
        return key;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getName() {
        return name;
    }

    public String getOperTime() {
        return operTime;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolTypeId() {
        return schoolTypeId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public String getUserId() {
        return userId;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
