/*
 * Turns user actions on message cards into new screens or server requests, and turns the server's
 * answers back into dialogs, toasts and follow-up screens. Taps, long presses and picker choices
 * arrive through the listener methods. Each one looks up the message's local group record with
 * findContentByMessage, then either starts an Intent or calls the MessageService that the subclass
 * supplies, usually with a WeakRefResponseListener on this fragment. dispatchResponse receives
 * those answers, switches on the request id and hands any id it does not know to the parent class.
 * Flows that span several calls keep their state in fields in between: the daily-report category
 * flow, the sign-out flow, the research menu and the pin picker. Pickers and dialogs are built
 * lazily, and several are released in onDestroyView.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;

import app.execute.ExecuteTaskFragment;
import app.meeting.PublishMeetingFragment;
import app.recite.OfflineReciteEvaluateFragment;
import app.recite.ReciteDetailFragment;
import cn.soldalix.architecture.approval.ApprovalCommendFragment;
import cn.soldalix.architecture.approval.DocumentApprovalFragment;
import cn.soldalix.architecture.assets_app.ExecuteAssestsBorrowFragment;
import cn.soldalix.architecture.comm.ArchitectureFragment;
import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.architecture.comm.card.CardActionHelper;
import cn.soldalix.architecture.crm.contract.PublishCrmContractFragment;
import cn.soldalix.architecture.crm.detail.CrmDetailFragment;
import cn.soldalix.architecture.crm.exchange.PublishCrmExchangeFragment;
import cn.soldalix.architecture.crm.open_an_account.OpenAnAccountExecuteFragment;
import cn.soldalix.architecture.crm.purchase.PublishPurchaseFragment;
import cn.soldalix.architecture.crm.select.PublishWorkOrderFragment;
import cn.soldalix.architecture.maintenance_worksheet.DeleteMaintenanceOrderFragment;
import cn.soldalix.groups.BuildConfigFlags;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.ContentSyncManager;
import cn.soldalix.groups.logic.FileDownloadManager;
import cn.soldalix.groups.logic.FileDownloader;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.GroupRequest;
import cn.soldalix.groups.logic.MessageOperation;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.TaskUrlHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.AnswerRule;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.BindRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CrmItem;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.LocationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageExtension;
import cn.soldalix.groups.logic.transport.data.MessageResp;
import cn.soldalix.groups.logic.transport.data.MessageTemplate;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.ReciteInfo;
import cn.soldalix.groups.logic.transport.data.RecommendTag;
import cn.soldalix.groups.logic.transport.data.RecordData;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReportCategoryData;
import cn.soldalix.groups.logic.transport.data.ViewRecord;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.ChannelMain;
import cn.soldalix.groups.ui.Example;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ReadMember;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.CustomDialog;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.PopupTip;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.ReturnView;
import cn.soldalix.groups.ui.view.TaskTimeView;
import cn.soldalix.groups.ui.view.VideoView;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.GeoUtils;
import cn.soldalix.groups.utils.ItemView;
import cn.soldalix.groups.utils.JsonParser2;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.MimeUtils;
import cn.soldalix.groups.utils.ShareHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.baidu.location.BDLocation;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息的基类
 */
