package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The activity that shows a web page (a full-window page: no notch wrapping of its fragments):
 * it hosts ui.fragment.WebPageFragment, which reads the page from the intent's extras.
 */
public class ViewWebPage extends NormalActivity {

    private static final String WEB_PAGE_FRAGMENT = "cn.soldalix.groups.ui.fragment.WebPageFragment";

    /** The page at url under the title (none: the page's own title). */
    public static Intent newIntent(Context context, String title, String url) {
        return new Intent(context, ViewWebPage.class)
                .putExtra(EXTRA_FRAGMENT, WEB_PAGE_FRAGMENT)
                .putExtra("page_title", title)
                .putExtra("page_url", url);
    }

    public static Intent createIntent(Context context, String title, String url) {
        return newIntent(context, title, url);
    }

    public static Intent buildIntent(Context context, String title, String url) {
        return newIntent(context, title, url);
    }

    /** A page that loads without the web cache. */
    public static void configureIntent(Intent intent) {
        intent.putExtra("disable_cache", true);
    }

    /** The group (and app) the page belongs to. */
    public static void putGroupExtras(Intent intent, String groupId, String groupNumber, String groupName,
            String groupType, String appType) {
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", appType);
    }

    /** Whether the page may change what it shows (extra "editable"). */
    public static void setEditable(Intent intent, boolean editable) {
        intent.putExtra("editable", editable);
    }

    /** The kind of page (extra "type"). */
    public static void putType(Intent intent, String type) {
        intent.putExtra("type", type);
    }

    /** As putGroupExtras. */
    public static void putGroupInfo(Intent intent, String groupId, String groupNumber, String groupName,
            String groupType, String appType) {
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType, appType);
    }

    /** The attachment the page shows (its content uri). */
    public static void setMediaUri(Intent intent, Uri uri) {
        intent.putExtra("attachment_uri", uri);
    }

    public static void setAttachmentId(Intent intent, String attachmentId) {
        intent.putExtra("attachment_id", attachmentId);
    }

    /** How the page shows its attachment. */
    public static void setDisplayMode(Intent intent, String displayModel) {
        intent.putExtra("display_model", displayModel);
    }

    /** A page with a form: the window resizes for the keyboard. */
    public static void addFlags(Intent intent) {
        applyStyleFlags(intent);
    }

    /**
     * A page one moves about in (an app opened in place of a publish screen): its back arrow shows
     * once the page has somewhere to go back to.
     */
    public static void setNavigable(Intent intent) {
        intent.putExtra("hide_initial_back", true);
    }

    /** No share button at the right of the title bar. */
    public static void disableShare(Intent intent) {
        intent.putExtra("extra_show_right_buttom", false);
    }

    /** An app opened from the home tab: the page gets a close button at the right of its title bar. */
    public static void setOpenAsApp(Intent intent, boolean openAsApp) {
        intent.putExtra("from_ly_app", openAsApp);
    }

    /** The mime type of the file the page previews. */
    public static void setMimeType(Intent intent, String mimeType) {
        intent.putExtra("mime_type", mimeType);
    }

    /** The page with (true) or without the app's title bar. */
    public static void setShowTitle(Intent intent, boolean show) {
        intent.putExtra("need_header", show);
    }

    /** The page with (true) or without the button at the right of its title bar. */
    public static void setShowMenu(Intent intent, boolean show) {
        intent.putExtra("extra_show_right_buttom", show);
    }

    /** The page without the app's title bar. */
    public static void hideTitleBar(Intent intent) {
        intent.putExtra("need_header", false);
    }

    /** The user's session for the page (token, user, device, user name) and the app it belongs to. */
    public static void putSessionExtras(Intent intent, String token, String userId, String deviceId, String userName,
            String messageType) {
        intent.putExtra("token", token);
        intent.putExtra("user_id", userId);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("user_name", userName);
        intent.putExtra("message_type", messageType);
    }

    /** The user the page is about (extra "user_id"). */
    public static void setUserId(Intent intent, String userId) {
        intent.putExtra("user_id", userId);
    }

    /** A page that only shows (extra "editable" false). */
    public static void setReadOnly(Intent intent, boolean readOnly) {
        intent.putExtra("editable", !readOnly);
    }
}
