/*
 * Searches the sub-groups of a fixed set of group types on the device, matching the typed text
 * against group names. Loader 111 fetches the groups, and onLoadFinished flattens every entry's
 * sub-groups into groups. doSearch then filters that list into the adapter's own data list, so a
 * search only finds something after the first load has finished. Tapping a result strips its
 * sub-groups and hands the group to OEMMainActivity as a JSON extra.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.logic.loader.TypedGroupListLoader;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.oem.acvtivity.OEMMainActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("SeachAllGroupFragment")
public class SearchAllGroupFragment extends SimpleListFragment<GroupListLoader.Group> implements LoaderManager.LoaderCallbacks, SearchBar.UserSearchListener {

    /**
     * The last trimmed text submitted; onLoadFinished resets it to null so the next submit runs
     * even when the text has not changed.
     */
    private String keyword;

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_rv_with_search_title;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_home_group;
    }

    /**
     * Kept across onCreateLoader calls so a restart reuses the same loader instead of building a
     * new one.
     */
    private TypedGroupListLoader loader;
    private EditText editText;
    /**
     * Flattened sub-groups from the latest load; it stays null until loader 111 first finishes.
     */
    private ArrayList<GroupListLoader.Group> groups;


    /**
     * Submitting the same trimmed text twice does nothing until the next load. The keyword is saved before the empty
     * check, so after an empty submit a second empty submit returns silently without the message.
     */
    private void doSearch() {
        String txt = editText.getText().toString().trim();
        if (StringUtils.isEqual(txt, keyword)) {
            return;
        }
        keyword = txt;

        if (StringUtils.isEmpty(keyword)) {
            showMessage("内容不能为空");
            return;
        }

        // Keyword is non-empty here, so the old matches are cleared before the list is refilled.
        if (StringUtils.isNotEmpty(keyword)) {
            adapter.getData().clear();
        }

        // The adapter's own backing list: adding to it changes what is shown, which is why
        // notifyDataSetChanged follows the loop.
        List<GroupListLoader.Group> result = adapter.getData();

        // Before the first load, groups is null and the search leaves the list empty.
        if (Utility.isNotEmpty((Collection<?>) groups)) {
            for (GroupListLoader.Group n : groups) {
                String name = n.getName();
                // The match is case-sensitive: "ab" finds "xaby" but not "xABy".
                if (StringUtils.isNotEmpty(name) && name.contains(txt)) {
                    result.add(n);
                }
            }
        }
        adapter.notifyDataSetChanged();

    }

    public static Intent newIntent(Context context) {
        return IntentUtils.createIntent(context, SearchAllGroupFragment.class);
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, GroupListLoader.Group item) {
        super.convertItem(helper, item);

        // The default avatar depends on the group's type.
        ImageLoader.displayImage(getActivity(), item.getLogo(), (ImageView) helper.getView(R.id.avatar), UIAction.getDefaultAvatar(item.getType()));
        helper.setText(R.id.name, StringUtils.nonNull(item.getName()));

    }

    @Override
    public void onSubmit(SearchBar view, String queryText) {
        doSearch();
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        super.onRightButtonClick(view, id);
        doSearch();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 111 must match the cases in onCreateLoader and onLoadFinished.
        getLoaderManager().initLoader(111, null, this);
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
                    doSearch();
                }
                // Returning false leaves the key event unconsumed, so other handlers still see it.
                return false;
            }
        });
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts from an empty mutable list so doSearch can clear it and add to it.
        adapter.setNewData(new ArrayList<>());
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTextButton(view, R.string.search, this);
        editText = (EditText) view.findViewById(R.id.text);
        ((SearchBar) view.findViewById(R.id.search_bar)).setUserSearchListener(this);
        editText.setHint(R.string.input_key_word);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    doSearch();
                }
                // Returning false leaves the editor action unconsumed.
                return false;
            }
        });
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 111: {
                // These type codes go to the loader as strings.
                String[] Q = {"1", "2", "5", "11", "10", "9", "15", "17", "19", "22", "23", "21"};
                GroupListLoader localLoader = loader;
                // The first call builds the loader. Later calls set the types again and call
                // onContentChanged to force a reload.
                if (localLoader == null) {
                    loader = new TypedGroupListLoader(getAppContext(), getUserId(), Q, null);
                    loader.setRefresh(false);
                } else {
                    localLoader.setTypes(Q);
                    loader.setRefresh(false);
                    localLoader.onContentChanged();
                }
                return loader;
            }
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        GroupListLoader.Group item = (GroupListLoader.Group) adapter.getItem(position);
        // Sub-groups are dropped so the JSON extra carries only this group's own fields. This
        // changes the listed object itself.
        item.setGroups((ArrayList<GroupListLoader.Group>) null);

        Intent intent = OEMMainActivity.createIntent(getActivity(), true);
        intent.putExtra("json", JsonUtils.getGson().toJson(item));
        startActivity(intent);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 111: {

                ArrayList<GroupListLoader.Group> datas = (ArrayList<GroupListLoader.Group>) data;
                // Each load starts a fresh list, so groups from the previous load are not kept.
                SearchAllGroupFragment.this.groups = new ArrayList<>();
                keyword = null;

                // Flatten the sub-groups of every loaded entry
                for (GroupListLoader.Group sample : datas) {
                    // Only sub-groups are collected; the top-level entries themselves never become
                    // search results.
                    if (Utility.isNotEmpty((Collection<?>) sample.getGroups())) {
                        groups.addAll(sample.getGroups());
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Nothing is released, so groups keeps the last loaded data.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }
}
