/*
 * Holds one health or leave record that callers fill through setters and public fields, then turn
 * into a JSON string with toJson. Nothing is validated or defaulted, so each field stays null
 * until set. toJson writes whatever is present at the moment it is called. Most private fields
 * have setters only and a few have getters, while the public fields are assigned directly.
 */
package cn.soldalix.groups.school.data;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * toJson hands the whole object to Gson, which works on fields rather than accessors. The public
 * fields at the bottom are part of the JSON as well, so adding or renaming a field changes the
 * output.
 */
public class HealthRecord {
    /**
     * Both have setters, but only type has a getter.
     */
    private String status;
    private String type;


    private String avatar;
    private String categoryIds;
    private String createTime;
    private String data;
    private String diagnosisCauseId;
    private String diagnosisCauseText;
    private String extension;
    private String fmtValue;
    private String modifyTime;
    private String name;
    private String periodType;
    private String periodValue;
    private String remark;
    /**
     * A boxed Long, unlike the String ids here, so it can stay null and its JSON form follows
     * Gson's handling of numbers rather than of strings.
     */
    private Long userId;

    public String getAvatar() {
        return this.avatar;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }


    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCategoryIds() {
        return this.categoryIds;
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }

    public String getData() {
        return this.data;
    }
    public void setData(String data) {
        this.data = data;
    }

    public String getExtension() {
        return this.extension;
    }


    public void setDiagnosisCauseId(String diagnosisCauseId) {
        this.diagnosisCauseId = diagnosisCauseId;
    }

    public String getFmtValue() {
        return this.fmtValue;
    }

    public void setDiagnosisCauseText(String diagnosisCauseText) {
        this.diagnosisCauseText = diagnosisCauseText;
    }

    public String getName() {
        return this.name;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getType() {
        return this.type;
    }

    public void setFmtValue(String fmtValue) {
        this.fmtValue = fmtValue;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Serializes the current state on every call through the shared Gson from JsonUtils. Nothing
     * is cached, so changes made by later setter calls appear in the next result.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public void setPeriodValue(String periodValue) {
        this.periodValue = periodValue;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String diagnosis;
    public String sickData;
    /**
     * A nested object, so its own fields appear as a nested object inside this record's JSON.
     */
    public GroupRelationInfo leavePerson;
    public String groupId;

    /**
     * Boxed types, so an unset temperature or place stays null instead of becoming 0 or 0.0.
     */
    public Double temperature;
    public Integer placeId;

    /** The leave and health-report details the publish screens set. */
    private String content;
    private String typeName;
    private String typeText;
    private String customDiagnosis;
    private String diagnosisCause;
    private String extraText;
    private String symptomIds;
    private String userName;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    public void setCustomDiagnosis(String customDiagnosis) {
        this.customDiagnosis = customDiagnosis;
    }

    public void setDiagnosisCause(String diagnosisCause) {
        this.diagnosisCause = diagnosisCause;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public void setSymptomIds(String symptomIds) {
        this.symptomIds = symptomIds;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The only getter among the detail fields declared after the public ones; the others can be
     * set but not read back through this class.
     */
    public String getTypeText() {
        return typeText;
    }
}
