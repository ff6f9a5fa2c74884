/*
 * A single timed entry of a message: its type, title and time string, plus ids and timestamps that
 * are filled by parsing; getTime and setTime are a second name for the setTime field.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 消息时间
 */
public class MsgTime extends BaseData {

    private Long id;
    private String type;
    private String title;
    /**
     * Kept as text; no date format is checked here.
     */
    private String setTime;
    private Long msgId;
    private String createTime;
    private String modifyTime;

    public MsgTime() {
    }

    /**
     * Builds a new entry; id, msgId and the timestamps stay null until they are set or parsed.
     */
    public MsgTime(String type, String setTime) {
        this.type = type;
        this.setTime = setTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setSetTime(String setTime) {
        this.setTime = setTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public Long getMsgId() {
        return msgId;
    }

    public Long getId() {
        return id;
    }

    public String getSetTime() {
        return setTime;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * The time itself (setTime).
     */
    public String getTime() {
        return setTime;
    }

    public void setTime(String time) {
        this.setTime = time;
    }
}
