/*
 * Screen for confirming that lent goods were shipped. The user picks a delivery date, types or
 * scans a logistics number, picks one photo and writes a remark. buildMessage checks these inputs
 * and packs them into a Message of state "8" with the photo as media and a JSON delivery block.
 * sendMessage posts that message to the URI built from the group number read in onCreate. The
 * fragment closes itself only when the matching response (request id 1027) reports code 1.
 */
package cn.soldalix.architecture.crm.publishlendgoods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.AddressData;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 物流消息
 */
@FragmentName("ConfirmDeliveryFragment")
public class ConfirmDeliveryFragment extends PublishMessageFragment  implements View.OnClickListener, PickerBase.PickerListener {
    private TextView dateText;
    private TextView photoHint;
    private DateHourPicker datePicker;
    private EditText logisticsEdit;
    private ImageView photoImage;

    /**
     * Holds at most one selected photo, since the picker is capped at one; it is rebuilt from
     * scratch on each selection result and stays null until the first one.
     */
    private List<Image> images;
    /**
     * Set to the current time in onViewCreated and replaced only when the user confirms the
     * picker, so it is non-null once the view exists.
     */
    private Date deliveryDate;
    /**
     * Read from the "group_number" argument; used both as the message's group id and to build the
     * send URI.
     */
    private String groupNumber5;
    /**
     * Read from the "msg_id" argument; buildMessage parses it with Long.parseLong, so it must be a
     * decimal long or the build throws.
     */
    private String msgId;


