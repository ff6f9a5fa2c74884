/*
 * Turns an approval message's extension to and from JSON. fromJson yields null on any parse
 * exception, and toJson writes all four fields. The times are kept as strings exactly as given,
 * with no parsing and no check that start comes before end.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * Extension of an approval (or live) message: its title, time span and summary.
 */
public class ApprovalData {
    private String title;
    private String startTime;
    private String endTime;
    private String summary;

    public static ApprovalData fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, ApprovalData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * summary has no setter, so it is only filled by fromJson.
     */
    public String getSummary() {
        return summary;
    }
}
