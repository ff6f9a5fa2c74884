/*
 * Previews a message passed in as JSON and lets the user send it. onCreate parses the argument
 * once, and createContentView renders the parsed message as plain text in a scrolling area above a
 * send button. send starts the request, and dispatchResponse takes the reply with request id 1026:
 * it closes with an empty result on success and reports the error otherwise, while replies with
 * any other id go to the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Shows a message built on a publish screen (its JSON under "message") before it goes out: its
 * title, text and attachments. Publishing sends it (request 1026) and, once the server has it,
 * closes with RESULT_OK.
 */
@FragmentName("PreviewMessageFragment")
public class PreviewMessageFragment extends BaseResponseFragment {

    /**
     * Null when the fragment has no arguments or Message.fromJson gives null; the preview text is
     * then empty and the send button stays disabled.
     */
    private Message message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            message = Message.fromJson(args.getString("message"));
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(getActivity());
        TextView textView = new TextView(getActivity());
        textView.setText(describe(message));
        scrollView.addView(textView);
        // Height 0 with weight 1 gives the scroll view all height left over, so the button below
        // stays on screen however long the text is.
        layout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button sendButton = new Button(getActivity());
        sendButton.setText(R.string.ok);
        sendButton.setEnabled(message != null);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(sendButton);
        return layout;
    }

    /**
     * Builds the preview text: the title and a blank line only when a title is set, then the
     * content (null read as empty), then one line per attachment's file name. For title "T",
     * content "C" and attachments "a.jpg" and "b.pdf" the result is "T\n\nC\na.jpg\nb.pdf";
     * without a title it starts straight with "C".
     */
    private static String describe(Message message) {
        if (message == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (StringUtils.isNotEmpty(message.getTitle())) {
            text.append(message.getTitle()).append("\n\n");
        }
        text.append(StringUtils.nullToEmpty(message.getContent()));
        List<Media> medias = message.getMedias();
        if (medias != null) {
            for (Media media : medias) {
                text.append("\n").append(StringUtils.nullToEmpty(media.getFileName()));
            }
        }
        return text.toString();
    }

    private void send() {
        // The loading dialog stays up until dispatchResponse sees the 1026 reply, which dismisses
        // it before either closing or showing the error.
        showLoadingById(R.string.submitting_data, false);
        ensureHandler();
        MessageService.getInstance(getActivity().getApplicationContext()).sendMessage(message, getCurrentUserId(),
                true, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 1026) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        MessageListResp resp = (MessageListResp) response.getData();
        // Code 1 counts as success; the result carries no extras, so the caller learns only that
        // the message went out.
        if (resp != null && resp.getCode() == 1) {
            returnResult(new Intent());
            return;
        }
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }
}
