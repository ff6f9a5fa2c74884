/*
 * Lists the user's groups from the local content store and opens the publish screen for a tapped
 * group. The groups are queried once, when the activity is created, and no network request is
 * made. Each row shows the group name, the school name and an avatar. A tap passes the record's
 * id, number, name and type to PublishMessage.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * The publish entry of the home tab (its "+"): the user's groups as the group list kept them; a
 * tapped group opens the publish screen (PublishMessage) for a message to it.
 */
@FragmentName("PublishEntryFragment")
public class PublishEntryFragment extends SimpleListFragment<ContentHelper.ContentRecord> {

    /**
     * The fragment is hosted by NormalActivity, which is given this class to show.
     */
    public static Intent createIntent(Context context) {
        return NormalActivity.createIntent(context, PublishEntryFragment.class);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.round_rect_simple_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.publish_entry_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The query runs on the calling thread, against the current user's rows of the groups
        // table.
        List<ContentHelper.ContentRecord> groups = ContentHelper.ContentRecord.queryList(getActivity(),
                ContentUris2.Groups.CONTENT_URI, getCurrentUserId());
        setItems(groups);
        // The empty view is shown only after the empty list is set, so no stale rows stay behind
        // it.
        if (groups.isEmpty()) {
            showEmptyView();
        }
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, ContentHelper.ContentRecord item) {
        holder.setText(R.id.name, StringUtils.nullToEmpty(item.getGroupName()));
        holder.setText(R.id.hint, StringUtils.nullToEmpty(item.getSchoolName()));
        // If the group has no avatar or it fails to load, the default avatar for the group's type
        // is shown.
        ImageLoader.displayAvatar(getActivity(), item.getAvatar(), (ImageView) holder.getView(R.id.avatar),
                UIAction.getDefaultAvatar(item.getGroupType()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ContentHelper.ContentRecord group = (ContentHelper.ContentRecord) adapter.getItem(position);
        // A position with no item is ignored.
        if (group == null) {
            return;
        }
        startActivity(PublishMessage.createIntent(getActivity(), group.getGroupId(), group.getGroupNumber(),
                group.getGroupName(), group.getGroupType()));
    }
}
