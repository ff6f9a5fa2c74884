package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.ForwardMessage;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

/**
 * Forwards a message to other groups (NormalActivity.createForwardIntent, a card's "forward"
 * action): the message under "msg_id" and its type under "msg_type"; the groups are picked as
 * BaseForwardFragment lists them, and the forward goes as SelectForwardUrlFragment sends a link
 * (request 1028), naming the message instead of a URL.
 */
@FragmentName("ForwardMessageFragment")
public class ForwardMessageFragment extends BaseForwardFragment {

    private String msgId;
    private String msgType;

    @Override
    protected int getTitleRes() {
        return R.string.forward;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            msgId = bundle.getString("msg_id");
            msgType = bundle.getString("msg_type");
        }
    }

    @Override
    protected void forwardToGroups(ArrayList<String> groupStringIds) {
        if (groupStringIds == null || groupStringIds.isEmpty() || msgId == null) {
            return;
        }
        ForwardMessage fm = new ForwardMessage();
        fm.setGroupIds(groupStringIds.toArray(new String[groupStringIds.size()]));
        fm.setRefId(MessageService.newRefId());
        fm.setMsgId(msgId);
        fm.setType(msgType);
        Utility.prepareMessage(fm);
        ensureHandler();
        showLoadingById(R.string.select_groups_to_forward_forwarding, false);
        MessageService.getInstance(getActivity().getApplicationContext())
                .sendForward(getCurrentUserId(), fm, new WeakRefResponseListener(this));
    }
}
