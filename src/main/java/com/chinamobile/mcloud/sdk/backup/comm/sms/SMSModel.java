/*
 * Serializable bean for one message as the screens hand it to the backup, where lists of it are
 * converted to MsgNode entries. Every field is set only through its setter and nothing is
 * validated, so null strings and zero numbers are possible. The fixed serialVersionUID lets
 * serialized instances be read back while the field layout stays compatible.
 */
package com.chinamobile.mcloud.sdk.backup.comm.sms;

import java.io.Serializable;

/**
 * One short or multimedia message, local or in the cloud.
 */
public class SMSModel implements Serializable {

    private String id;
    private String address;
    private String receidaddress;
    private String personName;
    private String body;
    /**
     * A plain long; this class sets no unit and no range for it.
     */
    private long date;
    private int type;
    private int read;
    private int locked;
    private int protocol;
    /**
     * Defaults to false and changes only through setFail.
     */
    private boolean fail;

    private static final long serialVersionUID = 1L;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getReceidaddress() {
        return receidaddress;
    }

    public void setReceidaddress(String receidaddress) {
        this.receidaddress = receidaddress;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public boolean isFail() {
        return fail;
    }

    public void setFail(boolean fail) {
        this.fail = fail;
    }
}
