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
    public String a;
    /** sender */
    public String b;
    /** receiver */
    public String c;
    /** date, ms as text */
    public String d;
    public MsgType e;
    public BoxType f;
    /** sent by this phone */
    public boolean g;
    /** read */
    public boolean h;
    /** outcome of its backup */
    public Result i;
    /** id */
    public String j;
    /** count of messages in its thread */
    public int k;
    /** locked (1) */
    public int m;
}
