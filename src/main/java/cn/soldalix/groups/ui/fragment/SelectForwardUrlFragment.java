/*
 * Forwards a URL to the groups chosen in the parent forward screen. onCreate reads the URL, title
 * and message type from the arguments. forwardToGroups packs these with the selected group ids
 * into a ForwardMessage of msgType "url" and sends it behind a loading dialog.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.ForwardMessage;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

/**
 * 选择群组进行消息转发 - URL
 */
@FragmentName("SelectForwardUrlFragment")
public class SelectForwardUrlFragment extends BaseForwardFragment {

    private String url;
    private String title;
    private String messageType;

    @Override
    protected int getTitleRes() {
        return R.string.forward;
    }

    @Override
    protected void forwardToGroups(ArrayList<String> groupStringIds) {
        // A null or empty selection returns without sending anything.
        if (groupStringIds == null || groupStringIds.isEmpty()) {
            return;
        }
        ForwardMessage fm = new ForwardMessage();
        // The selected ids are copied into an array of the same size.
        fm.setGroupIds(groupStringIds.toArray(new String[groupStringIds.size()]));
        fm.setRefId(MessageService.newRefId());
        fm.setTitle(title);
        // The URL travels in the extension-type field.
        fm.setExtensionType(url);
        fm.setType(messageType);
        fm.setMsgType("url");
        Utility.prepareMessage(fm);
        ensureHandler();
        showLoadingById(R.string.select_groups_to_forward_forwarding, false);
        MessageService service = MessageService.getInstance(getActivity().getApplicationContext());
        service.sendForward(getCurrentUserId(), fm, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        url = bundle.getString("extra_url");
        title = bundle.getString("title");
        messageType = bundle.getString("message_type");
    }
}
