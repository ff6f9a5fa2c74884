/*
 * Shows the current user's IM sessions from the local content provider, newest first, with a title
 * filter applied on the device. onActivityCreated starts loader 1, a SessionLoader that queries
 * the sessions joined with their last message on a background thread and reloads when session or
 * message content changes. onLoadFinished keeps each result in loaded and shows it unless a search
 * is active. Typing narrows loaded by a case-insensitive title match into a new list, and clearing
 * the search shows loaded again. A tap opens Chat with the session's target id, type and title.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * The user's IM sessions as the store keeps them (IMSession rows, each joined with its last
 * message), the latest first; a tap opens the session's chat. Loader 1 reads them. While a search
 * runs (inSearch) the list shows the sessions handed to showResults instead.
 */
@FragmentName("IMSessionListFragment")
public class IMSessionListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>,
        AdapterView.OnItemClickListener, SearchBar.OnSearchListener {

    /** The search bar of the layout, when it has one. */
    protected SearchBar searchBar;

    /**
     * Bound to R.id.list in onViewCreated; it is null before then.
     */
    protected ListView listView;

    /**
     * Created in onViewCreated, so the loader callbacks and the search callbacks depend on the
     * view having been built.
     */
    protected SessionAdapter adapter;

    /** Whether the list shows search results rather than every session. */
    protected boolean inSearch;

    /** The sessions loader 1 read last. */
    private ArrayList<SessionAdapter.Session> loaded;

    /**
     * Returns whatever getLayoutId gives, so a subclass that overrides getLayoutId changes this
     * value too.
     */
    @Override
    protected int popBackStackSelf() {
        return getLayoutId();
    }

    /** The screen's layout: a title bar, the list (R.id.list) and its empty view (R.id.empty_view). */
    protected int getLayoutId() {
        return R.layout.pref_list_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new SessionAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // setEmptyView makes the list show this view whenever the adapter's count is 0, which
        // includes the time before loader 1 delivers.
        View emptyView = view.findViewById(R.id.empty_view);
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        // Runs after the list is bound; getView() already returns this view here, because the
        // support Fragment stores it before calling onViewCreated.
        setupViews();
    }

    /** The title and the search bar of the session list. */
    protected void setupViews() {
        UIAction.setTitle(this, R.string.im_session_list_title);
        View bar = getView() == null ? null : getView().findViewById(R.id.search_bar);
        // instanceof also rejects null, so a layout without a search bar leaves searchBar null and
        // sets no listener.
        if (bar instanceof SearchBar) {
            searchBar = (SearchBar) bar;
            searchBar.setOnSearchListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader 1 that already exists, for example across a configuration
        // change, rather than making a new one.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // The user id is fixed when the loader is made; a null id makes it return an empty list.
        return new SessionLoader(getActivity(), getUserId());
    }

    /** Loader 1: the sessions are shown, unless a search shows its own results. */
    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        // Only loader 1 is expected; a result from any other id is ignored.
        if (loader.getId() != 1) {
            return;
        }
        // Stored even during a search, so the next keystroke or clearing the search works on the
        // fresh data.
        loaded = (ArrayList<SessionAdapter.Session>) data;
        if (!inSearch) {
            adapter.setData(loaded);
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        // Drops the reference to the loader's data on reset; adapter may be null if the view was
        // never built.
        loaded = null;
        if (adapter != null) {
            adapter.setData(null);
        }
    }

    /** Shows sessions (none: an empty list) as the list. */
    protected void showResults(ArrayList<SessionAdapter.Session> results) {
        adapter.setData(results);
    }

    /** Typing filters the sessions by title. */
    @Override
    public void onSearchTextChanged(SearchBar view, String queryText) {
        // Any change, even to empty text, counts as a search; only onSearchCleared ends it.
        inSearch = true;
        ArrayList<SessionAdapter.Session> result = new ArrayList<SessionAdapter.Session>();
        if (loaded != null) {
            // Both sides are lowercased, so the key "ab" matches the title "Lab Team"; empty text
            // matches every session that has a title, because String.contains accepts an empty
            // argument.
            String key = queryText.toLowerCase();
            for (SessionAdapter.Session session : loaded) {
                String title = session.getTitle();
                // getTitle falls back to the target id, so a session is skipped only when both its
                // title and its target id are null.
                if (title != null && title.toLowerCase().contains(key)) {
                    result.add(session);
                }
            }
        }
        // The result is a separate list, so a later load does not change what the search shows
        // until the next keystroke.
        showResults(result);
    }

    /** A cleared search shows every session again. */
    @Override
    public void onSearchCleared(SearchBar view) {
        inSearch = false;
        // loaded may still be null before the first load, and the adapter shows that as no rows.
        showResults(loaded);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Taps on positions whose item is not a Session are ignored.
        if (item instanceof SessionAdapter.Session) {
            SessionAdapter.Session session = (SessionAdapter.Session) item;
            startActivity(Chat.createIntent(getActivity(), session.getTargetId(), session.getType(),
                    session.getTitle()));
        }
    }

    /** Reads the user's sessions with their last message, the latest first. */
    public static class SessionLoader extends AsyncTaskLoader<Object> {

        /**
         * The column order is the read order in loadInBackground: index 0 is rsId, through index
         * 7, which is C_COUNT.
         */
        private static final String[] COLUMNS = {"IMSession.rsId", "IMSession.wuId", "IMSession.name",
                "IMSession.logo", "IMSession.type", "IMSession.mTime", "IMMsg.content", "IMSession.C_COUNT"};

        private final String userId;
        private ArrayList<SessionAdapter.Session> result;
        private ForceLoadContentObserver observer;

        public SessionLoader(Context context, String userId) {
            super(context);
            this.userId = userId;
        }

        @Override
        public ArrayList<SessionAdapter.Session> loadInBackground() {
            ArrayList<SessionAdapter.Session> sessions = new ArrayList<SessionAdapter.Session>();
            // With no user id there is no query, just an empty list.
            if (userId == null) {
                return sessions;
            }
            // The join's sub-select takes the user id first (see MGProvider), then the selection's.
            Uri uri = Uri.withAppendedPath(ContentUris2.ImSessionDefinition.CONTENT_URI, "join_last_msg");
            // Sorting on mTime DESC puts the most recently active session first.
            Cursor cursor = getContext().getContentResolver().query(uri, COLUMNS, "IMSession.userId=?",
                    new String[]{userId, userId}, "IMSession.mTime DESC");
            try {
                // A null cursor ends the loop at once; the finally block runs either way.
                while (cursor != null && cursor.moveToNext()) {
                    SessionAdapter.Session session = new SessionAdapter.Session();
                    session.sessionId = cursor.getString(0);
                    session.targetId = cursor.getString(1);
                    session.title = cursor.getString(2);
                    session.avatar = cursor.getString(3);
                    session.type = cursor.getString(4);
                    // NULL times and counts become 0, which the adapter shows as no time and no
                    // unread badge.
                    session.time = cursor.isNull(5) ? 0L : cursor.getLong(5);
                    session.lastMessage = cursor.getString(6);
                    session.unreadCount = cursor.isNull(7) ? 0 : cursor.getInt(7);
                    sessions.add(session);
                }
            } finally {
                ContentHelper.closeCursor(cursor);
            }
            return sessions;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void deliverResult(Object data) {
            // After a reset the result is dropped rather than cached.
            if (isReset()) {
                return;
            }
            // Cached so that onStartLoading can hand it back at once when the loader starts again.
            result = (ArrayList<SessionAdapter.Session>) data;
            // A stopped loader keeps the result without delivering it; the next onStartLoading
            // delivers it.
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onStartLoading() {
            if (result != null) {
                deliverResult(result);
            }
            // Registered once per loader lifetime, with descendants included, so a change to any
            // row under either URI marks the content changed; ForceLoadContentObserver reloads
            // right away while the loader is started.
            if (observer == null) {
                observer = new ForceLoadContentObserver();
                getContext().getContentResolver().registerContentObserver(
                        ContentUris2.ImSessionDefinition.CONTENT_URI, true, observer);
                getContext().getContentResolver().registerContentObserver(ContentUris2.IMMsgUris.URI, true, observer);
            }
            // Loads again when a change arrived while stopped or when nothing has been loaded yet;
            // otherwise the cached list stands.
            if (takeContentChanged() || result == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Cancels any load in progress; the cached result is kept for the next start.
            cancelLoad();
        }

        @Override
        protected void onReset() {
            // Reset undoes onStartLoading: it stops loading, unregisters the observer so the
            // provider is no longer watched, and clears the cache so a restart loads from scratch.
            super.onReset();
            onStopLoading();
            if (observer != null) {
                getContext().getContentResolver().unregisterContentObserver(observer);
                observer = null;
            }
            result = null;
        }
    }

    /** The rows of the session list: avatar, title, last message and time. */
    public static class SessionAdapter extends BaseAdapter {

        /** One IM session: its id, the person or group it is with, and its last message. */
        public static class Session {
            /**
             * These fields are package-private so that SessionLoader fills them straight from the
             * cursor.
             */
            String sessionId;
            String targetId;
            String title;
            String avatar;
            String type;
            String lastMessage;
            long time;
            int unreadCount;

            public String getSessionId() {
                return sessionId;
            }

            /** The person or group number the session is with (wuId). */
            public String getTargetId() {
                return targetId;
            }

            /** The session's name; the number it is with when it has none. */
            public String getTitle() {
                // For example, a null title with target id "n" shows "n".
                return title != null ? title : targetId;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getType() {
                return type;
            }

            public String getLastMessage() {
                return lastMessage;
            }

            public long getTime() {
                return time;
            }

            public int getUnreadCount() {
                return unreadCount;
            }
        }

        private final Context context;
        /**
         * Null means no rows, and getCount then reports 0.
         */
        private ArrayList<Session> data;

        public SessionAdapter(Context context) {
            this.context = context;
        }

        /**
         * Holds the given list itself rather than a copy, and notifies the list view, so callers
         * need no notifyDataSetChanged of their own.
         */
        public void setData(ArrayList<Session> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Session getItem(int position) {
            // Valid only for 0 <= position < getCount().
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Only a missing row is inflated; a recycled row has every field set again below.
                convertView = LayoutInflater.from(context).inflate(R.layout.im_session_list_item, parent, false);
            }
            Session session = getItem(position);
            // The session type goes to UIAction.loadGroupAvatar along with the avatar.
            UIAction.loadGroupAvatar(context, (ImageView) convertView.findViewById(R.id.avatar),
                    session.getAvatar(), session.getType());
            ((TextView) convertView.findViewById(R.id.title)).setText(session.getTitle());
            ((TextView) convertView.findViewById(R.id.content)).setText(session.getLastMessage());
            ((TextView) convertView.findViewById(R.id.time)).setText(
                    session.getTime() > 0L ? DateUtils.formatTime(context, session.getTime()) : null);
            TextView count = (TextView) convertView.findViewById(R.id.unread_count);
            // The badge shows only for a positive count; the text is set either way, so a recycled
            // row never keeps an old number.
            count.setVisibility(session.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            count.setText(String.valueOf(session.getUnreadCount()));
            return convertView;
        }
    }
}
