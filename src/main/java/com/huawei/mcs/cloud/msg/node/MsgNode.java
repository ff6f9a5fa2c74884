package com.huawei.mcs.cloud.msg.node;

/**
 * One SMS or MMS as the message backup moves it.
 */
public class MsgNode {

    /** Type of message; its text is the type number the phone's store uses. */
    public enum MsgType {
        sms("0"), mms("1");

        private final String code;

        MsgType(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    public enum BoxType {
        inbox, outbox
    }

    public enum Order {
        date, date_Reverse
    }

    public enum Result {
        success, fail, duplicate
    }

    /** body */
    public String body;
    /** sender */
    public String sender;
    /** receiver */
    public String receiver;
    /** date, ms as text */
    public String date;
    public MsgType msgType;
    public BoxType boxType;
    /** sent by this phone */
    public boolean sent;
    /** read */
    public boolean read;
    /** outcome of its backup */
    public Result result;
    /** id */
    public String id;
    /** count of messages in its thread */
    public int threadMsgCount;
    /** locked (1) */
    public int locked;
}
