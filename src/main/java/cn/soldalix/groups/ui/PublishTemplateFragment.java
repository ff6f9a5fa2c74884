/*
 * Adds template saving and template selection to the base publish-and-edit screen. The publish
 * state comes from the fragment arguments in onCreate and decides the layout. In state 0,
 * onViewCreated wires the save button, inserts a select-template label above the scroll view and
 * queries the template count; in any other state neither is set up, and submit goes straight to
 * submitTemplate(1). submitTemplate builds the message, uploads its media through MediaUploader
 * when there are any, and then saves the shared template object. dispatchResponse handles the save
 * reply (1080) and the count reply (1091), and a chosen template returns through onActivityResult
 * under request code 209.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper.ContentRecord;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.TemplateItem;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * 模板类型的发布界面
 * <p/>
 */
public abstract class PublishTemplateFragment extends BasePublishAndEditMessageFragment {

    /**
     * Argument key read in onCreate; a missing value gives state 0.
     */
    public static String publishStateKey = "publish_state";

    /**
     * Bound in onViewCreated, but given a click listener and made visible only when publishState
     * is 0.
     */
    TextView saveTemplateView;

    /**
     * Inflated from item_select_template in onViewCreated only in state 0, so it stays null
     * otherwise; dispatchResponse checks for null before updating the count label.
     */
    TextView selectTemplateView;

    /**
     * 发布状态
     * 0,正常发布,
     * 1,直接发布,不需要"保存"和"选择模板"操作
     */
    public int publishState;

