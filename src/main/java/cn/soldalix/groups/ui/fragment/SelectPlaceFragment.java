/*
 * Shows a checkable list of the screen places for a group's school, used as one page of a wider
 * publishing flow. newInstance packs the arguments and onCreate reads them back. onActivityCreated
 * looks up the group on the phone to get its school id and requests the places. dispatchResponse
 * turns each place into a GroupInfo whose groupId is the place id as a string. convertItem,
 * onItemClick and getPlaceSelectResult all compare entries through idOf against selectedIds, so
 * preselected ids must be place ids written as strings.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.RequestManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelectResult;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The "places" page of publishing to the screens: the screen places of the school of the group
 * ("group_number"; request 65538), those of "is_selected" (their ids) checked, one at a time with
 * "single_select". Above the list, the page's title and tip. {@link #getPlaceSelectResult} gives
 * the places chosen, each as a GroupInfo (its id and name).
 */
@FragmentName("SelectPlaceFragment")
public class SelectPlaceFragment extends SimpleListFragment<GroupInfo> {

    /**
     * String ids matching idOf, for example place id 12 is stored as "12".
     */
    private final ArrayList<String> selectedIds = new ArrayList<String>();
    private String groupNumber;
    private String title;
    private String tip;
    private boolean singleSelect;

    public static SelectPlaceFragment newInstance(ArrayList<String> selectedIds, String groupNumber, String messageType,
            String title, String tip, boolean showTip, boolean singleSelect) {
        Bundle b = new Bundle();
        b.putStringArrayList("is_selected", selectedIds);
        b.putString("group_number", groupNumber);
        b.putString("message_type", messageType);
        // With showTip false, both title and tip are null and onViewCreated adds no header.
        b.putString("title", showTip ? title : null);
        b.putString("tip", showTip ? tip : null);
        b.putBoolean("single_select", singleSelect);
        SelectPlaceFragment f = new SelectPlaceFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_check;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments are read as an empty bundle, so each field gets its default.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupNumber = args.getString("group_number");
        title = args.getString("title");
        tip = args.getString("tip");
        singleSelect = args.getBoolean("single_select", false);
        ArrayList<String> ids = args.getStringArrayList("is_selected");
        if (ids != null) {
            // The ids are copied into this fragment's own list, which the click handler then
            // changes.
            selectedIds.addAll(ids);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A header is added when either text is present, for example title "Rooms" and tip "Pick
        // one" show as "Rooms\nPick one".
        if (!StringUtils.isEmpty(title) || !StringUtils.isEmpty(tip)) {
            View header = addHeader(R.layout.list_section_item);
            TextView text = (TextView) header.findViewById(R.id.section_title);
            text.setText(StringUtils.emptyIfNull(title) + (StringUtils.isEmpty(tip) ? "" : "\n" + tip));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Finds the group on the phone by number; without it, or without a school id, no request
        // is sent and the list stays empty.
        ContentHelper.ContentRecord group = StringUtils.isEmpty(groupNumber) ? null
                : ContentHelper.ContentRecord.query(getActivity(), groupNumber);
        if (group == null || StringUtils.isEmpty(group.getSchoolId())) {
            return;
        }
        ensureHandler();
        new RequestManager(getAppContext()).getVisionPlaces(group.getSchoolId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 65538) {
            super.dispatchResponse(response);
            return;
        }
        VVisionResp resp = (VVisionResp) response.getData();
        // A null body is shown as an error; a body with no places gives an empty list.
        if (resp == null) {
            showResponseError(response);
            return;
        }
        List<GroupInfo> places = new ArrayList<GroupInfo>();
        if (resp.visionPlaces != null) {
            for (VVisionResp.Place place : resp.visionPlaces) {
                GroupInfo info = new GroupInfo();
                // id and groupId both come from the same place id; a null place id leaves both
                // null.
                info.setId(place.placeId);
                info.setGroupId(place.placeId == null ? null : String.valueOf(place.placeId));
                info.setName(place.name);
                places.add(info);
            }
        }
        // The loaded places replace any items shown before.
        setItems(places);
    }

    /**
     * The single key used by every comparison with selectedIds.
     */
    private static String idOf(GroupInfo info) {
        return info.getGroupId();
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, GroupInfo item) {
        super.convertItem(helper, item);
        helper.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
        CheckBox box = (CheckBox) helper.getView(R.id.chk_is_work_on);
        // Not clickable, so taps reach onItemClick instead of toggling the box by itself.
        box.setClickable(false);
        box.setChecked(selectedIds.contains(idOf(item)));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupInfo item = (GroupInfo) adapter.getItem(position);
        String id = item == null ? null : idOf(item);
        if (id == null) {
            return;
        }
        // A successful remove unchecks the row; otherwise the id is added, after clearing in
        // single-select mode. For example, single-select with ["3"] and a tap on "5" gives ["5"],
        // and tapping "5" again gives [].
        if (!selectedIds.remove(id)) {
            if (singleSelect) {
                selectedIds.clear();
            }
            selectedIds.add(id);
        }
        // Redraws every row so the check marks follow selectedIds.
        adapter.notifyDataSetChanged();
    }

    /** The places chosen (a notice goes to these, however many of the listed places they are). */
    public GroupSelectResult getPlaceSelectResult() {
        GroupSelectResult result = new GroupSelectResult();
        // Before the list adapter exists, the result is empty.
        List<GroupInfo> all = adapter == null ? new ArrayList<GroupInfo>() : adapter.getData();
        for (GroupInfo info : all) {
            // Only loaded places are returned, so preselected ids that match no loaded place are
            // left out, and the result is empty until the response arrives.
            if (selectedIds.contains(idOf(info))) {
                result.add(info);
            }
        }
        return result;
    }
}
