/*
 * Live room state and the messages passed around it. The outer class is a reply with replies,
 * status, a time limit and users, plus a public replyCount and userSig. CustomCmd and LiveCommand
 * are messages built with constructors or parsed from JSON and written back with toJson.
 * CustomCmdBody nests inside a CustomCmd, and LiveUserInfo is shared by the user list and
 * LiveCommand.user. Each fromJson returns null on a parse error instead of throwing.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class LiveRoomData extends BaseResp {
    private List<Reply> replies;
    private String status;
    /**
     * timeLimitSeconds is boxed and may be null, while timeLimitType is a primitive and reads 0
     * when absent.
     */
    private Integer timeLimitSeconds;
    private int timeLimitType;
    private List<LiveRoomData.LiveUserInfo> users;
    public Integer replyCount;
    public UserSig userSig;

    /** The signature for entering the TRTC room, and the TRTC app it belongs to. */
    public static class UserSig {
        public String userSig;
        /**
         * appId is a primitive, so it reads 0 when the reply omits it.
         */
        public int appId;
    }

    /**
     * A room command keyed by roomId and an int cmd. The three-argument constructors first call
     * the two-argument one, then add either a target userId or a body.
     */
    public static class CustomCmd {
        public String roomId;
        public int cmd;
        public String userId;
        public CustomCmdBody body;

        public CustomCmd() {
        }

        public CustomCmd(String roomId, int cmd) {
            this.roomId = roomId;
            this.cmd = cmd;
        }

        public CustomCmd(String roomId, int cmd, String userId) {
            this(roomId, cmd);
            this.userId = userId;
        }

        public CustomCmd(String roomId, int cmd, CustomCmdBody body) {
            this(roomId, cmd);
            this.body = body;
        }

        /**
         * No constructor sets action or msgJson; they get values only by assignment or parsing.
         */
        public Integer action;
        public String msgJson;

        public static CustomCmd fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, CustomCmd.class);
            } catch (Exception e) {
                return null;
            }
        }

        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }
    }

    public static class CustomCmdBody {
        public static CustomCmdBody fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, CustomCmdBody.class);
            } catch (Exception e) {
                return null;
            }
        }
        /**
         * mute is a primitive and defaults to false when the JSON leaves it out.
         */
        public boolean mute;
        /** The member the command is about, as the sender sets it. */
        public Long userId;

        /** userId as text (the room's member ids are text). */
        public String getUserIdString() {
            // Returns null for a null userId and the decimal text otherwise; for example, 42 gives
            // "42".
            return userId == null ? null : String.valueOf(userId);
        }
    }

    /**
     * A command code and msgId plus optional settings. The Boolean and Long fields stay null
     * unless set, so a reader can tell "not sent" from false or 0, while isAdmin and mute are
     * primitives that default to false.
     */
    public static class LiveCommand {
        public int command;
        public String msgId;

        public LiveCommand() {
        }

        public LiveCommand(int command, String msgId) {
            this.command = command;
            this.msgId = msgId;
        }

        public Integer action;
        public Boolean allowBarrage;
        public Boolean allowHand;
        public Boolean allowReply;
        public Long dueCount;
        public boolean isAdmin;
        public Boolean isDesktop;
        public Long joinCount;
        public boolean mute;
        public String screenClientId;
        public String status;
        public String toClientId;
        public LiveRoomData.LiveUserInfo user;

        public static LiveCommand fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, LiveCommand.class);
            } catch (Exception e) {
                return null;
            }
        }

        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }
    }

    public static class LiveUserInfo {
        /**
         * micOn and micOpen are private with a getter and setter, while micStatus and the rest are
         * public fields; all are separate flags, and none updates another.
         */
        private boolean micOn;
        private boolean micOpen;
        public boolean declareStatus;
        public String avatar;
        public String clientId;
        public boolean micStatus;
        public String status;
        public String userId;
        public String userName;

        public boolean isMicOn() {
            return micOn;
        }

        public void setMicOn(boolean micOn) {
            this.micOn = micOn;
        }

        public boolean isMicOpen() {
            return micOpen;
        }

        public void setMicOpen(boolean micOpen) {
            this.micOpen = micOpen;
        }

        /**
         * declareStatus is public yet also has a setter; both write the same field.
         */
        public void setDeclareStatus(boolean declareStatus) {
            this.declareStatus = declareStatus;
        }
    }

    public List<Reply> getReplies() {
        return replies;
    }

    public String getStatus() {
        return status;
    }

    public Integer getTimeLimitSeconds() {
        return timeLimitSeconds;
    }

    public int getTimeLimitType() {
        return timeLimitType;
    }

    public List<LiveRoomData.LiveUserInfo> getUsers() {
        return users;
    }
}
