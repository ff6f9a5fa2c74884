package cn.soldalix.groups.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.architecture.comm.card.CardActionHelper;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageLoaderHelper;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.message.MessageListLoader;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.Date;
import java.util.List;

import retrofit2.Call;

/**
 * The messages of one group, newest first, as message cards (BaseMessageListFragment): a page the
 * server lists (request 1087) is kept in the group's message table, which the list's loader reads.
 * A tap on a card is BaseMessageFragment's (onItemClick), its text opens the detail (an official
 * account's message page for one of an official account), its like button
 * likes it, its more button the card actions (showMoreMenu: execute, accept) of a card the user acts
 * on and the message's options (buildPopupMenu: edit, delete, forward ...) of any other, its action
 * items the card actions. Opened by
 * Chat with the group's extras, or held by the home screen, which names the group through
 * {@link #setGroup(String, String, String, String)}.
 */
@FragmentName("MessageListFragment")
public class MessageListFragment extends BaseMessageListFragment {

    private static final int REQUEST_MESSAGE_LIST = 1087;
    private static final int REQUEST_LIKE = 1028;

    protected String groupName;

    /** The message category asked for; null for all. */
    protected String category;

    private int requestSeq;
    private Call pendingCall;
    private List<String> forwardTypes;
    /** The card whose option menu is shown. */
    private MessageModel menuMessage;

