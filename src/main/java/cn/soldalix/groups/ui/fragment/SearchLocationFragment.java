/*
 * Lists the places the map SDK's POI search finds. The search bar added as a list header submits
 * the typed words. The PoiSearch made in onActivityCreated runs a city search, and onGetPoiResult
 * puts the hits into the list. A tap returns the place's name, address and coordinates. The
 * PoiSearch lives from onActivityCreated until onDestroyView destroys it.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 搜索地址 (BaseSearchLocation): the places the map's search finds for the words typed (the intent's "title" above);
 * the one tapped goes back as "name", "address", "latitude" and "longitude".
 */
public class SearchLocationFragment extends SimpleListFragment<PoiInfo> implements SearchBar.UserSearchListener,
        OnGetPoiSearchResultListener {

    /**
     * Set from onActivityCreated to onDestroyView; searches and their results both belong to that
     * span.
     */
    private PoiSearch poiSearch;

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing or empty "title" falls back to the stock search title.
        String title = getArguments() == null ? null : getArguments().getString("title");
        UIAction.setTitle(this, StringUtils.isEmpty(title) ? getString(R.string.search_location_title) : title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SearchBar) addHeader(R.layout.search_location_bar)).setUserSearchListener(this);
        // This fragment is its own result listener, so search results arrive in onGetPoiResult.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
    }

    @Override
    public void onDestroyView() {
        // destroy releases the SDK search, and nulling the field keeps it from being destroyed
        // twice.
        if (poiSearch != null) {
            poiSearch.destroy();
            poiSearch = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSubmit(SearchBar view, String text) {
        // Leading and trailing spaces are trimmed from the keyword before searching.
        poiSearch.searchInCity(new PoiCitySearchOption().keyword(text.trim()));
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // A result that arrives after the fragment is detached is dropped.
        if (!isAdded()) {
            return;
        }
        // When there is no POI list, a failure toast is shown and the list is still replaced with
        // an empty one, so earlier hits do not stay on screen.
        if (result.getAllPoi() == null) {
            showShortToastResAlt(R.string.search_location_failed);
        }
        setItems(result.getAllPoi() == null ? new ArrayList<PoiInfo>() : result.getAllPoi());
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, PoiInfo item) {
        super.convertItem(helper, item);
        // A null name or address shows as empty text.
        helper.setText(R.id.key, StringUtils.emptyIfNull(item.name));
        helper.setText(R.id.value, StringUtils.emptyIfNull(item.address));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        PoiInfo poi = (PoiInfo) adapter.getItem(position);
        // A null item at the tapped position returns nothing and keeps the screen open.
        if (poi == null) {
            return;
        }
        returnResult(createResultIntent().putExtra("name", poi.name).putExtra("address", poi.address)
                .putExtra("latitude", poi.location.latitude).putExtra("longitude", poi.location.longitude));
    }
}
