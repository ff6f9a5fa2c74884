/*
 * Lists the groups under rating of a parent group and opens the remark screen for the one tapped.
 * newIntent packs the group, the category, the parent and the mode, and GroupsFragment copies them
 * into fields in onCreate. The fragment resolves the parent's id from the local content record and
 * loads its groups with request id 325. It lists the groups, showing the category name only beside
 * the one whose number equals "group_number". A tap starts PublishDormRatingRemarkFragment with
 * the tapped group's number, id and name, and carries over the parent, the mode and the category.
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
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 评比: the groups under rating of "parent_group_number" (GroupManager.getRattingGroups, 325), the one
 * last rated ("group_number") marked. Tapping a group opens its remark (PublishDormRatingRemarkFragment)
 * with "rating_by" (mode: 1 a class rated by category, 2 a dormitory) and the category
 * ("category_id" / "category_name") given; "group_name" is the title.
 */
public class PublishGroupEvaluateActivity extends MGBaseFragmentActivity {

    /**
     * The mode is stored as an int under "rating_by", which onCreate reads with getInt.
     */
    public static Intent newIntent(Context context, String groupNumber, String groupName, String categoryId,
                                   String categoryName, String parentGroupNumber, int mode) {
        return new Intent(context, PublishGroupEvaluateActivity.class)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("category_id", categoryId)
                .putExtra("category_name", categoryName)
                .putExtra("parent_group_number", parentGroupNumber)
                .putExtra("rating_by", mode);
    }

    @Override
    protected Fragment createFragment() {
        return newFragment(GroupsFragment.class, getIntent());
    }

    /** The list of the screen. */
    public static class GroupsFragment extends SimpleListFragment<GroupInfo> {

        private String groupNumber;
        private String groupName;
        private String categoryId;
        private String categoryName;
        private String parentGroupNumber;
        /**
         * Defaults to 1 when the "rating_by" extra is absent.
         */
        private int ratingBy;

        @Override
        protected int getItemLayoutId() {
            return R.layout.pref_item;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            categoryId = args.getString("category_id");
            categoryName = args.getString("category_name");
            parentGroupNumber = args.getString("parent_group_number");
            ratingBy = args.getInt("rating_by", 1);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Without a group name the title falls back to the fixed remark title.
            if (StringUtils.isEmpty(groupName)) {
                setTitleRes(R.string.publish_group_evaluate_remark_title);
            } else {
                UIAction.setTitle(this, groupName);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Only the parent group number drives the request; "group_number" serves only to mark
            // a row.
            String parentId = StringUtils.isEmpty(parentGroupNumber) ? null
                    : ContentHelper.ContentRecord.queryGroupId(getActivity(), parentGroupNumber);
            // Without a resolvable parent id no request is made and the empty view shows.
            if (StringUtils.isEmpty(parentId)) {
                showEmptyView();
                return;
            }
            ensureHandler();
            showLoadingDialog();
            new GroupManager(getAppContext()).getRattingGroups(parentId, getCurrentUserId(), null, null,
                    new WeakRefResponseListener(this));
        }

        @Override
        protected void dispatchResponse(Response response) {
            // Replies after detach are dropped.
            if (!isAdded()) {
                return;
            }
            if (response.getRequestInfo().getRequestId() != 325) {
                super.dispatchResponse(response);
                return;
            }
            dismissLoadingDialog();
            GroupResp resp = (GroupResp) response.getData();
            // A missing reply or null group list becomes an empty list, so setItems never receives
            // null.
            List<GroupInfo> groups = resp == null || resp.getGroups() == null ? new ArrayList<GroupInfo>()
                    : resp.getGroups();
            setItems(groups);
            if (groups.isEmpty()) {
                showEmptyView();
            }
        }

        @Override
        public void convertItem(BaseRVHolderWrapper holder, GroupInfo item) {
            super.convertItem(holder, item);
            holder.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
            // Marks a row only on an exact number match; for example, with "group_number" "g2" and
            // rows g1 and g2, only g2 shows the category name.
            boolean last = !StringUtils.isEmpty(groupNumber) && groupNumber.equals(item.getNumber());
            holder.setText(R.id.value, last ? StringUtils.emptyIfNull(categoryName) : "");
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            super.onItemClick(adapter, view, position);
            GroupInfo group = (GroupInfo) adapter.getItem(position);
            if (group == null) {
                return;
            }
            // The tapped group's id is sent both as "group_id" and as "placeId"; a null id makes
            // both null.
            Intent intent = NormalActivity.createIntent(getActivity(), PublishDormRatingRemarkFragment.class)
                    .putExtra("group_number", group.getNumber())
                    .putExtra("group_id", group.getId() == null ? null : String.valueOf(group.getId()))
                    .putExtra("group_name", group.getName())
                    .putExtra("parent_group_number", parentGroupNumber)
                    .putExtra("rating_by", ratingBy)
                    .putExtra("category_id", categoryId)
                    .putExtra("category_name", categoryName)
                    .putExtra("placeId", group.getId() == null ? null : String.valueOf(group.getId()));
            // Started without a result request, so nothing comes back to this list from the remark
            // screen.
            startActivity(intent);
        }
    }
}
