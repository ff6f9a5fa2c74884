package com.chinamobile.mcloud.sdk.backup.contacts.utils;

/**
 * What one contacts sync changed: contacts added, updated and deleted on the phone and on the
 * server.
 */
public class ContactsLog {

    /** Text checks of the contacts log. */
    public static final class StringUtil {
        private StringUtil() {
        }

        public static boolean isNullOrEmpty(String s) {
            return s == null || s.length() == 0;
        }
    }

    private int add;
    private int update;
    private int del;
    private int serverAdd;
    private int serverUpdate;
    private int serverDel;

    public ContactsLog(int add, int update, int del, int serverAdd, int serverUpdate, int serverDel) {
        this.add = add;
        this.update = update;
        this.del = del;
        this.serverAdd = serverAdd;
        this.serverUpdate = serverUpdate;
        this.serverDel = serverDel;
    }

    public int getAdd() {
        return add;
    }

    public int getUpdate() {
        return update;
    }

    public int getDel() {
        return del;
    }

    public int getServerAdd() {
        return serverAdd;
    }

    public int getServerUpdate() {
        return serverUpdate;
    }

    public int getServerDel() {
        return serverDel;
    }
}
