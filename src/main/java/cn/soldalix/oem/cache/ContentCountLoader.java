/*
 * Loads, off the main thread, a map from ID to count for one group, member list and optional
 * filter list through MessageQuery.queryCounts, and reloads when either message URI reports a
 * change.
 */
package cn.soldalix.oem.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.MessageQuery;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.message.AsyncMapLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 加载 ID 到数量的映射, 数据变化时重新加载
 */
public class ContentCountLoader extends AsyncMapLoader<String, Integer> {

    private String groupId;
    private ArrayList<String> memberIds;
    private ArrayList<String> filterIds;

    public ContentCountLoader(Context context, String groupId, ArrayList<String> memberIds) {
        super(context);
        this.groupId = groupId;
        this.memberIds = memberIds;
        // Reloads triggered by content changes run at most once per 500 ms, so a burst of message
        // updates collapses into one query.
        setUpdateThrottle(500);
    }

    @Override
    protected Loader.ForceLoadContentObserver createObserver() {
        Loader.ForceLoadContentObserver observer = new Loader.ForceLoadContentObserver();
        ContentResolver resolver = getContext().getContentResolver();
        // notifyForDescendants is false, so only notifications on exactly these two URIs force a
        // reload.
        resolver.registerContentObserver(ContentUris2.MessageTable.CONTENT_URI,  false, observer);
        resolver.registerContentObserver(ContentUris2.MessageTable.CHANGE_URI,  false, observer);
        return observer;
    }

    /**
     * Only stored; the new filter takes effect on the next load, not immediately.
     */
    public void setFilterIds(ArrayList<String> filterIds) {
        this.filterIds = filterIds;
    }

    @Override
    public HashMap<String, Integer> loadInBackground() {
        HashMap<String, Integer> infos = MessageQuery.queryCounts(getContext(), groupId, memberIds, filterIds);
        // A null query result becomes an empty map, so consumers never receive null.
        if(null == infos) infos = new HashMap<>();

        return infos;
    }
}