public abstract class BaseMessageFragment extends BaseResponseFragment implements
        OptionPicker.OnOptionSelectedListener,
        ApprovalView.ApprovalCallback, QuestionView.QuestionListener, ReplyListView.ReplyListener,
        VideoView.VideoListener, AttachmentsView.AttachmentListener, ReturnView.ReturnListener,
        ItemView.LinkClickListener, TaskTimeView.TaskTimeListener,
        CardActionHelper.OnCardActionListener, ApprovalView.ApprovalListener {

    /** 编辑动作列表 */
    protected OptionPicker actionPicker;

    /** 会议加入状态列表 */
    protected OptionPicker joinPicker;

    /** 回复动作列表 */
    protected OptionPicker replyPicker;

    /** 调查详情状态列表 */
    protected OptionPicker researchPicker;

    /** 是否是管理员 */
    protected boolean isManager;

    protected String groupTitle;

    protected String groupNumber;

    protected String extraTitle;

    protected String groupType;

    protected String templateType;

    protected String userRole;

    /** 用户角色.  "2":家长, "3": 成员 */
    protected String userType = UserInfo.getInstance() == null ? null : UserInfo.getInstance().getUserType();

    /** 显示popup提示*/
    protected PopupTip popupTip;

    /** 置顶时长列表 */
    protected OptionPicker topPicker;

    /** 文件下载器 */
    protected FileDownloader fileDownloader;
    /**
     * Built on the first tap of a "1196" card in onMessageClick and then reused for every later
     * evaluation request from this fragment.
     */
    private MessageOperation operationRequest;

    /** 选中的消息 */
    protected MessageModel selectedMessage;

    /**
     * Id of the reply that was last long-pressed, set by onReplyOptionSelected's partner
     * onReplyLongClick. When the delete item is chosen, onReplyOptionSelected passes it as the
     * first argument of deleteReply.
     */
    protected String replyId;

    /**
     * Holds the long-pressed reply's parent id (SelectionInfo.getParentId), not its text.
     * onReplyOptionSelected passes it as deleteReply's second argument and skips the delete when
     * it is null.
     */
    protected String replyText;

    /**
     * 消息是否只读
     */
    protected boolean readOnly = false;

    /**
     * Confirmation for hiding one notice for good. updateRemindDialog rebuilds it whenever it is
     * not on screen, so its OK button captures the latest message id and group number.
     */
    private LoadingDialog dismissDialog;

    /**
     * Daily-report category picker. Its listener is this fragment, so a pick reaches
     * onOptionSelected, which tells it apart from the other pickers by object identity.
     */
    private OptionPicker categoryPicker;

    /**
     * Message whose report category is being chosen. requestCategoryAndShow writes it together
     * with pendingMsgId, and submitCategory reads it after the user picks a category.
     */
    private MessageModel pendingMessage;

    /**
     * 删除确认对话框
     */
    protected LoadingDialog operateDialog;

    /**
     * Picker of related groups for a "1127" message, recreated on every showRelationPicker call.
     * onOptionSelected recognises it by identity and reads the GroupRelationInfo stored as each
     * item's data.
     */
    private OptionPicker relationPicker;

    /**
     * Last category list handed to the category picker. Once it holds items,
     * requestCategoryAndShow shows it straight away and skips both the cache read and the network
     * request.
     */
    private List<CategoryResp.Category> categories;

    /**
     * Picker of children for an appraisal. Each item's data is a group number, which the picker's
     * own listener puts into the appraisal intent.
     */
    private OptionPicker childPicker;

    /**
     * Confirmation dialog shared by confirmDelete and confirmAction. While either one is on
     * screen, a new call to either method only updates the pending id and operation, then returns.
     */
    private LoadingDialog actionDialog;

    /**
     * Confirmation for pausing a "1185" message. It is reused while showing and rebuilt otherwise,
     * so its OK button holds the message of the call that built it.
     */
    private LoadingDialog closeDialog;

    /**
     * Id of the message whose report category is being set. submitCategory does nothing while it
     * is empty; when it is not empty, it must parse as a long.
     */
    private String pendingMsgId;

    /**
     * Target of the open confirm dialog: pendingId is the message id, and pendingNumber is the
     * operation (the message type) that the buttons send. The buttons read both fields when
     * clicked, not when the dialog is built.
     */
    private String pendingId, pendingNumber;

    /**
     * The reply fields below tell saveAttachmentFile where a recorded file goes. replyMsgId, or
     * replyFallbackId when it is empty, is the message being answered; replyParentId is the reply
     * being answered; replyUserName is shown as the recipient; replyMessage supplies the group.
     */
    protected String replyUserName;
    protected String replyMsgId;
    protected String replyParentId;
    protected String replyFallbackId;
    protected MessageModel replyMessage;
    /**
     * Message of a sign-out ("1033") card, recorded by showMoreMenu. handleSignCategory reads its
     * category, extension and group, and checkLocation passes it to submitSignOut.
     */
    protected MessageModel signMessage;
    /**
     * Set when deleteReply starts a server deletion and cleared by onDialogDismissed. While it is
     * true, an answer with request id 1033 closes the loading dialog.
     */
    private boolean deletingReply;

    /**
     * File ids already reported as viewed by this fragment instance. rememberAttachment checks the
     * list, so each file id sends at most one view record.
     */
    private List<String> savedNames;
    protected ContentHelper.AttachmentRecord currentAttachment;
    /**
     * Group id taken from the last tapped "1127" message. It is combined with a relation's group
     * number when the detail url is built, either from the relations answer in dispatchResponse or
     * from relationPicker.
     */
    private String webDetailId;
    /**
     * Text of the long-pressed reply. It is copied to the clipboard when the reply picker's copy
     * item (id 1) is handled.
     */
    private String copyText;
    /**
     * Position handed to requestSignOut. It has to outlive that call because the categories may
     * arrive later through dispatchResponse. checkLocation then parses its latitude and longitude,
     * and submitSignOut sends it.
     */
    private Position lastPosition;
    /**
     * Message the research picker acts on. showResearchMenu sets it; updateStatus and the edit
     * item in onOptionSelected read it.
     */
    private MessageModel researchMessage;
    /**
     * Dialog telling the user a QR code was saved. It is built once and reused, and its single
     * button only dismisses it.
     */
    private CustomDialog successDialog;
    /**
     * Meeting message ("1040") last shown in the join menu or the more menu. onLocationPicked
     * sends the join or leave action for it.
     */
    protected MessageModel currentMessage;

    /**
     * Makes the attachment current for the click handlers and reports it as viewed. The report
     * goes out only the first time a file id is seen, so opening the same file again, or another
     * attachment with the same id, sends nothing more.
     */
    private void rememberAttachment(ContentHelper.AttachmentRecord attachment) {
        if (savedNames == null) {
            savedNames = new ArrayList<>();
        }
        currentAttachment = attachment;
        String name = currentAttachment.getFileId();
        if (!savedNames.contains(name)) {
            ViewRecord record = new ViewRecord();
            record.setFileId(currentAttachment.getFileId());
            MessageService.getInstance(getAppContext()).saveViewRecord(record, getResponseListener());
            savedNames.add(name);
        }
    }

    /**
     * Pushes a message to the presentation screen. Type "1005" is sent as a message with action
     * "1", and the local model's screen state becomes "1" at once, before any answer arrives.
     * Every other type goes through pushToScreen with state "1". For "1005" the message id must
     * parse as a long, or Long.parseLong throws.
     */
    private void recommendToScreen(MessageModel msg, String msgId, String type, String groupNumber) {
        if ("1005".equals(type)) {
            Message message = new Message();
            message.setType(type);
            message.setId(Long.valueOf(Long.parseLong(msgId)));
            message.setAction("1");
            msg.setScreenState("1");
            getMessageService().sendMessage(message, getCurrentUserId(), getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
        } else {
            getMessageService().pushToScreen(groupNumber, msgId, "1", null, getCurrentUserId(), new WeakRefResponseListener(this));
        }
        showLoadingById(R.string.submitting_data, false);
    }

    /**
     * 处理签退类别
     * @param response 请求回复
     */
    private void handleSignCategory(CategoryResp response) {
        // Finds the category that matches signMessage's category and chooses which stored
        // addresses to compare with lastPosition. Extension "1" uses the school address of the
        // school group above the message's group. Extension "2" uses the client address of the
        // first group in the message's extension. Every other outcome, including a failed or empty
        // answer, shows the same sign-out failure toast.
        if (response == null || response.getCode() != 1) {
            showShortToastRes(R.string.sign_out_fail_toast);
            return;
        }

        List<CategoryResp.Category> categoryList = response.getData();
        if (categoryList == null || categoryList.isEmpty()) {
            showShortToastRes(R.string.sign_out_fail_toast);
            return;
        }

        String categoryId = signMessage.getCategoryId();
        for (CategoryResp.Category category : categoryList) {
            // Category ids are numbers while the message holds text, so the id is turned into a
            // string first. For example, id 27 matches a message category "27", and a null id is
            // skipped.
            if (category.getId() == null || !String.valueOf(category.getId()).equals(categoryId)) {
                continue;
            }
            List<ContentHelper.GroupSetting> locations;

            if ("1".equals(category.getExtension())) {
                // The message's own group is looked up first because its parent number leads to
                // the school. The parent record with type "5" is taken as the school group whose
                // "m_school_address" setting holds the address.
                ContentHelper.ContentRecord content = ContentHelper.ContentRecord.query(getActivity(), ContentUris2.AppType.DEFAULT, signMessage.getGroupNumber(), getCurrentUserId());
                if (content == null || StringUtils.isEmpty(content.getParentNumber())) {
                    showShortToastRes(R.string.sign_out_fail_toast);
                    return;
                }

                // 获取当前用户的学校
                ContentHelper.ContentRecord item = ContentHelper.ContentRecord.queryParent(getActivity(), ContentUris2.AppType.DEFAULT, content.getParentNumber(), getCurrentUserId(), "5");
                if (item == null || StringUtils.isEmpty(item.getGroupNumber())) {
                    showShortToastRes(R.string.sign_out_fail_toast);
                    return;
                }

                locations = ContentHelper.GroupSetting.querySettings(getActivity(), item.getGroupNumber(), new String[] {"m_school_address"}, getCurrentUserId());
                // In this branch an empty settings list still reaches checkLocation, which finds
                // nothing in range and shows the failure toast; only a null list stops here.
                if (locations == null) {
                    showShortToastRes(R.string.sign_out_fail_toast);
                    return;
                }

            } else {
                if (!"2".equals(category.getExtension())) {
                    showShortToastRes(R.string.sign_out_fail_toast);
                    return;
                }

                String jsonData = signMessage.getExtension();
                if (StringUtils.isEmpty(jsonData)) {
                    showShortToastRes(R.string.sign_out_fail_toast);
                    return;
                }

                MessageExtension extension = MessageExtension.fromJson(jsonData);
                if (extension == null) {
                    showShortToastRes(R.string.sign_out_fail_toast);
                    return;
                }

                List<GroupInfo> groupInfoList = extension.getGroups();
                if (groupInfoList == null || groupInfoList.isEmpty()) {
                    showShortToastRes(R.string.sign_out_fail_toast);
                    return;
                }

                // Only the first group in the message extension serves as the client; the groups
                // after it are not checked.
                GroupBaseInfo item = groupInfoList.get(0);
                if (item == null || StringUtils.isEmpty(item.getNumber())) {
                    showShortToastRes(R.string.sign_out_fail_toast);
                    return;
                }

                locations = ContentHelper.GroupSetting.querySettings(getActivity(), item.getNumber(),
                        new String[] {"m_client_address"}, getCurrentUserId());
                if (locations == null || locations.isEmpty()) {
                    showShortToastRes(R.string.sign_out_fail_toast);
                    return;
                }
            }

            // The first category whose id matches decides the outcome. Later entries in the list
            // are not examined, whether this one led to a sign-out or not.
            checkLocation(locations, signMessage);
            return;
        }
        // Reached when no category id equals the message's category id, which includes a message
        // without a category.
        showShortToastRes(R.string.sign_out_fail_toast);
    }

    private void onLocationPicked(OptionPicker.OptionItem item, BDLocation bdLocation) {
        MessageModel message = currentMessage;
        if (message == null) {
            return;
        }
        if (StringUtils.isEmpty(message.getMsgId())) {
            return;
        }

        // Only item id 1 sends action "5"; any other id, which is 0 when called from
        // onPickerSelect, sends "4".
        String actionType = 1 == item.getId() ? "5" : "4";
        ensureHandler();
        // Exactly one message id is signed, taken from currentMessage, the same object checked
        // above.
        MessageService.getInstance(getActivity().getApplicationContext())
                .signMessages(currentMessage.getGroupNumber(), new String[] {currentMessage.getMsgId()}, getCurrentUserId(), getSourceType(), getNotifyUri(), actionType, new WeakRefResponseListener(this));
        showLoadingMessage(R.string.loading_data);
    }

    /**
     * 打开背诵消息
     */
    private void openRecite(String type, MessageModel msgData, boolean readOnly, boolean isManager) {
        // Without a local group record the recite card does nothing. Otherwise the recite type
        // decides the screen. Type "1" opens the self-correction screen, the recite entry screen
        // or the record list. Any other type opens the offline evaluation screen or the message's
        // web page.
        ContentHelper.ContentRecord c = findContentByMessage(msgData.getGroupNumber(), msgData);
        if (c == null) {
            return;
        }

        String groupNumber = c.getGroupNumber();
        String groupId = c.getGroupId();
        String groupType = c.getGroupType();
        String schoolId = c.getSchoolId();

        ReciteInfo r = ReciteInfo.fromJson(msgData.getExtension());

        String recitetype;
        // An empty or unparsable extension, or a null first category, gives a null type, which
        // takes the non-"1" branch.
        if (r == null) {
            recitetype = null;
        } else if (Utility.isNotEmpty(r.reciteTypes)) {
            CategoryResp.Category category = r.reciteTypes.get(0);
            recitetype = category != null ? category.getValue() : null;
        } else {
            recitetype = r.getReciteType();
        }

        Intent i;
        if ("1".equals(recitetype)) {
            // A member's message with a self-correct rule opens its own screen and stops here.
            // tryOpenTaskMessage returns false in every other case, and then the normal choice
            // below runs.
            if (tryOpenTaskMessage(type, msgData)) {
                return;
            }

            boolean review = Constants.StatusConstants.ON.intValue() == msgData.getReadStatus();

            Media desMedia;
            if (!StringUtils.isEmpty(msgData.getExtension())) {
                desMedia = r.getDescription(); // 描述
            } else {
                desMedia = null;
            }

            // The entry screen is for a learner who has not been reviewed yet: read status not ON,
            // not a manager, not the sender and not a parent ("2"). Everyone else, including that
            // learner after review, gets the record list. The sender check needs a non-null user
            // id on the message.
            if (!review && !isManager && !msgData.getUserId().equals(getCurrentUserId()) && !"2".equals(userType)) {
                i = NormalActivity.createReciteIntent(getActivity(),
                        groupId, groupNumber, groupType, schoolId, msgData.getMsgId(),
                        msgData.getType(), msgData.getUserId(), desMedia != null ? desMedia.getText() : null,
                        getCurrentUserId());
            } else {
                BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, schoolId);
                args.setType(7);
                args.setMessageType(type);
                args.setMsgId(msgData.getMsgId());
                args.setTitle(getString(R.string.recitation_detial_title));
                i = NormalActivity.createReciteListIntent(getActivity(), args);

                if (!StringUtils.isEmpty(msgData.getUserId())) {
                    i.putExtra("messaeg_from_user_id", msgData.getUserId());
                }

                if (desMedia != null && !StringUtils.isEmpty(desMedia.getText())) {
                    i.putExtra("text", desMedia.getText());
                }
                // Here "remark" is a boolean, true when the read status is ON; the other extras on
                // this intent are text.
                i.putExtra("remark", Constants.StatusConstants.ON.intValue() == msgData.getReadStatus());
            }
        } else {
            String url = msgData.getUrl();
            // With no url, managers, the sender and parents ("2") get the offline evaluation
            // screen. Everyone else, and anyone at all when a url exists, gets the web page with
            // sharing turned off.
            if (StringUtils.isEmpty(url) && (isManager || msgData.getUserId().equals(getCurrentUserId()) || "2".equals(userType))) {
                i = OfflineReciteEvaluateFragment.createIntent(getActivity(), msgData.getMsgId(), groupNumber, msgData.getBody());
            } else {
                i = ViewWebPage.createIntent(getActivity(), null, url);
                ViewWebPage.disableShare(i);
            }
        }
        startActivity(i);
    }

    /**
     * 显示完成确认
     * @param id 操作对象id
     * @param operation 请求类型
     * @param groupNumber 群组号
     * @param label 提示文字ID
     */
    private void confirmDelete(String id, String operation, final String groupNumber, int label) {
        // The target is written before the showing check, and the OK listener reads pendingId and
        // pendingNumber only when clicked. So a call made while the dialog is open changes what
        // its OK button acts on. The group number, by contrast, is captured by the listener built
        // for this dialog.
        this.pendingId = id;
        this.pendingNumber = operation;
        LoadingDialog dialog = this.actionDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // Every call that gets past the showing check rebuilds the dialog, so the label passed in
        // this call is the one displayed.
        this.actionDialog = null;

        if (this.actionDialog == null) {
            this.actionDialog = UIAction.createDialog((Context) getActivity());
            this.actionDialog.setMessageGravity(Gravity.CENTER);
            this.actionDialog.setMessageRes(label);
            this.actionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            this.actionDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    operateMessage(pendingId, pendingNumber, groupNumber);
                }
            });
        }
        this.actionDialog.show();
    }

    /**
     * Lists each child relation with its evaluation state. Choosing one puts the relation's group
     * number into the intent as "grade_id" and starts it for result with request code 4108. A call
     * made while the picker is showing is dropped, together with its intent.
     */
    private void showChildPicker(List<GroupRelationInfo> relations, final Intent intent) {
        if (childPicker == null) {
            childPicker = new OptionPicker(getActivity());
        }
        if (childPicker.isShowing()) {
            return;
        }
        childPicker.clear();
        for (GroupRelationInfo info : relations) {
            String relationType = info.getRelationType();
            String name = info.getName();
            // Relation type "3" shows the parent label instead of the name. getRelationType and
            // getEvaluateState must not be null, because equals is called on the value itself.
            if (relationType.equals("3")) {
                name = getString(R.string.group_members_parent);
            }
            String text = getString(R.string.assess_student_child_fmt, name,
                    getString(info.getEvaluateState().equals("1") ? R.string.teacher_appraisal_appraisaled
                    : R.string.grow_evaluate_state_wait));
            childPicker.addTextItemWithData(0, text, info.getGroupNumber());
            // The listener is replaced on each pass of the loop, but every copy does the same
            // thing with the same intent, so the last one set is the one that runs.
            childPicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
                    intent.putExtra("grade_id", (String) item.getData());
                    BaseMessageFragment.this.startActivityForResult(intent, 4108);
                }
            });
        }
        childPicker.show();
    }

    /**
     * 判定位置合理性
     * @param locations 位置
     * @param msg 签到消息
     */
    private void checkLocation(List<ContentHelper.GroupSetting> locations, MessageModel msg) {
        // Accepts the sign-out when a stored location lies strictly closer than the user's sign
        // radius. lastPosition must hold decimal strings, or Double.parseDouble throws. For
        // example, with a radius of 300, a setting at distance 299.5 passes and one at exactly 300
        // does not. Settings that are empty or parse to null are skipped.
        int radius = UserManager.getSignRadius(getActivity(), getCurrentUserId());
        double lat1 = Double.parseDouble(lastPosition.getLatitude());
        double lon1 = Double.parseDouble(lastPosition.getLongitude());

        for (ContentHelper.GroupSetting s : locations) {
            String cs = s.getValue();
            if (StringUtils.isEmpty(cs)) {
                continue;
            }

            LocationInfo jsonData = LocationInfo.fromJson(cs);
            if (jsonData == null || !(GeoUtils.distance(jsonData.latitude, jsonData.longtitude, lat1, lon1) < radius)) {
                continue;
            }
            // The sign-out is sent once, for the first location in range, with the same position
            // that was measured.
            submitSignOut(lastPosition, signMessage);
            return;
        }

        // Reached when the list is empty or no location was close enough.
        showShortToastRes(R.string.sign_out_fail_toast);
    }

    /**
     * 显示选择
     * @param id 操作对象id
     * @param operation 请求类型
     * @param groupNumber 群组号
     * @param label 提示文字ID
     */
    private void confirmAction(final String id, String operation, final String groupNumber, int label) {
        // A yes/no question rather than OK/cancel. "Yes" runs operateMessage, which sends state
        // "4", or a close for "1203". "No" sends state "5" for the same message and type. As in
        // confirmDelete, the buttons read the id and type from the fields at click time.
        pendingId = id;
        this.pendingNumber = operation;
        LoadingDialog dialog = this.actionDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        this.actionDialog = null;

        if (this.actionDialog == null) {
            this.actionDialog = UIAction.createDialog((Context) getActivity());
            this.actionDialog.setMessageGravity(Gravity.CENTER);
            this.actionDialog.setMessageRes(label);
            this.actionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ensureHandler();
                    showLoadingById(R.string.submitting_data, true);
                    // The "no" answer is sent, and then the local channel record is marked done
                    // right away without waiting for the answer, so the list changes at once.
                    getMessageService().updateMessageState(groupNumber, pendingId, getCurrentUserId(), "5", pendingNumber, getSourceType(), new WeakRefResponseListener(BaseMessageFragment.this), getNotifyUri());

                    // 更新消息状态
                    ContentHelper.ChannelRecord.markDone(getActivity(), MessageService.getMessageUri(groupNumber),
                            groupNumber, pendingId, getCurrentUserId());
                }
            });
            this.actionDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    operateMessage(pendingId, pendingNumber, groupNumber);
                }
            });
        }
        this.actionDialog.show();
    }

    /**
     * Builds a fresh picker on every call, with one item per relation. Item ids are 0, 1, 2 and so
     * on in list order, and each item carries the relation itself as data. A null or empty list
     * shows nothing.
     */
    private void showRelationPicker(List<GroupRelationInfo> relations) {
        if (relations != null && !relations.isEmpty()) {
            relationPicker = new OptionPicker(getActivity());
            relationPicker.setOnOptionSelectedListener(this);
            int index = 0;
            for (GroupRelationInfo info : relations) {
                relationPicker.addTextItemWithData(index, StringUtils.nullToEmpty(info.getName()), info);
                index++;
            }
            relationPicker.show();
        }
    }

    /**
     * 显示可选类别
     * @param categories 类别
     */
    private void showCategoryPicker(List<CategoryResp.Category> categories) {
        // The list is stored before the showing check, so a second call while the picker is open
        // replaces the cached list without changing what is on screen. Every category item gets id
        // 0 and carries its category as data. The trailing cancel item uses id 1000, which
        // onOptionSelected ignores.
        if (categories != null && !categories.isEmpty()) {
            this.categories = categories;
            OptionPicker picker = this.categoryPicker;
            if (picker != null && picker.isShowing()) {
                return;
            }

            if (this.categoryPicker == null) {
                this.categoryPicker = new OptionPicker(getActivity());
                this.categoryPicker.setOnOptionSelectedListener(this);
            }
            this.categoryPicker.clear();
            for (CategoryResp.Category s : this.categories) {
                this.categoryPicker.addTextItemWithData(0, s.getName(), s);
            }
            this.categoryPicker.addItem(1000, R.string.cancel);
            this.categoryPicker.show();
        }
    }

    /**
     * Carries out a confirmed action. "1203" (a repair) is closed through closeMessage with sub
     * type "close"; its msgId must parse as a long. Every other type gets state "4" with the type
     * as the operation, and its local channel record is marked done at once.
     */
    private void operateMessage(String msgId, String operation, String groupNumber) {
        ensureHandler();
        showLoadingById(R.string.submitting_data, true);

        if ("1203".equals(operation)) { // 报修
            Message message = new Message();
            message.setSubType("close");
            message.setType(operation);
            message.setId(Long.valueOf(msgId));
            message.setGroupNumber(groupNumber);
            MessageService.getInstance(getActivity()).closeMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
        } else {
            getMessageService().updateMessageState(groupNumber, msgId, getCurrentUserId(), "4", operation, getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
            ContentHelper.ChannelRecord.markDone(getActivity(), MessageService.getMessageUri(groupNumber), groupNumber, msgId, getCurrentUserId());
        }
    }

    /**
     * Opens the self-correction detail for a member ("3") whose message body has at least one
     * answer rule with correct type "0"; the first such rule is enough. It returns true only when
     * that screen was started, so openRecite makes its own choice otherwise.
     */
    private boolean tryOpenTaskMessage(String type, MessageModel data) {
        ContentHelper.ContentRecord c = findContentByMessage(data.getGroupNumber(), data);
        if (c == null) {
            return false;
        }

        String groupNumber = c.getGroupNumber();
        String groupId = c.getGroupId();
        String groupType = c.getGroupType();
        String schoolId = c.getSchoolId();
        String body = data.getBody();
        if (!StringUtils.isEmpty(body) && "3".equals(userType)) {
            Message.MessageBody content = Message.MessageBody.fromJson(body);
            if (content != null) {
                List<AnswerRule> rules = content.getRules();
                if (Utility.isNotEmpty(rules)) {
                    for (AnswerRule element : rules) {
                        if (StringUtils.equals(element.getCorrectType(), "0")) {
                            // 自批改
                            Message message = new Message();
                            message.setBody(data.getBody());
                            // User id and message id are copied only when present, because
                            // Long.valueOf throws on an empty string.
                            if (!StringUtils.isEmpty(data.getUserId())) {
                                message.setUserId(Long.valueOf(data.getUserId()));
                            }
                            if (!StringUtils.isEmpty(data.getMsgId())) {
                                message.setId(Long.valueOf(data.getMsgId()));
                            }
                            message.setSubType(type);
                            message.setExtType(data.getExtType());
                            Intent i = ReciteDetailFragment.createIntent(getActivity(),
                                    message, groupId,
                                    groupNumber, schoolId, groupType, "");
                            i.putExtra("message_type", type);
                            i.putExtra("user_type", userType);
                            startActivity(i);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Asks before hiding one notice for good. The action picker is closed first; it must exist,
     * which holds when this runs from one of its own items. If the confirm dialog is already
     * showing, it is shown again as it is, still bound to its earlier message.
     */
    private void updateRemindDialog(final String msgId, final String groupNumber) {
        if (actionPicker.isShowing()) {
            actionPicker.dismiss();
        }

        if (dismissDialog == null || !dismissDialog.isShowing()) {
            dismissDialog = UIAction.createDialog((Context) getActivity());
            dismissDialog.setMessageGravity(Gravity.CENTER);
            dismissDialog.setMessage(getString(R.string.dismiss_forever_confirm));
            dismissDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            dismissDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On success the group's message uri is notified, so anything observing that
                    // uri reloads.
                    if (groupNumber != null && MessageService.dismissForever(getActivity(), groupNumber, msgId, getCurrentUserId())) {
                        getActivity().getContentResolver().notifyChange(MessageService.getMessageUri(groupNumber), null);
                    }
                }
            });
        }
        dismissDialog.show();
    }

    private boolean isShareAllowed(MessageModel msg) {
        String type = msg.getType();
        // Only these two types can allow sharing through their extension, and only when allowShare
        // is exactly "1". Any other type, an empty extension or one that parses to null gives
        // false.
        if ("128002".equals(type) || "128001".equals(type)) {
            String extension = msg.getExtension();
            if (StringUtils.isNotEmpty(extension)) {
                MessageExtension data = MessageExtension.fromJson(extension);
                if (data != null) {
                    return "1".equals(data.allowShare);
                }
            }
        }
        return false;
    }

    /**
     * Sends an unbind request built from the message's extension and id. A message without an
     * extension is ignored, and no loading dialog is shown for it.
     */
    private void submitBindRequest(MessageModel content) {
        String extension = content.getExtension();
        if (StringUtils.isEmpty(extension)) {
            return;
        }

        BindRequest data = new BindRequest();
        BindRequest.Entry op = new BindRequest.Entry();
        op.setExtension(extension);
        op.setMsgId(content.getMsgId());
        data.setEntry(op);

        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        new GroupRequest(getActivity().getApplicationContext()).unbind(data, new WeakRefResponseListener(this));
    }

    /**
     * Builds a new dialog on every call. Cancel does nothing, and the confirm button sends the
     * unbind.
     */
    private void showRemoveBindDialog(final MessageModel content) {
        LoadingDialog dialog = UIAction.createDialog(getContext());
        dialog.setTitle(getContext().getString(R.string.lock_remove_bind));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.lock_remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitBindRequest(content);
            }
        });
        dialog.show();
    }

    /**
     * Built on first use and shown again on later saves, with a fixed title and text.
     */
    private void showSuccessDialog() {
        if (successDialog == null) {
            successDialog = new CustomDialog(getActivity());
            successDialog.setTitle(R.string.notify_list_title);
            successDialog.setMessageRes(R.string.qrcode_save_success);
            successDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    successDialog.dismiss();
                }
            });
            successDialog.getButtonView(DialogInterface.BUTTON_NEGATIVE).setGravity(Gravity.CENTER);
        }
        successDialog.show();
    }

    /**
     * 检索消息所属的组
     *
     * @param groupNumber 组号
     * @param content 消息
     */
    protected ContentHelper.ContentRecord findContent(String groupNumber, Message content) {
        // Does the same lookup as findContentByMessage, but for a transport Message. The result
        // comes from the group number and the current user, and an empty group number gives null.
        if (StringUtils.isEmpty(groupNumber)) {
            return null;
        }
        return ContentHelper.ContentRecord.query(getActivity(), ContentUris2.AppType.DEFAULT, groupNumber, getCurrentUserId());
    }

    protected void showPopupTip(View view, MessageModel msg) {
        // When the user has been forced to log out, the login screen opens and no like is sent.
        if (checkLogin()) {
            return;
        }
        if (msg == null) {
            return;
        }

        String messageId = msg.getMsgId();
        if (StringUtils.isEmpty(messageId)) {
            return;
        }

        // No like is sent for messages in states -13, -12 or -14, the same states in which
        // openLinkView and openChannel do nothing. For any other state, the service returns the
        // new like state. Liked selects the view and shows the popup tip, unliked clears the
        // selection, and a null result leaves the view as it was.
        int state = msg.getSendState();
        if (-13 != state && -12 != state && -14 != state) {
            MessageService.LikeResult result = getMessageService().like(messageId, msg.getGroupNumber(), getCurrentUserId(), getSourceType(), getNotifyUri(), new WeakRefResponseListener(this));
            if (result != null) {
                if (result.isLiked()) {
                    view.setSelected(true);
                    if (popupTip == null) {
                        popupTip = new PopupTip(getActivity());
                    }
                    popupTip.show(getView(), view);
                } else {
                    view.setSelected(false);
                }
            }
        }
    }

    @Override
    public void onVideoClick(ContentHelper.AttachmentRecord attachment, String messageId) {
        // Plays the local copy only when its local state is 100 and the file still exists;
        // otherwise the server url for the file id is used. Unlike onAttachmentClick, this path
        // always sets the watch-time report url. The view record is sent after startActivity is
        // called.
        if (attachment == null) {
            return;
        }
        int localState = attachment.getLocalState();
        String localFile = attachment.getLocalPath();

        String playPath;
        if (100 == localState && !StringUtils.isEmpty(localFile) && new File(localFile).exists()) {
            playPath = localFile;
        } else {
            playPath = WebUrls.getFileUrl(attachment.getFileId());
        }
        Intent intent = VideoPlayer.createIntent(getActivity(), ContentUris2.MediaUris.DEFAULT,
                messageId, playPath, attachment.getName(),
                attachment.getMimeType(), true);
        VideoPlayer.setReportUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
        startActivity(intent);
        rememberAttachment(attachment);
    }

    @Override
    public void onMessageAction(MessageModel msg) {
        if (msg == null) {
            return;
        }
        // Routes a card's main action by type. "1081" opens its action screen, and "1102" asks for
        // a report category first. "1039" and "1203" ask to confirm completion, while "1051" asks
        // yes or no. Every other type is sent as state "4" with no question.
        String groupNumber = msg.getGroupNumber();
        String type = msg.getType();
        String msgId = msg.getMsgId();

        if ("1081".equals(type)) {
            startActivity(NormalActivity.createMessageActionIntent(getActivity(), msgId, groupNumber, type));
        } else if ("1102".equals(type)) {
            requestCategoryAndShow(msgId, groupNumber, msg);
        } else if ("1039".equals(type) || "1203".equals(type)) {
            confirmDelete(msgId, type, groupNumber, R.string.work_completed_tip);
        } else if ("1051".equals(type)) {
            confirmAction(msgId, type, groupNumber, R.string.confirm_approve);
        } else {
            operateMessage(msgId, type, groupNumber);
        }
    }

    @Override
    public void onRecipientAction(MessageModel msg, MessageModel.MessageRecipient recipient) {
        if (msg == null) {
            return;
        }
        String type = msg.getType();
        String groupNumber = msg.getGroupNumber();
        String msgId = msg.getMsgId();
        if ("1234".equals(type)) {
            // Only "1234" cards act on a recipient here, with state "4"; onRecipientSelected sends
            // state "5" for the same type. Other types are ignored.
            showLoadingById(R.string.submitting_data, true);
            ensureHandler();
            getMessageService().updateRecipientState(groupNumber, msgId, getCurrentUserId(), recipient, "4", type, getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
        }
    }

    @Override
    public void onSimpleAction(MessageModel msg, String userName, String s) {
        // The user name argument goes where operateMessage passes the state ("4"), and the last
        // argument goes where it passes the message type.
        ensureHandler();
        showLoadingById(R.string.submitting_data, true);
        getMessageService().updateMessageState(msg.getGroupNumber(), msg.getMsgId(), getCurrentUserId(), userName, s, getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
    }

    /**
     * 签退
     */
    protected void requestSignOut(Position position, MessageModel msg) {
        // signMessage must already be set, since handleSignCategory reads it and not msg;
        // showMoreMenu sets it for "1033" cards.
        if (msg == null) {
            return;
        }
        String groupNumber = msg.getGroupNumber();
        // Stored before the lookup because the categories may arrive asynchronously, and
        // handleSignCategory and checkLocation read the position from this field.
        this.lastPosition = position;
        String userId = getCurrentUserId();
        // Category type "14" holds the sign-out categories. A cached answer with code 1 is used at
        // once and no request is sent. Otherwise the answer comes back to dispatchResponse, whose
        // category case checks for type "14".
        String url = CategoryManager.buildUrl(userId, groupNumber, null, "14", null, null, null, null);
        CategoryResp categoryResp = Utility.readCache(getActivity(), userId, url, CategoryResp.class);
        if (categoryResp != null && categoryResp.getCode() == 1) {
            handleSignCategory(categoryResp);
            return;
        }
        ensureHandler();
        new CategoryManager(getActivity().getApplicationContext())
                .requestCategories(userId, 0L, "14", groupNumber, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onApprovalClick(ApprovalView view, MessageModel msg) {
        if (msg == null) {
            return;
        }
        ContentHelper.ContentRecord contentRecord = findContentByMessage(msg.getGroupNumber(), msg);
        if (contentRecord == null) {
            return;
        }
        String extraId = contentRecord.getGroupNumber();
        String extraName = contentRecord.getGroupId();
        contentRecord.getGroupType();
        String extraNumber = contentRecord.getSchoolId();
        ArrayList<String> userIds = view != null ? (ArrayList<String>) view.getTag(R.id.custom_id) : null;
        Class<?> cls = "1248".equals(msg.getType()) ? DocumentApprovalFragment.class : ApprovalCommendFragment.class;
        startActivity(ApprovalCommendFragment.createIntent(getActivity(), extraId, msg.getMsgId(), msg.getType(), extraName, extraNumber, userIds, cls));
    }

    @Override
    public void onAttachmentClick(AttachmentsView view, View childView, Object data, Object attachments) {
        // Opens an attachment according to its kind. Links open in the web view. Videos use the
        // built-in player unless an external player is set and the path is remote. Previewable
        // files open in the server's file viewer, and a fully downloaded audio or video file plays
        // locally. Anything else goes to ShareHelper.openFile. Whatever the kind, the attachment
        // is recorded as viewed first.
        if (attachments == null) {
            return;
        }
        rememberAttachment((ContentHelper.AttachmentRecord) attachments);

        String type = currentAttachment.getType();
        if ("url".equals(type)) {
            String url = currentAttachment.getFileId();
            if (!StringUtils.isEmpty(url)) {
                startActivity(ViewWebPage.createIntent(getActivity(), StringUtils.nullToEmpty(currentAttachment.getName()), url));
            }
            return;
        }
        if ("video".equals(type)) {
            int localState = currentAttachment.getLocalState();
            String localFile = currentAttachment.getLocalPath();
            String attUri = currentAttachment.getFileId();

            String playPath;
            // How the video path is chosen. No local file, or one that no longer exists, means the
            // server url. A local file in state 0 or 100 plays locally. A local file in any other
            // state plays locally only when there is no file id to stream from. For example, state
            // 50 with file id "f1" streams from the server.
            if (StringUtils.isEmpty(localFile) || !new File(localFile).exists()) {
                playPath = WebUrls.getFileUrl(attUri);
            } else if (0 == localState || 100 == localState) {
                playPath = localFile;
            } else if (StringUtils.isEmpty(attUri)) {
                playPath = localFile;
            } else {
                playPath = WebUrls.getFileUrl(attUri);
            }

            if (StringUtils.isEmpty(playPath)) {
                return;
            }
            // With an external player chosen, only local paths (those starting with "/") use the
            // built-in player. Remote urls fall through to the preview and download steps below.
            if (!MGApp.getInstance().isExternalVideoPlayer() || playPath.startsWith("/")) {
                Intent intent = VideoPlayer.createIntent(getActivity(), ContentUris2.MediaUris.DEFAULT,
                        null, playPath, currentAttachment.getName(),
                        currentAttachment.getMimeType(), true);
                MessageModel mm = (MessageModel) data;
                ContentHelper.ContentRecord mmContent = findContentByMessage(mm.getGroupNumber(), mm);
                String gt = mmContent != null ? mmContent.getGroupType() : null;
                // "1074" messages play full screen without the more menu. In groups of type "12",
                // "13" or "14" the player reports watch time instead. The cast requires data to be
                // a MessageModel.
                if ("1074".equals(mm.getType())) {
                    VideoPlayer.setShowMore(intent, false);
                    VideoPlayer.setFullScreen(intent, true);
                } else if ("12".equals(gt) || "13".equals(gt) || "14".equals(gt)) {
                    // 需要回传观看时长
                    VideoPlayer.setReportUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
                }
                // onAfterStart gives a subclass the chance to add to the intent before the player
                // is launched.
                onAfterStart(intent);
                startActivity(intent);
                return;
            }
        }
        String name = currentAttachment.getName();
        String attUri = currentAttachment.getFileId();

        // 文件预览
        if (Utility.canPreview(name)) {
            // Previewable files are shown by the server's viewer page for the file id instead of
            // being downloaded; Utility.canPreview decides from the file name.
            String viewUrl = WebUrls.format("/commons/file/view/%1$s", new Object[]{ attUri });
            Intent intent = ViewWebPage.createIntent(getActivity(), name, viewUrl);
            ViewWebPage.setMimeType(intent, currentAttachment.getMimeType());
            ViewWebPage.setMediaUri(intent, ContentUris2.MediaUris.DEFAULT);
            openIntent(intent);
            return;
        }
        String downloadUrl;
        // An empty file id is passed on unchanged instead of being turned into a url.
        if (StringUtils.isEmpty(attUri)) {
            downloadUrl = attUri;
        } else {
            downloadUrl = WebUrls.getFileUrl(attUri);
        }

        // The stored size is text. A missing or non-numeric size counts as 0, which turns off the
        // local-playback check below, since that check needs a positive length.
        String size = currentAttachment.getSize();
        long length;
        if (!StringUtils.isEmpty(size)) {
            try {
                length = Long.parseLong(size);
            } catch (Exception ignored) {
                length = 0L;
            }
        } else {
            length = 0L;
        }

        if (!StringUtils.isEmpty(name)) {
            String mimeType = MimeUtils.getMimeType(name);
            if (mimeType != null && (mimeType.startsWith("audio/") || mimeType.startsWith("video/"))
                    && !StringUtils.isEmpty(currentAttachment.getLocalPath())) {
                File f = new File(currentAttachment.getLocalPath());
                // The local file counts as complete only when its length equals the stored size.
                // Size "2048" with a 2048-byte file plays locally, while a 1024-byte partial
                // download goes on to openFile.
                if (f.exists() && f.isFile() && length > 0L && length == f.length()) {
                    String filePath = currentAttachment.getLocalPath();
                    startActivity(VideoPlayer.createIntent(getActivity(), ContentUris2.MediaUris.DEFAULT, null, filePath,
                            currentAttachment.getName(), currentAttachment.getMimeType(), true));
                    return;
                }
            }
        }

        ShareHelper.openFile(this, ContentUris2.MediaUris.DEFAULT,
                currentAttachment.getMimeType(), downloadUrl,
                currentAttachment.getLocalPath(), currentAttachment.getName(),
                length, true, 99);
    }

    /**
     * Item ids 0 and 1, the same ids as the join picker's confirm and cancel-join items, go to
     * onLocationPicked with no location. Any other id, such as 2 for cancel, does nothing.
     */
    protected void onPickerSelect(OptionPicker.OptionItem item) {
        int id = item.getId();
        if (id == 0 || id == 1) {
            onLocationPicked(item, (BDLocation) null);
        }
    }

    protected void handleOptionAction(OptionPicker.OptionItem item, final MessageModel msg) {
        // Carries out an item of the message menu built by buildPopupMenu; the item ids below
        // match the ids it adds. Items that open a screen set intent and break to the single
        // startActivity at the end. The rest send a request or show a dialog and return.
        if (msg == null) {
            return;
        }
        ContentHelper.ContentRecord contentRecord = findContentByMessage(msg.getGroupNumber(), msg);
        if (contentRecord == null) {
            return;
        }

        final String groupNumber = contentRecord.getGroupNumber();
        String groupId = contentRecord.getGroupId();
        String groupTypeCode = contentRecord.getGroupType();
        String schoolId = contentRecord.getSchoolId();

        final String msgId = msg.getMsgId();
        final String type = msg.getType();
        // Template messages ("10029") may have no id; every other type needs one.
        if (StringUtils.isEmpty(msgId) && !"10029".equals(type)) {
            return;
        }

        final int id = item.getId();
        Intent intent;
        switch (id) {
            case 1: { // 归档
                // Item 1 is the one buildPopupMenu labels as share. handleMessageAction resolves a
                // url for the message and downloads it.
                handleMessageAction(msg, msgId, groupNumber);
                return;
            }

            case 2: { // 举报
                intent = NormalActivity.createReportIntent(getActivity(), msgId, "1");
                break;
            }

            case 3: { // 删除
                String mt = msg.getType();
                // "1130" asks for confirmation and then redoes the answer through redoMessage, and
                // "130201" opens its own delete screen. Every other type asks for confirmation and
                // deletes through deleteReplyByCheck.
                if ("1130".equals(mt)) {
                    operateDialog = UIAction.createDialog((Context) getActivity());
                    operateDialog.setMessageRes(R.string.again_user_confirm_title);
                    operateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                    operateDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            redoMessage(msgId, groupNumber);
                        }
                    });
                } else if ("130201".equals(mt)) {
                    intent = DeleteMaintenanceOrderFragment.createIntent(getActivity(), groupNumber, msgId);
                    break;
                } else {
                    operateDialog = UIAction.createDialog((Context) getActivity());

                    boolean needDeleteFile = false;
                    // The warning about attached files is shown only to the sender, and only when
                    // some attachment is audio, file or video; photos alone keep the plain text.
                    // getUserId must not be null for this comparison.
                    if (msg.getUserId().equals(getCurrentUserId()) && msg.getFiles() != null && !msg.getFiles().isEmpty()) {
                        for (ContentHelper.AttachmentRecord att : msg.getFiles()) {
                            String atType = att.getType();
                            if ("audio".equals(atType) || "file".equals(atType) || "video".equals(atType)) {
                                needDeleteFile = true;
                                break;
                            }
                        }
                    }

                    if (needDeleteFile) {
                        operateDialog.setMessageRes(R.string.card_message_list_delete_file_confirm_msg);
                    } else {
                        operateDialog.setMessageRes(R.string.card_message_list_delete_confirm_msg);
                    }

                    operateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                    operateDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteReplyByCheck(msgId, type, groupNumber);
                        }
                    });
                }
                // The "130201" branch breaks out above, so only the two dialog branches reach this
                // show.
                operateDialog.show();
                return;
            }

            case 4: { // 转发
                intent = NormalActivity.createForwardIntent(getActivity(), msgId, groupNumber, getNotifyUri());
                String ty = msg.getType();
                if (!StringUtils.isEmpty(ty)) {
                    intent.putExtra("msg_type", ty);
                }
                intent.putExtra("group_type", groupTypeCode);
                startActivity(intent);
                return;
            }

            case 5: { // 屏蔽此条通知
                updateRemindDialog(msgId, groupNumber);
                return;
            }

            case 6: { // 推送到演示画面
                recommendToScreen(msg, msgId, type, groupNumber);
                return;
            }

            case 7: { // 推送到校园电视台
                // A group with no school TV channel gets no action and no message.
                String channelId = GroupManager.getSchoolTvChannel(getActivity(), groupNumber, getCurrentUserId());
                if (StringUtils.isEmpty(channelId)) {
                    return;
                }
                intent = NormalActivity.createSchoolTvIntent(getActivity(), msgId, channelId);
                break;
            }

            case 8:
            case 9: { // 推荐通过 / 推荐拒绝
                String ownerId = getCurrentUserId();
                // The recommendation tag is read from the local record's "rcm" extra. With no tag,
                // or one that parses to null, nothing is sent.
                String recommendTagText = ContentHelper.MessageRecord.queryExtra(getActivity(),
                        getNotifyUri(), "rcm", msgId, ownerId);
                if (StringUtils.isEmpty(recommendTagText)) {
                    return;
                }
                RecommendTag recommendTag = RecommendTag.fromJson(recommendTagText);
                if (recommendTag == null) {
                    return;
                }
                // Item 9 (deny) sends recommend type "3", and item 8 (pass) sends "2".
                String recommendType = id == 9 ? "3" : "2";
                showLoadingById(R.string.submitting_data, false);
                getMessageService().auditRecommend(msgId, groupNumber, recommendTag.getId(), recommendType, getSourceType(), ownerId, getNotifyUri(), new WeakRefResponseListener(this));
                return;
            }

            case 10: { // 发布资源
                // Publishing needs both a resource id and a group. The resource goes only to the
                // group the message belongs to, which is the single entry in groupNumbers.
                if (StringUtils.isEmpty(msg.getResourceId()) || StringUtils.isEmpty(groupNumber)) {
                    return;
                }
                List<String> groupNumbers = new ArrayList<>();
                groupNumbers.add(groupNumber);
                ensureHandler();
                getMessageService().publishResource(getCurrentUserId(),
                        Long.valueOf(Long.parseLong(msg.getMsgId())), msg.getType(), msg.getResourceId(),
                        "1", groupNumber, groupNumbers, new WeakRefResponseListener(this));
                return;
            }

            case 11: { // 推荐作业
                Message message = new Message();
                message.setType(msg.getType());
                message.setId(Long.valueOf(Long.parseLong(msg.getMsgId())));
                message.setGroupNumber(groupNumber);
                Utility.initMessage(message);
                message.setRequestId(MessageService.newRequestId());
                // Toggles the homework recommendation. An extension equal to the text of ON
                // becomes OFF, and anything else, including empty, becomes ON. The new value is
                // sent as text in the extension.
                message.setExtension(String.valueOf(StringUtils.isSame(String.valueOf(Constants.StatusConstants.ON), msg.getExtension())
                        ? Constants.StatusConstants.OFF : Constants.StatusConstants.ON));
                showLoadingById(R.string.submitting_data, false);
                getMessageService().sendMessage(message, getCurrentUserId(), getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
                return;
            }

            case 12: { // 重新回答问题
                intent = NormalActivity.createAnswerAgainIntent(
                        getActivity(), groupId, schoolId, groupNumber, groupTypeCode, msg.getMsgId(), msg.getType());
                break;
            }

            case 13: { // 置顶
                showTopMenu(msg);
                return;
            }

            case 14: { // 取消置顶
                selectedMessage = msg;
                // Unpinning goes through submitStatus, which reads selectedMessage, so that field
                // is set first.
                submitStatus(null, Constants.StatusConstants.OFF.intValue());
                return;
            }

            case 15: { // 编辑
                // "1185" reports are edited through a category rebuilt from the message, so
                // getCategoryId must parse as a long.
                if ("1185".equals(type)) {
                    CategoryResp.Category category = new CategoryResp.Category();
                    category.setId(Long.valueOf(msg.getCategoryId()));
                    category.setName(msg.getTitle());
                    category.setCategoryName(msg.getCategoryName());
                    category.setExtension(msg.getExtra());
                    intent = NormalActivity.createEditReportIntent(getActivity(),
                            category.toJson(), msg.getMsgId(), groupNumber, schoolId);
                    break;
                }
                if ("1203".equals(type)) {
                    intent = NormalActivity.createRepairEditIntent(getActivity(), msgId, "1203", groupId, groupNumber, schoolId);
                } else if ("1192".equals(type)) {
                    intent = NormalActivity.createEditTaskIntent(getActivity(), groupId, groupNumber, schoolId, groupTypeCode, type, msg.getContent(), msg.getMsgId());
                } else if ("121601".equals(type)) {
                    intent = AppraisalFragment.createIntent(getActivity(), msg.getCategoryId(), msg.getMsgId(), groupNumber, groupId, schoolId, true);
                } else if ("1236".equals(type)) {
                    intent = PublishCrmExchangeFragment.createIntent(getActivity(), groupNumber, groupId, contentRecord.getGroupName(), groupTypeCode, msgId);
                } else if ("1238".equals(type)) {
                    intent = PublishPurchaseFragment.newIntent(getActivity(), groupNumber, groupId, contentRecord.getGroupName(), groupTypeCode, msgId);
                } else if ("1040".equals(type)) {
                    intent = PublishMeetingFragment.newIntent(getActivity(), groupNumber, groupId, schoolId, groupTypeCode, msgId);
                } else {
                    // Any type not listed above falls back to the work-order screen.
                    intent = PublishWorkOrderFragment.createIntent(getActivity(), groupNumber, groupId, contentRecord.getGroupName(), msgId);
                }
                break;
            }

            case 16: { // 移动
                intent = NormalActivity.createMoveCourseIntent(
                        getActivity(), groupNumber, schoolId, "", msg.getType(), "", "");
                intent.putExtra("group_type", groupTypeCode);
                intent.putExtra("extra_course_card_move", true);
                intent.putExtra("msg_id", msg.getMsgId());
                startActivity(intent);
                return;
            }

            case 17: { // 对校外开放
                // "1011" messages are sent with sub type "1", the group, the user, the current
                // open state and the category. "1177" messages flip the open state between "0" and
                // "1". Any other type sends only the id.
                Message message = new Message();
                message.setId(Long.valueOf(Long.parseLong(msg.getMsgId())));
                if ("1011".equals(type)) {
                    message.setSubType("1");
                    message.setGroupNumber(groupNumber);
                    message.setUserId(Long.valueOf(Long.parseLong(getCurrentUserId())));
                    message.setOpenState(msg.getOpenState());
                    message.setCategoryId(Long.valueOf(Long.parseLong(msg.getCategoryId())));
                } else if ("1177".equals(type)) {
                    // getOpenState must not be null here: "0" becomes "1", and anything else
                    // becomes "0".
                    message.setOpenState(msg.getOpenState().equals("0") ? "1" : "0");
                }
                getMessageService().sendMessage(message, getCurrentUserId(), getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
                return;
            }

            case 18: { // 修改截止日期
                // The current deadline url comes from the extension for "1042" and from the url
                // for "1007"; other types pass null.
                String url = "1042".equals(type) ? msg.getExtension() : "1007".equals(type) ? msg.getUrl() : null;
                intent = ModifyDeadlineFragment.createIntent(getActivity(), msg.getMsgId(), msg.getType(), groupNumber, url);
                break;
            }

            case 19: { // 暂停
                // The dialog is reused while it is showing, and its OK button then still holds the
                // message it was built for.
                if (closeDialog == null || !closeDialog.isShowing()) {
                    closeDialog = UIAction.createDialog((Context) getActivity());
                    closeDialog.setMessageGravity(Gravity.CENTER);
                    closeDialog.setMessageRes(R.string.notice_board_close_comfirm);
                    closeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                    closeDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Message message = new Message();
                            message.setId(Long.valueOf(msg.getMsgId()));
                            message.setStatus("6");

                            ensureHandler();
                            showLoadingById(R.string.submitting_data, false);

                            getMessageService().sendMessage(message, getCurrentUserId(), getSourceType(), new WeakRefResponseListener(BaseMessageFragment.this),
                                    getNotifyUri());
                        }
                    });
                }
                closeDialog.show();
                return;
            }

            case 20: { // 生成二维码
                String qrCodeUrl = msg.getExtra();
                String msgType = msg.getType();
                // Without a stored QR url, the message's detail is requested with 10 as its
                // sequence. When that answer arrives, dispatchResponse sees sequence 10 and
                // requests the QR code for the returned id. When a url is stored, the QR code is
                // requested directly.
                if (StringUtils.isEmpty(qrCodeUrl)) {
                    Message message = new Message();
                    message.setId(Long.valueOf(Long.parseLong(msgId)));
                    message.setGroupNumber(groupNumber);
                    message.setType(msgType);
                    Utility.initMessage(message);
                    getMessageService().requestDetail(message, getCurrentUserId(), 10, getNotifyUri(), new WeakRefResponseListener(this));
                    return;
                }
                ToastUtils.showShort(getActivity(), getString(R.string.qr_code_downing));
                getMessageService().requestQrCode(msg.getMsgId(), new WeakRefResponseListener(this));
                return;
            }

            case 21: { // 隐藏
                deleteReplyById(msgId, type, groupNumber);
                return;
            }

            case 22: { // 删除模板
                showLoadingMessage(R.string.submitting_data);
                MessageTemplate template = msg.getTemplate();
                if (template != null) {
                    // Status "d" marks the template as deleted when it is saved. A message without
                    // a template sends nothing.
                    template.status = "d";
                    MessageService.getInstance(getActivity()).saveTemplate(template, new WeakRefResponseListener(this));
                }
                return;
            }

            case 23:
            case 24: { // 自动发送大屏 / 取消自动发送大屏
                // Both items flip the stored value, whichever id was picked: "1" becomes "0", and
                // anything else becomes "1".
                boolean isAutoSend = "1".equals(msg.getAutoSend());
                Message message = new Message();
                message.setGroupNumber(groupNumber);
                message.setId(Long.valueOf(Long.parseLong(msg.getMsgId())));
                message.setAutoSend(isAutoSend ? "0" : "1");
                ensureHandler();
                showLoadingById(R.string.submitting_data, false);
                getMessageService().sendMessage(message, getCurrentUserId(), getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
                return;
            }

            case 25: { // 编辑会议
                intent = PublishCrmContractFragment.createIntent(getActivity(), groupNumber, groupId, schoolId, groupTypeCode, msg.getMsgId());
                break;
            }

            case 26: { // 编辑(通知,作业......)
                intent = ArchitectureFragment.createIntent(getActivity(), groupId, groupNumber, schoolId,
                        JsonUtils.getGson().toJson(msg));
                break;
            }

            case 27: { // 保存到模板
                showLoadingMessage(R.string.submitting_data);
                MessageTemplate template = new MessageTemplate();
                // A template of type 1 is saved for the message's type, group and current user,
                // and points back to the message through originalId.
                template.type = 1;
                template.appType = type;
                template.groupId = groupNumber;
                template.userId = getCurrentUserId();
                template.originalId = msg.getMsgId();
                MessageService.getInstance(getActivity()).saveTemplate(template, new WeakRefResponseListener(this));
                return;
            }

            case 28: { // 推送到学校
                Message message = new Message();
                message.setId(Long.valueOf(Long.parseLong(msg.getMsgId())));
                message.setSubType("1");
                // This item uses the fragment's own groupNumber field, not the group resolved from
                // the message above. Open state "0" and sub type "1" are fixed.
                message.setGroupNumber(this.groupNumber);
                message.setUserId(Long.valueOf(Long.parseLong(getCurrentUserId())));
                message.setOpenState("0");
                message.setCategoryId(Long.valueOf(Long.parseLong(msg.getCategoryId())));
                getMessageService().sendMessage(message, getCurrentUserId(), getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
                return;
            }

            case 29:
            case 30: { // 推送到 banner / 取消推送
                Message message = new Message();
                message.setId(Long.valueOf(Long.parseLong(msg.getMsgId())));
                // Builds an extension such as
                // {"messageMetas":[{"type":"banner","msgId":123,"status":"1"}]}; item 30 sends
                // status "d" instead. The "refrsh_banner" broadcast goes out right after the send,
                // without waiting for the answer.
                JsonArray messageMetas = new JsonArray();
                JsonObject bannerObject = new JsonObject();
                messageMetas.add(bannerObject);
                bannerObject.addProperty("type", "banner");
                bannerObject.addProperty("msgId", Long.valueOf(Long.parseLong(msg.getMsgId())));
                bannerObject.addProperty("status", id == 30 ? "d" : "1");
                JsonObject extension = new JsonObject();
                extension.add("messageMetas", messageMetas);
                message.setExtension(extension.toString());
                MessageService.getInstance(getActivity().getApplication()).sendMessage(message, getCurrentUserId(), getSourceType(), getResponseListener(), getNotifyUri());
                MGReceiver.send("refrsh_banner", 0);
                return;
            }

            default:
                return;
        }
        // Only the cases that set intent and break reach this start.
        startActivity(intent);
    }

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        // Routes a pick by the picker it came from. Picks from other pickers that also use this
        // listener, such as the action, reply and join pickers, end at the relation-picker check
        // and do nothing here.
        if (categoryPicker == picker) {
            // The cancel item (id 1000) closes the picker without submitting anything.
            if (item.getId() != 1000) {
                CategoryResp.Category category = (CategoryResp.Category) item.getData();
                if (category == null) {
                    return;
                }
                submitCategory(category);
            }
        } else if (topPicker == picker) {
            switch (item.getId()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    // Each item's data equals its id, so the remark sent is that number as text:
                    // the 3-hour item sends "4", the 1-day item "1" and the no-limit item "6".
                    submitStatus(String.valueOf((Integer) item.getData()), Constants.StatusConstants.ON.intValue());
                    break;
                default:
                    break;
            }
        } else {
            Intent intent;
            if (researchPicker == picker) {
                int id = item.getId();
                // Item 0 marks the research complete (status "8"), item 1 closes it (status "6"),
                // and item 2 opens the edit screen.
                if (id == 0) {
                    updateStatus("8");
                    return;
                }
                if (id == 1) {
                    updateStatus("6");
                    return;
                }
                if (id != 2) {
                    return;
                }
                ContentHelper.ContentRecord contentRecord = findContentByMessage(researchMessage.getGroupNumber(), researchMessage);
                intent = NormalActivity.createRepairEditIntent(getActivity(), researchMessage.getMsgId(),
                        researchMessage.getType(), contentRecord.getGroupId(),
                        contentRecord.getGroupNumber(), contentRecord.getSchoolId());
            } else {
                if (relationPicker != picker) {
                    return;
                }
                GroupRelationInfo info = (GroupRelationInfo) item.getData();
                if (info == null || StringUtils.isEmpty(info.getGroupNumber())) {
                    return;
                }
                String gid = info.getGroupNumber();
                if (StringUtils.isEmpty(gid)) {
                    return;
                }
                // The url combines the chosen relation's group number with webDetailId from the
                // tapped "1127" message, and sharing is turned off.
                String url = TaskUrlHelper.getInstance().buildUrl("1127", gid, webDetailId);
                intent = ViewWebPage.createIntent(getActivity(), info.getName(), url);
                ViewWebPage.disableShare(intent);
            }
            startActivity(intent);
        }
    }

    /**
     * 保存附件文件并作为回复发送
     * @param file 附件文件
     * @param duration 音频时长
     * @param attType 附件类型
     */
    protected void saveAttachmentFile(File file, Long duration, String attType) {
        // Sends one recorded file as a reply to replyMessage and does nothing when that field is
        // null. The reply is saved into the local records first, and the saved record is then
        // handed to ContentSyncManager.
        MessageModel message = replyMessage;
        if (message == null) {
            return;
        }
        String replyToGroupNumber = message.getGroupNumber();
        String replyToItemId = replyMsgId;
        // replyFallbackId is used only when replyMsgId is empty, and only if it contains no ":".
        // For example, "12:3" stops the reply, while "123" is used.
        if (StringUtils.isEmpty(replyToItemId)) {
            replyToItemId = replyFallbackId;
            if (StringUtils.isEmpty(replyToItemId) || replyToItemId.contains(":")) {
                return;
            }
        }

        Media media = new Media();
        media.setLocalPath(file.getPath());
        media.setName(file.getName());
        // The size field holds the duration for audio and the byte length for anything else; a
        // 2048-byte photo is sent as "2048".
        media.setSize("audio".equals(attType) ? String.valueOf(duration) : String.valueOf(file.length()));
        media.setType(attType);

        ArrayList<Media> medias = new ArrayList<>();
        medias.add(media);
        String ownerId = getCurrentUserId();

        Reply bodyReply = new Reply();
        try {
            // An id that does not parse as a long ends the reply with a logged error, and nothing
            // is saved.
            bodyReply.setMsgId(Long.valueOf(Long.parseLong(replyToItemId)));
            if (!StringUtils.isEmpty(replyParentId)) {
                bodyReply.setParentId(Long.valueOf(Long.parseLong(replyParentId)));
            }
        } catch (NumberFormatException e) {
            LogUtils.error("BaseMessageFragment", "onReplyAction error", e);
            return;
        }

        // The recipient name is set only when answering another reply, that is, when a parent id
        // was parsed.
        if (bodyReply.getParentId() != null) {
            bodyReply.setToUserName(replyUserName);
        }
        bodyReply.setGroupNumber(replyToGroupNumber);
        bodyReply.setMedias(medias);
        Utility.initReply(bodyReply);
        // The sender's name and avatar come from the local member record for this group, when one
        // exists.
        ContentHelper.MemberRecord m = ContentHelper.MemberRecord.query(getActivity(), replyToGroupNumber, getCurrentUserId(), getCurrentUserId());
        if (m != null) {
            bodyReply.setUserName(m.getName());
            bodyReply.setAvatar(m.getAvatar());
        }
        ContentHelper.ReplyRecord record = MessageService.saveReply(getActivity(), bodyReply, ownerId, null);
        if (record != null) {
            ContentSyncManager.getInstance(getActivity()).syncReply(record.getId(), replyToGroupNumber, ownerId);
        }
    }

    @Override
    public void onLinkClick(Object data, View childView, ItemView parentView) {
        // A CRM item expands its children and opens a detail page with editing turned off.
        // Anything else is cast to MessageModel and opened by MessageActions.openLink.
        if (data instanceof CrmItem) {
            CrmItem crmItem = (CrmItem) data;
            crmItem.expand(crmItem.children);
            Intent intent = CrmDetailFragment.createIntent(getActivity(), crmItem.messageGroupNumber, crmItem.getTitle(), getString(R.string.authorize_price));
            intent.putExtra("can_edit", false);
            startActivity(intent);
        } else {
            MessageModel msg = (MessageModel) data;
            MessageActions.openLink(this, getActivity(), msg);
        }
    }

    public void openMessage(String type, MessageModel msg, boolean isSubject) {
        // Opens a question message. A member ("3") whose body has a self-correct rule gets the
        // self-correction screen. A user who may answer gets the reply screen for "1002" or "1067"
        // questions. Everyone else gets the list of replies. isSubject closes this fragment
        // afterwards, except after the self-correction screen or the early return below.
        if (msg == null) {
            return;
        }
        ContentHelper.ContentRecord contentRecord = findContentByMessage(msg.getGroupNumber(), msg);
        if (contentRecord == null) {
            return;
        }

        String groupNumber = contentRecord.getGroupNumber();
        String groupId = contentRecord.getGroupId();
        String groupType = contentRecord.getGroupType();
        String schoolId = contentRecord.getSchoolId();

        String json = msg.getBody();
        if (!StringUtils.isEmpty(json)) {
            Message.MessageBody msgContent = Message.MessageBody.fromJson(json);
            if (msgContent != null) {
                List<AnswerRule> body = msgContent.getRules();
                if (body != null && body.size() > 0 && "3".equals(userType)) {
                    for (AnswerRule b : body) {
                        if (StringUtils.equals(b.getCorrectType(), "0")) {
                            // 自批改
                            Message message = new Message();
                            message.setBody(msg.getBody());
                            if (!StringUtils.isEmpty(msg.getUserId())) {
                                message.setUserId(Long.valueOf(msg.getUserId()));
                            }
                            if (!StringUtils.isEmpty(msg.getMsgId())) {
                                message.setId(Long.valueOf(msg.getMsgId()));
                            }
                            message.setSubType(msg.getSubType());
                            message.setExtType(msg.getExtType());
                            Intent i = NormalActivity.createSelfCorrectIntent(getActivity(),
                                    message, groupId, groupNumber, schoolId, groupType);
                            i.putExtra("message_type", type);
                            i.putExtra("user_type", userType);
                            startActivity(i);
                            return;
                        }
                    }
                }
            }
        }

        // Answering is for a user who is not read-only, not a parent ("2"), not the sender and has
        // not read the message yet. Such a user gets nothing when neither the sub type nor the ext
        // type is "1002" or "1067".
        if (!readOnly && !"2".equals(userType) && !StringUtils.equals(getCurrentUserId(), msg.getUserId())
                && msg.getReadStatus() != Constants.StatusConstants.ON.intValue()) {
            String subType = msg.getSubType();
            String extType = msg.getExtType();
            if (!"1002".equals(subType) && !"1067".equals(subType)
                    && !"1002".equals(extType) && !"1067".equals(extType)) {
                return;
            }

            Intent intent = NormalActivity.createQuestionReplyIntent(getActivity(), groupId, groupNumber, groupType, schoolId,
                    msg.getMsgId());
            intent.putExtra("message_type", type);
            if (!StringUtils.isEmpty(json)) {
                intent.putExtra("remark", json);
            }
            startActivity(intent);
        } else {
            // An empty user id is passed on as a null owner.
            String owner = !StringUtils.isEmpty(msg.getUserId()) ? msg.getUserId() : null;
            BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, schoolId, owner);
            args.setType(7);
            args.setMsgId(msg.getMsgId());
            args.setMessageType(type);
            if (!StringUtils.isEmpty(json)) {
                args.setBody(json);
            }
            startActivity(NormalActivity.createReplyListIntent(getActivity(), args));
        }
        if (isSubject) {
            closeSelf();
        }
    }

    @Override
    public void onQuestionSubmit(String answerId, QuestionInfo.Questionnaire questions, MessageModel msg) {
        // Needs an answer id, the questions and the message. The answer is submitted with type
        // "1007" whatever the message type is.
        if (!StringUtils.isEmpty(answerId) && questions != null && msg != null) {
            ensureHandler();
            showLoadingById(R.string.submitting_data, true);
            getMessageService().submitAnswer(msg.getGroupNumber(), answerId, getCurrentUserId(), questions, getSourceType(), new WeakRefResponseListener(this), getNotifyUri(), "1007");
        }
    }

    @Override
    public void onRecipientSelected(String msg, String type, MessageModel.MessageRecipient recipient, MessageModel data) {
        if (data == null) {
            return;
        }
        if ("1234".equals(type)) {
            showLoadingById(R.string.submitting_data, true);
            ensureHandler();
            // Here msg is the message id string, sent with state "5".
            getMessageService().updateRecipientState(data.getGroupNumber(), msg, getCurrentUserId(), recipient, "5", type, getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
        }
    }

    @Override
    public void onTaskAction(String status, String id, MessageModel data) {
        if (data == null) {
            return;
        }
        ensureHandler();
        showLoadingById(R.string.submitting_data, true);
        // status goes where other calls put the message id, and id goes where they put the type,
        // with state "5".
        getMessageService().updateMessageState(data.getGroupNumber(), status, getCurrentUserId(), "5", id, getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
    }

    @Override
    public void onEmptyAction(String msg, String id, Object data) {
    }

    @Override
    public void onRequestAction(String msg, String groupNumber, String type, String remark, MessageModel data) {
        if (data == null) {
            return;
        }
        ensureHandler();
        showLoadingById(R.string.submitting_data, true);
        // msg and groupNumber are sent together with the message's own group number, the caller's
        // type and the remark.
        getMessageService().submitRequest(data.getGroupNumber(), msg, getCurrentUserId(), type, remark, groupNumber, getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
    }

    protected void downloadFile(String msgType, String title, String id, String url, String preview, String originalPath) {
        // Builds a download request from whatever values are present; without a url there is no
        // save path. Urls of "1003" messages get the current user id appended. The downloader is
        // shared by the fragment and released in onDestroyView.
        FileDownloader.DownloadRequest r = new FileDownloader.DownloadRequest();
        if (!StringUtils.isEmpty(id)) {
            r.setId(id);
        }
        if (!StringUtils.isEmpty(url)) {
            if ("1003".equals(msgType)) {
                url = MessageService.appendUserId(url, getCurrentUserId());
            }
            r.setUrl(url);
            r.setOriginalUrl(url);
            r.setSavePath(Utility.getSaveDir(getActivity(), "url"));
        }
        if (!StringUtils.isEmpty(title)) {
            r.setTitle(title);
        }

        if (fileDownloader == null) {
            fileDownloader = new FileDownloader(getActivity());
        }
        fileDownloader.download(getActivity(), r, null);
    }

    /**
     * 创建弹出式菜单
     *
     * @param menus 允许转发或分享的消息类型
     * @return 如果有菜单显示则返回真. 否则返回假
     */
    protected boolean buildPopupMenu(MessageModel content, List<String> menus) {
        // Fills actionPicker with the actions this user may take on this message and shows it.
        // Templates, upgrade reviews, recommendations waiting for audit and "1177" mails return
        // early with a short fixed menu. It returns false without showing anything when there is
        // no group record, no id (except for templates), the state is -13 or -12, or no item
        // qualifies.
        if (content == null) {
            return false;
        }
        String msgId = content.getMsgId();
        String type = content.getType();

        ContentHelper.ContentRecord contentRecord = findContentByMessage(content.getGroupNumber(), content);
        if (contentRecord == null) {
            return false;
        }

        String extraId = contentRecord.getGroupNumber();
        contentRecord.getGroupId();
        String extraType = contentRecord.getGroupType();
        contentRecord.getSchoolId();
        if (StringUtils.isEmpty(msgId) && !"10029".equals(type)) {
            return false;
        }
        int state = content.getSendState();
        if (-13 == state || -12 == state) {
            return false;
        }
        String ownerId = getCurrentUserId();

        String recommendType = null;
        // On the recommendation list, a tag of type "3" means no menu at all, and a tag that
        // parses to null also means none. Type "1" gets only pass and deny, further down.
        if (this instanceof RecommendMessageListFragment) {
            String recommendTagText = content.getExtType();
            if (!StringUtils.isEmpty(recommendTagText)) {
                RecommendTag recommendTag = RecommendTag.fromJson(recommendTagText);
                if (recommendTag == null) {
                    return false;
                }
                recommendType = recommendTag.getType();
                // 本地推荐
                if ("3".equals(recommendType)) {
                    return false;
                }
            }
        }

        // The picker is reused and cleared, so no item from the previous message remains.
        if (actionPicker == null) {
            actionPicker = new OptionPicker(getActivity());
            actionPicker.setOnOptionSelectedListener(this);
        } else {
            actionPicker.clear();
        }

        // Template messages offer only delete (id 22) and cancel.
        if ("10029".equals(type)) {
            actionPicker.addItem(22, R.string.delete);
            actionPicker.addItem(0, R.string.cancel);
            actionPicker.show();
            return true;
        }

        if ("1007".equals(type) || "1042".equals(type)) {
            actionPicker.addItem(27, R.string.card_save_template);
        }

        // 会议详情页显示编辑按钮
        if ("106501".equals(type) && "4".equals(content.getPublishState())) {
            actionPicker.addItem(25, R.string.meeting_edit);
        }

        // 升级审核消息
        if ("125501".equals(type) || "125701".equals(type)) {
            // Upgrade-review messages: parents ("2") may hide, the sender may delete, and nothing
            // else is offered.
            if ("2".equals(userType)) {
                actionPicker.addItem(21, R.string.hide);
            }
            if (content.getUserId().equals(getCurrentUserId())) {
                actionPicker.addItem(3, R.string.delete);
            }
            actionPicker.addItem(0, R.string.cancel);
            actionPicker.show();
            return true;
        }

        if ("1".equals(recommendType)) {
            actionPicker.addItem(8, R.string.card_message_list_recommend_pass);
            actionPicker.addItem(9, R.string.card_message_list_recommend_deny);
            actionPicker.addItem(0, R.string.cancel);
            actionPicker.show();
            return true;
        }

        // States -15, -10 and -11 mark a message that has reached the server, and most items below
        // require one of them. deleteReply and deleteReplyByCheck use the same three states to
        // choose a server delete.
        boolean reviewStatus = -15 == state || -10 == state || -11 == state;
        String senderId = content.getUserId();
        String from = content.getFrom();
        boolean isSender = StringUtils.equals(senderId, ownerId);
        boolean isSystem = from != null && from.startsWith("sys");
        boolean isGuest = UserInfo.isGuest();

        // A manager may push a "1005" message to the presentation screen unless its extra is "1".
        if (reviewStatus && "1005".equals(type) && !"1".equals(content.getExtra())
                && CardTypeUtil.isManagerRole(ContentHelper.MemberRecord.queryRole(getActivity(),
                extraId, getCurrentUserId(), getCurrentUserId()))) {
            actionPicker.addItem(6, R.string.card_message_list_recommend_to_vscreen);
        }

        // 设置或取消置顶
        if (isManager && !"1107".equals(type) && !"1169".equals(type)
                && (getSourceType() == 1 || getSourceType() == 3)) {
            // Pinning is offered only to managers, only on pages with source type 1 or 3, and
            // never for "1107" or "1169". The current top state decides between pin (13) and unpin
            // (14).
            if (Constants.StatusConstants.ON.intValue() == content.getTopState()) {
                actionPicker.addItem(14, R.string.message_un_top);
            } else {
                actionPicker.addItem(13, R.string.message_top);
            }
        }

        // 修改截止日期
        if (isManager && ("1042".equals(type) || "1007".equals(type))) {
            actionPicker.addItem(18, R.string.question_modify_deadline);
        }

        // 自动发送大屏
        if ("1163".equals(type) && (CardTypeUtil.isManagerRole(UserInfo.getInstance().getUserType()) || isManager)) {
            // The group's auto-send setting must be present and not "1" for this item to appear.
            // The message's own auto-send value chooses between the cancel item (23) and the send
            // item (24).
            String autoSend = ContentHelper.GroupSetting.queryValue(getActivity(), getCurrentUserId(),
                    "m_auto_sendmsg_vscreen", extraId);
            if (StringUtils.isNotEmpty(autoSend) && !"1".equals(autoSend)) {
                boolean isAutoSend = "1".equals(content.getAutoSend());
                actionPicker.addItem(isAutoSend ? 23 : 24,
                        isAutoSend ? R.string.auto_cancel_send_vsreen : R.string.auto_send_vsreen);
            }
        }

        // 重新发起答疑
        if ("1002".equals(type) && reviewStatus && StringUtils.isSame(senderId, getCurrentUserId())) {
            actionPicker.addItem(12, R.string.again_answer);
        }

        // 转发
        if (canForward(content) && reviewStatus && !isGuest && !isSystem
                && !"9".equals(extraType) && !"5".equals(extraType) && !"1033".equals(type)
                && !"1039".equals(type) && !"1001".equals(type)
                && !"1019".equals(type) && !"1060".equals(type) && !"1076".equals(type)
                && (menus != null && menus.contains(type) || isShareAllowed(content)
                || StringUtils.isEmpty(type) && StringUtils.isEmpty(content.getResourceId()))
                && (!isSender || -15 == state)) {
            // Forwarding needs a sent message, a signed-in non-guest, a non-system sender and a
            // group type other than "9" or "5", and several types are excluded. The type must also
            // be listed in menus, allowed by isShareAllowed, or be a message with neither type nor
            // resource. The sender may forward only in state -15.
            actionPicker.addItem(4, R.string.card_message_list_forward);
        }

        // 生成二维码
        if ("1055".equals(type)) {
            actionPicker.addItem(20, R.string.create_qrcode);
        }

        // 分享
        if (canShare(content) && reviewStatus && !isSystem
                && !"1019".equals(type) && !"1033".equals(type) && !"1039".equals(type)
                && !"1001".equals(type) && !"1060".equals(type) && !"1076".equals(type)
                && (menus != null && menus.contains(type) || isShareAllowed(content)
                || StringUtils.isEmpty(type) && StringUtils.isEmpty(content.getResourceId()) || isGuest)) {
            // Sharing follows nearly the same rules as forwarding, but guests qualify and the
            // sender is not excluded.
            actionPicker.addItem(1, R.string.card_message_list_share);
        }

        // Moving a course card needs group type "23", a category other than empty or "0", a sent
        // message with a type, and the sender or a manager.
        if (!StringUtils.isEmpty(extraType) && "23".equals(extraType) && !StringUtils.isEmpty(content.getCategoryId())
                && !StringUtils.isSame(content.getCategoryId(), "0") && reviewStatus && !isGuest && !isSystem
                && !StringUtils.isEmpty(type)
                && (isManager || StringUtils.isSame(senderId, getCurrentUserId()))) {
            actionPicker.addItem(16, R.string.course_card_move);
        }

        String canPublish = content.getPublishState();  // 可发布标记
        // Publish state "3" together with a real resource id (not "0") lets the sender publish the
        // resource.
        if ("3".equals(canPublish) && !StringUtils.isEmpty(content.getResourceId()) && !"0".equals(content.getResourceId())
                && StringUtils.isSame(senderId, getCurrentUserId())) {
            actionPicker.addItem(10, R.string.publish_resource_menu);
        }

        if (!isSystem && reviewStatus) {
            String canRecommend = null; // 允许推荐的方式
            String rcmId = content.getResourceId();
            // Recommendation ways are looked up only for messages without a resource, and the
            // cache key uses "1068" for an untyped message. The value is a comma list such as
            // "1,2": "1" offers the presentation screen when there are attachments, and "2" offers
            // school TV.
            if (StringUtils.isEmpty(rcmId) || "0".equals(rcmId)) {
                canRecommend = ContentHelper.ContentCache.query(getActivity(), "rcm", extraId,
                        StringUtils.isEmpty(type) ? "1068" : type, ownerId);
            }

            if (!StringUtils.isEmpty(canRecommend)) {
                String[] ways = canRecommend.split(",");
                boolean hasPlayList = false;
                boolean hasSchoolTv = false;
                for (String s : ways) {
                    if ("1".equals(s)) {
                        hasPlayList = true;
                    } else if ("2".equals(s)) {
                        hasSchoolTv = true;
                    }
                }

                if (hasPlayList) {
                    ArrayList<ContentHelper.AttachmentRecord> attachments = content.getAttachments();
                    if (attachments != null && !attachments.isEmpty()) {
                        actionPicker.addItem(6, R.string.card_message_list_recommend_to_vscreen);
                    }
                }
                if (hasSchoolTv) {
                    actionPicker.addItem(7, R.string.card_message_list_recommend_to_school);
                }
            }
        }

        // 屏蔽此条通知
        if (reviewStatus && !isGuest && !"1060".equals(type) && !"1130".equals(type) && !"1076".equals(type)
                && !"1177".equals(type) && !"1107".equals(type)) {
            // Hiding a notice for good needs a sent message, a non-guest and a type outside the
            // five listed.
            actionPicker.addItem(5, R.string.dismiss_forever);
        }

        // Banner items need a sent "1011" message from the sender or a manager, with at least one
        // attachment whose usage is "2". Without an extension the push item is offered.
        if (reviewStatus && "1011".equals(type) && (isManager || content.getUserId().equals(getCurrentUserId()))) {
            List<ContentHelper.AttachmentRecord> list = content.getAttachments();
            if (Utility.isNotEmpty(list)) {
                boolean flag = false;
                for (ContentHelper.AttachmentRecord obj : list) {
                    if ("2".equals(obj.getUsage())) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    String extra = content.getExtension();
                    if (StringUtils.isEmpty(extra)) {
                        actionPicker.addTextItem(29, getResources().getString(R.string.push_to_banner));
                    } else {
                        // This expects the shape that handleOptionAction cases 29/30 write,
                        // {"messageMetas":[{"type":"banner","msgId":…,"status":…}]}. Any other
                        // non-empty extension offers neither item. Status "d" offers push (29);
                        // any other status offers cancel (30).
                        String status;
                        try {
                            status = JsonParser2.parse(extra).getAsJsonObject()
                                    .get("messageMetas").getAsJsonArray().get(0).getAsJsonObject().get("status")
                                    .getAsString();
                        } catch (RuntimeException e) {
                            status = null;
                        }
                        // status 为 d 时还没显示在 banner 上
                        if (status != null) {
                            actionPicker.addTextItem(
                                    "d".equals(status) ? 29 : 30,
                                    "d".equals(status) ? getResources().getString(R.string.push_to_banner) :
                                            getResources().getString(R.string.cancel_push_to_banner));
                        }
                    }
                }
            }
        }

        // "1177" messages end here with the disclosure toggle and cancel, and none of the items
        // below are added. Open state "0" shows the label that cancels disclosure.
        if (reviewStatus && "1177".equals(type) && isManager) {
            if ("0".equals(content.getOpenState())) {
                actionPicker.addItem(17, R.string.principal_mail_box_external_disclosure_cancel);
            } else {
                actionPicker.addItem(17, R.string.principal_mail_box_external_disclosure);
            }
            actionPicker.addItem(0, R.string.cancel);
            actionPicker.show();
            return true;
        }

        // "1011" messages get push-to-school when the open state is "1" and disclosure when the
        // sub type is "0", then a cancel item. Unlike "1177", the menu keeps growing after cancel.
        if (reviewStatus && "1011".equals(type) && isManager) {
            if ("1".equals(content.getOpenState())) {
                actionPicker.addItem(28, R.string.course_group_menu_item_school);
            }
            if ("0".equals(content.getSubType())) {
                actionPicker.addItem(17, R.string.principal_mail_box_external_disclosure);
            }
            actionPicker.addItem(0, R.string.cancel);
        }

        // 举报
        if (canReport(content) && !isGuest && !isSystem && !isSender
                && !"1067".equals(type) && !"1060".equals(type) && !"1076".equals(type) && !"1130".equals(type)
                && !"1019".equals(type) && !"1107".equals(type) && !"5".equals(extraType)
                && !"10".equals(extraType) && !"9".equals(extraType)
                && !"8".equals(extraType) && !"10029".equals(type)) {
            // Reporting is only for other users' messages, and never for guests, system senders,
            // or the listed types and group types.
            actionPicker.addItem(2, R.string.report);
        }

        // 推荐作业
        if (("1060".equals(type) || "1067".equals(type) || "1130".equals(type))
                && StringUtils.equals(ownerId, getOwnerId())) {
            // The homework recommend toggle appears only when the current user equals
            // getOwnerId(). Its label depends on whether the extension equals the text of ON.
            String recommend = content.getExtension();
            int res;
            if (StringUtils.equals(String.valueOf(Constants.StatusConstants.ON), recommend)) {
                res = R.string.un_home_work_recommend;
            } else {
                res = R.string.home_work_recommend;
            }
            actionPicker.addItem(11, res);
        }

        // For "1130", item 3 is labelled as answering again when the resource message belongs to
        // the current user; handleOptionAction turns item 3 on a "1130" message into redoMessage.
        if ("1130".equals(type)) {
            String resId = content.getResourceId();
            if (!StringUtils.isEmpty(resId)) {
                ContentHelper.MessageRecord record = ContentHelper.MessageRecord.query(getActivity(),
                        MessageService.getMessageUri(extraId), resId, getCurrentUserId());
                if (record != null && StringUtils.matches(record.getUserId(), ownerId)) {
                    actionPicker.addItem(3, R.string.again_answer);
                }
            }
        }

        // 编辑
        if (reviewStatus && (isSender || isManager)) {
            // Two edit ids are used: 15 opens a type-specific edit screen and 26 the general
            // editor. "1039" and "1185" get 15 while the publish state is "1" or "3". "120901",
            // "1192", "1203"/"1306" without publish state "8", and "1236"/"1238" in publish state
            // "3" take the final branch and also get 15.
            if (("1039".equals(type) || "1185".equals(type)) && ("1".equals(canPublish) || "3".equals(canPublish))) {
                actionPicker.addItem(15, R.string.edit);
            } else if (!"120901".equals(type) && !"1192".equals(type)
                    && (!"1203".equals(type) && !"1306".equals(type) || "8".equals(canPublish))
                    && (!"1236".equals(type) && !"1238".equals(type) || !"3".equals(content.getPublishState()))) {
                // Among the remaining types, the listed ones get item 26. The sender of a "121601"
                // gets 15 only within 86400000 ms of creation: a message created 23 hours ago
                // shows it, one created 25 hours ago does not.
                if (!"121601".equals(type) || !isSender) {
                    if ((content.getUserId().equals(getCurrentUserId()) || isManager)
                            && ("1006".equals(type)
                            || "1016".equals(type)
                            || "1051".equals(type) && !"3".equals(content.getSubType())
                            || "1159".equals(type)
                            || "1002".equals(type)
                            || "1040".equals(type)
                            || "1157".equals(type)
                            || "1169".equals(type))) {
                        actionPicker.addItem(26, R.string.edit_update);
                    }
                } else if (System.currentTimeMillis() - content.getCreateTime() < 86400000L) {
                    // 一天内可编辑
                    actionPicker.addItem(15, R.string.edit_update);
                }
            } else {
                actionPicker.addItem(15, R.string.edit_update);
            }
        }

        // 暂停
        String status = content.getExtra();
        // Pause is offered for a sent "1185" message with no extra, to the sender or a manager,
        // unless its publish state is "6".
        if (reviewStatus && (isSender || isManager) && "1185".equals(type) && StringUtils.isEmpty(status)
                && !"6".equals(canPublish)) {
            actionPicker.addItem(19, R.string.publish_homework_send_time_disabled);
        }

        // 删除
        if (!"1203".equals(type) && !"1306".equals(type)) {
            // Delete rights start as "is the sender", but a body state, when present, replaces
            // that. State ON allows deletion even for others, and any other state removes it from
            // the sender. Non-guest managers may delete too, subject to the publish-state rule,
            // which excludes "4" and "8" except for "1236".
            boolean delete = StringUtils.equals(senderId, ownerId);
            String json = content.getBody();
            if (!StringUtils.isEmpty(json)) {
                Message.MessageBody msgContent = Message.MessageBody.fromJson(json);
                if (msgContent != null) {
                    Integer bodyState = msgContent.getState();
                    if (bodyState != null) {
                        delete = bodyState.intValue() == Constants.StatusConstants.ON.intValue();
                    }
                }
            }
            if (!isGuest && (delete || isManager) && ("1236".equals(type) || !"4".equals(canPublish) && !"8".equals(canPublish))) {
                actionPicker.addItem(3, R.string.delete);
            }
        } else if ((isSender || isManager) && !"8".equals(canPublish)) {
            // "1203" and "1306" use a simpler rule: the sender or a manager, unless the publish
            // state is "8".
            actionPicker.addItem(3, R.string.delete);
        }

        // An empty picker is closed if it is showing, and the method reports false.
        if (actionPicker.getItemCount() < 1) {
            if (actionPicker.isShowing()) {
                actionPicker.dismiss();
            }
            return false;
        }
        actionPicker.show();
        return true;
    }

    @Override
    public void onOpenDetail(MessageModel msgData, String source) {
        // msgData must not be null; its group number and id go straight into the detail intent.
        startActivity(NormalActivity.createOpenDetailIntent(getActivity(), msgData.getGroupNumber(), msgData.getMsgId(), source));
    }

    protected void handleMessageAction(MessageModel content, String msgId, String groupNumber) {
        // Finds a url to download: first the message's extra, then the url kept in the local
        // record. When neither exists, the detail is requested and nothing is downloaded in this
        // call. The first attachment supplies the file id and local path passed along.
        String url = content.getExtra();
        String type = content.getType();

        if (StringUtils.isEmpty(url)) {
            url = ContentHelper.MessageRecord.queryUrl(getActivity(), getNotifyUri(), msgId, getCurrentUserId());
            if (StringUtils.isEmpty(url)) {
                Message message = new Message();
                message.setId(Long.valueOf(Long.parseLong(msgId)));
                message.setGroupNumber(groupNumber);
                message.setType(type);
                Utility.initMessage(message);
                getMessageService().requestDetail(message, getCurrentUserId(), getSourceType(), getNotifyUri(), new WeakRefResponseListener(this));
                return;
            }
        }

        String shareTitle = content.getShareTitle();
        // The share title wins over the subtitle when it is set.
        String subTitle = StringUtils.isEmpty(shareTitle) ? content.getSubtitle() : shareTitle;
        String title = content.getTitle();
        ArrayList<ContentHelper.AttachmentRecord> list = content.getAttachments();
        String path;
        String preview;
        if (list != null && !list.isEmpty()) {
            path = list.get(0).getFileId();
            preview = list.get(0).getLocalPath();
        } else {
            path = null;
            preview = null;
        }
        downloadFile(type, subTitle, title, url, path, preview);
    }

    /**
     * 提交日报类别
     */
    protected void submitCategory(CategoryResp.Category category) {
        // Sends the chosen report category as a "1102" message with status "4" and a
        // ReportCategoryData extension that holds the category id. Nothing is sent unless
        // requestCategoryAndShow stored both the message id and the message.
        if (!StringUtils.isEmpty(this.pendingMsgId)) {
            MessageModel content = this.pendingMessage;
            if (content != null) {
                String groupNumber = content.getGroupNumber();
                Message message = new Message();
                message.setId(Long.valueOf(Long.parseLong(this.pendingMsgId)));
                message.setType("1102");
                Utility.initMessage(message);
                message.setRequestId(MessageService.newRequestId());
                message.setGroupNumber(groupNumber);
                message.setStatus("4");
                Utility.setupMessage(getActivity(), message, groupNumber, getCurrentUserId());
                ReportCategoryData.Item categoryItem = new ReportCategoryData.Item();
                categoryItem.setCategoryId(category.getId());
                ReportCategoryData data = new ReportCategoryData();
                data.setItem(categoryItem);
                message.setExtension(data.toJson());
                showLoadingById(R.string.submitting_data, false);
                ensureHandler();
                MessageService.getInstance(getActivity().getApplicationContext())
                        .sendMessage(message, getCurrentUserId(), getSourceType(), new WeakRefResponseListener(this), MessageService.getMessageUri(groupNumber));
            }
        }
    }

    protected void submitSignOut(Position position, MessageModel msg) {
        if (msg == null) {
            return;
        }
        String groupNumber = msg.getGroupNumber();
        showLoadingById(R.string.sign_out_loading, false);
        Message message = new Message();
        // The sign-out is a "1033" message that carries exactly one position; the message id must
        // parse as a long.
        message.setType("1033");
        message.setId(Long.valueOf(Long.parseLong(msg.getMsgId())));
        message.setGroupNumber(groupNumber);
        ArrayList<Position> list = new ArrayList<>(1);
        list.add(position);
        message.setPositions(list);
        MessageService.getInstance(getActivity().getApplicationContext())
                .sendMessage(message, getCurrentUserId(), getSourceType(), new WeakRefResponseListener(this), MessageService.getMessageUri(groupNumber));
    }

    protected void onReplyOptionSelected(OptionPicker.OptionItem item) {
        // Item 1 copies the reply text. Item 2 deletes the reply and passes the item's data, the
        // message, on to deleteReply. Each stops quietly when a field it needs is null.
        int id = item.getId();
        if (id != 1) {
            if (id == 2) {
                String msgId = replyId;
                if (msgId != null) {
                    String parentId = replyText;
                    if (parentId != null) {
                        deleteReply(msgId, parentId, item.getData());
                    }
                }
            }
        } else if (copyText != null) {
            Utility.copyText((Context) getActivity(), (CharSequence) copyText);
        }
    }

    @Override
    public void onExecuteAction(String msgId, String type, MessageModel msg) {
        if (msg == null) {
            return;
        }
        String groupNumber = msg.getGroupNumber();
        Intent intent;
        if ("1104".equals(type) || "1105".equals(type)) {
            intent = NormalActivity.createExecuteIntent(getActivity(), groupNumber, msgId, type);
        } else if ("1287".equals(type)) {
            intent = OpenAnAccountExecuteFragment.newIntent(getActivity(), msgId, groupNumber);
        } else if ("128901".equals(type)) {
            intent = ExecuteTaskFragment.createIntent(getActivity(), msgId, groupNumber);
        } else if ("1203".equals(type) || "1306".equals(type)) {
            showResearchMenu(msg);
            return;
        } else if ("130501".equals(type)) {
            intent = ExecuteAssestsBorrowFragment.createIntent(getActivity(), msgId, groupNumber);
        } else {
            ensureHandler();
            showLoadingById(R.string.submitting_data, true);
            getMessageService().updateMessageState(groupNumber, msgId, getCurrentUserId(), "8", type, getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
            return;
        }
        startActivity(intent);
    }

    protected void deleteReply(String msgId, String replyId, Object data) {
        // A reply that reached the server (state -10, -11 or -15) is deleted there, with a loading
        // dialog and the deletingReply flag set. Any other reply is only deleted from the local
        // records. data must be the reply's MessageModel.
        MessageModel contentObj = (MessageModel) data;
        if (contentObj == null) {
            return;
        }

        String ownerId = getCurrentUserId();
        Uri replyUri = MessageService.getReplyUri(contentObj.getGroupNumber());
        int state = ContentHelper.ReplyRecord.getSendState(getActivity(), replyUri, msgId, replyId, ownerId);
        if (state != -10 && state != -11 && state != -15) {
            ContentHelper.ReplyRecord.delete(getActivity(), replyUri, msgId, replyId, ownerId);
        } else {
            getMessageService().deleteReply(replyUri, msgId, contentObj.getGroupNumber(), replyId, ownerId, new WeakRefResponseListener(this));
            deletingReply = true;
            showLoadingById(R.string.card_message_list_deleting_reply, true);
        }
    }

    protected void deleteReplyByCheck(String msgId, String type, String groupNumber) {
        // Applies deleteReply's rule to whole messages: a message that reached the server is
        // deleted there, and any other only locally. A null id or group does nothing.
        if (msgId == null) {
            return;
        }
        if (groupNumber == null) {
            return;
        }
        String userId = getCurrentUserId();
        Uri notifyUri = getNotifyUri();

        int state = ContentHelper.MessageRecord.getSendState(getActivity(), notifyUri, msgId, userId);
        if (state != -10 && state != -11 && state != -15) {
            // 未发送成功的消息只删除本地记录
            ContentHelper.MessageRecord.delete(getActivity(), notifyUri, msgId, userId);
        } else {
            getMessageService().deleteMessage(notifyUri, groupNumber, type, msgId, userId, getSourceType(), new WeakRefResponseListener(this));
        }
    }

    @Override
    public boolean onReplyLongClick(ReplyListView replyListView, View view, Object data, Object subData) {
        // Opens the reply menu for the long-pressed reply and returns true when it did. A call
        // while the menu is showing, or one without selection info, returns false. Copy is offered
        // only for replies without attachments, and delete only to managers and the reply's
        // author.
        OptionPicker picker = replyPicker;
        if (picker != null && picker.isShowing()) {
            return false;
        }
        if (replyListView != null) {
            KeyboardUtils.hide(replyListView);
        }
        MessageModel.SelectionInfo info = (MessageModel.SelectionInfo) subData;
        if (info == null) {
            return false;
        }

        // The ids are kept in fields, and onReplyOptionSelected reads them when an item is
        // handled.
        replyId = info.getReplyId();
        replyText = info.getParentId();

        if (replyPicker == null) {
            replyPicker = new OptionPicker(getActivity());
            replyPicker.setOnOptionSelectedListener(this);
        } else {
            replyPicker.clear();
        }

        ArrayList<ContentHelper.AttachmentRecord> attachments = info.getAttachments();
        if (attachments == null || attachments.isEmpty()) {
            replyPicker.addItem(1, R.string.copy);
        }
        copyText = info.getText();
        if (isManager || getCurrentUserId().equals(info.getUserId())) {
            replyPicker.addItemWithData(2, R.string.delete, data);
        }
        replyPicker.show();
        return true;
    }

    /**
     * 打开作业答案详情
     *
     * @param view 造成此操作的视图
     */
    protected void openRecordDetail(View view) {
        // The view carries the message under R.id.tag_message_id and the book record as its plain
        // tag, and both are required. On a page with source type 3, notifications are cleared
        // before opening.
        Object tag = view.getTag(R.id.tag_message_id);
        if (tag != null && tag instanceof MessageModel) {
            MessageModel content = (MessageModel) tag;

            String groupNumber = content.getGroupNumber();
            ContentHelper.ContentRecord c = findContentByMessage(groupNumber, content);
            if (c == null) {
                return;
            }

            RecordData.BookInfo data = (RecordData.BookInfo) view.getTag();
            if (data == null) {
                return;
            }
            if (getSourceType() == 3) {
                Utility.clearNotifications(getActivity().getApplicationContext());
            }
            startActivity(NormalActivity.createRecordDetailIntent(getActivity(),
                    c.getGroupId(), groupNumber, c.getSchoolId(), c.getGroupType(),
                    data.getId(), ""));
        }
    }

    protected void showMoreMenu(View view, boolean isPrivate) {
        // Records the message for flows that finish later, a "1033" in signMessage and a "1040" in
        // currentMessage, even when the group lookup then fails. A view whose tag is not a message
        // opens the card menu with no group details.
        if (checkLogin()) {
            return;
        }
        Object data = view.getTag();
        String schoolId;
        String groupNumber;
        String groupId;
        String groupType;
        if (data instanceof MessageModel) {
            MessageModel content = (MessageModel) data;
            String type = content.getType();
            if ("1033".equals(type)) {
                signMessage = content;
            } else if ("1040".equals(type)) {
                currentMessage = content;
            }

            ContentHelper.ContentRecord contentRecord = findContentByMessage(content.getGroupNumber(), content);
            if (contentRecord == null) {
                return;
            }
            groupNumber = contentRecord.getGroupNumber();
            groupId = contentRecord.getGroupId();
            groupType = contentRecord.getGroupType();
            schoolId = contentRecord.getSchoolId();
        } else {
            groupId = null;
            groupNumber = null;
            schoolId = null;
            groupType = null;
        }
        // This fragment becomes the CardActionHelper listener on every opening, so the menu's
        // actions report back here.
        CardActionHelper.getInstance().setListener(this);
        CardActionHelper.getInstance()
                .show(this, getActivity(), view, getCurrentUserId(), groupId, groupNumber, schoolId, groupType, userType, readOnly, isManager, isPrivate, getNotifyUri(), getSourceType());
    }

    @Override
    public void onMessageClick(MessageModel msgData) {
        // Routes a tap on a card's main area by type. Each branch opens a screen, shows a dialog,
        // or sends a request with a loading dialog. Without a local group record nothing happens,
        // and any type not listed is marked read.
        String type = msgData.getType();
        ContentHelper.ContentRecord contentRecord = findContentByMessage(msgData.getGroupNumber(), msgData);
        if (contentRecord == null) {
            return;
        }

        String extraId = contentRecord.getGroupNumber();
        contentRecord.getGroupId();
        contentRecord.getGroupType();
        contentRecord.getSchoolId();

        if ("1002".equals(type)) { // 答疑
            if (!StringUtils.isEmpty(type) && ("1067".equals(type) || "1002".equals(type))
                    || !StringUtils.isEmpty(msgData.getExtType()) && ("1067".equals(msgData.getExtType()) || "1002".equals(msgData.getExtType()))) {
                openMessage(type, msgData, onCheckBackState());
            }
        } else if ("1196".equals(type)) { // 审核状态
            if (operationRequest == null) {
                operationRequest = new MessageOperation(getActivity());
            }
            showLoadingById(R.string.submitting_data, false);
            operationRequest.requestEvaluation(msgData.getMsgId(), msgData, new WeakRefResponseListener(this));
        } else if ("122104".equals(type)) { // 解绑
            showRemoveBindDialog(msgData);
        } else if ("1187".equals(type) || "1067".equals(type)) {
            // The default updateRemindDialogFor does nothing, so these types do nothing unless a
            // subclass overrides it.
            updateRemindDialogFor(msgData);
        } else if ("1186".equals(type)) { // 背诵
            openRecite(type, msgData, onCheckBackState(), isManager);
        } else if ("1269".equals(type)) {
            new GroupManager(getActivity().getApplicationContext())
                    .requestTaskInfo(ContentHelper.ContentRecord.queryGroupId(getActivity(), extraId), msgData.getMsgId(), msgData,
                    new WeakRefResponseListener(this));
            showLoadingMessage(R.string.loading_data);
        } else if ("120601".equals(type)) {
            showLoadingById(R.string.submitting_data, true);
            String extra = msgData.getExtra();
            getMessageService().confirmMessage(extra, extraId, getCurrentUserId(), new WeakRefResponseListener(this));
        } else if ("1020".equals(type)) {
            showLoadingById(R.string.submitting_data, true);
            // Toggles the read state: a message that is read (ON) becomes OFF, and anything else
            // becomes ON.
            int newState = msgData.getReadStatus() == Constants.StatusConstants.ON.intValue()
                    ? Constants.StatusConstants.OFF : Constants.StatusConstants.ON;
            getMessageService().updateReadState(extraId, msgData.getMsgId(), getCurrentUserId(), newState, getSourceType(), getNotifyUri(), new WeakRefResponseListener(this));
        } else if ("1040".equals(type)) { // 会议签到
            showJoinMenu(msgData);
        } else if ("1185".equals(type)) {
            String id = msgData.getMsgId();
            ensureHandler();
            showLoadingById(R.string.submitting_data, false);
            MessageService.getInstance(getActivity().getApplicationContext())
                    .clearUpdate(id, new WeakRefResponseListener(this));
        } else if ("1127".equals(type)) {
            // Only members ("3") act on "1127". The group id comes from the extension's groupId,
            // or otherwise from the text after the last "=" in the url. So "...?gid=42" gives
            // "42", and a url with no "=" gives the whole url.
            if ("3".equals(userType)) {
                String instruction = msgData.getExtension();
                String messageUrl = msgData.getUrl();
                MessageExtension jsonData = null;
                if (!StringUtils.isEmpty(instruction)) {
                    jsonData = MessageExtension.fromJson(instruction);
                }
                String gid;
                if (jsonData != null && jsonData.getGroupId() != null) {
                    gid = String.valueOf(jsonData.getGroupId());
                } else {
                    if (StringUtils.isEmpty(messageUrl)) {
                        return;
                    }
                    gid = messageUrl.substring(messageUrl.lastIndexOf("=") + 1, messageUrl.length());
                }
                if (StringUtils.isEmpty(gid)) {
                    return;
                }
                showLoadingMessage(R.string.loading_data);
                webDetailId = gid;
                ensureHandler();
                // The child list is requested for the fragment's groupNumber field, not for the
                // message's group.
                new GroupManager(getActivity())
                        .getChildList(getCurrentUserId(), groupNumber, "", false, 0L, new WeakRefResponseListener(this));
            }
        } else if ("1308".equals(type)) { // 更新提醒
            showLoadingById(R.string.submitting_data, false);
            Message message = new Message();
            message.setId(Long.valueOf(Long.parseLong(msgData.getMsgId())));
            // Sending open state "0" with only the message id is how this reminder is answered.
            message.setOpenState("0");
            MessageService.getInstance(getActivity().getApplicationContext()).sendMessage(message, getCurrentUserId(), getSourceType(), getResponseListener(), getNotifyUri());
        } else {
            showLoadingById(R.string.submitting_data, true);
            // markRead takes an array of ids; here it holds just the tapped message.
            getMessageService().markRead(extraId, new String[] {msgData.getMsgId()}, getCurrentUserId(), getSourceType(), getNotifyUri(), new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Answers for a fragment that is no longer attached are dropped, since most cases use
        // getActivity(). Each case closes its loading dialog and shows the result. Cases that set
        // intent break to the shared startActivity at the end, the rest return, and ids not listed
        // go to the parent class.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        String path = null;
        Intent intent;
        switch (requestId) {
            case 283: {
                dismissLoadingDialog();
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    List<GroupRelationInfo> relationDatas = groupResp.getRelations();
                    if (relationDatas != null && !relationDatas.isEmpty()) {
                        // A single relation opens its page directly with webDetailId, several
                        // relations show a picker, and a failed or empty answer does nothing.
                        if (relationDatas.size() == 1) {
                            GroupRelationInfo item = relationDatas.get(0);
                            if (item == null) {
                                return;
                            }
                            String gid = item.getGroupNumber();
                            if (StringUtils.isEmpty(gid)) {
                                return;
                            }
                            String url = TaskUrlHelper.getInstance().buildUrl("1127", gid, webDetailId);
                            intent = ViewWebPage.createIntent(getActivity(), item.getName(), url);
                            ViewWebPage.disableShare(intent);
                            break;
                        }
                        showRelationPicker(relationDatas);
                        return;
                    }
                }
                return;
            }

            case 346: {
                dismissLoadingDialog();
                GroupResp groupResp = (GroupResp) response.getData();
                // The request carries the message whose task was asked for. The parent id and the
                // class group id from the answer's person go into the task screen.
                MessageModel msg = (MessageModel) r.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    ContentHelper.ContentRecord contentRecord = findContentByMessage(msg.getGroupNumber(), msg);
                    if (contentRecord == null) {
                        return;
                    }
                    String groupNumber = contentRecord.getGroupNumber();
                    String groupId = contentRecord.getGroupId();
                    String subtype = contentRecord.getGroupType();
                    String schoolId = contentRecord.getSchoolId();

                    GroupRelationInfo data = groupResp.person;
                    if (data != null) {
                        String parentId = data.getParentId();
                        if (getSourceType() == 3) {
                            Utility.clearNotifications(getActivity().getApplicationContext());
                        }
                        Intent taskIntent = NormalActivity.createTaskIntent(getActivity(), groupNumber, msg.getMsgId(), false,
                                msg.getPublisher(), msg.getPublisherAvatar(), msg.getCategoryName(), getSourceType(), schoolId, groupId, subtype, parentId, "1269");
                        taskIntent.putExtra("user_group_number", data.groupId); // 班级ID
                        startActivity(taskIntent);
                    }
                    return;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }

            case 769: {
                FileDownloadManager.Result downloadResponse = (FileDownloadManager.Result) response;
                FileDownloadManager.Task task = (FileDownloadManager.Task) response.getRequestInfo().getData();
                // Status 2 counts as a finished download: the file is scanned with
                // FileUtils.scanFile and the saved dialog is shown. Any other status shows the
                // failure toast.
                if (downloadResponse.getStatus() == 2) {
                    FileUtils.scanFile(getActivity(), task.getSavePath());
                    showSuccessDialog();
                    return;
                }
                ToastUtils.showShort(getActivity(), getString(R.string.version_update_download_failed));
                return;
            }

            case 1026:
            case 1037:
                dismissLoadingDialog();
                return;

            case 1032: {
                MessageResp b = (MessageResp) response.getData();
                if (b != null && b.getCode() == 1) {
                    List<Message> list = b.getMessages();
                    if (list != null && !list.isEmpty()) {
                        Message message = list.get(0);
                        if (message == null) {
                            return;
                        }
                        MessageService.RequestData holder = (MessageService.RequestData) r.getData();
                        // Sequence 10 marks the detail request made for a QR code, and the code is
                        // then requested for the returned id. Other detail answers download the
                        // message's file, passing the path of the last "photo" media found.
                        if (holder != null && holder.getSeq() == 10) {
                            ToastUtils.showShort(getActivity(), getString(R.string.qr_code_downing));
                            getMessageService().requestQrCode(String.valueOf(message.getId()), new WeakRefResponseListener(this));
                            return;
                        }

                        String url = message.getDownloadUrl();
                        if (StringUtils.isEmpty(url)) {
                            return;
                        }
                        String title = message.getTitle();
                        String type = message.getType();
                        String subtype = message.getSubtitle();
                        if (StringUtils.isEmpty(subtype)) {
                            subtype = message.getSubtitle();
                        }
                        List<Media> mediaRecords = message.getMedias();
                        if (mediaRecords != null && !mediaRecords.isEmpty()) {
                            for (Media media : mediaRecords) {
                                if ("photo".equals(media.getType())) {
                                    path = media.getPath();
                                }
                            }
                        }
                        downloadFile(type, subtype, title, url, path, null);
                    }
                    return;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }

            case 1033:
                // On this id, only a reply deletion started by deleteReply closes the loading
                // dialog.
                if (deletingReply) {
                    dismissLoadingDialog();
                    return;
                }
                return;

            case 1034: {
                dismissLoadingDialog();
                MessageResp b = (MessageResp) response.getData();
                if (b != null && b.getCode() == 1) {
                    // Opens the detail of the first group listed in the returned message's
                    // extension, passing the message's own group along.
                    Message message = b.getMessageItem();
                    if (message == null) {
                        return;
                    }
                    ContentHelper.ContentRecord contentRecord = findContent(message.getGroupNumber(), message);
                    if (contentRecord == null) {
                        return;
                    }
                    String groupNumber = contentRecord.getGroupNumber();
                    MessageExtension extension = MessageExtension.fromJson(message.getExtension());
                    if (extension == null) {
                        return;
                    }
                    List<GroupInfo> list = extension.getGroups();
                    if (Utility.isEmpty(list)) {
                        return;
                    }
                    GroupBaseInfo info = list.get(0);
                    intent = NormalActivity.createGroupDetailIntent(getActivity(), String.valueOf(info.getId()), info.getNumber(), info.getName(),
                            groupNumber);
                    break;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }

            case 1041: {
                dismissLoadingDialog();
                BaseResp data = (MessageResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    String message = data.getMsg();
                    showShortToast(StringUtils.isEmpty(message) ? getString(R.string.action_successful) : message);
                    return;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }

            case 1056: {
                dismissLoadingDialog();
                BaseResp data = (BaseResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    showShortToastRes(R.string.action_successful);
                    return;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }

            case 1057: {
                BaseResp data = (BaseResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    showShortToastRes(R.string.action_successful);
                    // On success the loading dialog is not dismissed here; returnResult is called
                    // with a null intent.
                    returnResult((Intent) null);
                    return;
                }
                dismissLoadingDialog();
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }

            case 1078: {
                MessageResp b = (MessageResp) response.getData();
                if (b != null && b.getCode() == 1) {
                    MessageResp.FileInfo file = b.file;
                    if (file != null && StringUtils.isNotEmpty(file.id)) {
                        String filePath = FileUtils.getQrCodePath(file.id, null);
                        // A QR code file already on disk is not downloaded again. Otherwise it is
                        // downloaded to that path, and the result comes back to this fragment
                        // through a weak listener.
                        if (new File(filePath).exists()) {
                            showSuccessDialog();
                            return;
                        }
                        FileDownloadManager.Task downloadTask = new FileDownloadManager.Task();
                        downloadTask.setUrl(WebUrls.getFileUrl(file.id));
                        downloadTask.setSavePath(filePath);
                        FileDownloadManager.getInstance(getActivity())
                                .download(downloadTask, null, null, new WeakRefResponseListener(this));
                        return;
                    }
                }
                return;
            }

            case 1080: {
                dismissLoadingDialog();
                BaseResp data = (MessageResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    showShortToastRes(R.string.action_successful);
                    // onDataChanged lets a subclass reload after a successful change.
                    onDataChanged();
                    return;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }

            case 1280: {
                CategoryManager.CategoryRequest request = (CategoryManager.CategoryRequest) r.getData();
                // Both category kinds share one request id; the type stored in the request tells
                // sign-out ("14") apart from daily report ("69").
                if ("14".equals(request.getType())) { // 签退类别
                    handleSignCategory((CategoryResp) response.getData());
                    return;
                }
                if ("69".equals(request.getType())) { // 日报类别
                    CategoryResp data = (CategoryResp) response.getData();
                    if (data != null && data.getCode() == 1) {
                        showCategoryPicker(data.getData());
                        return;
                    }
                    UIAction.handleError(this, getActivity(), response, 0);
                    return;
                }
                return;
            }

            case 7426: {
                dismissLoadingDialog();
                BaseResp data = (MessageResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    String message = data.getMsg();
                    showShortToast(StringUtils.isEmpty(message) ? getString(R.string.action_successful) : message);
                    onDataChanged();
                    return;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }

            case 9996: {
                dismissLoadingDialog();
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    MessageOperation.OperationData data = (MessageOperation.OperationData) r.getData();
                    List<GroupRelationInfo> list = groupResp.getRelations();
                    // The message type must parse as an int. With no child relations the appraisal
                    // opens at once for result 4108. Otherwise the child picker adds the chosen
                    // child first.
                    Intent appraiseIntent = NormalActivity.createAppraiseIntent(getActivity(), data.getGroupNumber(), data.getMsgId(), data.getTitle(),
                            Integer.valueOf(Integer.parseInt(data.getType())));
                    if (Utility.isEmpty(list)) {
                        startActivityForResult(appraiseIntent, 4108);
                        return;
                    }
                    showChildPicker(list, appraiseIntent);
                    return;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }

            case 12290: {
                dismissLoadingDialog();
                BaseResp data = (BindRequest) response.getData();
                // A successful unbind shows nothing, and failures go to the shared error handling.
                if (data != null && data.getCode() == 1) {
                    return;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }

            default:
                super.dispatchResponse(response);
                return;
        }
        // Reached by the relations case with exactly one relation and by the group-detail case.
        startActivity(intent);
    }

    /**
     * 请求日报类别并显示
     * @param msgId 消息ID
     * @param groupNumber 群组号
     * @param content 消息内容
     */
    protected void requestCategoryAndShow(String msgId, String groupNumber, MessageModel content) {
        // Remembers the target first, because submitCategory reads it after the pick. With no list
        // in memory, a valid cached answer is shown at once and fresh categories are requested as
        // well. The fresh answer shows the picker again only if it is not already open.
        this.pendingMsgId = msgId;
        this.pendingMessage = content;
        List<CategoryResp.Category> cached = this.categories;
        if (cached == null || cached.isEmpty()) {
            String userId = getCurrentUserId();
            String url = CategoryManager.buildUrl(userId, groupNumber, null, "69", null, null, null, null);
            CategoryResp categoryResp = Utility.readCache(getActivity(), userId, url, CategoryResp.class);
            if (categoryResp != null && categoryResp.getCode() == 1) {
                showCategoryPicker(categoryResp.getData());
            }
            ensureHandler();
            new CategoryManager(getActivity().getApplicationContext())
                    .requestCategories(userId, 0L, "69", groupNumber, true, new WeakRefResponseListener(this));
        }
        // After a cache hit above, this call finds the picker open and returns. With neither
        // memory nor cache, categories is still null and nothing shows until the request answers.
        showCategoryPicker(this.categories);
    }

    protected void deleteReplyById(String msgId, String type, String groupNumber) {
        // Uses the same state rule as deleteReplyByCheck, but a message that reached the server is
        // hidden there instead of deleted. Other messages are removed locally.
        if (msgId == null) {
            return;
        }
        if (groupNumber == null) {
            return;
        }
        String userId = getCurrentUserId();
        Uri notifyUri = getNotifyUri();

        int state = ContentHelper.MessageRecord.getSendState(getActivity(), notifyUri, msgId, userId);
        if (state != -10 && state != -11 && state != -15) {
            ContentHelper.MessageRecord.delete(getActivity(), notifyUri, msgId, userId);
        } else {
            getMessageService().hideMessage(notifyUri, groupNumber, type, msgId, userId, getSourceType(), new WeakRefResponseListener(this));
        }
    }

    protected void openLinkView(View view) {
        // Opens a link card unless it is in state -12, -13 or -14. "1018" and "1013" open the
        // example page without its menu. Other types open the url, or the extra when the url is
        // empty; "1003", "1004" and "1128" open it with the user id.
        MessageModel msgData = (MessageModel) view.getTag();
        if (msgData != null) {
            ContentHelper.ContentRecord contentRecord = findContentByMessage(msgData.getGroupNumber(), msgData);
            if (contentRecord == null) {
                return;
            }
            String groupNumber = contentRecord.getGroupNumber();
            contentRecord.getGroupId();
            String groupType = contentRecord.getGroupType();
            contentRecord.getSchoolId();
            int state = msgData.getSendState();
            if (-12 != state && -13 != state && -14 != state) {
                String type = msgData.getType();
                if (!"1018".equals(type) && !"1013".equals(type)) {
                    String url = msgData.getUrl();
                    if (StringUtils.isEmpty(url)) {
                        url = msgData.getExtra();
                    }
                    if (StringUtils.isEmpty(url)) {
                        return;
                    }
                    FragmentActivity activity;
                    boolean withUserId;
                    if (!"1003".equals(type) && !"1004".equals(type) && !"1128".equals(type)) {
                        activity = getActivity();
                        withUserId = false;
                    } else {
                        activity = getActivity();
                        withUserId = true;
                    }
                    UIAction.openUrl(this, activity, url, null, withUserId);
                } else {
                    Intent intent = Example.createIntent(getActivity(), msgData.getMsgId(), groupNumber, getString(R.string.example_detail_title));
                    Example.hideMenu(intent);
                    Example.setGroupType(intent, groupType);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onMessageDetail(MessageModel msgData) {
        if (msgData == null) {
            return;
        }
        startActivity(NormalActivity.createMessageDetailIntent(getActivity(), msgData.getMsgId(), msgData.getGroupNumber()));
    }

    /**
     * 检索消息所属的组
     *
     * @param groupNumber 组号
     * @param content 消息
     */
    protected ContentHelper.ContentRecord findContentByMessage(String groupNumber, MessageModel content) {
        // Central lookup used by most handlers: the local group record for the group number and
        // current user, or null for an empty group number. Callers treat null as "do nothing".
        if (StringUtils.isEmpty(groupNumber)) {
            return null;
        }
        return ContentHelper.ContentRecord.query(getActivity(), ContentUris2.AppType.DEFAULT, groupNumber, getCurrentUserId());
    }

    /**
     * 挂接外部的Intent
     *
     * @param intent 要打开的Intent
     */
    protected void openIntent(Intent intent) {
        // File previews go through this hook, so a subclass can open them another way.
        startActivity(intent);
    }

    /**
     * 打开频道
     *
     * @param view 触发打开频道的视图
     */
    protected void openChannel(View view) {
        // Opens the channel page for a message. Messages in states -12, -13 and -14 do nothing.
        MessageModel msgData = (MessageModel) view.getTag();
        if (msgData == null) {
            return;
        }
        ContentHelper.ContentRecord contentRecord = findContentByMessage(msgData.getGroupNumber(), msgData);
        if (contentRecord == null) {
            return;
        }

        String extraId = contentRecord.getGroupNumber();
        String extraName = contentRecord.getGroupId();
        contentRecord.getGroupType();
        contentRecord.getSchoolId();

        int state = msgData.getSendState();
        if (-14 != state && -12 != state && -13 != state) {
            startActivity(ChannelMain.createIntent(getActivity(), msgData.getMsgId(), extraName, extraId));
        }
    }

    /**
     * 选中的消息修改置顶状态
     */
    protected void submitStatus(String remark, int status) {
        // Sends the pin state for selectedMessage, which showTopMenu or the unpin item set. status
        // is ON or OFF, and remark is the duration id as text.
        if (selectedMessage == null) {
            return;
        }
        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        getMessageService().setTop(selectedMessage.getGroupNumber(), selectedMessage.getMsgId(), getCurrentUserId(), status, selectedMessage.getType(), String.valueOf(remark), getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
    }

    /**
     * 是否可转发
     */
    protected boolean canForward(MessageModel content) {
        // Hook consulted by buildPopupMenu before offering forward; the default allows it.
        return true;
    }

    /**
     * Hook called just before the built-in video player starts; the default does nothing.
     */
    protected void onAfterStart(Intent intent) {
    }

    protected void onItemClick(View view) {
        // Opens who-read and related lists for a card. Official-account groups and groups of type
        // "9", "10" or "8" do nothing.
        MessageModel msgData = (MessageModel) view.getTag();
        if (msgData == null) {
            return;
        }
        if (isOfficialContent(msgData.getGroupNumber())) {
            return;
        }
        ContentHelper.ContentRecord contentRecord = findContentByMessage(msgData.getGroupNumber(), msgData);
        if (contentRecord == null) {
            return;
        }

        String extraId = contentRecord.getGroupNumber();
        String extraName = contentRecord.getGroupId();
        String subtype = contentRecord.getGroupType();
        String schoolId = contentRecord.getSchoolId();

        if (!"9".equals(subtype) && !"10".equals(subtype) && !"8".equals(subtype)) {
            String msgId = msgData.getMsgId();
            String type = msgData.getType();

            // 签到接收对象
            if ("1047".equals(type)) {
                String source = msgData.getUserId();
                Intent i = NormalActivity.createSignReceiverIntent(getActivity(), extraId, msgId, source);
                i.putExtra("is_readed", msgData.getReadStatus());
                startActivity(i);
            } else {
                Intent i;
                // 重发未到达名单
                if ("1076".equals(type)) {
                    // The resend list needs the message's resource id and does nothing without
                    // one.
                    if (StringUtils.isEmpty(msgData.getResourceId())) {
                        return;
                    }
                    Uri n = getNotifyUri();
                    i = NormalActivity.createResendIntent(getActivity(), extraName, extraId, subtype, schoolId, msgData.getMsgId(), msgData.getResourceId(), n);
                } else if ("1013".equals(type)) {
                    String url = WebUrls.format("/rest/questionnaire/query/result/%1$s", new Object[] {msgId});
                    i = ViewWebPage.createIntent(getActivity(), null, url);
                    ViewWebPage.disableShare(i);
                } else {
                    String source = msgData.getSubType();
                    i = ReadMember.createIntent(getActivity(), msgId, extraId, type);

                    if ("1002".equals(type)) {
                        ReadMember.setHasSource(i, !StringUtils.isEmpty(source));
                    }

                    // A "url" sub type rebuilds the intent with "url" as the type and adds the
                    // extension's url, replacing the intent built just above.
                    if ("url".equals(source)) {
                        i = ReadMember.createIntent(getActivity(), msgId, extraId, source);
                        MessageExtension content = msgData.getExtensionData();
                        if (content != null && !StringUtils.isEmpty(content.getUrl())) {
                            ReadMember.setUrl(i, content.getUrl());
                        }
                    }
                    // "1185" messages with an extra show send states in the read list.
                    if (!StringUtils.isEmpty(msgData.getExtra()) && "1185".equals(type)) {
                        ReadMember.setShowSendState(i, true);
                    }
                    startActivity(i);
                    return;
                }
                startActivity(i);
            }
        }
    }

    /**
     * 是否可举报
     */
    protected boolean canReport(MessageModel content) {
        return true;
    }

    /**
     * 是否可分享
     */
    protected boolean canShare(MessageModel content) {
        return BuildConfigFlags.instance.isShareEnabled();
    }

    protected void redoMessage(String msgId, String toGroup) {
        // Sends "1130" with status "d", action "redo", a fresh request id and the given group.
        // msgId must parse as a long.
        Message message = new Message();
        message.setType("1130");
        message.setId(Long.valueOf(Long.parseLong(msgId)));
        message.setStatus("d");
        message.setRequestId(MessageService.newRequestId());
        message.setGroupNumber(toGroup);
        message.setAction("redo");

        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        getMessageService().sendMessage(message, getCurrentUserId(), getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
    }

    /**
     * 打开官方账号消息
     *
     * @param msg 消息内容
     * @return 如果消息已打开, 返回 true, 否则返回 false
     */
    protected boolean openOfficialAccount(MessageModel msg) {
        // Official-account groups open in their own viewer and the method returns true; other
        // groups, or no group record, return false.
        String groupNumber = msg.getGroupNumber();
        ContentHelper.ContentRecord contentRecord = findContentByMessage(groupNumber, msg);
        if (contentRecord == null) {
            return false;
        }

        String type = contentRecord.getGroupType();
        String extraName = contentRecord.getGroupId();
        String extraNumber = contentRecord.getSchoolId();

        if (CardTypeUtil.isOfficialAccount(type)) {
            startActivity(ViewOfficalAccountMessage.createIntent(getActivity(), extraName, groupNumber, type, extraNumber, msg.getMsgId(), getNotifyUri(), readOnly));
            return true;
        }
        return false;
    }

    /**
     * 检测群组是否属于官方账号
     *
     * @param groupNumber 要检测的群组号
     * @return 如果是官方账号, 返回 true; 否则返回 false
     */
    protected boolean isOfficialContent(String groupNumber) {
        // True when the parent of the group's record has category 500000000, compared as text. No
        // group number, no record, or no parent all give false.
        if (StringUtils.isEmpty(groupNumber)) {
            return false;
        }
        ContentHelper.ContentRecord content = ContentHelper.ContentRecord.query(getActivity(), ContentUris2.AppType.DEFAULT, groupNumber, getCurrentUserId());
        if (content == null) {
            return false;
        }

        String parentNumber = content.getParentNumber();
        ContentHelper.ContentRecord parent = ContentHelper.ContentRecord.queryById(getActivity(), ContentUris2.AppType.DEFAULT, getCurrentUserId(), parentNumber);
        if (parent == null) {
            return false;
        }
        return String.valueOf(500000000).equals(parent.getCategory());
    }

    protected void updateRemindDialogFor(MessageModel content) {
    }

    public void updateStatus(String status) {
        // Sends a version "2" status for researchMessage. It returns early only when the research
        // picker was never built; showResearchMenu sets researchMessage before it builds the
        // picker.
        if (researchPicker == null) {
            return;
        }

        Message message = new Message();
        message.setId(Long.valueOf(researchMessage.getMsgId()));
        message.version = "2";
        message.setStatus(status);
        MessageService.getInstance(getActivity().getApplicationContext())
                .sendMessage(message, getCurrentUserId(), getSourceType(), new WeakRefResponseListener(this), MessageService.getMessageUri(researchMessage.getGroupNumber()));
    }

    /**
     * 会议加入状态选择
     * @param msg 消息模型
     */
    protected void showJoinMenu(MessageModel msg) {
        // currentMessage is replaced before the showing check, so the pick acts on the meeting
        // tapped last. Items are added only once, with ids 0 (confirm), 1 (cancel join) and 2
        // (cancel).
        currentMessage = msg;
        if (joinPicker != null && joinPicker.isShowing()) {
            return;
        }

        if (joinPicker == null) {
            joinPicker = new OptionPicker(getActivity());
            joinPicker.setOnOptionSelectedListener(this);
            joinPicker.addItem(0, R.string.confirm_meeting_join);
            joinPicker.addItem(1, R.string.cancel_meeting_join);
            joinPicker.addItem(2, R.string.cancel);
        }
        joinPicker.show();
    }

    protected void showTopMenu(MessageModel msg) {
        // selectedMessage is set before the showing check. Items are built once, and each carries
        // its id as data: 4 three hours, 5 six hours, 1 one day, 2 three days, 3 one week, 6 no
        // limit.
        selectedMessage = msg;
        if (topPicker != null && topPicker.isShowing()) {
            return;
        }

        if (topPicker == null) {
            topPicker = new OptionPicker(getActivity());
            topPicker.setOnOptionSelectedListener(this);
            topPicker.addItemWithData(4, R.string.message_top_3h, Integer.valueOf(4));
            topPicker.addItemWithData(5, R.string.message_top_6h, Integer.valueOf(5));
            topPicker.addItemWithData(1, R.string.message_top_1d, Integer.valueOf(1));
            topPicker.addItemWithData(2, R.string.message_top_3d, Integer.valueOf(2));
            topPicker.addItemWithData(3, R.string.message_top_1w, Integer.valueOf(3));
            topPicker.addItemWithData(6, R.string.message_top_un_limit, Integer.valueOf(6));
        }
        topPicker.show();
    }

    /**
     * 调查详情下拉
     * @param content 消息内容
     */
    protected void showResearchMenu(MessageModel content) {
        // A call while the menu is showing is ignored, and researchMessage keeps the earlier
        // message. Otherwise the items are rebuilt for the new message.
        if (researchPicker != null && researchPicker.isShowing()) {
            return;
        }
        researchMessage = content;

        if (researchPicker == null) {
            researchPicker = new OptionPicker(getActivity());
            researchPicker.setOnOptionSelectedListener(this);
        }
        researchPicker.clear();

        List<MessageModel.MessageRecipient> recipients = content.getRecipients();
        if (Utility.isNotEmpty(recipients)) {
            for (MessageModel.MessageRecipient recipient : recipients) {
                // Complete (id 0) is offered once, to the current user when listed as executor or
                // "to" and not yet in status "8". Such a recipient must have a non-null user id.
                if (!"executor".equals(recipient.getRole()) && !"to".equals(recipient.getRole())
                        || !recipient.getUserId().equals(getCurrentUserId()) || "8".equals(recipient.getStatus())) {
                    continue;
                }
                researchPicker.addItem(0, R.string.research_option_item_complete);
                break;
            }
        }

        // Managers get edit (2) and close (1); "1306" uses the bug labels, and other types the
        // research labels.
        if (isManager) {
            if ("1306".equals(content.getType())) {
                researchPicker.addItem(2, R.string.bug_option_item_edit);
                researchPicker.addItem(1, R.string.bug_option_item_close);
            } else {
                researchPicker.addItem(2, R.string.research_option_item_edit);
                researchPicker.addItem(1, R.string.research_option_item_close);
            }
        }
        researchPicker.show();
    }

    @Override
    protected void onDialogDismissed() {
        // Any dismissed dialog clears the reply-deleting flag, so a later 1033 answer no longer
        // closes the loading dialog.
        super.onDialogDismissed();
        if (deletingReply) {
            deletingReply = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Releases pickers and dialogs tied to the view and nulls their fields, so the lazy
        // builders create them again if the view comes back. The file downloader is released with
        // the current activity.
        super.onDestroyView();
        if (actionPicker != null) {
            actionPicker.release();
            actionPicker = null;
        }

        if (joinPicker != null) {
            joinPicker.release();
            joinPicker = null;
        }

        if (operateDialog != null && operateDialog.isShowing()) {
            operateDialog.dismiss();
        }

        if (fileDownloader != null) {
            fileDownloader.release(getActivity());
            fileDownloader = null;
        }

        if (popupTip != null) {
            popupTip.dismiss();
        }

        if (actionDialog != null) {
            if (actionDialog.isShowing()) {
                actionDialog.dismiss();
            }
            actionDialog = null;
        }

        if (childPicker != null) {
            if (childPicker.isShowing()) {
                childPicker.dismiss();
            }
            childPicker.release();
            childPicker = null;
        }

        if (replyPicker != null) {
            replyPicker.release();
            replyPicker = null;
        }
    }

    /**
     * 是否关闭自身
     *
     * @return true 关闭, false 不关闭
     */
    protected boolean onCheckBackState() {
        // Passed as isSubject to openMessage and as the read-only flag to openRecite; the default
        // is false.
        return false;
    }

    /**
     * The code tests source types 1 and 3 for pinning, and 3 also clears notifications before some
     * screens open.
     */
    protected abstract int getSourceType();

    /**
     * Service behind most requests in this class; each call hands it a response listener.
     */
    protected abstract MessageService getMessageService();

    /**
     * Uri of the local message records used by local lookups, deletes, state checks and most
     * requests.
     */
    protected abstract Uri getNotifyUri();

    /**
     * Compared with the current user to decide whether the homework recommend toggle is offered.
     */
    protected String getOwnerId() {
        return "";
    }

    /**
     * 检测是否需要登录
     *
     * @return 如果需要登录返回 true, 否则返回 false
     */
    protected boolean checkLogin() {
        // Reads forceLogout from UserInfo; when it is set, the login screen opens and callers stop
        // their action.
        boolean flag = UserInfo.getInstance().forceLogout;
        if (flag) {
            startActivity(Login.createIntent(getActivity()));
        }
        return flag;
    }

    protected void onDataChanged() {
    }

    /** The group's id, which a subclass reads from its arguments. */
    protected String groupId;

    /** Whether the group is an online class, which a subclass reads from its arguments. */
    protected boolean isOnlineGroup;

    /** The user the page is about (the one a reply goes to), with the name; set by the subclass. */
    protected String userId;
    protected String userName;

    /** Makes the page ready for a request: its replies are handled on the main thread. */
    protected void prepareRequest() {
        ensureHandler();
    }

    /** Whether the page lists messages (true) or shows one (a detail page). */
    protected boolean isListMode() {
        return true;
    }

    /** The kind of list, as the message cards (MessageAdapter's listType) read it; 0: a plain list. */
    protected int getListType() {
        return 0;
    }

    /** The uri the page's messages are kept in: the one it is told about. */
    protected Uri getContentUri() {
        return getNotifyUri();
    }

    /** A card's action item (tagged with its message) does the card's action, as a tap on the card's message does. */
    protected void onActionItemClick(View view, boolean listMode) {
        if (view.getTag() instanceof MessageModel) {
            onMessageClick((MessageModel) view.getTag());
        }
    }

    /** A live message's icon opens the live page, the message's url. */
    protected void onLiveIconClick(View view) {
        if (!(view.getTag() instanceof MessageModel)) {
            return;
        }
        MessageModel msg = (MessageModel) view.getTag();
        if (!StringUtils.isEmpty(msg.getUrl())) {
            UIAction.openUrl(this, getActivity(), msg.getUrl(), msg.getTitle(), false);
        }
    }

    /** An item of a message's option menu, as handleOptionAction. */
    protected void handleMessageOption(OptionPicker.OptionItem item, MessageModel msg) {
        handleOptionAction(item, msg);
    }

    /** An action of msg asks for members (selectValueIds picked already); the page that shows a picker overrides it. */
    public void onSelectMembers(String action, String selectValueIds, ArrayList<String> selectPersonList, MessageModel msg) {
    }

    /** A visitor (UserInfo.isVisitor) is sent to log in instead of acting; true when the action stops here. */
    protected boolean interceptGuestAction() {
        // Checks UserInfo.isVisitor, a different flag from the forceLogout that checkLogin reads.
        if (UserInfo.isVisitor()) {
            startActivity(Login.createIntent(getActivity()));
            return true;
        }
        return false;
    }

    /** Approves an approval card (action "4" on the message). */
    public void onAgree(MessageModel message) {
        ensureHandler();
        showLoadingById(R.string.submitting_data, true);
        // The same state "4" request that operateMessage sends for non-repair types, without
        // marking the local record done.
        getMessageService().updateMessageState(message.getGroupNumber(), message.getMsgId(), getCurrentUserId(), "4",
                message.getType(), getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
    }

    /** Refuses an approval card (action "5" on the message). */
    public void onRefuse(String msgId, String type, MessageModel m) {
        ensureHandler();
        showLoadingById(R.string.submitting_data, true);
        // The same state "5" request as the "no" button in confirmAction, without marking the
        // local record done.
        getMessageService().updateMessageState(m.getGroupNumber(), msgId, getCurrentUserId(), "5", type,
                getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
    }

    /** The approval's detail: the message's detail page. */
    public void onViewApprovalDetail(MessageModel m) {
        if (m == null) {
            return;
        }
        startActivity(NormalActivity.createMessageDetailIntent(getActivity(), m.getMsgId(), m.getGroupNumber()));
    }

    /** A return card moves to status ("9" returned, "10" return confirmed), for the user jid. */
    public void onStatusChanged(MessageModel model, String status, String jid) {
        ensureHandler();
        showLoadingById(R.string.submitting_data, true);
        // jid goes where other calls pass the message type.
        getMessageService().updateMessageState(model.getGroupNumber(), model.getMsgId(), getCurrentUserId(), status,
                jid, getSourceType(), new WeakRefResponseListener(this), getNotifyUri());
    }

    /** The creator of a return card marks the thing sold (status "11"), for the user jid. */
    public void onSold(MessageModel model, String jid) {
        onStatusChanged(model, "11", jid);
    }
}
