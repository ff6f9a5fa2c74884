package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The messages of one group, newest first, as the server lists them (request 1087). Opened by
 * Chat with the group's extras, or held by the home screen, which names the group through
 * {@link #setGroup(String, String, String, String)}.
 */
@FragmentName("MessageListFragment")
public class MessageListFragment extends BaseFragment {

    private static final int REQUEST_MESSAGE_LIST = 1087;

    @SimpleAutowire("group_id")
    protected String groupId;
    @SimpleAutowire("group_number")
    protected String groupNumber;
    @SimpleAutowire("group_name")
    protected String groupName;
    @SimpleAutowire("group_type")
    protected String groupType;

    /** The message category asked for; null for all. */
    protected String category;

    private ListView listView;
    private View emptyView;
    private final MessageAdapter adapter = new MessageAdapter();
    private int requestSeq;
    private Call pendingCall;

    @Override
    protected int popBackStackSelf() {
        return R.layout.message_list;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        if (view.findViewById(R.id.title_bar) != null) {
            UIAction.setTitle(this, StringUtils.nullToEmpty(groupName));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestMessages();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replies come on the http thread: the handler that takes them to the main thread is made here.
        ensureHandler();
    }

    /** Shows the messages of another group. */
    public void setGroup(String id, String number, String name, String type) {
        groupId = id;
        groupNumber = number;
        groupName = name;
        groupType = type;
        adapter.setMessages(null);
        if (isAdded()) {
            requestMessages();
        }
    }

    public void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    /** Asks the server for the newest messages of the group. */
    protected void requestMessages() {
        if (TextUtils.isEmpty(groupNumber)) {
            return;
        }
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        GetMessageListOptions options = new GetMessageListOptions();
        options.setGroupNumber(groupNumber);
        options.setGroupKey("groupId");
        options.setDirection("down");
        pendingCall = MessageService.getInstance(getAppContext()).getMessageList(options, ++requestSeq, category,
                getCurrentUserId(), 1, null, createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_MESSAGE_LIST) {
            return;
        }
        Object request = response.getRequestInfo().getData();
        // A reply to a request superseded by a later one is dropped.
        if (request instanceof MessageService.RequestData
                && ((MessageService.RequestData) request).getSeq() != requestSeq) {
            return;
        }
        pendingCall = null;
        adapter.setMessages(((MessageListResp) response.getData()).getMessages());
    }

    @Override
    public void onDestroyView() {
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
        super.onDestroyView();
    }

    private static class MessageAdapter extends BaseAdapter {
        private final List<Message> messages = new ArrayList<>();

        void setMessages(List<Message> list) {
            messages.clear();
            if (list != null) {
                messages.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
            Message message = getItem(position);
            ((TextView) view.findViewById(R.id.name)).setText(StringUtils.nullToEmpty(message.getFromUserName()));
            ((TextView) view.findViewById(R.id.time)).setText(StringUtils.nullToEmpty(message.getCreateTime()));
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(StringUtils.nullToEmpty(message.getTitle()));
            title.setVisibility(TextUtils.isEmpty(message.getTitle()) ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.content)).setText(StringUtils.nullToEmpty(message.getContent()));
            return view;
        }
    }
}
