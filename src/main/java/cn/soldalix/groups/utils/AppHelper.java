package cn.soldalix.groups.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.ui.ViewWebPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of a group as the screens list and open them: the group's apps stored by GroupManager,
 * whether the group has app managers (kept per group from the group info reply), and opening one
 * app in the web page screen.
 */
public class AppHelper {

    private static final String PREFS = "app_helper";

    private static AppHelper instance;

    private final Context context;

    private AppHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper(context);
        }
        return instance;
    }

    /** Remembers whether the group (its number) has app managers. */
    public void setHasAppManager(String groupName, String groupId, String groupNumber, String groupType,
            boolean hasAppManager) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("has_app_manager_" + groupNumber, hasAppManager).apply();
    }

    /** The apps stored for the group with this number, in display order; empty when it has none. */
    public List<ContentHelper.ContentCache> getGroupApps(Context context, String groupNumber, String userId,
            String groupType, String groupCategory) {
        String groupId = ContentHelper.ContentRecord.queryGroupId(context, groupNumber);
        List<ContentHelper.ContentCache> apps = groupId == null ? null
                : GroupManager.queryGroupApps(context, groupId, null, userId);
        return apps != null ? apps : new ArrayList<ContentHelper.ContentCache>();
    }

    /**
     * Opens an app of the group: its page in the web page screen, with the group it was opened
     * from and the session as query parameters. An app without a page opens nothing.
     */
    public void openApp(Activity activity, ContentHelper.ContentCache app, String groupNumber, String groupType,
            String groupId, String groupName, String userId, boolean openLinkContent, String sessionId,
            String clientId, Fragment from) {
        String url = app.getUrl();
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (!StringUtils.isEmpty(sessionId)) {
            builder.appendQueryParameter("sessionId", sessionId);
        }
        if (!StringUtils.isEmpty(clientId)) {
            builder.appendQueryParameter("clientId", clientId);
        }
        Intent intent = ViewWebPage.newIntent(activity, app.getName(), builder.toString());
        ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, app.getType());
        if (from != null && from.isAdded()) {
            from.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }
}
