package com.chinamobile.mcloud.sdk.backup.manager;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contents one account uploaded since a catalog's last completed batch. When the catalog's
 * uploads are all done, notifyCompleted hands the catalog's new content ids to the screens
 * (MessageCenter, MSG_NEW_CONTENT, obj {catalogId, List of ids}) and starts over.
 */
public final class NewContentManager {

    /** Sent when a catalog's upload batch completed; obj is Object[]{catalogId, List<String> ids}. */
    public static final int MSG_NEW_CONTENT = 1157627920;

    private static final Map<String, NewContentManager> INSTANCES = new HashMap<>();

    private final Map<String, List<String>> newContents = new HashMap<>();

    private NewContentManager() {
    }

    /** The manager of the account (one per phone number). */
    public static synchronized NewContentManager getInstance(Context context, String phoneNumber) {
        String key = phoneNumber == null ? "" : phoneNumber;
        NewContentManager manager = INSTANCES.get(key);
        if (manager == null) {
            manager = new NewContentManager();
            INSTANCES.put(key, manager);
        }
        return manager;
    }

    /** Records a content uploaded into the catalog. */
    public synchronized void addNewContent(String contentId, String catalogId) {
        if (contentId == null || catalogId == null) {
            return;
        }
        List<String> ids = newContents.get(catalogId);
        if (ids == null) {
            ids = new ArrayList<>();
            newContents.put(catalogId, ids);
        }
        if (!ids.contains(contentId)) {
            ids.add(contentId);
        }
    }

    /** The catalog's uploads are done: its new contents go to the screens. */
    public void notifyCompleted(String catalogId) {
        List<String> ids;
        synchronized (this) {
            ids = newContents.remove(catalogId);
        }
        if (ids != null && !ids.isEmpty()) {
            MessageCenter.getInstance().sendMessage(MSG_NEW_CONTENT, new Object[]{catalogId, ids});
        }
    }
}
