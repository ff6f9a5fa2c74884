/*
 * Lets the user report progress on an existing message as a reply with a chosen category. onCreate
 * reads the message id and group number from the arguments. onActivityCreated then finds the
 * message's channel record under one of two content uris and closes the screen when neither
 * matches. The category comes from a CategoryListFragment result and the text from the input
 * field. The OK button sends a Message holding one Reply through MessageService.updateMessage
 * against the uri that matched, and response 1027 finishes the screen with an empty result.
 */
package todo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.fragment.CategoryListFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("TodoProgressFragment")
public class TodoProgressFragment extends BaseFragment implements OptionPicker.OnOptionSelectedListener {
    /**
     * Id of the message being answered; it must be a decimal number, because onRightImageClick
     * passes it to Long.valueOf.
     */
    public String msgId;

    private EditText inputView;
    private TextView categoryView;
    /**
     * Set only from a category list result; while null it blocks submission.
     */
    private CategoryResp.Category category;

    /**
     * Content uri under which record was found; it is also the target of updateMessage.
     */
    private Uri uri;
    private ContentHelper.ChannelRecord record;
    private String groupNumber;


    /**
     * onCreate reads these two keys back from getArguments.
     */
    public static final Intent newIntent(Context context, String msgId, String groupNumber) {
        Intent intent = BaseFragment.newIntent(context, TodoProgressFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.submit_todo_progress_fragment;
    }

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        // Only the label changes; the category field is left as it was.
        categoryView.setText(item.getText());
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Only request 1027 is handled here, by returning an empty result Intent; every other
        // response goes to the base class.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // reply submitted
            case 1027:
                returnResult(new Intent());
                break;
            default:
                super.dispatchResponse(response);
        }

    }

    @Override
    protected void onRightImageClick(View v, int id) {
        String content = inputView.getText().toString();
        // Category is checked before text, so when both are missing only the progress prompt is
        // shown.
        if(category==null){
            showShortToastResAlt(R.string.please_select_progress);
            return;
        }
        if(StringUtils.isEmpty(content)){
            showShortToastResAlt(R.string.reply_footer_panel_hint_text);
            return;
        }
        // The update carries a bare Message with only its id and one Reply whose parent is the
        // same message. Long.valueOf throws NumberFormatException if msgId or the current user id
        // is not a decimal long.
        Message message=new Message();
        message.setId(Long.valueOf(msgId));
        Reply reply=new Reply();
        reply.setFromUserId(Long.valueOf(getCurrentUserId()));
        reply.setContent(content);
        reply.setFromUserAvatar(UserInfo.getInstance().getAvatar());
        reply.setParentId(Long.valueOf(msgId));
        reply.setFromUserName(UserInfo.getInstance().getUserName());
        reply.setFromClientId("system");
        // Each submission gets a fresh ref id from MessageService.
        reply.setRefId(MessageService.newRefId());
        reply.categoryId=String.valueOf(category.getId());
        ArrayList<Reply> replays=new ArrayList<Reply>(1);
        replays.add(reply);
        message.setReplys(replays);
        ensureHandler();
        // The update is sent against the uri chosen in onActivityCreated, with this fragment
        // wrapped in a WeakRefResponseListener.
        MessageService.getInstance(getAppContext())
                .updateMessage(message, getCurrentUserId(), 0, new WeakRefResponseListener(this), uri);
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The record is looked up under the group's uri first, then under the group-members uri.
        // Whichever uri matched is used later for updateMessage.
        uri = MessageService.getGroupUri(groupNumber);
        record = ContentHelper.ChannelRecord.query(getActivity(), uri, msgId, getCurrentUserId());
        if(record == null) {
            uri = ContentUris2.GroupMembersUri.CONTENT_URI;
            record = ContentHelper.ChannelRecord.query(getActivity(), uri, msgId, getCurrentUserId());
        }

        // With no record under either uri, the screen closes itself.
        if(record == null){
            closeSelf();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch(requestCode) {
            case 201:{
                // The result is a JSON array in json_string and only its first element is used; a
                // null or empty list leaves the previous category in place.
                if (data != null) {
                    List<CategoryResp.Category> list = Utility.parseJsonList(data.getStringExtra("json_string"), CategoryResp.Category.class);
                    if (Utility.isNotEmpty((Collection<?>) list)) {
                        category = list.get(0);
                        categoryView.setText(StringUtils.emptyIfNull(category.getName()));
                    }
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.category_item){
            // The chosen category comes back to onActivityResult under request code 201.
            Intent intent = CategoryListFragment.createIntent(getActivity(), "222", 0, ResourceUtils.getString(R.string.select_progress), null);
            startActivityForResult(intent, 201);
        }else{
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here; msgId and groupNumber must be set before
        // onActivityCreated, which queries with them.
        Bundle args=getArguments();
        msgId=args.getString("msg_id");
        groupNumber=args.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.progress_fell_back);

        inputView=(EditText)view.findViewById(R.id.text);
        inputView.setHint(R.string.input_content_please);

        categoryView= UIAction.initItemView(view, R.id.category_item, R.string.category, this, false);
        // Registers this fragment as the listener for the right OK image button.
        UIAction.setRightImageButton(view, R.drawable.ic_ok,this);
    }
}
