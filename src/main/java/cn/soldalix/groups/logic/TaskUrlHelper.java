/*
 * Builds the web address of a message's detail page by appending the message type, group number,
 * record id and the logged-in user's ids as query parameters to the detail path's full URL.
 */
package cn.soldalix.groups.logic;

import android.net.Uri;

import cn.soldalix.groups.logic.web.WebUrls;

/**
 * The web page of a message's detail: a message type's detail page for one record of a group.
 */
public class TaskUrlHelper {

    private static final String DETAIL_PATH = "/html5/pages/detail";

    private static TaskUrlHelper instance;

    /**
     * Made lazily under the class lock. The helper keeps no fields, so every caller shares one
     * instance safely.
     */
    public static synchronized TaskUrlHelper getInstance() {
        if (instance == null) {
            instance = new TaskUrlHelper();
        }
        return instance;
    }

    public String buildUrl(String messageType, String groupNumber, String detailId) {
        Uri.Builder b = Uri.parse(WebUrls.getFullUrl(DETAIL_PATH)).buildUpon();
        // Each null argument becomes an empty value rather than a dropped key, so the page always
        // gets all five parameters in this order. Uri.Builder encodes each value.
        b.appendQueryParameter("messageType", messageType == null ? "" : messageType);
        b.appendQueryParameter("groupNumber", groupNumber == null ? "" : groupNumber);
        b.appendQueryParameter("id", detailId == null ? "" : detailId);
        // Read from UserInfo at call time, so a URL built before login or after logout carries
        // empty user values.
        String userId = UserInfo.getInstance().getUserId();
        String tokenId = UserInfo.getInstance().getTokenId();
        b.appendQueryParameter("userId", userId == null ? "" : userId);
        b.appendQueryParameter("tokenId", tokenId == null ? "" : tokenId);
        return b.build().toString();
    }
}
