/*
 * Carries an app's key. Its nested ValueGetter adapts content cache entries for the apps pager:
 * the entry's name is the title and its type is the type text, with no icon and no subtitle.
 */
package cn.soldalix.groups.logic.model;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;

public class AppItem {
    private String appKey;

    /** Shows a group's apps (the publish screen's apps panel) by name, with their unread count. */
    public static class ValueGetter implements AppsEntryViewPager.ValueGetter<ContentHelper.ContentCache> {

        @Override
        public String getTitle(ContentHelper.ContentCache item) {
            return item.getName();
        }

        @Override
        public int getIcon(ContentHelper.ContentCache item) {
            return 0;
        }

        @Override
        public String getBadge(ContentHelper.ContentCache item) {
            // Only a positive count gives a badge string, e.g. 3 gives "3"; 0 or below gives null.
            return item.count > 0 ? String.valueOf(item.count) : null;
        }

        @Override
        public String getTypeText(ContentHelper.ContentCache item) {
            return item.getType();
        }

        @Override
        public String getSubtitle(ContentHelper.ContentCache item) {
            return null;
        }
    }

    public String getAppKey() {
        return appKey;
    }
}
