/*
 * Lists the current user's groups from the phone's content and keeps a list of picked group ids
 * that each tap toggles. When the OK button in the title bar is tapped, it hands a copy of that
 * list to forwardToGroups. The adapter reads the same list to check its boxes, so a change shows
 * after notifyDataSetChanged. Only the reply to request 1028 is handled here: success closes the
 * screen, and any other result shows the error and keeps the picks.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the groups to forward something to: the user's groups, each with a check box; OK hands
 * the ids of the picked groups to forwardToGroups, which sends the forward (request 1028). A
 * forward that went through closes the screen.
 */
public abstract class BaseForwardFragment extends BaseListFragment3 {

    /**
     * Shared with GroupAdapter by reference. It holds each group id at most once, since a tap
     * removes an id that is present and adds it only otherwise.
     */
    private final ArrayList<String> selectedIds = new ArrayList<>();
    private GroupAdapter adapter;

    /** Sends the forward to the groups (their ids). */
    protected abstract void forwardToGroups(ArrayList<String> groupStringIds);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);
        adapter = new GroupAdapter(getActivity(), selectedIds);
        adapter.setData(ContentHelper.ContentRecord.queryList(getActivity(), ContentUris2.AppType.CONTENT_URI,
                getCurrentUserId()));
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the list's header rows, so a tap whose position is below the header
        // count is ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        ContentHelper.ContentRecord group = (ContentHelper.ContentRecord) parent.getItemAtPosition(position);
        if (group == null || StringUtils.isEmpty(group.getGroupId())) {
            return;
        }
        if (!selectedIds.remove(group.getGroupId())) {
            selectedIds.add(group.getGroupId());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            // A copy is passed so that taps made after sending do not change the ids already
            // handed over; an empty list is passed on as it is.
            forwardToGroups(new ArrayList<>(selectedIds));
            return;
        }
        super.onClick(v);
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 1028) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        // A missing reply or any code other than 1 counts as failure; the loading dialog is
        // already gone and the screen stays open with its picks.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        closeSelf();
    }

    /** The user's groups, the picked ones checked. */
    static class GroupAdapter extends BaseListAdapter<ContentHelper.ContentRecord> {

        private final List<String> selectedIds;

        GroupAdapter(Context context, List<String> selectedIds) {
            super(context);
            this.selectedIds = selectedIds;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.pref_item_check, parent, false);
            }
            ContentHelper.ContentRecord group = getItem(position);
            ((TextView) convertView.findViewById(R.id.key)).setText(StringUtils.emptyIfNull(group.getGroupName()));
            CheckBox check = (CheckBox) convertView.findViewById(R.id.chk_is_work_on);
            // The check box takes no clicks or focus, so a tap on the row reaches onItemClick,
            // which does the toggling.
            check.setClickable(false);
            check.setFocusable(false);
            check.setChecked(selectedIds.contains(group.getGroupId()));
            return convertView;
        }
    }
}
