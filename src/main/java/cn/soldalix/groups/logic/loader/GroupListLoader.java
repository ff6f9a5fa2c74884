package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.database.Cursor;

import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.message.AbstractLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the user's groups kept in MGroup (removed ones left out), of the given types when types
 * are set, as a tree: a group whose parent is among the loaded groups is one of that parent's
 * groups, the others are the top level the loader delivers. Each start delivers the kept tree and
 * loads anew when the content changed, nothing is kept, or refresh is set.
 */
public class GroupListLoader extends AbstractLoader<ArrayList<GroupListLoader.Group>> {

    /** The status of a group the user left or that was removed. */
    private static final String STATUS_REMOVED = "d";

    private static final String[] PROJECTION = {"gId", "number", "name", "logo", "type", "pId"};

    private final String userId;
    private String[] types;
    private boolean refresh = true;

    public GroupListLoader(Context context, String userId, String[] types) {
        super(context);
        this.userId = userId;
        this.types = types;
    }

    /** One group with the groups under it. */
    public static class Group {
        private String id;
        private String number;
        private String name;
        private String logo;
        private String type;
        private String parentId;
        private ArrayList<Group> groups;

        public String getId() {
            return id;
        }

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getType() {
            return type;
        }

        public String getParentId() {
            return parentId;
        }

        public ArrayList<Group> getGroups() {
            return groups;
        }

        public void setGroups(ArrayList<Group> groups) {
            this.groups = groups;
        }
    }

    /** The types of group to load (all when null); takes effect on the next load. */
    public void setTypes(String[] types) {
        this.types = types;
    }

    /** Whether each start loads anew even when a tree is kept. */
    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    @Override
    protected void onStartLoading() {
        if (refresh && result != null) {
            onContentChanged();
        }
        super.onStartLoading();
    }

    /** Whether a loaded group goes into the tree; all do here. */
    protected boolean accept(Group group) {
        return true;
    }

    @Override
    public ArrayList<Group> loadInBackground() {
        StringBuilder selection = new StringBuilder("userId=? AND (status IS NULL OR status<>?)");
        ArrayList<String> args = new ArrayList<>();
        args.add(userId == null ? "" : userId);
        args.add(STATUS_REMOVED);
        String[] wanted = types;
        if (wanted != null && wanted.length > 0) {
            selection.append(" AND type IN (");
            for (int i = 0; i < wanted.length; i++) {
                selection.append(i == 0 ? "?" : ",?");
            }
            selection.append(')');
            args.addAll(Arrays.asList(wanted));
        }
        Map<String, Group> byId = new LinkedHashMap<>();
        Cursor c = null;
        try {
            c = getContext().getContentResolver().query(ContentUris2.Groups.CONTENT_URI, PROJECTION,
                    selection.toString(), args.toArray(new String[0]), "sort ASC");
            while (c != null && c.moveToNext()) {
                Group g = new Group();
                g.id = c.getString(0);
                g.number = c.getString(1);
                g.name = c.getString(2);
                g.logo = c.getString(3);
                g.type = c.getString(4);
                g.parentId = c.getString(5);
                if (g.id != null && accept(g)) {
                    byId.put(g.id, g);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        ArrayList<Group> top = new ArrayList<>();
        for (Group g : byId.values()) {
            Group parent = g.parentId == null || g.parentId.equals(g.id) ? null : byId.get(g.parentId);
            if (parent != null) {
                if (parent.groups == null) {
                    parent.groups = new ArrayList<>();
                }
                parent.groups.add(g);
            } else {
                top.add(g);
            }
        }
        return top;
    }
}