    /**
     * Created lazily on the first submitTemplate call and reused afterwards, so appType, groupId,
     * type and userId keep the values from that first call. A successful save copies the returned
     * id into it, so later saves send that id.
     */
    private TemplateItem template;

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Progress is dismissed before any reply is handled, including replies passed on to the
        // base class.
        hideProgress();
        switch (response.getRequestInfo().getRequestId()) {
            // Template save reply: on code 1 the template count is queried again to refresh the
            // select label, and the returned template id is copied into the cached template.
            case 1080: {
                MessageListResp resp = (MessageListResp) response.getData();
                if ((resp != null) && (resp.getCode() == 1)) {
                    showToast(R.string.action_successful);
                    MessageService.getInstance(getActivity()).queryTemplateCount(ContentRecord.queryGroupNumber(getActivity(), groupId), getMessageType(), new WeakRefResponseListener(this));
                    TemplateItem item = resp.template;
                    if (item != null) {
                        template.id = item.id;
                    }
                    // After a successful save, the media list of the message held in
                    // pendingMessage is emptied.
                    if (pendingMessage != null) {
                        List<Media> medias = pendingMessage.getMedias();
                        if (medias != null) {
                            medias.clear();
                        }
                    }
                    return;
                }
                // A null reply or a code other than 1 breaks out to handleResponseError below; the
                // success paths return before reaching it.
                break;
            }
            // Template count reply: a count of 1 or more shows the select text followed by the
            // count, so a count of 3 appends " 3"; a null or zero count hides the label.
            case 1091: {
                MessageListResp resp = (MessageListResp) response.getData();
                if ((resp != null) && (resp.getCode() == 1)) {
                    if (selectTemplateView != null) {
                        Integer count = resp.getTemplateCount();
                        if (count != null && count > 0) {
                            selectTemplateView.setText(getString(R.string.select_template) + " " + count);
                            selectTemplateView.setVisibility(View.VISIBLE);
                        } else {
                            selectTemplateView.setVisibility(View.GONE);
                        }
                    }
                    return;
                }
                break;
            }
            // Any other request id is left wholly to the base class and skips the error handler
            // below.
            default: {
                super.dispatchResponse(response);
                return;
            }
        }
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }

    /**
     * 子类处理发布前的准备工作...
     *
     * @param msg 待发布的消息
     */
    protected void beforeSubmit(Message msg) {
    }

    /**
     * Runs beforeSubmit on the base publish path as well, so subclass preparation applies both to
     * normal publishing and to template saving.
     */
    @Override
    protected void onPrepareMessage(Message message) {
        beforeSubmit(message);
    }

    /**
     * 提交
     */
    @Override
    protected void submit() {
        // State 0 uses the base publish flow; any other state saves the message as a template of
        // type 1 instead.
        if (publishState == 0) {
            super.submit();
        } else {
            submitTemplate(1);
        }
    }

    /**
     * Id of the view that onViewCreated moves below the select-template label; a subclass with
     * another layout can override it.
     */
    protected int getScrollViewId() {
        return R.id.scroll_view;
    }

    /**
     * 上传附件后提交模板数据
     */
    protected void submitTemplate(int templateType) {
        // A null message ends the submit here, with no progress shown and no request sent.
        Message msg = buildMessage(false);
        if (msg == null) {
            return;
        }
        beforeSubmit(msg);

        if (template == null) {
            template = new TemplateItem();
            template.appType = getMessageType();
            template.groupId = groupId;
            template.type = String.valueOf(templateType);
            template.userId = getUserId();
        }

        showProgress(R.string.submitting_data);

        List<Media> medias = msg.getMedias();
        // The message is attached before any upload, and saveTemplate sends this same template
        // object in both branches.
        template.message = msg;
        beforeRequest();

        // Without media the template is saved at once; otherwise saving waits for the uploader's
        // onSuccess.
        if (Utility.isEmpty(medias)) {
            MessageService ms = MessageService.getInstance(getAppContext());
            ms.saveTemplate(template, new WeakRefResponseListener(this));
        } else {
            pendingMessage = msg;
            pendingMessage.setMedias(medias);
            // selectedPosition is handed to the uploader, and both callbacks store the reported count
            // back into it. The next submit therefore passes the last reported count.
            new MediaUploader(getActivity(), pendingMessage,
                    selectedPosition, new MediaUploader.Callback() {
                        @Override
                        public void onSuccess(Message msg, int count) {
                            pendingMessage = msg;
                            selectedPosition = count;

                            MessageService ms = MessageService.getInstance(getAppContext());
                            ms.saveTemplate(template, new WeakRefResponseListener(PublishTemplateFragment.this));
                        }

                        @Override
                        public void onFailure(Message msg, int count) {
                            // Progress is hidden here because no request is sent on failure, so no
                            // reply will reach dispatchResponse to hide it.
                            pendingMessage = msg;
                            selectedPosition = count;
                            showToast(R.string.action_failed);
                            hideProgress();
                        }

                        @Override
                        public void onProgress(int count) {
                            // Each progress report formats its count into submitting_data_fmt.
                            showProgressText(getString(R.string.submitting_data_fmt, count), false);
                        }
                    });
        }
    }

    @Override
    protected Message buildMessage(boolean isTemporary) {
        Message msg = super.buildMessage(isTemporary);
        if (msg == null) {
            return null;
        }
        // Every non-null message built through this class is tagged with version "1".
        msg.version = "1";
        return msg;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped before any view is
        // touched.
        if (!isAdded()) {
            return;
        }
        // Only OK results are handled here; all others go to the base class, whatever their
        // request code.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // 209 is the request code onClick uses to open SelectTemplateFragment. The chosen
            // template arrives as JSON under json_string and is ignored when it is missing, empty,
            // or when fromJson returns null.
            case 209: {
                if (data != null) {
                    String json = data.getStringExtra("json_string");
                    if (StringUtils.isNotEmpty(json)) {
                        Message msg = Message.fromJson(json);
                        if (msg != null) {
                            applyMessage(msg);
                        }
                    }
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Loads a selected template into the editor, replacing pendingMessage. Each media's local path
     * is set to its URL before the media are added.
     */
    private void applyMessage(Message message) {
        pendingMessage = message;
        String content = pendingMessage.getContent();
        // A null content clears the input instead of failing.
        inputText.setText(StringUtils.emptyIfNull(content));

        // The app type is overwritten with this screen's type, whatever value the template
        // carried.
        pendingMessage.setAppType(getMessageType());

        List<Media> medias = pendingMessage.getMedias();
        if (Utility.isNotEmpty(medias)) {
            for (Media media : medias) {
                media.setLocalPath(media.getUrl());
            }
            setNotifyMedias(medias);
        }

        onMessageReady(pendingMessage);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The save button stores the current message as a template of type 2, while a direct
        // submit uses type 1.
        if (id == R.id.save_template) {
            submitTemplate(2);
        } else if (id == R.id.select_template) {
            ParameterEntity entity = ParameterEntity.create(groupId, groupNumber, groupType, groupName).setMessageType(getMessageType()).build();
            // The fragment's own class name is passed along with the group parameters; the result
            // comes back to onActivityResult under 209.
            Intent intent = SelectTemplateFragment.makeIntent(getActivity(), entity,getClass().getName());
            startActivityForResult(intent, 209);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments; a missing key gives state 0.
        publishState = getArguments().getInt(publishStateKey, 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        saveTemplateView = (TextView) view.findViewById(R.id.save_template);

        if (publishState == 0) {
            if (saveTemplateView != null) {
                saveTemplateView.setOnClickListener(this);
                saveTemplateView.setVisibility(View.VISIBLE);
            }
            // window must be a RelativeLayout holding both title_bar and the scroll view, because
            // the layout params of both are cast to RelativeLayout.LayoutParams and given BELOW
            // rules.
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.window);
            // attachToRoot is true, so the label becomes a child of rl and is then looked up
            // inside it.
            LayoutInflater.from(getActivity()).inflate(R.layout.item_select_template, rl, true);
            selectTemplateView = (TextView) rl.findViewById(R.id.select_template);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) selectTemplateView.getLayoutParams();
            p.addRule(RelativeLayout.BELOW, R.id.title_bar);
            selectTemplateView.setLayoutParams(p);
            selectTemplateView.setOnClickListener(this);
            // Moving the scroll view below the label keeps the label from overlapping the content.
            View v = rl.findViewById(getScrollViewId());
            p = (RelativeLayout.LayoutParams) v.getLayoutParams();
            p.addRule(RelativeLayout.BELOW, R.id.select_template);
            v.setLayoutParams(p);
            // Initial template count request; its reply sets the label text and visibility in
            // dispatchResponse.
            beforeRequest();
            MessageService ms = MessageService.getInstance(getActivity());
            ms.queryTemplateCount(ContentRecord.queryGroupNumber(getActivity(), groupId), getMessageType(), new WeakRefResponseListener(this));
        }
    }
}
