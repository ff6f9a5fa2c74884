/*
 * Lists the practice messages tied to one msg_id in a group, giving each row an action that
 * depends on the reader's member type and read state. onActivityCreated looks up the user's member
 * type into listType and shows any cached reply with code 1. It then always requests fresh data,
 * and the 0x2205 reply replaces the list. A local-broadcast receiver for PRAXIS_SUBMIT_SUCCESS is
 * given a Handler on this fragment and the code 1, which handleMessage answers by refetching. The
 * receiver is unregistered in onDestroyView. onClick sends item taps to detail, practice or
 * group-message screens, and the title button to a search for msgId.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PracticeService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 作业搜索
 */
@FragmentName("SearchPracticeMessageListFragment")
public class SearchPracticeMessageListFragment extends BaseListFragment3 implements Handler.Callback {

    /**
     * Created lazily with the listType current at that moment. Its first creation therefore has to
     * come after listType is set in onActivityCreated.
     */
    private PracticeMessageAdapter adapter;
    private String groupNumber;
    private String msgId;
    /**
     * Current user's member type in this group. The value "2" selects detail-only behaviour in
     * both onClick and the adapter.
     */
    private String listType;
    /**
     * Fixed in onActivityCreated and used for both the cache key and the request.
     */
    private String detailType;
    /**
     * Non-null only while registered. The null check in onActivityCreated stops a second
     * registration.
     */
    private UIAction.CommonReceiver commonReceiver; // 广播监听

    /**
     * Replaces the whole list with the reply's messages. Used for both the cached reply and the
     * network reply.
     */
    private void showMessages(MessageListResp resp) {
        PracticeMessageAdapter a = getAdapter();
        a.setData(resp.getMessages());
        a.notifyDataSetChanged();
    }

    private PracticeMessageAdapter getAdapter() {
        if (adapter == null) {
            adapter = new PracticeMessageAdapter(getActivity(), this, listType);
        }
        return adapter;
    }

    @Override
    protected int getTitleRes() {
        return R.string.practice_detail_title;
    }

