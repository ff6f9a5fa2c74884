/*
 * Parsed payload of a scanned code. type holds one of the TYPE_ string codes, and the other fields
 * carry whatever data that kind of scan needs. fromJson turns the scanned text into an instance
 * with Gson and returns null when parsing fails, so callers check for null before switching on
 * getType.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.io.Serializable;

public class ScanInfoData implements Serializable {
    /** 1 实践活动
     *  2 人员签到
     *  3 扫码阅卷
     */

    /**
     * 实践活动
     */
    public static final String TYPE_PRAXIS = "1";
    /**
     * 人员签到
     */
    public static final String TYPE_SIGN = "2";
    /**
     * 扫码阅卷
     */
    public static final String TYPE_SCAN_REVIEW = "3";
    /**
     * Codes are strings, mostly numeric like "4" but also words like "bind_rfid"; a value parsed
     * from JSON is a new String, so compare it with equals, not ==.
     */
    public static final String TYPE_MEETING_SIGN = "4";

    /**
     * 签到
     */
    public static final String TYPE_SCAN_ATTENDANCE = "5";

    /**
     * 登录
     */
    public static final String TYPE_SCAN_LOGIN = "6";

    /** vbook登录type值 */
    public static final String LOGIN_TYPE_V_BOOK = "vbook_login";
    /**
     * 绑定虚拟屏
     */
    public static final String TYPE_BIND_VSCREEN = "7";

    public static final String TYPE_MANAGER_PASSWORD = "8";
    /**
     * 终端信息
     */
    public static final String TYPE_GET_TERMINAL_INFO = "9";

    public static final String TYPE_OPEN_PASSWORD = "10";

    public static final String TYPE_CHECK_OPEN_AUTH = "11";

    /**
     * v吉位考勤
     */
    public static final String TYPE_VPOS_ATTENDANCE = "12";

    /**
     * 绑定rfid数据接受
     */
    public static final String TYPE_BIND_RFID = "bind_rfid";


    public String getAppType() {
        return appType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getType() {
        return type;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getFileId() {
        return fileId;
    }

    public String getMac() {
        return mac;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserId() {
        return userId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUrl() {
        return url;
    }


    public String getRandom() {
        return random;
    }

    public String getUuid() {
        return uuid;
    }

    public Long getMsgId() {
        return msgId;
    }

    /**
     * appType, terminal, fileId, groupId, mac, mobile, userId, clientId and uuid have getters but
     * no setters; this class never assigns them, so they keep what fromJson filled in, or null.
     */
    private String appType;

    /**
     * 消息类型
     */
    private String type;

    /**
     * 文件ID
     */
    private String fileId;

    /**
     * 群组ID
     */
    private String groupId;

    /**
     * 消息ID
     */
    private Long msgId;

    private String terminal;

    private String terminalType;

    private String mobile;

    private String url;

    /**
     * random, terminalType and url can also be set after parsing.
     */
    private String random;

    private String userId;

    private String clientId;

    private String uuid ;

    private String mac;

    /**
     * 需要储存的rfid
     */
    public String rfid;

    /**
     * 签到时间
     */
    public String signTime;

    public void setRandom(String random) {
        this.random = random;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Json 解析。
     */
    public static ScanInfoData fromJson(String text) {
        try {
            // Any exception, including one from malformed text, is printed and swallowed; a null
            // text also yields null through Gson.
            return JsonUtils.getGson().fromJson(text, ScanInfoData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * name, publishId and studentId are set-only here; nothing in this class reads them.
     */
    private String name;
    private String publishId;
    private String studentId;

    public void setName(String name) {
        this.name = name;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    /**
     * msgId and type can be overwritten after parsing, which changes what getType reports.
     */
    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
