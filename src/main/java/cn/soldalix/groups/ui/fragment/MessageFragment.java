/*
 * Loads the replies of the message named by "msg_id" page by page through MessageService and shows
 * them in the base class's reply list. loadPage sends request 1046, and onRepliesLoaded either
 * replaces the list or extends it and stores the next page number. onLikeClick changes a reply's
 * like state locally before sending request 1089. dispatchResponse routes both ids and passes all
 * others to the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.reply.ReplyListFragment;
import cn.soldalix.groups.ui.view.ScrollableHelper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments page of a message's detail (ShowMessageDetailFragment's first page, with the
 * detail's arguments: msg_id ...): the message's replies a page at a time (request 1046), the
 * next page as the server numbers it. A tap on a reply's like turns the user's like of it over
 * at once and tells the server (request 1089). refresh() loads again from the first page, as
 * after a reply was sent.
 */
@FragmentName("MessageFragment")
public class MessageFragment extends ReplyListFragment<Reply> implements ScrollableHelper.ScrollCallback {

    private String msgId;

    private MessageService messageService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            msgId = args.getString("msg_id");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.show_message_detail_page;
    }

    /**
     * Created on first use from the application context, so an activity must be attached at that
     * moment.
     */
    private MessageService getMessageService() {
        if (messageService == null) {
            Context context = getActivity().getApplicationContext();
            messageService = MessageService.getInstance(context);
        }
        return messageService;
    }

    @Override
    public void loadPage(int page) {
        // Nothing is requested without a message id or once the activity is gone.
        if (StringUtils.isEmpty(msgId) || getActivity() == null) {
            return;
        }
        ensureHandler();
        getMessageService().loadReplies(msgId, getCurrentUserId(), page, null, new WeakRefResponseListener(this));
    }

    /** Loads the replies again from the first page. */
    public void refresh() {
        // Resets the stored page and asks for page 0, whose reply replaces the whole list.
        setPage(0);
        loadPage(0);
    }

    @Override
    public void onLikeClick(int position) {
        Reply reply = adapter == null ? null : adapter.getItem(position);
        if (reply == null || reply.getId() == null) {
            return;
        }
        // A reply already marked PRAISED is unliked; any other value, including null, is liked.
        boolean praise = !Constants.AnswerFlags.PRAISED.equals(reply.getIsPraise());
        int count = reply.getPraiseCount() == null ? 0 : reply.getPraiseCount();
        reply.setIsPraise(praise ? Constants.AnswerFlags.PRAISED : Integer.valueOf(0));
        // The count never drops below zero: liking at 3 gives 4, and unliking at a null or 0 count
        // gives 0.
        reply.setPraiseCount(Math.max(0, count + (praise ? 1 : -1)));
        // Adapter positions include header rows, so the header count is added to the data
        // position.
        adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
        ensureHandler();
        // Sent after the local change; if request 1089 fails, dispatchResponse only reports the
        // error and the changed like stays.
        getMessageService().praiseReply(msgId, String.valueOf(reply.getId()), praise,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1046:
                onRepliesLoaded(response);
                break;
            case 1089: {
                BaseResp r = (BaseResp) response.getData();
                if (r == null || r.getCode() != 1) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    /** The first page replaces the list, a later one is added under it. */
    private void onRepliesLoaded(Response response) {
        ReplyListResp r = (ReplyListResp) response.getData();
        if (r == null || r.getCode() != 1) {
            // The loading state is ended before the error is reported, and the rows already shown
            // are kept.
            adapter.loadMoreComplete();
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        Object data = response.getRequestInfo().getData();
        // The page that was asked for is read back from the request data; data of another type
        // counts as the first page.
        Integer page = data instanceof MessageService.RequestData ? ((MessageService.RequestData) data).getPage() : null;
        List<Reply> replies = r.getReplies() == null ? new ArrayList<Reply>() : r.getReplies();
        if (page == null || page == 0) {
            setItems(new ArrayList<Reply>(replies));
        } else {
            adapter.addData(replies);
        }
        // The server's page index is used when present, otherwise the requested page plus one; for
        // example, a reply to page 2 without an index sets page 3.
        setPage(r.getPageIndex() != null ? r.getPageIndex() : (page == null ? 0 : page) + 1);
        // Only a hasMore equal to ON keeps more loading possible; any other value, including null,
        // ends it.
        if (Constants.StatusConstants.ON.equals(r.getHasMore())) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }
}
