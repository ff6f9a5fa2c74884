/*
 * Shows a ranking list for one message. Arguments give the message id and group number.
 * onActivityCreated looks up the group, school and class ids, fills the list from cached rank data
 * when available, and then requests fresh data, whose reply reaches handleResponse. Both paths go
 * through showRankData into the single lazily created RankListAdapter. Tapping a row opens that
 * user's honor record screen, built from the stored ids and the message id.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageDataManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.RankResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("ReadTaskRankListFragment")
public class ReadTaskRankListFragment extends BaseListFragment3 {

    private String messageId;
    private String groupNumber;

    /**
     * Filled from the content record in onActivityCreated; they stay null when no record is found
     * and are passed on as null in onItemClick.
     */
    private String groupId;
    private String schoolId;
    private String classId;

    private RankListAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are required here; the fragment reads them without a null check.
        messageId = args.getString("msg_id");
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses getRankAdapter so the list and showRankData share the same adapter instance.
        listView.setAdapter(getRankAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        String userId = getCurrentUserId();

        ContentHelper.ContentRecord content = ContentHelper.ContentRecord.query(activity, ContentUris2.AppType.CONTENT_URI, groupNumber, userId);
        if (content != null) {
            groupId = content.getGroupId();
            schoolId = content.getSchoolId();
            classId = content.getClassId();
        }

        // The cache is read under the same user, message and "rank" key used for the request
        // below. Cached data is shown only when its code is 1, so the list is not blank while the
        // request runs.
        String key = MessageDataManager.buildCacheKey(userId, messageId, "rank");
        RankResp data = Utility.readCache(getActivity(), userId, key, RankResp.class);
        if (data != null && data.getCode() == 1) {
            showRankData(data);
        }

        ensureHandler();
        MessageDataManager logic = new MessageDataManager(activity.getApplicationContext());
        logic.requestData(userId, messageId, "rank", true, new WeakRefResponseListener(this));
    }

    private void showRankData(RankResp data) {
        // Replaces the adapter's items and redraws the list; the cache path and the response path
        // both use this.
        RankListAdapter adapter = getRankAdapter();
        adapter.setData(data.getItems());
        adapter.notifyDataSetChanged();
    }

    private RankListAdapter getRankAdapter() {
        // Created on first use, whether that is onViewCreated or showRankData.
        if (adapter == null) {
            adapter = new RankListAdapter(getActivity());
        }

        return adapter;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        int id = response.getRequestInfo().getRequestId();
        // For request 7939, a null body or a code other than 1 shows an error and leaves any
        // cached rows in place.
        if (id == 7939) {
            RankResp data = (RankResp) response.getData();
            if (data == null || data.getCode() != 1) {
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
            showRankData(data);
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView list = (ListView) parent;
            // Taps on header rows are ignored. For example, with one header, position 0 gives -1
            // and returns.
            int p = position - list.getHeaderViewsCount();
            if (p < 0) {
                return;
            }
        }

        RankResp.RankItem data = (RankResp.RankItem) parent.getItemAtPosition(position);
        // Rows without an id open nothing. Otherwise honor-record arguments are built with type 7
        // and message type "1090", and the row's id serves as the user id.
        if (data != null && data.getId() != null) {
            BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, classId, schoolId);
            args.setType(7);
            args.setMessageId(messageId);
            args.setMessageType("1090");
            args.setUserId(String.valueOf(data.getId()));

            Intent intent = NormalActivity.createHonorRecordIntent(getActivity(), args, String.valueOf(data.getId()), data.getName());
            startActivity(intent);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.read_task_rank_title;
    }

    public class RankListAdapter extends BaseListAdapter<RankResp.RankItem> {

        /**
         * 构造函数
         *
         * @param context 用来创建UI的上下文
         */
        public RankListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and caches the row views only for new rows; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.praxis_rank_item, parent, false);

                holder.itemView = convertView.findViewById(R.id.item);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.keyText = (TextView) convertView.findViewById(R.id.key);
                holder.valueText = (TextView) convertView.findViewById(R.id.value);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            RankResp.RankItem item = getItem(position);
            ImageLoader2.displayAvatar(holder.iconView, item.getAvatar());
            holder.keyText.setText(StringUtils.emptyIfNull(item.getName()));
            holder.valueText.setText(StringUtils.emptyIfNull(item.getValue()));
            UIAction.setBackgroundRes(holder.itemView, getItemBackgroundRes(position));
            return convertView;
        }

        @Override
        protected int getItemBackgroundRes(int position) {
            // Only the last row gets the background without a divider. For example, with 5 items,
            // position 4 is the last row.
            return position == getCount() - 1 ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_notify_list_item;
        }

        class ViewHolder {
            View itemView;
            ImageView iconView;
            TextView keyText;
            TextView valueText;
        }
    }
}
