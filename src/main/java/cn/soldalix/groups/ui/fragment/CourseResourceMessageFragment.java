/*
 * Lists the course resource messages of one course type and, in selection mode, lets the user pick
 * messages and hand them on. loadMore and loadLatest build a Message query anchored on the last
 * loaded message. Depending on courseType, the query goes out either as a cursor-paged request or
 * as a category query with request id 1072. handleResponse then updates pageCursor, moreFlag and
 * the list's load-more state. toggleSelection keeps selectedIds and selectedMessages in step, and
 * submit uses selectType and returnDirectly to decide whether to send the picks, share them to
 * homework, or return them as JSON in the result intent. A homework created through PublishMessage
 * comes back in onActivityResult, where it is added to the selection and submitted at once.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.DictationContent;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageSummary;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.adapter.MessageAdapter;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

@FragmentName("CourseRecordedClassMessageFragment")
public class CourseResourceMessageFragment extends CourseMessageListFragment implements ConditionChecker {

    /**
     * Group number used as the target of list queries, read from the "course_number" argument;
     * sending a message uses groupNumber instead.
     */
    private String courseNumber;
    /**
     * Course name from the "course_name" argument, passed on to the dictation and new-homework
     * screens.
     */
    private String courseName;
    private Button selectCountButton;
    /**
     * Ids of selected messages as strings, kept parallel to selectedMessages; toggleSelection
     * always adds or removes an entry in both lists together.
     */
    private ArrayList<String> selectedIds;
    /**
     * Selected models; onActivityResult also appends the newly created homework here without
     * adding its id to selectedIds.
     */
    private List<MessageModel> selectedMessages;
    /**
     * Page number of the latest category load-more; loadMore pre-increments it, and handleResponse
     * skips paging updates for replies whose page differs.
     */
    private int pageIndex;
    /**
     * Confirm dialog shown by the back button or check() when a selection is pending; it is
     * dismissed in onDestroyView.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set from the new-homework result; when true, submitSelected shares the selection to homework
     * instead of sending it.
     */
    private boolean createHomeWork;

    @Override
    protected int getLayoutId() {
        return R.layout.course_resource_lib_message;
    }

    @Override
    protected boolean isPullEnabled() {
        return false;
    }

    @Override
    protected void initTitle(View view) {
        // The count button exists only in selection mode, so updateSelectCount relies on every
        // selection path being guarded by selectable.
        if (selectable) {
            selectCountButton = UIAction.setTitleRightButton(view, R.string.select_count_title, this);
        }
        // Each known type code picks a fixed title string. An unknown code shows titleText as
        // subtitle and returns early, and an empty code skips this block and gets the same
        // subtitle handling below.
        if (!StringUtils.isEmpty(courseType)) {
            if ("1074".equals(courseType)) {
                UIAction.setTitle(this, R.string.recorded_class_title);
            } else if ("1151".equals(courseType)) {
                UIAction.setTitle(this, R.string.reading_course_ware_title);
            } else if ("1156".equals(courseType)) {
                UIAction.setTitle(this, R.string.file_video);
            } else if ("1043".equals(courseType)) {
                UIAction.setTitle(this, R.string.course_teach_design_simple);
            } else if ("1002".equals(courseType)) {
                UIAction.setTitle(this, R.string.home_work_tittle);
            } else if ("1069".equals(courseType)) {
                UIAction.setTitle(this, R.string.course_reading_assignment);
            } else if ("1181".equals(courseType)) {
                UIAction.setTitle(this, R.string.message_type_model_essay);
            }else if ("1186".equals(courseType)) {
                UIAction.setTitle(this, R.string.recitation_title);
            }else if ("1208".equals(courseType)) {
                UIAction.setTitle(this, R.string.message_type_dictation);
            } else {
                UIAction.setSubtitle(this, StringUtils.nullToEmpty(titleText));
                view.findViewById(R.id.resource_type_select).setVisibility(View.GONE);
                return;
            }
        }
        // Reached for known codes and for an empty courseType; the resource type selector ends up
        // hidden on every path through this method.
        UIAction.setSubtitle(this, StringUtils.nullToEmpty(titleText));
        view.findViewById(R.id.resource_type_select).setVisibility(View.GONE);
    }

    @Override
    protected void openResourceDetail(View view) {
        // The tapped view carries its MessageModel as its tag; a view without one is ignored.
        MessageModel message = (MessageModel) view.getTag();
        if (message == null) {
            return;
        }
        Intent intent = null;
        String messageType = message.getMessageType();
        // Type 1069 payloads parse to a DictationContent whose id opens the reading-assignment
        // screen; an empty payload, a failed parse or a missing id opens nothing.
        if ("1069".equals(messageType)) {
            if (StringUtils.isEmpty(message.getPayload())) {
                return;
            }
            DictationContent parse = DictationContent.parse(message.getPayload());
            if (parse != null && parse.getId() != null) {
                intent = NormalActivity.createReadingAssignmentIntent(getActivity(), String.valueOf(parse.getId()), groupNumber, message.getDisplayName());
                intent.putExtra("from_vc", true);
            } else {
                return;
            }
        } else if ("1208".equals(messageType)) {
            // Type 1208 passes the raw payload to the dictation screen; any other type leaves
            // intent null, so nothing starts.
            intent = NormalActivity.createDictationIntent(getActivity(), courseName, message.getPayload());
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected boolean isSpecialType() {
        // True for seven type codes; 1002 and 1069 are not counted, though both are still loaded
        // through the category query.
        return "1151".equals(courseType)
                || "1043".equals(courseType)
                || "1156".equals(courseType)
                || "1181".equals(courseType)
                || "1074".equals(courseType)
                || "1208".equals(courseType)
                || "1186".equals(courseType);
    }

    @Override
    protected void loadMore() {
        showProgress();
        Message reqMsg = new Message();
        reqMsg.setDirection("up");
        // Long.parseLong throws if userId is null or not numeric, so a valid numeric user id is a
        // precondition for both loaders.
        reqMsg.setUserId(Long.parseLong(userId));
        reqMsg.setGroupNumber(courseNumber);
        // Anchors the query at the id of the last loaded message; with a null or empty list the
        // query carries no message id.
        if(messages != null && !messages.isEmpty()) {
            reqMsg.setMessageId(messages.get(messages.size() -1).getId());
        }
        if(!StringUtils.isEmpty(courseType)){
            reqMsg.setMessageType(courseType);
        }
        // Types 1151, 1043 and 1156 use the cursor-paged request, the six category types use
        // request 1072, and any other courseType sends no request.
        if("1151".equals(courseType) ||
                "1043".equals(courseType) ||
                "1156".equals(courseType)
                ) {
            MessageService.getInstance(getActivity().getApplicationContext()).
                    requestMessageListByPage(getCurrentUserId(), pageCursor, reqMsg, new WeakRefResponseListener(this));
        }else {
            if("1002".equals(courseType) || "1069".equals(courseType) ||
                    "1181".equals(courseType) || "1186".equals(courseType)
                    || "1208".equals(courseType) || "1074".equals(courseType)) {
                reqMsg.setMessageType(courseType);
                reqMsg.setDirection("up");
                reqMsg.setUserId(Long.parseLong(userId));
                reqMsg.setGroupNumber(courseNumber);
                reqMsg.setQueryType("category");
                // ++pageIndex marks this page as current, so handleResponse applies paging state
                // only for the newest load-more; e.g. after two calls pageIndex is 2 and a late
                // reply for page 1 is skipped.
                MessageService.getInstance(getActivity().getApplicationContext()).requestMessageList(1072, reqMsg,
                        getCurrentUserId(), ++pageIndex, pageCursor, new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    protected void loadLatest() {
        showProgress();
        Message reqMsg = new Message();
        reqMsg.setDirection("down");
        reqMsg.setUserId(Long.parseLong(userId));
        reqMsg.setGroupNumber(courseNumber);
        if(messages != null && !messages.isEmpty()) {
            reqMsg.setMessageId(messages.get(messages.size() -1).getId());
        }
        if(!StringUtils.isEmpty(courseType)){
            reqMsg.setMessageType(courseType);
        }

        if("1151".equals(courseType) ||
                "1043".equals(courseType) ||
                "1156".equals(courseType)) {
            MessageService.getInstance(getActivity().getApplicationContext()).
                    requestMessageListByPage(getCurrentUserId(), pageCursor, reqMsg, new WeakRefResponseListener(this));
        }else {
            if("1002".equals(courseType) || "1069".equals(courseType) ||
                    "1181".equals(courseType) || "1186".equals(courseType)
                    || "1208".equals(courseType) || "1074".equals(courseType)) {
                reqMsg.setMessageType(courseType);
                reqMsg.setDirection("down");
                reqMsg.setUserId(Long.parseLong(userId));
                reqMsg.setGroupNumber(courseNumber);
                reqMsg.setQueryType("category");
                // Sends page 0 with no cursor, unlike loadMore; since handleResponse compares the
                // page with pageIndex, this reply's paging state is applied only while pageIndex
                // is 0.
                MessageService.getInstance(getActivity().getApplicationContext()).requestMessageList(1072, reqMsg,
                        getCurrentUserId(), 0, null, new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies arriving after the fragment is detached are dropped before any view is touched.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        if (requestId == 1072) {
            // The base class processes the list data first; the page check below only skips the
            // paging state and load-more footer updates.
            super.handleResponse(response);
            MessageService.RequestData data = (MessageService.RequestData) request.getData();
            if (data.getPage() != pageIndex) {
                // 响应的内容过期的
                return;
            }
            Message message = data.getMessage();
            MessageListResp firstData = (MessageListResp) response.getData();
            // Read from the request message, not from the reply, and compared with "down" further
            // below.
            String exceptionType = message.getExtensionType();
            //返回的数据可能为空，也可能返回错误提示信息
            if (firstData == null || firstData.getCode() != 1) {
                // On an empty or failed reply, the error is shown and loading ends; moreFlag is
                // not refreshed on this path, so the footer follows the previous reply's flag.
                UIAction.showResponseError(this,getActivity(),response,0);
                listView.finishLoading();
                if(null!=moreFlag && moreFlag.equals(Constants.AnswerFlags.NO_MORE)) {
                    listView.setCanLoadMore(false);
                    listView.setNoMore(null);
                }else {
                    listView.setCanLoadMore(true);
                }
                return;
            }

            Integer c = firstData.getPageCursor();
            // A missing cursor in the reply resets pageCursor to 0.
            pageCursor = c == null ? 0 : c;
            moreFlag = firstData.getMoreFlag();
            // pageCursor and moreFlag are stored even when the business code is not 1; only the
            // footer is then updated.
            if (response.getBusinessCode() != 1) {
                listView.finishLoading();
                if(null!=moreFlag && moreFlag.equals(Constants.AnswerFlags.NO_MORE)) {
                    listView.setCanLoadMore(false);
                    listView.setNoMore(null);
                }else {
                    listView.setCanLoadMore(true);
                }
                return;
            }

            if (null != moreFlag && moreFlag.equals(Constants.AnswerFlags.NO_MORE)) {
                listView.setCanLoadMore(false);

                // The no-more footer is shown unless the request's extension type was "down" and
                // the reply held no messages.
                if (!"down".equals(exceptionType) || (firstData.getMessages() != null && !firstData.getMessages().isEmpty())) {
                    listView.setNoMore(null);
                }
            } else {
                listView.setCanLoadMore(true);
            }
        }else if (requestId == 7426) {
            // Request 7426 closes the loading dialog whatever the outcome; on success it sends the
            // refresh-resource-list action as a local broadcast and then finishes with an empty
            // result intent.
            dismissLoadingDialog();
            Object respData = response.getData();
            MessageListResp r = (MessageListResp) respData;
            if (r == null || r.getCode() != 1) {
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
            Intent intent = new Intent("com.cmcc.smartschool.action.REFRESH_RESOURCE_LIST");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            returnResult(new Intent());
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; each key is read only when present, so a missing key
        // leaves its field null.
        Bundle bundle = getArguments();
        if (bundle.containsKey("course_name")) {
            courseName = bundle.getString("course_name");
        }
        if (bundle.containsKey("course_number")) {
            courseNumber = bundle.getString("course_number");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything other than an OK result with data is passed to the base class.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (data == null) {
            return;
        }
        // Request 6 is the new-homework screen started from create_btn; its "text" extra is parsed
        // as a MessageModel, appended to the selection and submitted immediately, so the user does
        // not have to select it.
        if (requestCode == 6) {//新建作业
            String s = data.getStringExtra("text");
            if (!StringUtils.isEmpty(s)) {
                boolean create = data.getBooleanExtra("vc_lib_create_home_work", false);
                // Stored before submit() so that submitSelected can choose shareToHomeWork over
                // sendMessages.
                createHomeWork = create;
                MessageModel messageModel = MessageModel.parse(s);
                if (messageModel != null) {
                    if (selectedMessages == null) {
                        selectedMessages = new ArrayList<>();
                    }
                    selectedMessages.add(messageModel);
                    submit();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title buttons, the item "more" button and create_btn are handled here only in
        // selection mode; other clicks, and every click outside selection mode, go to the base
        // class.
        if (selectable) {
            if (id == R.id.title_left_img_btn) {
                // Leaving with a pending selection asks for confirmation instead of going back.
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    loadingDialog = UIAction.createConfirmDialog(getActivity(), this);
                    loadingDialog.show();
                    return;
                }
                getActivity().onBackPressed();
                return;
            } else if (R.id.more == id) {
                MessageModel message = (MessageModel) v.getTag();
                if (message == null) {
                    return;
                }
                toggleSelection(message);
                return;
            } else if (id == R.id.title_right_btn) {
                // Submitting with nothing selected does nothing.
                if (selectedIds == null || selectedIds.isEmpty()) {
                    return;
                }
                submit();
                return;
            } else if (id == R.id.create_btn) {//新建作业
                Intent i = PublishMessage.createIntent(getActivity(), "", groupNumber, courseName, sourceType, courseType);
                PublishMessage.putCourseExtras(i, userId, titleText, true);
                // Request code 6 is the one matched in onActivityResult.
                startActivityForResult(i, 6);
                return;
            }
        }
        super.onClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageModel message = (MessageModel) parent.getItemAtPosition(position);
        if (message == null) {
            return;
        }
        // In selection mode a row tap toggles the item instead of opening it through the base
        // class.
        if (selectable) {
            toggleSelection(message);
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    private void toggleSelection(MessageModel model) {
        // With selectType "2", only messages that have an attachment can be selected; others show
        // a tip and are not added.
        if ("2".equals(selectType) && model.getAttachment() == null) {
            showShortToastResAlt(R.string.vc_design_selecet_no_attachment_tip);
            return;
        }
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        if (selectedMessages == null) {
            selectedMessages = new ArrayList<>();
        }
        // Ids are compared as strings; e.g. tapping message 42 twice first adds "42" and then
        // removes it, and the count button returns to its plain title.
        String mid = String.valueOf(model.getId());
        if (selectedIds.contains(mid)) {
            selectedIds.remove(mid);
            selectedMessages.remove(model);
        } else {
            selectedIds.add(mid);
            selectedMessages.add(model);
        }

        MessageAdapter adapter = getMessageAdapter();
        // Redraws the rows so the selection marks follow selectedIds, then refreshes the title
        // count.
        adapter.setSelectedIds(selectedIds);
        adapter.notifyDataSetChanged();
        updateSelectCount();
    }

    private void updateSelectCount() {
        if (selectedIds != null && !selectedIds.isEmpty()) {
            // Fills the selection count into select_count_title_fmt, e.g. 3 after three
            // selections.
            selectCountButton.setText(getString(R.string.select_count_title_fmt, selectedIds.size()));
        } else {
            selectCountButton.setText(R.string.select_count_title);
        }
    }

    @Override
    protected void submit() {
        // selectType "1" and "3" submit through submitSelected, but only in selection mode. Other
        // values go to the "2"/extraParam path, and when neither applies nothing is submitted.
        if ("1".equals(selectType) || "3".equals(selectType)) {
            if (selectable) {
                submitSelected("1");
            }
            return;
        }
        if ("2".equals(selectType) || !StringUtils.isEmpty(extraParam)) {
            if (selectedMessages == null || selectedMessages.isEmpty()) {
                return;
            }
            if (returnDirectly) {
                sendMessages(selectedMessages);
                return;
            }
            Intent data = new Intent();
            // Clears the description and sets status "1" on each selected model in place before
            // serializing the whole list into the "text" extra.
            for (MessageModel messageModel : selectedMessages) {
                messageModel.setDescription((CharSequence) null);
                messageModel.setStatus("1");
            }
            data.putExtra("text", new Gson().toJson(selectedMessages));
            returnResult(data);
        }
    }

    protected void submitSelected(String selectType) {
        if (selectedMessages == null || selectedMessages.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        // With returnDirectly the selection is sent or shared here, and no result data goes back
        // to the caller.
        if (returnDirectly) {
            if (createHomeWork) {
                shareToHomeWork(selectedMessages);
            } else {
                sendMessages(selectedMessages);
            }
            return;
        }
        for (MessageModel messageModel : selectedMessages) {
            messageModel.setDescription((CharSequence) null);
            messageModel.setStatus("1");
        }
        data.putExtra("text", new Gson().toJson(selectedMessages));
        returnResult(data);
    }

    @Override
    protected void sendMessage(MessageModel model) {
        if (model == null) {
            return;
        }
        Message m = new Message();
        // Reuses the model's refId when it has one; otherwise it generates a new one.
        m.setRefId(StringUtils.isEmpty(model.getRefId()) ? MessageService.newRefId() : model.getRefId());
        Utility.setupMessage(getActivity(), m, groupNumber, getCurrentUserId());
        Utility.initMessage(m);
        m.setGroupNumber(groupNumber);
        // Refers to the existing message by its id with source flag "1", and targets groupNumber
        // rather than courseNumber.
        m.setMessageId(Long.valueOf(model.getId()));
        m.setSourceFlag("1");
        showProgress();
        // Progress and a submitting dialog stay visible until the send's response arrives.
        showLoadingById(R.string.submitting_data, true);
        MessageSummary ms = new MessageSummary();
        ms.setMessage(m);
        MessageService messageService = MessageService.getInstance(getActivity().getApplicationContext());
        messageService.sendMessage(getCurrentUserId(), groupNumber, ms, new WeakRefResponseListener(this));
    }

    @Override
    public boolean check() {
        if (selectedIds == null || selectedIds.isEmpty()) {
            return false;
        }
        loadingDialog = UIAction.createConfirmDialog(getActivity(), this);
        loadingDialog.show();
        return true;
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView listView) {
        loadMore();
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView listView) {
        loadLatest();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the confirm dialog along with the view so it is not left showing, then drops
        // the reference.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The new-homework button appears only when selecting for type 1002; its click is handled
        // in onClick under the same selectable guard.
        if (selectable && "1002".equals(courseType)) {//新建作业
            view.findViewById(R.id.create_btn).setVisibility(View.VISIBLE);
            view.findViewById(R.id.create_btn).setOnClickListener(this);
        }
    }
}
