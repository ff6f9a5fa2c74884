package cn.soldalix.groups.logic.model;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;

/**
 * A fixed entry of a group's apps panel (chat, topics, images ...) shown beside the group's apps:
 * an action key, a title and a drawable.
 */
public class PanelEntry extends ContentHelper.ContentCache {
    private String key;
    private String title;
    private int icon;

    public static PanelEntry create(String key, String title, int icon) {
        PanelEntry entry = new PanelEntry();
        entry.key = key;
        entry.title = title;
        entry.icon = icon;
        return entry;
    }

    /** Shows the panel's items: fixed entries with their drawable, the group's apps by name. */
    public static class ValueGetter implements AppsEntryViewPager.ValueGetter<ContentHelper.ContentCache> {

        @Override
        public String getTitle(ContentHelper.ContentCache item) {
            if (item instanceof PanelEntry) {
                return ((PanelEntry) item).title;
            }
            return item.getName();
        }

        @Override
        public int getIcon(ContentHelper.ContentCache item) {
            return item instanceof PanelEntry ? ((PanelEntry) item).icon : 0;
        }

        @Override
        public String getBadge(ContentHelper.ContentCache item) {
            return item.count > 0 ? String.valueOf(item.count) : null;
        }

        @Override
        public String getTypeText(ContentHelper.ContentCache item) {
            return item instanceof PanelEntry ? ((PanelEntry) item).key : item.getType();
        }

        @Override
        public String getSubtitle(ContentHelper.ContentCache item) {
            return null;
        }
    }

    public String getKey() {
        return key;
    }
}
