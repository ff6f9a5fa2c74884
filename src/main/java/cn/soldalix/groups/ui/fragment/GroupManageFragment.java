/*
 * Loads the stored group records into the base class's draggable list and shows each row by its
 * group name. The OK button reads the items in their current order, collects their group numbers
 * and sends them as the new sort. A request 278 reply closes the page on success; otherwise it
 * shows the error and leaves the list open for another try. Replies for other ids go to the base
 * class.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.DraggableListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The user's groups, put in order by dragging (NormalActivity.groupManageIntent, the settings' group
 * row): the groups as kept, in their sort order; the title bar's OK sends the new order
 * (GroupManager.updateGroupSort, request 278, which writes the returned sort values back) and closes.
 */
@FragmentName("GroupManageFragment")
public class GroupManageFragment extends DraggableListFragment<ContentHelper.ContentRecord> {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.group_manage_title);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);
        // The items come from the local store only; no request is made to load them.
        setItems(ContentHelper.ContentRecord.queryList(getActivity(), ContentUris2.AppType.CONTENT_URI,
                getCurrentUserId()));
    }

    @Override
    protected void convertItem(BaseRVHolderWrapper helper, ContentHelper.ContentRecord item) {
        // A null item or a missing name shows as an empty row instead of failing.
        helper.setText(R.id.key, item == null ? "" : StringUtils.emptyIfNull(item.getGroupName()));
    }

    @Override
    protected void onRightImageClick(View v, int id) {
        List<ContentHelper.ContentRecord> groups = getItems();
        // numbers keeps the order in which getItems returns the groups, and that order is sent as
        // the sort.
        LinkedList<String> numbers = new LinkedList<>();
        if (groups != null) {
            for (ContentHelper.ContentRecord group : groups) {
                // Groups with no number are left out, so the list sent can be shorter than the one
                // shown; for example, items G1, (no number), G3 send [G1, G3].
                if (group != null && !StringUtils.isEmpty(group.getGroupNumber())) {
                    numbers.add(group.getGroupNumber());
                }
            }
        }
        // With nothing to sort, the page closes without a request.
        if (numbers.isEmpty()) {
            closeSelf();
            return;
        }
        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        new GroupManager(getActivity().getApplicationContext()).updateGroupSort(numbers, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A reply that arrives after the fragment is no longer added is dropped, so no dialog
        // change or close runs on a detached fragment.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 278) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        // Only code 1 counts as success; any other reply keeps the page open after showing the
        // error.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        closeSelf();
    }
}
