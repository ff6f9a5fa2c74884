/*
 * Builds the JSON of a place reservation message. The caller sets the content, the date, the start
 * and end times and the place id and name, then calls toJson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class ReservationMessageData {
    private String content;
    /**
     * The date and both times are plain strings written out exactly as set. Nothing checks their
     * format or that the end comes after the start.
     */
    private String date;
    private String endTime;
    private String placeId;
    private String placeName;
    private String startTime;

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