    /**
     * Issues a new fetch on each call. Its reply is matched as 0x2205.
     */
    private void requestMessages() {
        ensureHandler();
        PracticeService service = new PracticeService(getActivity().getApplicationContext());
        service.requestPracticeMessages(groupNumber, getCurrentUserId(), msgId, detailType, true, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 0x2205:
                MessageListResp resp = (MessageListResp) response.getData();
                // On failure the method returns early, so any cached list already shown stays on
                // screen.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.handleResponse(this, getActivity(), response, 0);
                    return;
                }
                showMessages(resp);
                break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        // Returns false in every case. Once detached, messages are ignored.
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 1:
                requestMessages();
                break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        listType = ContentHelper.GroupMember.queryUserType(getActivity(), groupNumber, userId, userId);
        detailType = "practice_message_detail";
        // The cached reply is keyed by user, detailType and msgId with the other parts null. A
        // cached reply with code 1 is shown at once, and requestMessages refreshes it either way.
        String cacheKey = PracticeService.buildCacheKey(userId, detailType, null, null, null, null, msgId);
        listView.setAdapter(getAdapter());
        MessageListResp resp = Utility.loadCachedResponse(getActivity(), userId, cacheKey, MessageListResp.class);
        if (resp != null && resp.getCode() == 1) {
            showMessages(resp);
        }
        requestMessages();
        if (commonReceiver == null) {
            commonReceiver = new UIAction.CommonReceiver(this, new Handler(this), 1, "com.cmcc.smartschool.action.PRAXIS_SUBMIT_SUCCESS");
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cmcc.smartschool.action.PRAXIS_SUBMIT_SUCCESS");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commonReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;
        if (id == R.id.action_item) {
            // The row's Message was attached as the tag in getItemView.
            Message m = (Message) v.getTag();
            // Member type "2" opens message detail with type "1106". Otherwise a read message
            // opens practice detail and an unread one opens the group message with its extension
            // type as "text", both with "1108". A null read type counts as not read.
            if ("2".equals(listType)) {
                intent = NormalActivity.newMessageDetail(getActivity(), String.valueOf(m.getId()), groupNumber);
                intent.putExtra("message_type", "1106");
            } else {
                int readType = m.getReadType() == null ? Constants.ReadType.NOT_READ : m.getReadType();
                if (Constants.ReadType.READ.intValue() == readType) {
                    intent = NormalActivity.newPracticeDetail(getActivity(), String.valueOf(m.getId()), groupNumber);
                    intent.putExtra("message_type", "1108");
                } else {
                    intent = NormalActivity.newGroupMessage(getActivity(), groupNumber, String.valueOf(m.getId()), StringUtils.nullToEmpty(m.getType()));
                    intent.putExtra("text", m.getExtensionType());
                    intent.putExtra("message_type", "1108");
                }
            }
        } else if (id == R.id.title_right_btn) {
            // The title button opens a message search scoped to msgId.
            intent = NormalActivity.newSearchMessages(getActivity(), msgId);
        } else {
            super.onClick(v);
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        bundle.getString("group_name");
        bundle.getString("group_type");
        msgId = bundle.getString("msg_id");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (commonReceiver != null) {
            // Unregistered here and nulled, so a later onActivityCreated registers a fresh
            // receiver.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commonReceiver);
            commonReceiver = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds the title-bar button that onClick routes to the search screen.
        UIAction.addButton(view, R.string.practice_pass_title, this);
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.card_message_list_divider_height));
    }

    /**
     * Rows show title, content and an action label. The label and whether the action row is
     * clickable depend on mode (listType) and the message's read state.
     */
    public class PracticeMessageAdapter extends BaseListAdapter<Message> {

        public PracticeMessageAdapter(Context context, View.OnClickListener listener, String mode) {
            super(context);
            clickListener = listener;
            this.mode = mode;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {

            View view;
            ViewHolder holder;
            // Rows are recycled through a ViewHolder stored as the view's tag, so every branch
            // below must reset the state it sets.
            if (convertView == null) {
                view = getInflater().inflate(R.layout.practice_message_list_item, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.contentView = (TextView) view.findViewById(R.id.content);
                holder.actionView = view.findViewById(R.id.action_item);
                holder.keyView = (TextView) view.findViewById(R.id.key);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            Message m = getItem(position);
            // Empty titles hide the title line entirely.
            if (StringUtils.isEmpty(m.getTitle())) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setText(StringUtils.nullToEmpty(m.getTitle()));
                holder.titleView.setVisibility(View.VISIBLE);
            }
            holder.contentView.setText(StringUtils.nullToEmpty(m.getContent()));
            holder.actionView.setTag(m);
            // Uses the link color by default, replaced by the current user's color when a user is
            // set.
            int textColor = getResources().getColor(R.color.link_text);
            UserInfo userInfo = UserInfo.getCurrent();
            if (userInfo != null) {
                textColor = userInfo.getColor(getContext());
            }
            // Only non-"2" modes with unread messages reach this block. Mode "2" and read messages
            // fall through to the detail label below.
            if (!"2".equals(mode)) {
                int readType = m.getReadType() == null ? Constants.ReadType.NOT_READ : m.getReadType();
                if (Constants.ReadType.READ.intValue() != readType) {
                    String msgJson = m.getMsgJson();
                    if (!StringUtils.isEmpty(msgJson)) {
                        MessageContent content = MessageContent.parse(msgJson);
                        // If the embedded content parses, its type is not READ, and it has a
                        // title, that title is shown in the secondary color and the row is made
                        // unclickable.
                        if (content != null
                                && (content.getType() == null ? Constants.ReadType.NOT_READ : Integer.valueOf(content.getType())).intValue()
                                != Constants.ReadType.READ.intValue()
                                && !StringUtils.isEmpty(content.getTitle())) {
                            holder.keyView.setText(StringUtils.nullToEmpty(content.getTitle()));
                            holder.keyView.setTextColor(getResources().getColor(R.color.second_text_color));
                            // The listener is cleared explicitly because a recycled row may still
                            // carry one from an earlier binding.
                            holder.actionView.setOnClickListener(null);
                            return view;
                        }
                    }
                    // Unread without a usable embedded title: the row shows the start-question
                    // label in the user color and stays clickable.
                    holder.keyView.setText(getString(R.string.praxis_start_question));
                    holder.keyView.setTextColor(textColor);
                    holder.actionView.setOnClickListener(clickListener);
                    return view;
                }
            }
            // Detail label, with the content color set to the first text color.
            holder.keyView.setText(R.string.action_message_detail);
            holder.keyView.setTextColor(textColor);
            holder.contentView.setTextColor(getResources().getColor(R.color.first_text_color));
            holder.actionView.setOnClickListener(clickListener);
            return view;
        }

        /**
         * The fragment itself, so row taps arrive in its onClick as action_item.
         */
        private View.OnClickListener clickListener;
        private String mode;

        class ViewHolder {
            TextView titleView;
            TextView contentView;
            View actionView;
            TextView keyView;
        }
    }
}
