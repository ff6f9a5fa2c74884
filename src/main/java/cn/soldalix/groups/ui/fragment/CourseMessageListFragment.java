package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.MessageAdapter;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource messages of a course (CourseResourceMessageFragment, opened as ResourceLibMessage):
 * a pull-to-refresh list of message cards (MessageAdapter) that a subclass fills from the server
 * (loadLatest, loadMore; the pages come back as request 1072 and are shown here, the first page in
 * place of what was shown, a later one under it). A tap on a card opens the resource
 * (openResourceDetail) for the special types, the message otherwise. In select mode the subclass
 * picks messages and submits them. Arguments: group_id, group_number, group_type, course_type (or
 * the category's category_type), category_name (the title), select_mode, select_type, extra_param,
 * return_directly, source_type.
 */
public abstract class CourseMessageListFragment extends BaseMessageFragment implements View.OnClickListener,
        DialogInterface.OnClickListener, AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener {

    /** The message type of the resources listed. */
    protected String courseType;

    /** The title of the list (the category's name). */
    protected String titleText;

    /** Whether the user picks messages (select mode). */
    protected boolean selectable;

    /** How a pick is handed on ("1" and "3" submit the selection, "2" messages with an attachment). */
    protected String selectType;

    /** A caller's extra parameter; a non-empty one makes a pick come back as the result. */
    protected String extraParam;

    /** Whether the picked messages are sent from here instead of coming back to the caller. */
    protected boolean returnDirectly;

    /** The group type a new message is published under. */
    protected String sourceType;

    /** The messages shown. */
    protected ArrayList<MessageModel> messages;

    /** Whether the last page said more follow (Constants.AnswerFlags MORE / NO_MORE). */
    protected Integer moreFlag;

    /** The cursor the last page came back with. */
    protected Integer pageCursor;

    protected MGSwipeRefreshListView listView;

    private MessageAdapter messageAdapter;

    private MessageService messageService;

    /** The screen's layout; it holds the list as R.id.refresh_list. */
    protected abstract int getLayoutId();

    /** Asks for the newest page. */
    protected abstract void loadLatest();

    /** Asks for the page after the messages shown. */
    protected abstract void loadMore();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getCurrentUserId();
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupType = args.getString("group_type");
            courseType = args.getString("course_type");
            if (StringUtils.isEmpty(courseType)) {
                courseType = args.getString("category_type");
            }
            if (StringUtils.isEmpty(courseType)) {
                // a course chapter's resources (NormalActivity.createCategoryResourceIntent) are of its message type
                courseType = args.getString("message_type");
            }
            titleText = args.getString("category_name");
            selectable = args.getBoolean("select_mode", false);
            selectType = args.getString("select_type");
            extraParam = args.getString("extra_param");
            returnDirectly = args.getBoolean("return_directly", false);
            sourceType = args.getString("source_type");
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        initTitle(view);
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.refresh_list);
        listView.setOnRefreshListener(this);
        listView.setCanRefresh(isPullEnabled());
        listView.setCanLoadMore(false);
        listView.setOnItemClickListener(this);
        messageAdapter = new MessageAdapter(getActivity(), this, String.valueOf(getListType()));
        messageAdapter.setOnItemActionListener(this);
        listView.setAdapter(messageAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareRequest();
        if (messages == null) {
            loadLatest();
        }
    }

    /** Whether a pull-down asks for the newest page. */
    protected boolean isPullEnabled() {
        return true;
    }

    /** The title bar: the list's title. */
    protected void initTitle(View view) {
        UIAction.setTitle(this, StringUtils.nullToEmpty(titleText));
    }

    /** Whether a tap on a card opens its resource (openResourceDetail) rather than the message. */
    protected boolean isSpecialType() {
        return false;
    }

    /** Opens the resource of the card view (tagged with its message); by default the message. */
    protected void openResourceDetail(View view) {
        onItemClick(view);
    }

    /** Hands the picked messages on; the subclass decides how. */
    protected void submit() {
    }

    /** Sends one message to the group; the subclass decides how. */
    protected void sendMessage(MessageModel model) {
    }

    /** Sends each of the picked messages. */
    protected void sendMessages(List<MessageModel> models) {
        if (models == null) {
            return;
        }
        for (MessageModel model : models) {
            sendMessage(model);
        }
    }

    /** A homework made from the resources goes to the group: its messages are sent. */
    protected void shareToHomeWork(List<MessageModel> models) {
        sendMessages(models);
    }

    protected MessageAdapter getMessageAdapter() {
        return messageAdapter;
    }

    @Override
    protected MessageService getMessageService() {
        if (messageService == null) {
            messageService = MessageService.getInstance(getActivity().getApplicationContext());
        }
        return messageService;
    }

    @Override
    protected Uri getNotifyUri() {
        return MessageService.getMessageUri(groupNumber);
    }

    @Override
    protected int getSourceType() {
        return 0;
    }

    /** The back button, and a tap on a card (tagged with its message). */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (v.getTag() instanceof MessageModel) {
            openItem(v);
        }
    }

    /** The confirmation of leaving with a selection: OK leaves. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof MessageModel) {
            view.setTag(item);
            openItem(view);
        }
    }

    private void openItem(View view) {
        if (isSpecialType()) {
            openResourceDetail(view);
        } else {
            onItemClick(view);
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        loadLatest();
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        loadMore();
    }

    /** A page of resources (request 1072): the first page replaces the list, a later one is added. */
    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 1072) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        if (listView != null) {
            listView.finishLoading();
        }
        MessageListResp resp = (MessageListResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            return;
        }
        Object data = response.getRequestInfo().getData();
        Integer page = data instanceof MessageService.RequestData ? ((MessageService.RequestData) data).getPage() : null;
        Message request = data instanceof MessageService.RequestData ? ((MessageService.RequestData) data).getMessage() : null;
        boolean first = (page == null || page == 0) && (request == null || !"up".equals(request.getDirection()));
        ArrayList<MessageModel> list = first || messages == null ? new ArrayList<MessageModel>() : messages;
        List<Message> received = resp.getMessages();
        if (received != null) {
            for (Message m : received) {
                MessageModel model = m == null ? null : toModel(m);
                if (model != null) {
                    list.add(model);
                }
            }
        }
        messages = list;
        if (messageAdapter != null) {
            messageAdapter.setData(messages);
            messageAdapter.notifyDataSetChanged();
        }
    }

    /** The model of a message of the reply, whose time comes as text where the model keeps milliseconds. */
    private MessageModel toModel(Message m) {
        com.google.gson.JsonObject json = JsonUtils.getGson().toJsonTree(m).getAsJsonObject();
        com.google.gson.JsonElement time = json.remove("createTime");
        java.util.Date date = time == null || !time.isJsonPrimitive() ? null
                : cn.soldalix.groups.utils.DateUtils.parseDate(getActivity(), time.getAsString());
        MessageModel model = MessageModel.parse(json.toString());
        if (model != null && date != null) {
            model.setCreateTime(date.getTime());
        }
        return model;
    }
}
