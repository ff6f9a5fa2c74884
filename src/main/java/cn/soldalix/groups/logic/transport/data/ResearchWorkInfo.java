/*
 * Records one piece of research work: the app, priority, source and type it belongs to, each given
 * as an id, a name or a value, plus a remark, a workload and a commit time. It is filled through
 * setters or from JSON and written back with toJson through the shared Gson instance. The values,
 * the source ids and the workload have setters but no getters, so they are read only when the
 * object is serialized.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class ResearchWorkInfo {
    private Long appId;
    private String appName;
    private Long priorityId;
    private String priorityName;
    private String remark;
    private String sourceName;
    private String typeName;
    private String appValue;
    private String priorityValue;
    private Long sourceId;
    private Long sourceTypeId;
    /**
     * Public while the fields around it are private, so it can be read directly even though it has
     * a setter and no getter.
     */
    public Long typeId;
    private String typeValue;
    /**
     * A primitive double, so an unset workload is written as 0.0 and reads as 0 when missing from
     * the JSON.
     */
    private double workload;
    /**
     * Kept as a plain string; no date parsing happens here.
     */
    public String commitTime;

    /**
     * Returns null instead of throwing on malformed JSON, so callers must check the result before
     * using it.
     */
    public static ResearchWorkInfo fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, ResearchWorkInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Long getPriorityId() {
        return priorityId;
    }

    public void setPriorityId(Long priorityId) {
        this.priorityId = priorityId;
    }

    public String getPriorityName() {
        return priorityName;
    }

    public void setPriorityName(String priorityName) {
        this.priorityName = priorityName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setAppValue(String appValue) {
        this.appValue = appValue;
    }

    public void setPriorityValue(String priorityValue) {
        this.priorityValue = priorityValue;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceTypeId(Long sourceTypeId) {
        this.sourceTypeId = sourceTypeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    public void setWorkload(double workload) {
        this.workload = workload;
    }
}
