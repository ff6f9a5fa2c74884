package cn.soldalix.groups.utils.danmu.model;

/**
 * One comment flown across a live room's danmaku view: who wrote it (name, userId), what (text)
 * and its kind (type; 1 is a reply of the room).
 */
public class DanmakuEntity {
    private int type;
    private String name;
    private String text;
    private String userId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
