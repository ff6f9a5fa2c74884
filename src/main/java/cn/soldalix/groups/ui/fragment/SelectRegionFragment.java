/*
 * Shows one level of the region tree as a list and walks down it. The arguments fix the level and
 * its parent, onActivityCreated asks GroupManager for that level's rows, and handleResponse fills
 * the adapter with the one list that matches the level. Tapping a province or city opens another
 * copy of this screen one level lower, for a result. Tapping an area ends the chain, and each
 * screen above hands its child's result data on to its own caller as it came.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.school.data.RegionResponse;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an area: the provinces (type "1"), then the cities of the one tapped (type "2"), then the
 * areas of the city (type "3"); the area picked goes back to the first caller as AreaItem JSON
 * under "text", its cityId set. Arguments: "type", "parent_id", "title".
 */
@FragmentName("SelectRegionFragment")
public class SelectRegionFragment extends BaseListFragment3 {

    /**
     * Request code for the next level's screen; onActivityResult forwards only results that carry
     * it.
     */
    private static final int REQUEST_NEXT_LEVEL = 1;

    private String type;
    private String parentId;
    private String title;
    private RegionAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        type = args == null ? null : args.getString("type");
        // A missing or empty type starts at the provinces, so a screen opened with no arguments
        // shows the top level. parent_id and title may stay null, and a null title shows as empty.
        if (StringUtils.isEmpty(type)) {
            type = "1";
        }
        parentId = args == null ? null : args.getString("parent_id");
        title = args == null ? null : args.getString("title");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, StringUtils.emptyIfNull(title));
        adapter = new RegionAdapter(getActivity());
        // The adapter must exist before onActivityCreated sends the request, because
        // handleResponse writes into it.
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareRequest();
        showLoading();
        // parentId is null at the top level. handleResponse treats request id 390 as this load's
        // reply.
        new GroupManager(getActivity().getApplicationContext()).loadRegions(type, parentId,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Any other request id goes to the base class untouched.
        if (response.getRequestInfo().getRequestId() != 390) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        RegionResponse resp = (RegionResponse) response.getData();
        // A missing body or a code other than 1 counts as failure, and the list keeps the rows it
        // had.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        // Only the list for this screen's level is used: on a type "2" screen, provinces in the
        // reply are ignored. A null list leaves the screen empty.
        List<Object> rows = new ArrayList<>();
        if ("1".equals(type) && resp.getProvinces() != null) {
            rows.addAll(resp.getProvinces());
        } else if ("2".equals(type) && resp.getCitys() != null) {
            rows.addAll(resp.getCitys());
        } else if ("3".equals(type) && resp.getAreas() != null) {
            rows.addAll(resp.getAreas());
        }
        adapter.setData(rows);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a header row gives a negative data index and is ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        Object item = parent.getItemAtPosition(position);
        if (item instanceof RegionResponse.ProvinceItem) {
            RegionResponse.ProvinceItem province = (RegionResponse.ProvinceItem) item;
            openLevel("2", province.getProvinceId(), province.getProvince());
        } else if (item instanceof RegionResponse.CityItem) {
            RegionResponse.CityItem city = (RegionResponse.CityItem) item;
            openLevel("3", city.getCityId(), city.getCity());
        } else if (item instanceof RegionResponse.AreaItem) {
            RegionResponse.AreaItem area = (RegionResponse.AreaItem) item;
            // An area without a city takes it from parentId, which on a type "3" screen is the
            // tapped city's id. For example, parent_id "310100" sets cityId to 310100.
            // Long.valueOf throws on a parentId that is not a number.
            if (area.cityId == null && !StringUtils.isEmpty(parentId)) {
                area.cityId = Long.valueOf(parentId);
            }
            returnText(area.toJson());
        }
    }

    /**
     * The next level gets the row's id as its parent_id and the row's name as its title. A row
     * without an id does nothing.
     */
    private void openLevel(String nextType, Long id, String name) {
        if (id == null) {
            return;
        }
        startActivityForResult(NormalActivity.buildSelectIntent(getActivity(), nextType, String.valueOf(id), name),
                REQUEST_NEXT_LEVEL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancels and empty results go to the base class, and this screen
        // stays open.
        if (requestCode == REQUEST_NEXT_LEVEL && resultCode == Activity.RESULT_OK && data != null) {
            // The area picked further down goes back to this screen's caller.
            returnResult(data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The rows: a province, city or area by its name. */
    static class RegionAdapter extends BaseListAdapter<Object> {

        RegionAdapter(android.content.Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a view is inflated only when none is offered.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.pref_item, parent, false);
            }
            Object item = getItem(position);
            String name;
            if (item instanceof RegionResponse.ProvinceItem) {
                name = ((RegionResponse.ProvinceItem) item).getProvince();
            } else if (item instanceof RegionResponse.CityItem) {
                name = ((RegionResponse.CityItem) item).getCity();
            } else {
                name = ((RegionResponse.AreaItem) item).getArea();
            }
            ((TextView) convertView.findViewById(R.id.key)).setText(StringUtils.emptyIfNull(name));
            return convertView;
        }
    }
}
