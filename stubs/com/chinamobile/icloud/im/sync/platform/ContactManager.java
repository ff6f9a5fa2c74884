package com.chinamobile.icloud.im.sync.platform;

/**
 * Stands in for the contacts sync engine the cloud SDK's contacts backup drives (a separate
 * library that can't be had). No sync engine runs here: nothing is ever running, cancelling has
 * nothing to stop, and a login of the engine is refused.
 */
public class ContactManager {

    private static final ContactManager INSTANCE = new ContactManager();

    private ContactManager() {
    }

    public static ContactManager getInstance() {
        return INSTANCE;
    }

    public boolean isRunning() {
        return false;
    }

    public void cancel() {
    }

    /** Logs the engine in to the contacts service; refused, as there is no engine. */
    public boolean login(String account, String token) {
        return false;
    }
}
