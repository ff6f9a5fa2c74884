package com.chinamobile.mcloud.sdk.backup.bean.sms;

/**
 * A message that failed to back up (op type 1) or restore (op type 2), with the reason.
 */
public class FailSMS {

    private String smsId;
    private int type;
    private int opType;
    private String description;

    public String getSmsId() {
        return smsId;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
