/*
 * Describes a time choice entirely in text fields: a single date, start and end dates, start and
 * end times, a label, display text and text, plus an int type. Every field except text has a
 * setter; text is only read here.
 */
package cn.soldalix.groups.logic.transport.data;

public class TimeInfo {
    /**
     * Sits beside startDate and endDate, and setting one of them never changes the others.
     */
    private String date;
    private String displayText;
    private String endDate;
    private String endTime;
    private String label;
    private String startDate;
    private String startTime;
    private String text;
    /**
     * A primitive int, so it is 0 until setType is called and has no null state.
     */
    private int type;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
