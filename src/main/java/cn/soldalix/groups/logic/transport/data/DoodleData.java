/*
 * Carries one doodle message as JSON through the shared Gson: a list of x/y points with a paint
 * config, page pictures and page info, roll-call picks, a task, screen details, plus the sender's
 * identity and counts. A sending side fills it through setters and writes it with toJson; a
 * receiving side gets it back from fromJson or parse, which give null on bad input. Which fields
 * are filled depends on the message, and the class itself never checks that they fit the type
 * string. The nested classes hold the sub-objects, and several of them expose only setters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class DoodleData {
    private String avatar;
    private DoodleData.PaintConfig config;
    private String content;
    private Integer count;
    private DoodleData.DoodleDispatch dispatch;
    private DoodleData.DoodleImage doodleImage;
    private Integer errorCode;
    private String extra;
    private Integer height;
    private DoodleData.DoodleImage image;
    private List<DoodleData.DoodleItem> items;
    private String logo;
    private String messageId;
    private String msgId;
    private String name;
    private Integer onlineCount;
    private DoodleData.PageInfo pageInfo;
    private DoodleData.PaintConfig paintConfig;
    private List<DoodleData.DoodlePoint> points;
    private DoodleData.RollCallInfo rollCall;
    private List<DoodleData.RollCallInfo> rollCallUsers;
    /**
     * score is a primitive int, so a missing key reads as 0, while boxed fields such as count,
     * width and height read as null.
     */
    private int score;
    private Integer screenHeight;
    private Integer screenWidth;
    private String state;
    private Integer teamType;
    private String type;
    private String userId;
    /**
     * getUserIds hands out this same list object, so changes a caller makes to it show up in this
     * message.
     */
    private ArrayList<String> userIds;
    private String userName;
    private Integer width;
    private Integer columnType;
    private String flag;
    private Integer index;
    private DoodleData.DoodleItem item;
    private String nickName;
    private Integer rowType;
    private String sessionId;
    private String status;
    private ArrayList<String> studentIds;
    private DoodleData.DoodleTask task;
    /**
     * appType, groupId and screen are public and have no accessors; every other field goes through
     * its getter or setter.
     */
    public String appType;
    public String groupId;
    public DoodleData.ScreenInfo screen;

    /**
     * Any exception from Gson, such as on malformed JSON, is caught and null returned, so a bad
     * message is dropped instead of thrown.
     */
    public static DoodleData fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, DoodleData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same Gson call as fromJson, with the same null result on failure.
     */
    public static DoodleData parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, DoodleData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Serializes this object with the same shared Gson that fromJson reads with, so a message
     * written here can be read back by fromJson.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * content has a getter but no setter, so a dispatch can only be filled by Gson, not built in
     * code.
     */
    public static class DoodleDispatch {
        private String content;

        public String getContent() {
            return content;
        }
    }

    public static class DoodleImage {

        /**
         * Leaves index null until setIndex is called.
         */
        public DoodleImage() {
        }

        /**
         * Sets the page straight away, for example new DoodleImage(3) for the picture of page 3.
         */
        public DoodleImage(Integer index) {
            this.index = index;
        }

        private String data;
        private String imageId;
        /** The page the picture belongs to: senders set it as the index, readers ask for the position. */
        private Integer index;

        public String getData() {
            return data;
        }

        /** The picture as base64 text. */
        public void setData(String data) {
            this.data = data;
        }

        public String getImageId() {
            return imageId;
        }

        public void setImageId(String imageId) {
            this.imageId = imageId;
        }

        /**
         * Returns the index field unchanged; it is null for an image built with the no-arg
         * constructor and never given a page.
         */
        public Integer getPosition() {
            return index;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }
    }

    /**
     * Only setters: name and userId can be filled for sending, but nothing in this class reads
     * them back.
     */
    public static class DoodleItem {
        private String name;
        private Long userId;

        public void setName(String name) {
            this.name = name;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }
    }

    /**
     * x and y are boxed Floats, so a point that lacks a coordinate reads as null and unboxing it
     * throws NullPointerException.
     */
    public static class DoodlePoint {
        private Float x;
        private Float y;

        public Float getX() {
            return x;
        }

        public void setX(Float x) {
            this.x = x;
        }

        public Float getY() {
            return y;
        }

        public void setY(Float y) {
            this.y = y;
        }
    }

    /**
     * Every field of a task has a setter and none has a getter, so a task is only built here, not
     * read.
     */
    public static class DoodleTask {
        private String content;
        private Long id;
        private String name;
        private String redPackageId;
        private String userId;

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRedPackageId(String redPackageId) {
            this.redPackageId = redPackageId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Pairs a page position with an answer string; either is null when the JSON leaves it out.
     */
    public static class PageInfo {
        private String answer;
        private Integer position;

        public String getAnswer() {
            return answer;
        }

        public Integer getPosition() {
            return position;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setPosition(Integer position) {
            this.position = position;
        }
    }

    /**
     * color and size have getters and setters, while penSize and penColor have setters only, so a
     * received config exposes just color and size.
     */
    public static class PaintConfig {
        private String color;
        private Integer size;
        private Integer penSize;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public Integer getSize() {
            return size;
        }

        public void setSize(Integer size) {
            this.size = size;
        }

        public void setPenSize(Integer penSize) {
            this.penSize = penSize;
        }

        private String penColor;

        public void setPenColor(String penColor) {
            this.penColor = penColor;
        }
    }

    /**
     * name can be read back, while userId can only be set, so a received roll call shows its name
     * alone.
     */
    public static class RollCallInfo {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        private Long userId;

        public void setUserId(Long userId) {
            this.userId = userId;
        }
    }

    /** The member a roll call picked (sent as the item of a type "9" message): a doodle item with the relation's id. */
    public static class RollCallItem extends DoodleItem {
        private Long id;

        public void setId(Long id) {
            this.id = id;
        }
    }

    public static class ScreenInfo {
        public String flv;
        public String type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * config and paintConfig are separate fields under separate keys; config can only be read, so
     * a config to send goes through setPaintConfig.
     */
    public DoodleData.PaintConfig getConfig() {
        return config;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getCount() {
        return count;
    }

    public DoodleData.DoodleDispatch getDispatch() {
        return dispatch;
    }

    public DoodleData.DoodleImage getDoodleImage() {
        return doodleImage;
    }

    public void setDoodleImage(DoodleData.DoodleImage doodleImage) {
        this.doodleImage = doodleImage;
    }

    /** The size of the sender's screen the points and picture belong to. */
    public void setScreenSize(Integer width, Integer height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getExtra() {
        return extra;
    }

    public Integer getHeight() {
        return height;
    }

    /**
     * image and doodleImage are separate fields with their own keys; setting one leaves the other
     * as it was.
     */
    public DoodleData.DoodleImage getImage() {
        return image;
    }

    public void setImage(DoodleData.DoodleImage image) {
        this.image = image;
    }

    public List<DoodleData.DoodleItem> getItems() {
        return items;
    }

    public void setItems(List<DoodleData.DoodleItem> items) {
        this.items = items;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * messageId and msgId are separate fields; only msgId can be set, so messageId comes only from
     * parsed JSON.
     */
    public String getMessageId() {
        return messageId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getName() {
        return name;
    }

    public Integer getOnlineCount() {
        return onlineCount;
    }

    public DoodleData.PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(DoodleData.PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public DoodleData.PaintConfig getPaintConfig() {
        return paintConfig;
    }

    public void setPaintConfig(DoodleData.PaintConfig paintConfig) {
        this.paintConfig = paintConfig;
    }

    public List<DoodleData.DoodlePoint> getPoints() {
        return points;
    }

    public void setPoints(List<DoodleData.DoodlePoint> points) {
        this.points = points;
    }

    public DoodleData.RollCallInfo getRollCall() {
        return rollCall;
    }

    public List<DoodleData.RollCallInfo> getRollCallUsers() {
        return rollCallUsers;
    }

    public int getScore() {
        return score;
    }

    public Integer getScreenHeight() {
        return screenHeight;
    }

    public Integer getScreenWidth() {
        return screenWidth;
    }

    public String getState() {
        return state;
    }

    public Integer getTeamType() {
        return teamType;
    }

    public void setTeamType(Integer teamType) {
        this.teamType = teamType;
    }

    public void setRollCall(DoodleData.RollCallInfo rollCall) {
        this.rollCall = rollCall;
    }

    public void setRollCallUsers(List<DoodleData.RollCallInfo> rollCallUsers) {
        this.rollCallUsers = rollCallUsers;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getWidth() {
        return width;
    }

    public void setColumnType(Integer columnType) {
        this.columnType = columnType;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * Sets the message's own index, not the index held by either DoodleImage.
     */
    public void setIndex(Integer index) {
        this.index = index;
    }

    /**
     * Accepts any DoodleItem, so a RollCallItem can be passed here as well.
     */
    public void setItem(DoodleData.DoodleItem item) {
        this.item = item;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRowType(Integer rowType) {
        this.rowType = rowType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to that list change what toJson
     * writes.
     */
    public void setStudentIds(ArrayList<String> studentIds) {
        this.studentIds = studentIds;
    }

    public void setTask(DoodleData.DoodleTask task) {
        this.task = task;
    }
}
