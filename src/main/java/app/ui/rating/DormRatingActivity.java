/*
 * A one-list activity for picking a rating item. createFragment passes the intent to
 * ItemsFragment. The fragment reads "ratingNumber", "group_number" and "placeId" from its
 * arguments and requests the items through RatingRequest.queryItems, whose reply has request id
 * 1297. Each item is listed by name, with the place's score on it when one exists, and the tapped
 * item goes back as Gson JSON. Without a rating number no request is made and the empty view
 * shows.
 */
package app.ui.rating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.RatingRequest;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.data.RatingItemResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 选择类别: the items of the rating "ratingNumber" of the group "group_number", each with the score the
 * place "placeId" has on it (RatingRequest, 1297); the item tapped goes back as JSON under "data".
 */
public class DormRatingActivity extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupNumber) {
        return new Intent(context, DormRatingActivity.class).putExtra("group_number", groupNumber);
    }

    @Override
    protected Fragment createFragment() {
        // The intent extras become the fragment's arguments; newIntent itself puts only
        // "group_number".
        return newFragment(ItemsFragment.class, getIntent());
    }

    /** The list of the screen. */
    public static class ItemsFragment extends SimpleListFragment<RatingItem> {

        @Override
        protected int getItemLayoutId() {
            return R.layout.pref_item;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setTitleRes(R.string.publish_group_evaluate_remark_category);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // An empty Bundle makes missing arguments read as null instead of crashing.
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            String ratingNumber = args.getString("ratingNumber");
            if (StringUtils.isEmpty(ratingNumber)) {
                showEmptyView();
                return;
            }
            ensureHandler();
            showLoadingDialog();
            // Group number and place id are passed on as they are, including null.
            new RatingRequest(getAppContext()).queryItems(ratingNumber, args.getString("group_number"),
                    args.getString("placeId"), new WeakRefResponseListener(this));
        }

        @Override
        protected void dispatchResponse(Response response) {
            // Ignores replies that arrive after the fragment is detached.
            if (!isAdded()) {
                return;
            }
            if (response.getRequestInfo().getRequestId() != 1297) {
                super.dispatchResponse(response);
                return;
            }
            dismissLoadingDialog();
            RatingItemResp resp = (RatingItemResp) response.getData();
            // A missing reply passes null to setItems, which clears the list.
            setItems(resp == null ? null : resp.items);
            // The empty view covers a missing reply, a null item list and an empty one alike.
            if (resp == null || resp.items == null || resp.items.isEmpty()) {
                showEmptyView();
            }
        }

        @Override
        public void convertItem(BaseRVHolderWrapper holder, RatingItem item) {
            super.convertItem(holder, item);
            holder.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
            // dormitoryRating carries the place's own rating of the item; when it is null the
            // value column stays blank, and otherwise a score such as 8 is put into the score
            // format as "8".
            RatingItem own = item.dormitoryRating;
            holder.setText(R.id.value, own == null ? ""
                    : getString(R.string.publish_group_evaluate_remark_score_fmt, String.valueOf(own.getScore())));
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            super.onItemClick(adapter, view, position);
            RatingItem item = (RatingItem) adapter.getItem(position);
            if (item == null) {
                return;
            }
            Intent data = new Intent();
            // Gson JSON, so the caller must parse the "data" extra back into a RatingItem.
            data.putExtra("data", JsonUtils.getGson().toJson(item));
            returnResult(data);
        }
    }
}