    @Override
    protected boolean hasCustomLayout() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && groupNumber == null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter.setOnItemActionListener(itemActionListener);
        if (view.findViewById(R.id.title_bar) != null) {
            UIAction.setTitle(this, StringUtils.nullToEmpty(groupName));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(groupNumber)) {
            loadMessages();
            refreshFromServer();
        }
    }

    /** Shows the messages of another group. */
    public void setGroup(String id, String number, String name, String type) {
        boolean changed = !TextUtils.equals(number, groupNumber);
        groupId = id;
        groupNumber = number;
        groupName = name;
        groupType = type;
        if (!isAdded() || TextUtils.isEmpty(number)) {
            return;
        }
        if (changed) {
            clearList();
            getLoaderManager().destroyLoader(1);
        }
        loadMessages();
        refreshFromServer();
    }

    public void scrollToTop() {
        if (refreshListView != null) {
            refreshListView.getRefreshableView().setSelection(0);
        }
    }

    /** Asks the server for the newest messages of the group. */
    protected void requestMessages() {
        refreshFromServer();
    }

    @Override
    public Uri getCategoryUri() {
        return MessageService.getMessageUri(groupNumber);
    }

    /** The group's kept messages (its gNo), of the current user. */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        MessageListLoader loader = new MessageListLoader(getActivity(), null, groupNumber, getCurrentUserId(),
                true, true, true, true, true);
        loader.setMessageResultListener((MessageLoaderHelper.MessageResultListener) this);
        loader.setGroupResultListener((MessageLoaderHelper.GroupResultListener) this);
        loader.setHandledResultListener((MessageLoaderHelper.HandledResultListener) this);
        @SuppressWarnings("unchecked")
        Loader<Object> result = (Loader<Object>) (Loader<?>) loader;
        return result;
    }

    @Override
    protected void refreshFromServer() {
        requestPage("down", null);
    }

    /** Scrolled to its end: the page older than the oldest card shown (direction "up" from its time). */
    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        if (messages == null || messages.isEmpty()) {
            getLoadMoreFooter().hide();
            return;
        }
        requestPage("up", DateUtils.formatServerTime(getActivity(), messages.get(messages.size() - 1).getCreateTime()));
    }

    /** Asks the server for the group's newest page ("down"), or for the page older than startTime ("up"). */
    private void requestPage(String direction, String startTime) {
        if (TextUtils.isEmpty(groupNumber)) {
            return;
        }
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        GetMessageListOptions options = new GetMessageListOptions();
        options.setGroupNumber(groupNumber);
        options.setGroupKey("groupId");
        options.setDirection(direction);
        options.setStartTime(startTime);
        pendingCall = messageManager.getMessageList(options, ++requestSeq, category, getCurrentUserId(), 1,
                getCategoryUri(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == REQUEST_LIKE) {
            // the like is kept; the list asks again for the message's counts
            refreshFromServer();
            return;
        }
        if (requestId != REQUEST_MESSAGE_LIST) {
            super.handleResponse(response);
            return;
        }
        Object request = response.getRequestInfo().getData();
        // A reply to a request superseded by a later one is dropped.
        if (request instanceof MessageService.RequestData
                && ((MessageService.RequestData) request).getSeq() != requestSeq) {
            return;
        }
        pendingCall = null;
        MessageListResp page = response.getData() instanceof MessageListResp ? (MessageListResp) response.getData() : null;
        List<Message> found = page == null || page.getCode() != 1 ? null : page.getMessages();
        if (found != null && !found.isEmpty() && request instanceof MessageService.RequestData
                && "up".equals(((MessageService.RequestData) request).getMessage().getDirection())) {
            // an older page is kept: the list reads on down to its oldest message
            Date oldest = DateUtils.parseTime(getActivity(), found.get(found.size() - 1).getCreateTime());
            MessageListLoader loader = (MessageListLoader) (Loader<?>) getLoaderManager().getLoader(1);
            if (oldest != null && loader != null) {
                loader.setAnchor(null, oldest.getTime());
                loader.onContentChanged();
            }
        }
        if (refreshListView != null) {
            refreshListView.stopRefresh();
            // load-more is on while a page says older messages are left
            refreshListView.setCanLoadMore(found != null && !found.isEmpty()
                    && !Constants.AnswerFlags.NO_MORE.equals(page.getState()));
        }
    }

    /** After a card action the server's list is asked for again. */
    @Override
    protected void onDataChanged() {
        refreshFromServer();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Object tag = v.getTag();
        if (id == R.id.expand_layout || id == R.id.expand_text) {
            // the text's layout is tagged with its card, whose position names the message
            View item = (View) (id == R.id.expand_text ? (View) v.getParent() : v).getTag();
            int position = item == null ? -1 : refreshListView.getRefreshableView().getPositionForView(item);
            Object message = position < 0 ? null : refreshListView.getRefreshableView().getItemAtPosition(position);
            // an official account's message opens on its own page
            if (message instanceof MessageModel && !openOfficialAccount((MessageModel) message)) {
                startActivity(createDetailIntent((MessageModel) message));
            }
        } else if (id == R.id.more && tag instanceof MessageModel) {
            // the menus offer a manager's items (edit, top ...) when the user manages the card's group
            isManager = CardTypeUtil.isManagerRole(ContentHelper.MemberRecord.queryRole(getActivity(), ((MessageModel) tag).getGroupNumber(),
                    getCurrentUserId(), getCurrentUserId()));
            // a card the user acts on (execute, accept) gets the card actions, any other the message's options
            if (CardActionHelper.hasActions((MessageModel) tag, getCurrentUserId())) {
                showMoreMenu(v, false);
                return;
            }
            if (forwardTypes == null) {
                forwardTypes = ContentHelper.PlanInfo.queryForwardTypes(getActivity(), getCurrentUserId());
            }
            menuMessage = (MessageModel) tag;
            if (!buildPopupMenu(menuMessage, forwardTypes)) {
                showMoreMenu(v, false);
            }
        } else if (id == R.id.like && tag instanceof MessageModel) {
            MessageModel message = (MessageModel) tag;
            messageManager.like(message.getMsgId(), groupNumber, getCurrentUserId(), getSourceType(), getCategoryUri(),
                    new WeakRefResponseListener(this));
        } else if (id == R.id.action_item) {
            onActionItemClick(v, isListMode());
        } else if (id == R.id.key_action_one || id == R.id.key_action_two
                || id == R.id.key_action_three) {
            showMoreMenu(v, false);
        } else {
            super.onClick(v);
        }
    }

    /** An option of the message's menu (buildPopupMenu's actionPicker) acts on the card it was opened on. */
    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        if (picker == actionPicker) {
            handleMessageOption(item, menuMessage);
        } else {
            super.onOptionSelected(picker, item);
        }
    }

    @Override
    public void onDestroyView() {
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
        super.onDestroyView();
    }
}
