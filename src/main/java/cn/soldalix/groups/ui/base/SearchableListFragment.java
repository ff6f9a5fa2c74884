/*
 * Adds a search bar above a SimpleListFragment list. onViewCreated finds the bar and its input in
 * the inflated content, registers this fragment as the bar's search listener, and fills the input
 * hint from getSearchHint. Subclasses override the empty onSearchTextChanged and onSearchCleared
 * to react to input, and hasSearchAction to add a search button to the title bar.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 *
 * 带有 search bar 的列表
 *
 */
@FragmentName("WithSearchBarFragment")
public abstract class SearchableListFragment<T> extends SimpleListFragment<T> implements SearchBar.OnSearchListener {

    /**
     * 搜索输入框
     */
    private EditText searchInput;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 如有搜索，创建toolbar按钮
        if (hasSearchAction()) {
            // hasSearchAction defaults to false, so this button appears only for subclasses that
            // turn it on.
            UIAction.setTitleRightText(view, R.string.search, this);
        }

        // The content layout must contain R.id.search_bar and R.id.text. Subclasses overriding
        // popBackStackSelf must keep both ids.
        SearchBar searchBar = (SearchBar) view.findViewById(R.id.search_bar);

        searchBar.setBackgroundResource(R.color.white);

        searchBar.setOnSearchListener(this);

        searchInput = (EditText) view.findViewById(R.id.text);
        // A return of 0 keeps the layout's own hint. Any other id is formatted into
        // search_message_hint through getFormattedString.
        int searchHintRes = getSearchHint();
        if (searchHintRes != 0) {
            searchInput.setHint(getFormattedString(R.string.search_message_hint, searchHintRes));
        }
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String text) {

    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.pref_rv_with_search;
    }

    protected abstract int getSearchHint();

    /**
     * 是否有搜索Item
     *
     * @return true 有，false 没有默认 false
     */
    public boolean hasSearchAction() {
        return false;
    }
}
