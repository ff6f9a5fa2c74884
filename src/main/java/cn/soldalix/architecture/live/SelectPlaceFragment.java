/*
 * Lists the places for a school and returns the chosen one to the caller as "id" and "name"
 * extras. newIntent packs the school id and group number, and onCreate reads the school id back
 * from the arguments. onActivityCreated starts the place request, shows a loading dialog and adds
 * a header holding a fixed "normal live" row. handleResponse fills the list when the response has
 * request id 65538 and passes any other response to the superclass. Tapping the header row returns
 * id 0, and tapping a list row returns that place's placeId.
 */
package cn.soldalix.architecture.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.RequestManager;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

@FragmentName("ConsoleSelectPlaceFragment")
public class SelectPlaceFragment extends BaseListFragment<VVisionResp.Place> {

    public String schoolId;

    public static Intent newIntent(Context context, String schoolId, String groupNumber) {
        Intent intent = BaseFragment.newIntent(context, SelectPlaceFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("school_id", schoolId);
        return intent;
    }


    @Override
    protected boolean isFirstPageEnabled() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // schoolId scopes the place request made in onActivityCreated.
        schoolId = arguments.getString("school_id");
        arguments.getString("group_number");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.select_record_place_list);
        ensureHandler();
        // The loading dialog shown next is dismissed in handleResponse when the matching response
        // arrives.
        new RequestManager(getAppContext()).getVisionPlaces(schoolId, new WeakRefResponseListener(this));
        showLoadingMessage(R.string.loading_data);
        View root = addListHeader(R.layout.console_select_place_header_view);
        View item = root.findViewById(R.id.normal_live_item);
        item.setOnClickListener(this);
        TextView key = item.findViewById(R.id.key);
        key.setText(R.string.normal_live);
        View sectionItem = root.findViewById(R.id.section_title_item);
        TextView sectionTitle = sectionItem.findViewById(R.id.section_title);
        sectionTitle.setText(R.string.place_live);
    }

    @Override
    public void convert(BaseRVHolderWrapper helper, VVisionResp.Place item) {
        super.convert(helper, item);
        helper.setText(R.id.key, StringUtils.nullToEmpty(item.name));
        helper.setText(R.id.value, StringUtils.nullToEmpty(item.getDisplayValue()));
        helper.setGone(R.id.arrow,false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Dismisses the loading dialog and replaces the adapter's whole data set with the returned
        // places.
        if (response.getRequestInfo().getRequestId() == 65538) {
            dismissLoadingDialog();
            VVisionResp json = (VVisionResp) response.getData();
            listAdapter.setNewData(json.visionPlaces);
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.normal_live_item) {
            Intent intent = new Intent();
            // Id 0 marks the normal live option; the caller reads it with getLongExtra and a
            // default of 0, so placeId ends up 0 in this case.
            intent.putExtra("id", 0);
            intent.putExtra("name", getString(R.string.normal_live));
            returnResult(intent);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads the place at the clicked position from the adapter data and returns its placeId
        // and name.
        VVisionResp.Place place = listAdapter.getData().get(position);
        Intent intent = new Intent();
        intent.putExtra("id", place.placeId);
        intent.putExtra("name", place.name);
        returnResult(intent);
    }

}
