/*
 * Turns the tag-code JSON passed in the "text" argument into a chat message and sends it to the
 * group after the user confirms. onCreate reads the tag code, group id, group number and message
 * type from the arguments. Tapping the value row opens a picker, whose result is stored in
 * selectedValue and shown in valueView. The confirm button builds the message from these, shows a
 * loading dialog and sends it; dispatchResponse handles the reply for request 1026.
 */
package cn.soldalix.architecture.scancode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.TagCodeInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentListFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("ScanTagCodeTipFragment")
public class ScanTagCodeTipFragment extends BaseFragment implements View.OnClickListener {

    private String tagCode;
    private String messageType;
    private String groupId;
    private String groupNumber;
    private TextView valueView;
    /**
     * Holds the value chosen in the picker; it stays null until a pick succeeds and is copied into
     * the BookInfo on submit.
     */
    private String selectedValue;

    @Override
    protected int popBackStackSelf() {
        return R.layout.scan_tag_code_tip;
    }


    @Override
    protected void onResponseError(Response response) {
        super.onResponseError(response);
        dismissLoadingDialog();
    }

    @Override
    protected void dispatchResponse(Response response) {
        // For request 1026, a non-null reply whose code differs from 1 only dismisses the dialog
        // and the screen stays open; the screen closes otherwise, even when the data is null.
        if (response.getRequestInfo().getRequestId() == 1026) {
            dismissLoadingDialog();

            BaseResp r = (MessageListResp) response.getData();
            if (r != null && r.getCode() != 1) {
                return;
            }
            closeSelf();
        } else {
            super.dispatchResponse(response);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            if (StringUtils.isEmpty(tagCode)) {
                return;
            }

            // The message carries the group number as its group id and a fresh ref id; the
            // sender's avatar and name come from the current UserInfo.
            Message message = new Message();
            message.setType(messageType);
            message.setGroupId(groupNumber);
            message.setRefId(MessageService.newRefId());
            Utility.setupMessage(message);
            message.setFromUserAvatar(UserInfo.getInstance().getAvatar());
            message.setFromUserName(UserInfo.getInstance().getName());
            TagCodeInfo.BookInfo info = TagCodeInfo.BookInfo.parse(tagCode);
            if (info == null) {
                return;
            }
            // The stored record for groupId and the current user supplies the numeric group id for
            // the BookInfo. A missing record or an empty id aborts the send, and Long.parseLong
            // throws NumberFormatException on a non-numeric id.
            ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(), ContentUris2.AppType.CONTENT_URI, groupId, getCurrentUserId());
            if (record == null || StringUtils.isEmpty(record.getId())) {
                return;
            }
            info.setGroupId(Long.parseLong(record.getId()));
            info.setValue(selectedValue);
            // The id is set to null, and the value comes from the picker, which is still null if
            // nothing was picked.
            info.setId((Long) null);
            // For message type 115006 the info is typed "2" and sent as a one-element JSON array;
            // any other type gets "3" and is sent as a single JSON object.
            if ("115006".equals(messageType)) {

                info.setType("2");

                List<Object> u = FragmentListFactory.newArrayList(1);
                u.add(info);

                message.setMsgJson(JsonUtils.getGson().toJson(u));
            } else {
                info.setType("3");

                message.setMsgJson(info.toJson());
            }

            // The loading dialog shown here is dismissed by onResponseError or by dispatchResponse
            // for request 1026.
            showLoadingById(R.string.submitting_data, false);
            ensureHandler();
            MessageService service = MessageService.getInstance(getActivity().getApplicationContext());
            service.sendMessage(message, getCurrentUserId(), false, createResponseListener());

        } else if (id == R.id.value) {
            startActivityForResultWithCallback(NormalActivity.createValueSelectIntent(getActivity(), groupNumber), 0, new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // The picker returns its choice as ValueInfo JSON in the "text" extra; a blank
                    // string or a null parse leaves the previous selection untouched.
                    String v = data.getStringExtra("text");
                    if (StringUtils.isBlank(v)) {
                        return;
                    }
                    TagCodeInfo.ValueInfo valueInfo = JsonUtils.getGson().fromJson(v, TagCodeInfo.ValueInfo.class);
                    if (valueInfo == null) {
                        return;
                    }
                    selectedValue = valueInfo.getValue();
                    valueView.setText(valueInfo.getName());
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        tagCode = bundle.getString("text");
        // Without a tag code the screen closes and returns early, so the group fields and the
        // message type stay null.
        if (StringUtils.isEmpty(tagCode)) {
            closeSelf();
            return;
        }
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        messageType = bundle.getString("message_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);

        // The same 115006 check that picks the JSON shape for the message also picks the title.
        UIAction.setTitle(this, "115006".equals(messageType) ? R.string.warehousing_title : R.string.alms_book_title);

        valueView = (TextView) view.findViewById(R.id.value);
        valueView.setOnClickListener(this);
    }

}
