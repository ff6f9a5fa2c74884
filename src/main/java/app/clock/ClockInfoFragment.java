/*
 * Shows, in a four-column grid, the students recorded for one clock-in message and date, each with
 * an avatar, a name and a remark marker. onActivityCreated requests the students for msgId and
 * startDate, and the 359 reply replaces both the grid and memberList. When startDate is today and
 * the stored channel record for this message has type "2", a remind prompt is shown. The right
 * button opens a confirm dialog whose OK sends a message with memberList's user ids as receivers,
 * and the 1097 reply reports success or failure.
 */
package app.clock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.SpacingItemDecoration;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("ClockInfoFragment")
public class ClockInfoFragment extends SimpleListFragment<GroupRelationInfo> {
    /**
     * Both come from the extras written by newIntent. submitClockData parses msgId as a number.
     */
    public String msgId;
    public String startDate;
    /**
     * The last student list received; submitClockData takes its receivers from it.
     */
    private List<GroupRelationInfo> memberList;
    /**
     * Created on first use and reused after that.
     */
    private LoadingDialog confirmDialog;
    private String groupNumber;
    private ContentHelper.ChannelRecord clockRelation;

    public static Intent newIntent(Context context, String id, String startDate, String groupNumber) {
        Intent intent = BaseFragment.newIntent(context, ClockInfoFragment.class);
        intent.putExtra("msg_id", id);
        intent.putExtra("startDate", startDate);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, GroupRelationInfo item) {
        super.convertItem(holder, item);
        ImageLoader.displayImage(getActivity(), item.avatar, (ImageView) holder.getView(R.id.avatar));
        holder.setText(R.id.name, item.getName());
        // A remark of "1" (punched that day) shows the remark view: setGone's flag is its visibility.
        holder.setGone(R.id.remark, "1".equals(item.getRemark()));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Four items per row.
        return new GridLayoutManager(getActivity(), 4);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.clock_info_item;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        msgId = args.getString("msg_id");
        startDate = args.getString("startDate");
        groupNumber = args.getString("group_number");
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1097: {
                // The submit reply closes the submitting dialog and reports success only for a
                // non-null response with code 1.
                dismissLoadingDialog();
                MessageListResp resp = (MessageListResp) response.getData();
                showShortToastResAlt((resp != null && resp.getCode() == 1) ? R.string.action_successful : R.string.action_failed);
                break;
            }
            case 359: {
                GroupResp resp = (GroupResp) response.getData();
                List<GroupRelationInfo> list = resp.getRelations();
                // A null relation list keeps the previous grid and memberList.
                if (list != null) {
                    memberList = list;
                    adapter.setNewData(memberList);
                }
                break;
            }
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.clock_detail_title);
    }

    @Override
    protected void onRightButtonClick(View view, int position) {
        super.onRightButtonClick(view, position);
        showConfirmDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resetList();
        GroupManager.newInstance(getAppContext()).requestPunchCardStudents(msgId, startDate, new WeakRefResponseListener(this));

        // Adds item spacing of 5 dp, converted to pixels, through SpacingItemDecoration.
        recyclerView.addItemDecoration(new SpacingItemDecoration(KeyboardUtils.dipToPx(getActivity(), 5), 0));
        // the reminder is offered only for today's records
        String today = DateUtils.formatDate(new Date());
        // startDate must match today's formatDate string exactly, so a date written in any other
        // format never counts as today.
        if (!StringUtils.isEmpty(startDate) && startDate.equals(today)) {
            clockRelation = ContentHelper.ChannelRecord.find(getActivity(), MessageService.getChannelId(groupNumber), msgId, getCurrentUserId());
            // A null result means no channel record is stored for this message and user, and then
            // no prompt appears.
            if (clockRelation != null && "2".equals(clockRelation.getType())) {
                UIAction.showRemind(getView(), R.string.read_un_remind_title, this);
            }
        }
    }

    private void submitClockData() {
        resetList();
        // Nothing is sent if no student list has arrived or the list is empty.
        if (memberList == null || memberList.isEmpty()) {
            return;
        }

        MessageListResp messageListResp = new MessageListResp();
        List<Message> messages = new ArrayList<>();
        messageListResp.setMessages(messages);

        Message reqMessage = new Message();
        // msgId must be a numeric string, because Long.parseLong throws NumberFormatException
        // otherwise.
        reqMessage.setId(Long.parseLong(msgId));

        ArrayList<MessageReceiver> receiverList = new ArrayList<>();
        reqMessage.setToUsers(receiverList);
        for (GroupRelationInfo info : memberList) {
            // Members whose getUserIdAsLong is null are skipped, so the receiver list can be
            // shorter than memberList.
            if (info.getUserIdAsLong() != null) {
                MessageReceiver receiver = new MessageReceiver();
                receiver.setUserId(info.getUserIdAsLong());
                receiverList.add(receiver);
            }
        }

        // The request carries a single message: the existing message id together with the receiver
        // list.
        messages.add(reqMessage);

        showLoadingMessage(R.string.submitting_data);
        MessageService messageService = MessageService.newInstance(getActivity());
        messageService.submitMessage(messageListResp, new WeakRefResponseListener(this));
    }


    private void showConfirmDialog() {
        // The dialog and its buttons are built only on the first call; later calls reuse them.
        if (confirmDialog == null) {
            confirmDialog = UIAction.createDialog((Context) getActivity());
            confirmDialog.setTitleRes(R.string.confirm_remind_dialog_title);
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitClockData();
                }
            });
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            confirmDialog.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
            confirmDialog.setGravity(Gravity.CENTER);
        }
        // A second tap while the dialog is open does nothing, so it is never shown twice.
        if (confirmDialog.isShowing()) {
            return;
        }

        confirmDialog.show();
    }
}
