/*
 * Lets the user pick items from a list whose rows use a layout with a check box. Subclasses can
 * put a select-all row and a search bar above the list as adapter headers. onActivityCreated runs
 * the parent setup first and then calls afterActivityCreated, the hook that subclasses fill in.
 */
package cn.soldalix.architecture.publish_to_vscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

@FragmentName("BaseSelectFragment")
public class BaseSelectFragment<T> extends SimpleListFragment<T> {

    /**
     * Label of the select-all header. It stays null until createSelectAllHeader runs, so
     * setHeaderText checks it with ViewUtil.isValid before writing.
     */
    protected TextView selectAllView;


    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check;
    }

    /**
     * Inflates the header against recyclerView without attaching it and sends clicks on its group
     * view to this fragment. It adds the header to the adapter only when the adapter already
     * exists; otherwise it just returns the view.
     */
    public ViewGroup createSelectAllHeader() {
        ViewGroup v = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.select_all_view, recyclerView, false);
        ViewGroup group = (ViewGroup) v.findViewById(R.id.group);
        group.setOnClickListener(this);
        selectAllView = (TextView) v.findViewById(R.id.text);
        selectAllView.setText(R.string.select_all);
        if (adapter != null) {
            ((BaseQuickAdapter)adapter).addHeaderView(v);
        }
        return v;
    }

    public void setHeaderText(int stringId) {
        if (ViewUtil.isValid(selectAllView)) {
            selectAllView.setText(stringId);
        }
    }

    protected void afterActivityCreated() {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        afterActivityCreated();
    }


    /**
     * Works the same way as createSelectAllHeader: the search bar becomes a header only if the
     * adapter exists, and the SearchBar inside it is returned.
     */
    protected SearchBar addSearchBar(SearchBar.OnSearchListener listener) {
        View searchBar = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar, recyclerView, false);
        SearchBar sb = (SearchBar) searchBar.findViewById(R.id.search_bar);
        sb.setOnSearchListener(listener);
        if (adapter != null) {
            ((BaseQuickAdapter)adapter).addHeaderView(searchBar);
        }
        return sb;
    }
}
