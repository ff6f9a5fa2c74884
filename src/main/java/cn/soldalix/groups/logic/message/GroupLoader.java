/*
 * Fetches one group row for a user from the groups content URI on a background thread, and keeps
 * the last row so a restart hands it back at once. onStartLoading registers an observer on that
 * URI the first time, delivers the kept row, and forces a load when no row is kept or the observer
 * marked a change. deliverResult stores each result even while the loader is stopped. onReset
 * cancels, unregisters and drops the row, so the next start registers again and reloads.
 */
package cn.soldalix.groups.logic.message;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;

/**
 * Loads one group of the user (its MGroup row, by number) and loads it again when the groups
 * change.
 */
public class GroupLoader extends AsyncTaskLoader<ContentHelper.ContentRecord> {

    private final String groupId;
    private final String groupNumber;
    private final String userId;
    private ContentHelper.ContentRecord result;
    private ForceLoadContentObserver observer;

    public GroupLoader(Context context, String groupId, String groupNumber, String userId) {
        super(context);
        this.groupId = groupId;
        this.groupNumber = groupNumber;
        this.userId = userId;
    }

    @Override
    public ContentHelper.ContentRecord loadInBackground() {
        ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getContext(),
                ContentUris2.Groups.CONTENT_URI, groupNumber, userId);
        // A number may have been reused: the row must be the group asked for.
        if (record != null && groupId != null && record.getId() != null && !groupId.equals(record.getId())) {
            // The check is skipped when either id is null. A null returned here is kept as the
            // result, so every later start forces another load.
            return null;
        }
        return record;
    }

    @Override
    public void deliverResult(ContentHelper.ContentRecord data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            // With notifyForDescendants false, only notifications on this exact URI mark the
            // content changed.
            getContext().getContentResolver().registerContentObserver(ContentUris2.Groups.CONTENT_URI, false, observer);
        }
        if (result != null) {
            deliverResult(result);
        }
        if (result == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        result = null;
    }
}
