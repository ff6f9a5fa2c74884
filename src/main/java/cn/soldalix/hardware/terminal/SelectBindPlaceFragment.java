/*
 * Shows places in a list whose rows give each place's name and floor. The data comes from the
 * passed list when the view is created or, without one, from a request sent in onActivityCreated
 * whose answer arrives in dispatchResponse; both paths go through ofKind before reaching the
 * adapter. Tapping a row returns that Place object to the caller.
 */
package cn.soldalix.hardware.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequestService;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the place a terminal is bound to (kind "1") or the school door it stands at (kind "2"),
 * from the school's places: the list the caller passes, or, when it passes none, the list fetched
 * for the school. Places that carry a type are offered only for their own kind. The chosen place
 * goes back under "place_name".
 */
@FragmentName("SelectBindPlaceFragment")
public class SelectBindPlaceFragment extends BaseRecyclerViewFragment implements BaseQuickAdapter.OnItemClickListener {

    @SimpleAutowire("title")
    private String title;
    @SimpleAutowire("data")
    private ArrayList<PlacesResp.Place> places;
    @SimpleAutowire("type")
    private String kind;
    @SimpleAutowire("school_id")
    private String schoolId;

    private SimpleAdapter<PlacesResp.Place> adapter;

    /**
     * places goes into the intent only when it is not null, so a null list leaves "data" absent
     * and the screen fetches instead.
     */
    public static void startForResult(Fragment from, String title, ArrayList<PlacesResp.Place> places, String kind,
                                      String schoolId, int requestCode) {
        Intent intent = newIntent(from.getContext(), SelectBindPlaceFragment.class);
        intent.putExtra("title", title);
        if (places != null) {
            intent.putExtra("data", places);
        }
        intent.putExtra("type", kind);
        intent.putExtra("school_id", schoolId);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Keeps non-null places whose type is empty, keeps all of them when kind is empty, and
     * otherwise keeps exact matches only; for example kind "2" keeps types "2" and "" but drops
     * "1". Never returns null.
     */
    private List<PlacesResp.Place> ofKind(List<PlacesResp.Place> all) {
        List<PlacesResp.Place> result = new ArrayList<PlacesResp.Place>();
        if (all == null) {
            return result;
        }
        for (PlacesResp.Place place : all) {
            if (place != null && (StringUtils.isEmpty(place.type) || StringUtils.isEmpty(kind) || kind.equals(place.type))) {
                result.add(place);
            }
        }
        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, StringUtils.nullToEmpty(title));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        adapter = new SimpleAdapter<PlacesResp.Place>(R.layout.terminal_group_item) {
            @Override
            protected void convert(BaseRVHolderWrapper holder, PlacesResp.Place item) {
                holder.setText(R.id.key, StringUtils.nullToEmpty(item.name));
                holder.setText(R.id.value, StringUtils.nullToEmpty(item.floorName));
            }
        };
        adapter.setOnItemClickListener(this);
        initLinearLayoutManager();
        recyclerView.setAdapter(adapter);
        // With no passed list, the adapter stays empty until the fetched answer arrives.
        if (places != null) {
            adapter.setNewData(ofKind(places));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetches only when no list was passed and a school id is present; with neither, the list
        // stays empty.
        if (places == null && StringUtils.isNotEmpty(schoolId)) {
            showLoadingById(R.string.please_wait, true);
            ensureHandler();
            new TerminalRequestService(getActivity().getApplicationContext()).getPlaces(schoolId, null,
                    new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Only the answer with request id 16393 is handled here; any other goes to the base class.
        if (response.getRequestInfo().getRequestId() == 16393) {
            dismissLoadingDialog();
            PlacesResp resp = (PlacesResp) response.getData();
            // A null body or a code other than 1 is reported as an error and leaves the list as it
            // was.
            if (resp == null || resp.getCode() != 1) {
                UIAction.handleResponseError(this, getActivity(), response, 0);
                return;
            }
            adapter.setNewData(ofKind(resp.places));
            return;
        }
        super.dispatchResponse(response);
    }

    @Override
    public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
        // getItem may give null for a position outside the data, so such a tap does nothing.
        PlacesResp.Place place = adapter.getItem(position);
        if (place == null) {
            return;
        }
        Intent data = createResultIntent();
        data.putExtra("place_name", place);
        returnResult(data);
    }
}
