/*
 * Filters the chat sessions that loader 1 delivers by title, showing only the matches.
 * onLoadFinished stores the sessions instead of passing them on, so the list stays empty until a
 * search runs. doSearch and search filter the stored sessions, and the overridden showResults
 * shows or hides R.id.empty_view before handing the results to the superclass. A search runs on
 * IME search or done, the hardware search key, or the right title button.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.IMSessionListFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

@FragmentName("SearchAllIMSessionFragment")
public class SearchAllIMSessionFragment extends IMSessionListFragment {

    /**
     * Every session from loader 1; it is the source each search filters and is null before the
     * load finishes.
     */
    private
    ArrayList<SessionAdapter.Session> sessions;


    private void doSearch() {
        // The text is not trimmed, so a key of spaces only still runs a search.
        String key = searchBar.getEditText().getText().toString();

        // search runs only when android.text.TextUtils.isEmpty(key) is false; otherwise the empty state is
        // shown.
        if (!android.text.TextUtils.isEmpty(key)) {
            search(key);
        } else {
            showResults(null);
        }


    }


    public static Intent newIntent(Context context) {
        return IntentUtils.createIntent(context, SearchAllIMSessionFragment.class);
    }


    private void search(String value) {
        // Stays null when nothing matches, and showResults treats null the same as an empty list.
        ArrayList<SessionAdapter.Session> result = null;
        if (Utility.isNotEmpty((Collection<?>) sessions)) {
            // Both sides are lowercased: "Ab" matches the title "xaBy".
            String key = value.toLowerCase();
            for (SessionAdapter.Session sample : sessions) {
                String title = sample.getTitle();

                if (title != null && title.toLowerCase().contains(key)) {
                    if (result == null) {
                        result = new ArrayList<SessionAdapter.Session>();
                    }
                    result.add(sample);
                }
            }
        }

        // The list's own empty view is removed because showResults toggles R.id.empty_view itself.
        if (listView.getEmptyView() != null) {
            listView.setEmptyView(null);
        }

        showResults(result);
    }

    @Override
    public void onSearchTextChanged(SearchBar view, String queryText) {
    }

    @Override
    public void onSearchCleared(SearchBar view) {
        // Clearing the bar leaves search mode and shows the empty state.
        inSearch = false;
        showResults(null);
    }

    @Override
    protected void showResults(ArrayList<SessionAdapter.Session> gresults) {
        // Null or empty results show the empty view; anything else hides it.
        if (!Utility.isNotEmpty((Collection<?>) gresults)) {
            ViewUtil.setVisible(getView().findViewById(R.id.empty_view));
        } else {
            ViewUtil.setGone(getView().findViewById(R.id.empty_view));
        }

        super.showResults(gresults);
    }

    @Override
    public synchronized void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() == 1) {
            // The sessions are stored but not passed to the superclass, so the full list is never
            // shown. Other loaders go to the superclass as usual.
            sessions = (ArrayList<SessionAdapter.Session>) data;
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_list_with_search;
    }

    @Override
    protected void setupViews() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.hideView(view, R.id.title_right_img_btn);
        UIAction.setRightTextButton(view, R.string.search, this);

        searchBar = (SearchBar) view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);

        // The keyboard request is posted with a 100 ms delay instead of being made during
        // onViewCreated.
        searchBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(getActivity(),
                        searchBar.getEditText());
            }
        }, 100);

        searchBar.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    doSearch();
                }
                return false;
            }
        });

        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
                    doSearch();
                }

                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only the right title button starts a search; every click also reaches the superclass
        // first.
        switch (v.getId()) {
            case R.id.title_right_btn:
                doSearch();
                break;
            default:
                break;
        }
    }
}