    @Override
    protected int getLayoutId() {
        return R.layout.confirm_delivery;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getHintResId() {
        return R.string.publish_project_text_hint;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.publish_project_text_empty;
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    @Override
    protected boolean hasContent() {
        return false;
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    protected void sendMessage() {
        // 没有 id 时生成新的
        if (StringUtils.isEmpty(super.pendingMessage.getRefId())) {
            pendingMessage.setRefId(MessageService.newRefId());
        }
        // The weak-reference listener sends the result back to dispatchResponse.
        MessageService.getInstance(getActivity().getApplicationContext()).sendMessage(pendingMessage, getUserId(), 1, new WeakRefResponseListener(this),
                MessageService.getMessageUri( groupNumber5));
    }


    @Override
    public void onConfirm() {
        deliveryDate = datePicker.getDate();
        dateText.setText(DateUtils.formatDisplayDate(getActivity(), deliveryDate));
        datePicker.hide();

    }

    @Override
    public void onPickerShow(int showElement) {
        // When the base class shows one of its own pickers, the date picker is dismissed so that
        // only one picker is visible at a time.
        super.onPickerShow(showElement);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Responses can arrive after the fragment has left its activity; touching views or
        // getActivity() then would fail, so such responses are dropped.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1027) {
            dismissLoadingDialog();
            MessageListResp courseListResp = (MessageListResp) response.getData();
            // Only a non-null body with code 1 counts as success; anything else, including a
            // missing body, shows the server error and leaves the form open for another try.
            if (courseListResp != null && courseListResp.getCode() == 1) {
                closeSelf();
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        } else {
            super.dispatchResponse(response);
        }
    }

    @Override
    protected Message buildMessage(boolean onSend) {
        // Checks run in a fixed order and the first failure shows a toast and returns null: date,
        // logistics number, photo, and last the remark.
        String logistics = logisticsEdit.getText().toString().trim();
        if (StringUtils.isEmpty(deliveryDate.toString())) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.delivery_date));
            return null;
        } else if (StringUtils.isEmpty(logistics)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.logistics_number));
            return null;
        } else if (validateNotEmpty(images, 1, R.string.delivery_photo)) {
            return null;
        } else {
            Message sendData = super.buildMessage(true);
            List<Media> medias = sendData.getMedias();
            if (medias == null) {
                medias = new ArrayList<Media>(1);
                sendData.setMedias(medias);
            }
            // Only the first image is used. If its local file no longer exists, no media is added
            // and the message is still built without a photo.
            File file = new File(images.get(0).getLocalUri());
            if (file.exists()) {
                Media image = new Media();
                image.setType("photo");
                image.setFileId(file.getPath());
                image.setFileName(file.getName());
                image.setSize(String.valueOf(file.length()));
                image.setState("1");
                // Inserted at index 0 so the delivery photo comes before any media the base
                // message already had.
                medias.add(0, image);
            }

            sendData.setId(Long.parseLong(msgId));
            sendData.setType(messageType);
            Utility.prepareMessage(sendData);
            // A fresh ref id is set on every build, replacing whatever prepareMessage or the base
            // message set.
            sendData.setRefId(MessageService.newRefId());
            sendData.setGroupId(groupNumber5);
            sendData.setState("8");

            // The only receiver is the id from getUserId(), with the role "executor"; this id must
            // also be numeric for Long.parseLong.
            List<MessageReceiver> list = new ArrayList<>();
            MessageReceiver son = new MessageReceiver();
            String targetId = getUserId();
            son.setUserId(Long.parseLong(targetId));
            son.setRole("executor");
            list.add(son);
            sendData.setToUsers(list);

            AddressData addressData = new AddressData();
            AddressData.DeliveryInfo info = new AddressData.DeliveryInfo();
            info.setLogisticsNumber(logistics);
            // Display text and stored text use different formatters: formatDisplayDate for the
            // label, formatDate for the payload.
            info.setDeliveryDate(DateUtils.formatDate(getActivity(),deliveryDate));
            // The remark is required here even though isBlankContentAllowed returns true. An empty
            // remark shows the empty-content error and returns null before any delivery JSON is
            // attached.
            if (StringUtils.isNotEmpty(getMessageText())) {
                info.setRemark(getMessageText());
                addressData.setDeliveryInfo(info);
                sendData.setMsgJson(addressData.toJson());
            } else {
                showShortToastResAlt(getEmptyErrorResId());
                return null;
            }
            return sendData;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results go straight to the base class, so neither 300 nor 301
        // changes any state on cancel.
        if (Activity.RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Result of the scan screen: a non-empty "text" extra replaces the logistics number,
            // and an empty one leaves the field as it was.
            case 300:
                if (data != null) {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isNotEmpty(text)) {
                        logisticsEdit.setText(text);
                    }
                }
                break;
            case 301:
                // Every selection replaces the list rather than adding to it. Paths that fail
                // isValidFile are skipped, so the list can end up empty.
                images = new ArrayList<Image>(1);
                String[] imageArray = data.getStringArrayExtra("selected_paths");
                for (String path : imageArray) {
                    if (isValidFile(path)) {
                        Image image = new Image();
                        image.setLocalUri(path);
                        images.add(image);
                    }
                }
                // The hint is hidden and the image view shown before the empty check, so with no
                // valid path the image view keeps its previous content.
                photoHint.setVisibility(View.INVISIBLE);
                photoImage.setVisibility(View.VISIBLE);
                if (Utility.isNotEmpty(images)) {
                    Image image = images.get(0);
                    ImageLoader2.loadLocalImage(photoImage, image.getLocalUri());
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onClick(View view) {
        // Any click first closes an open date picker, so tapping another control never leaves it
        // on screen.
        if (datePicker != null) {
            datePicker.hide();
        }

        int viewId = view.getId();
        if (viewId == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (viewId == R.id.item_date) {
            // Tapping the date row reopens the picker; onConfirm or onCancel hides it again.
            datePicker.show();
        } else if (viewId == R.id.photo) {
            // Passes the current photo path back to the selector so it opens with that photo
            // preselected, or with nothing when no photo has been chosen.
            List<String> list = null;
            if (images != null && !images.isEmpty()) {
                list = new ArrayList<String>();
                for (Image image : images) {
                    list.add(image.getLocalUri());
                }
            }
            Intent intent = SelectImages.createIntent(getActivity(), list == null ? null : list.toArray(new String[list.size()]));
            SelectImages.setCameraEnabled(intent, true);//拍照上传
            SelectImages.setMaxCount(intent, 1);
            startActivityForResult(intent, 301);
        } else if (viewId == R.id.scan) {
            Intent intent = NormalActivity.createScanIntent(getActivity());
            startActivityForResult(intent, 300);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments must be supplied by whoever opens this fragment; they are read once here
        // and kept for the life of the fragment.
        Bundle bundle=getArguments();
        msgId = bundle.getString("msg_id");
        groupNumber5=bundle.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitle(this, R.string.consigner_completed);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);

        hideAllViews();

        // Hides everything the base layout shows and then makes only the file button and file
        // container visible again.
        if (fileButton != null) {
            fileButton.setVisibility(View.VISIBLE);
        }
        View fileContainer = view.findViewById(R.id.file);
        if (fileContainer != null) {
            fileContainer.setOnClickListener(this);
            fileContainer.setVisibility(View.VISIBLE);
        }
        dateText = UIAction.setupItemView(view, R.id.item_date, R.string.delivery_date, this,false);
        photoHint = UIAction.setupItemView(view, R.id.photo, R.string.delivery_photo, this,false);
        logisticsEdit = (EditText) view.findViewById(R.id.logistics_number);
        photoImage = (ImageView) view.findViewById(R.id.photo_img);
        view.findViewById(R.id.scan).setOnClickListener(this);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // The default delivery date is now. With hours turned off the picker selects only a day,
        // and the label is filled at once so the row never appears blank.
        deliveryDate=new Date();
        datePicker.setDate(deliveryDate);
        datePicker.setHourEnabled(false);
        datePicker.setPickerEventListener(this);
        dateText.setText(DateUtils.formatDisplayDate(getActivity(), deliveryDate));
    }
}
