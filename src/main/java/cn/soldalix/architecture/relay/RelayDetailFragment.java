/*
 * Shows one relay message on a list screen under a message header. onCreate copies the group
 * fields from the BASE_PARAMETER parcelable into the inherited list state and fixes the message
 * type to "125701". onActivityCreated sends requestParentGroup and then, through
 * loadMessageDetail, a search for the message by id. When a reply with request id 1034 arrives,
 * dispatchResponse posts to the handler, which loads the message into the header view. Pending
 * requests are cancelled before the new search is started and again when the view is destroyed.
 */
package cn.soldalix.architecture.relay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("RelayDetailFragment")
public class RelayDetailFragment extends BaseListFragment2 {

    /**
     * Created in initListHeader; the handler fills it after request 1034 is answered.
     */
    private MessageHeaderView headerView;
    private ParameterEntity parameter;

    public static final Intent newIntent(Context context, ParameterEntity param) {
        Intent intent = NormalActivity.newIntent(context, RelayDetailFragment.class);
        intent.putExtra("BASE_PARAMETER", param);
        return intent;
    }

    @Override
    protected void initBottomView() {

    }

    @Override
    protected void dispatchResponse(Response response) {
        // Dismissed for every reply before routing by request id, so with two requests in flight
        // the first reply clears the dialog.
        dismissLoadingDialog();
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 1034:
                // Going through the handler means the header is loaded from the handler's message
                // queue after this dispatch returns, not inline.
                handler.sendEmptyMessage(0);
                break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    /**
     * Builds the search arguments and a Message for parameter.messageId, shows that message, then
     * starts the search. It relies on onCreate having set parameter and the group fields.
     */
    public void loadMessageDetail() {
        showLoadingMessage(R.string.loading_data);
        searchArgs = new HonorRecordArgs(groupId, groupNumber, groupType, groupName);
        searchArgs.setMessageType(messageType);
        searchArgs.setSearchType(7);
        searchArgs.setMessageId(parameter.messageId);
        searchArgs.setUserId(getCurrentUserId());
        searchArgs.setTitle(getString(R.string.view_message_title));
        searchArgs.setGroupName(groupName);
        Message message = new Message();
        message.setGroupNumber(searchArgs.getGroupNumber());
        message.setDirection("down");
        message.setGroupName(searchArgs.getGroupName());
        message.setGroupName(searchArgs.getGroupName());
        // Long.parseLong throws NumberFormatException unless the message id is a decimal number.
        message.setMessageId(Long.parseLong(searchArgs.getMessageId()));
        prepareMessage(message);
        currentMessage = message;
        ensureHandler();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Earlier requests are cancelled before the new search call is stored in currentCall.
        cancelRequests();
        showMessage(message);
        currentCall = messageManager.searchByKeyword(message, getCurrentUserId(), 0, getSearchType(), getContentUri(), new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        showLoadingMessage(R.string.loading_data);
        // Sent before the search starts; both requests share this fragment as their listener.
        MessageService.getInstance(MGApp.getInstance().getApplicationContext()).requestParentGroup(parameter.messageId, parameter.groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
        loadMessageDetail();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parameter = getArguments().getParcelable("BASE_PARAMETER");
        groupId = parameter.groupId;
        groupNumber = parameter.groupNumber;
        groupType = parameter.groupType;
        groupName = parameter.groupName;
        // Fixed to "125701", the same type CommitRelayFragment posts replies with.
        messageType = "125701";
        // Looks up the current user's membership in this group through ContentHelper.
        groupMember = ContentHelper.GroupMember.queryMember(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelRequests();
    }

    /**
     * Created without a Looper, so it is bound to the thread that creates the fragment; any
     * message it receives reloads the header, whatever its what value.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            headerView.loadMessage(RelayDetailFragment.this, getCurrentUserId(), parameter.messageId, parameter.groupId, parameter.groupNumber, parameter.groupName, parameter.groupType);
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paging and pull-to-refresh are turned off; the message is loaded once, in
        // onActivityCreated.
        refreshListView.setLoadMoreVisible(false);
        refreshListView.setCanRefresh(false);
        titleView.setText(R.string.view_message_title);
    }

    @Override
    protected void initListHeader() {
        // Adds two headers: first the message header with its section views hidden, then a section
        // row that is added as not selectable.
        View headerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.message_header_view, getListView(), false);
        headerView = (MessageHeaderView) headerLayout.findViewById(R.id.message_header_view);
        headerView.setDetailMode(true);
        headerLayout.findViewById(R.id.message_header_view_section).setVisibility(View.GONE);
        headerLayout.findViewById(R.id.section).setVisibility(View.GONE);
        getListView().addHeaderView(headerLayout);
        getListView().addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, getListView(), false), getListView(), false);
    }
}
