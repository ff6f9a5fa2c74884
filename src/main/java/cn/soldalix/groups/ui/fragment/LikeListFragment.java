/*
 * Loads the message named by the "msg_id" argument once the activity exists and lists the users in
 * its praises, each row showing a name and an avatar. The request goes through MessageService, and
 * its reply comes back to dispatchResponse, which handles request 1086 and passes any other
 * request id to the base class. The recycler view is exposed as the scrollable view for the scroll
 * helper.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.ScrollableHelper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The likes page of a message's detail (ShowMessageDetailFragment's second page, with the detail's
 * arguments: msg_id ...): the users who liked the message, as the message asked by its id carries
 * them (request 1086), each with avatar and name.
 */
@FragmentName("LikeListFragment")
public class LikeListFragment extends SimpleListFragment<MessageReceiver> implements ScrollableHelper.ScrollCallback {

    /**
     * Without it nothing is requested, and the list stays as the base class leaves it.
     */
    private String msgId;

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

    @Override
    protected int getItemLayoutId() {
        return R.layout.like_list_item;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(msgId)) {
            return;
        }
        ensureHandler();
        // The message is asked for only once, when the activity is created; there is no paging
        // here.
        MessageService.getInstance(getActivity().getApplicationContext()).requestMessage(msgId,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 1086) {
            super.dispatchResponse(response);
            return;
        }
        MessageListResp r = (MessageListResp) response.getData();
        // Only code 1 is success; otherwise the error handler reports it and the current rows are
        // kept.
        if (r == null || r.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        Message message = r.getMessage();
        List<MessageReceiver> praises = message == null ? null : message.getPraises();
        // The praises are copied into a new list, and a missing message or praise list still
        // clears the rows with an empty list.
        setItems(praises == null ? new ArrayList<MessageReceiver>() : new ArrayList<MessageReceiver>(praises));
        // An empty result also shows the empty view, as for a message with zero likes.
        if (praises == null || praises.isEmpty()) {
            showEmptyView();
        }
    }

    @Override
    public void convertItem(BaseRVHolderWrapper wrapperHelper, MessageReceiver item) {
        super.convertItem(wrapperHelper, item);
        wrapperHelper.setText(R.id.user_name, StringUtils.nullToEmpty(item.getName()));
        ImageLoader2.loadAvatar((ImageView) wrapperHelper.getView(R.id.user_avatar), item.getAvatar());
    }

    @Override
    public View getScrollableView() {
        // recyclerView comes from the base list fragment.
        return recyclerView;
    }
}
