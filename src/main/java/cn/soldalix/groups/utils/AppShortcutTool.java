/*
 * Builds legacy home-screen shortcut requests and checks a launcher's favorites table for an
 * existing shortcut. getLaunchIntent yields the intent a shortcut should start.
 * createShortcutIntent wraps an intent with a name, an optional icon and a duplicate flag, and
 * addShortcut sends that wrapper as an INSTALL_SHORTCUT broadcast. hasShortcutInstalled works on
 * its own, querying the launcher's content provider.
 */
package cn.soldalix.groups.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class AppShortcutTool {

	public static Intent getLaunchIntent(Context activity, String packageName) {
		PackageManager packageManager = activity.getPackageManager();
		// The package must have a launchable activity: otherwise getLaunchIntentForPackage returns
		// null and getComponent below throws.
		Intent resolveIntent = packageManager.getLaunchIntentForPackage(packageName);
		Intent lanuchIntent = new Intent(Intent.ACTION_MAIN);
		lanuchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		lanuchIntent.setComponent(resolveIntent.getComponent());
		// NEW_TASK is needed because the intent is started from outside any of this app's tasks;
		// RESET_TASK_IF_NEEDED makes an existing task resume the way a launcher tap would.
		lanuchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return lanuchIntent;

	}

	private static Intent createShortcutIntent(Context activity, String shrotcutName, int iconId, Intent intent, boolean allowRepeat) {
		Intent shortcutIntent = new Intent();
		// The "duplicate" extra tells the launcher whether a second shortcut with the same name
		// may be added.
		shortcutIntent.putExtra(
				"duplicate", allowRepeat);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				shrotcutName);
        // A zero or negative id sends no icon extra at all.
        if (iconId > 0) {
		    ShortcutIconResource icon = ShortcutIconResource.fromContext(
				activity, iconId);
		    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        }
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				intent);
		return shortcutIntent;
	}

    public static boolean hasShortcutInstalled(Context activity) {

        boolean isInstallShortcut = false;
        Cursor c = null;
        final ContentResolver cr;
        Uri CONTENT_URI;
        // API levels below 8 read the com.android.launcher favorites provider; all later levels
        // read com.android.launcher2.
        if (Build.VERSION.SDK_INT < 8) {
            CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
        } else {
            CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
        }

        try {
            cr = activity.getContentResolver();
            // The "%%%s%%" format yields "%cn.soldalix.groups%", so any favorite whose stored
            // intent text contains the package name counts as a match.
            c = cr.query(CONTENT_URI, new String[] { "_id" }, "intent LIKE ?", new String[] { String.format("%%%s%%", activity.getPackageName()) }, null);
            if (c != null && c.moveToNext()) {
                isInstallShortcut = true;
            }
        } catch (Exception e) {
            // Any query failure, such as a missing provider or permission, is logged and reported
            // as not installed.
            Log.e("AppShortcutTool", "check has install ERROR", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isInstallShortcut;
    }

	public static void addShortcut(Context activity, String shortcutName, int iconId, Intent intent, boolean allowRepeat) {
		Intent shortcutIntent = createShortcutIntent(activity, shortcutName, iconId, intent, allowRepeat);
		shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		activity.sendBroadcast(shortcutIntent);
	}
}
