/*
 * A one-list activity for picking a rated group. newIntent stores the group number, and
 * createFragment hands the intent to PickerFragment. The fragment resolves the group's id from the
 * local content record and requests the groups under rating with request id 325. It turns each
 * returned group into a DormRatingData.Place, lists the names, and returns the place that is
 * tapped. A missing group number, a missing local id or an empty reply shows the empty view.
 */
package app.ui.rating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 选择宿舍: the groups under rating of the group "group_number" (GroupManager.getRattingGroups, 325); the
 * one tapped goes back as a DormRatingData.Place (its number, id and name) Parcelable under "data".
 */
public class CategoryPickerActivity extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupNumber) {
        return new Intent(context, CategoryPickerActivity.class).putExtra("group_number", groupNumber);
    }

    @Override
    protected Fragment createFragment() {
        // The activity's intent is what PickerFragment reads "group_number" from through
        // getArguments.
        return newFragment(PickerFragment.class, getIntent());
    }

    /** The list of the screen. */
    public static class PickerFragment extends SimpleListFragment<DormRatingData.Place> {

        @Override
        protected int getItemLayoutId() {
            // Row layout with key and value views, which convertItem fills.
            return R.layout.pref_item;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setTitleRes(R.string.dormitory_select_title);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            String groupNumber = getArguments() == null ? null : getArguments().getString("group_number");
            // The local id lookup runs only for a non-empty group number; otherwise the id stays
            // null.
            String groupId = StringUtils.isEmpty(groupNumber) ? null
                    : ContentHelper.ContentRecord.queryGroupId(getActivity(), groupNumber);
            // No request is sent without an id; the empty view shows at once.
            if (StringUtils.isEmpty(groupId)) {
                showEmptyView();
                return;
            }
            ensureHandler();
            showLoadingDialog();
            new GroupManager(getAppContext()).getRattingGroups(groupId, getCurrentUserId(), null, null,
                    new WeakRefResponseListener(this));
        }

        @Override
        protected void dispatchResponse(Response response) {
            // Replies that arrive after detach are dropped, so no list or dialog is touched.
            if (!isAdded()) {
                return;
            }
            // Only request 325 is handled here; others go to the base class.
            if (response.getRequestInfo().getRequestId() != 325) {
                super.dispatchResponse(response);
                return;
            }
            dismissLoadingDialog();
            GroupResp resp = (GroupResp) response.getData();
            List<DormRatingData.Place> places = new ArrayList<>();
            if (resp != null && resp.getGroups() != null) {
                for (GroupInfo group : resp.getGroups()) {
                    DormRatingData.Place place = new DormRatingData.Place();
                    // groupId holds the group's number and id holds its numeric id as a string;
                    // for example, number "g1" with id 42 gives groupId "g1" and id "42", and a
                    // null id stays null.
                    place.groupId = group.getNumber();
                    place.id = group.getId() == null ? null : String.valueOf(group.getId());
                    place.name = group.getName();
                    places.add(place);
                }
            }
            // setItems runs even with an empty list, so the list always matches the latest reply.
            setItems(places);
            if (places.isEmpty()) {
                showEmptyView();
            }
        }

        @Override
        public void convertItem(BaseRVHolderWrapper holder, DormRatingData.Place item) {
            super.convertItem(holder, item);
            holder.setText(R.id.key, StringUtils.emptyIfNull(item.name));
            // The value column is blanked, because rows can be reused.
            holder.setText(R.id.value, "");
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            super.onItemClick(adapter, view, position);
            DormRatingData.Place place = (DormRatingData.Place) adapter.getItem(position);
            if (place == null) {
                return;
            }
            Intent data = new Intent();
            data.putExtra("data", place);
            returnResult(data);
        }
    }
}
