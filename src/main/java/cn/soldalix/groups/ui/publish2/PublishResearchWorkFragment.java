/*
 * Builds the form for creating or editing a work item or bug message. It collects priority,
 * category, app, source client, executors and a due date into a ResearchWorkInfo, which is
 * serialized as the message JSON. workAction is read from the arguments in onCreate: 1 means
 * create, and 2 means edit, which loads the record named by msg_id from local storage or the
 * server, prefills the views and sends with updateMessage instead of sendMessage. Server replies
 * are routed by request id in dispatchResponse, and child screens report back by request code in
 * onActivityResult. submit validates through buildMessage, then hands pendingMessage to
 * uploadMedia when media are attached, otherwise to sendMessage.
 */
package cn.soldalix.groups.ui.publish2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ResearchWorkInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/** 工作安排/bug */
@FragmentName("PublishResearchWorkFragment")
public class PublishResearchWorkFragment extends PublishMessageFragment implements PickerBase.PickerListener{

    private TextView workPriorityView;
    /**
     * Holds every choice made on the form. applyDetail replaces it with the parsed record JSON in
     * edit mode, and buildMessage serializes it into the message.
     */
    private ResearchWorkInfo submitInfo = new ResearchWorkInfo();

    /**
     * Stays null until the "164" category reply arrives, and onClick shows a loading toast until
     * then; categoryPicker works the same way with the "241" reply.
     */
    private OptionPicker priorityPicker;

    //应用type
    private OptionPicker categoryPicker;

    // 执行人
    private TextView executePersonView;

    //要求完成时间
    private TextView planTimeEndView;

    // <成员>
    private List<GroupRelationInfo>	relationMembers;
    /**
     * Set only by onConfirm; the value that is sent is the string in submitInfo.commitTime.
     */
    private Date selectedDate;

    private DatePicker datePicker;

    /**
     * The stored message text of the record being edited; focusAndShowInput copies it into
     * inputText.
     */
    private String description;

    /**
     * Comes from the "msg_id" argument. A non-empty value triggers the record lookup in
     * onActivityCreated, and in edit mode it becomes the id of the message being updated.
     */
    private String messageId;

    private TextView categoryView;
    private TextView appView;
    private TextView customerView;
    // 1--创建  2--修改
    private int workAction = 1;
    /**
     * Computed once in initViews. It shows the executor and due-date rows in create mode, selects
     * status "4" and allows executors to be attached as recipients.
     */
    private boolean isCrmEnabled;

    /**
     * Sets the row title and an optional or required hint, sends row clicks to this fragment's
     * onClick, and returns the row's R.id.value text view, which later shows the chosen value.
     */
    private TextView bindItemView(View view, int itemViewId, int titleResId, boolean isOptional) {

        View itemView = view.findViewById(itemViewId);
        UIAction.setItemTitle(itemView, titleResId);
        UIAction.setItemHint(itemView, isOptional ? R.string.hint_optional : R.string.hint_should);
        itemView.setOnClickListener(this);
        return (TextView) itemView.findViewById(R.id.value);
    }

    /**
     * Loads the edit state from a stored record: the content becomes description, and members are
     * read from the member table for messageId, with creator entries removed by toRelationInfos.
     * Non-empty JSON replaces submitInfo, then focusAndShowInput fills the views, but only in edit
     * mode.
     */
    private void applyDetail(ContentHelper.ChannelRecord record) {
        description = record.getContent();
        relationMembers = toRelationInfos(ContentHelper.ApprovalMemberRecord.query(ContentUris2.MemberUris.CONTENT_URI,
                getActivity(), messageId,  getCurrentUserId()));

        showMembers(relationMembers);
        String s = record.getMsgJson();
        if(!StringUtils.isEmpty(s)) {
            // When the record has no JSON, submitInfo keeps its current values, such as the
            // defaults chosen from the first picker items.
            submitInfo = ResearchWorkInfo.fromJson(s);
        }
        focusAndShowInput();

    }

    /**
     * Stores the category id as typeId and shows its name; a null name is shown as an empty
     * string.
     */
    private void applyCategory(CategoryResp.Category item) {
        String id = String.valueOf(item.getId());
        if(!StringUtils.isEmpty(id)) {
            submitInfo.setTypeId(Long.valueOf(id));
        }
        categoryView.setText(StringUtils.nullToEmpty(item.getName()));
    }

    /**
     * Builds the category picker from the "241" reply. Each item is keyed by its id and carries
     * the Category as data, so a selection hands that object straight to applyCategory.
     */
    private void setImages(ArrayList<CategoryResp.Category> items) {
        categoryPicker =  OptionPicker.create(getActivity());
        if (Utility.isNotEmpty((Collection<?>) items)) {
            for (CategoryResp.Category item : items) {
                categoryPicker.addItem(item.getId().intValue(), item.getName(), item);
            }
            categoryPicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem option) {
                    CategoryResp.Category value = (CategoryResp.Category) option.getData();
                    applyCategory(value);
                }
            });
            // In create mode the first category is preselected, so a new form already has a
            // typeId. In edit mode the value parsed from the record JSON is kept.
            if(workAction == 1){
                applyCategory(items.get(0));
            }

        }
    }

    private void applyPriority(CategoryResp.Category item) {
        String id = String.valueOf(item.getId());
        if(!StringUtils.isEmpty(id)) {
            submitInfo.setPriorityId(Long.valueOf(id));
        }
        workPriorityView.setText(StringUtils.nullToEmpty(item.getName()));
    }

    /**
     * Works like setImages, but for the "164" priority list. In create mode it preselects the
     * first priority, so buildMessage finds a priorityId without any user action.
     */
    private void showPriorityPicker(ArrayList<CategoryResp.Category> items) {
        priorityPicker =  OptionPicker.create(getActivity());
        if (Utility.isNotEmpty((Collection<?>) items)) {
            for (CategoryResp.Category item : items) {
                priorityPicker.addItem(item.getId().intValue(), item.getName(), item);
            }
            priorityPicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem option) {
                    CategoryResp.Category value = (CategoryResp.Category) option.getData();
                    applyPriority(value);
                }
            });
            if(workAction == 1){
                applyPriority(items.get(0));
            }

        }
    }
    /**
     * 修改时回显已有数据
     */
    private void focusAndShowInput() {
        // commitTime is stored in date-time format and shown in display format, which reverses the
        // conversion done in onConfirm.
        if(workAction == 2) {
            workPriorityView.setText(StringUtils.nullToEmpty(submitInfo.getPriorityName()));
            categoryView.setText(StringUtils.nullToEmpty(submitInfo.getTypeName()));
            if (StringUtils.isNotEmpty(submitInfo.commitTime)) {
                Date date = DateUtils.parseDateTime(getActivity(), submitInfo.commitTime);
                planTimeEndView.setText(DateUtils.formatDisplayDate(getActivity(), date));
            }
            appView.setText(StringUtils.nullToEmpty(submitInfo.getAppName()));
            customerView.setText(StringUtils.nullToEmpty(submitInfo.getSourceName()));
            submitInfo.getRemark();

            inputText.setText(StringUtils.nullToEmpty(description));
            // When the record had no executors, the default executors of the record's app are
            // requested; the 3876 reply then fills the executor row.
            if(Utility.isEmpty((Collection<?>) relationMembers)){
                exitDeleteMode();
            }

        }
    }

    /**
     * Binds all six rows. In create mode the executor and due-date rows are hidden from
     * non-managers; in edit mode they are always shown, because buildMessage requires their values
     * there.
     */
    private void initViews(View view) {
        workPriorityView = bindItemView(view, R.id.work_priority_item, R.string.research_priority, false);
        categoryView = bindItemView(view, R.id.category_item, R.string.category, false);
        appView = bindItemView(view, R.id.app_item, R.string.crm_contract_product_section, false);
        customerView = bindItemView(view, R.id.customer_item, R.string.research_source, true);
        executePersonView = bindItemView(view, R.id.execute_person_item, R.string.approval_executor_title, false);
        planTimeEndView = bindItemView(view, R.id.plan_time_end, R.string.publish_read_task_date, false);
        isCrmEnabled = ContentHelper.GroupMember.isManager(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        if(workAction == 2){
            view.findViewById(R.id.execute_person_item).setVisibility(View.VISIBLE);
            view.findViewById(R.id.plan_time_end).setVisibility(View.VISIBLE);
        }else {
            if (!isCrmEnabled) {
                view.findViewById(R.id.execute_person_item).setVisibility(View.GONE);
                view.findViewById(R.id.plan_time_end).setVisibility(View.GONE);
            }
        }

        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // The date picker opens on today's date until the user confirms a different one.
        datePicker.setDate(new Date());
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected boolean hasChapterInfo() {
        // Always true, so submit always goes on to upload or send once buildMessage succeeds.
        return true;
    }

    /**
     *设置 执行者显示
     */
    private void showMembers(List<GroupRelationInfo> items) {
        // A null or empty list is still stored, and then the row text is cleared.
        relationMembers = items;
        if (relationMembers != null && !relationMembers.isEmpty()) {
            // The count is formatted into publish_notice_members_fmt; for example, three members
            // pass 3 to the format.
            executePersonView.setText(getString(R.string.publish_notice_members_fmt, relationMembers.size()));
        } else {
            executePersonView.setText("");
        }
    }

    /**
     * Opens the client selection screen with the given title. Its result comes back under request
     * code 16389 and is handled as the source client in onActivityResult.
     */
    private void openSelectText(String title) {
        Intent intent = NormalActivity.createClientSelectIntent(getActivity(), getGroupNumber(), getGroupName());
        intent.putExtra("title", title);
        startActivityForResult(intent, 16389);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_research_work;
    }

    @Override
    protected int getTitleResId() {
        // Message type "1306" selects the bug titles and any other type the work titles; edit mode
        // selects the matching alter title.
        if ("1306".equals(messageType)) {
            if(workAction == 2){
                return  R.string.publish_alter_bug_title;
            }else {
                return  R.string.publish_bug_title;
            }
        }else {
            if(workAction == 2){
                return  R.string.publish_alter_research_title;
            }else {
                return  R.string.publish_research_title;
            }
        }
    }

    @Override
    protected int getEmptyErrorResId() {
        // Uses the same "1306" split as getTitleResId, but without a distinction by mode.
        if ("1306".equals(messageType)) {
            return R.string.bug_content_empty_toast;
        } else {
            return R.string.work_content_empty_toast;
        }
    }

    @Override
    protected int getHintResId() {
        if ("1306".equals(messageType)) {
            return R.string.bug_content_hint;
        } else {
            return R.string.work_content_hint;
        }
    }


    @Override
    protected void submit() {
        // A null result means validation failed and has already shown a toast, so nothing is sent.
        Message message = buildMessage(true);
        if (message != null) {
            hideKeyboard();
            message.setGroupId(getGroupNumber());
            Utility.initMessage(message);

            applyRecipientInfo(message);
            // Edits are sent with msgType "update", which goes with the updateMessage call made in
            // sendMessage.
            if(workAction == 2){
                message.setMsgType("update");
            }
            List<Media> medias = message.getMedias();
            if (hasChapterInfo()) {
                showLoadingById(R.string.submitting_data, false);
                ensureHandler();
                // pendingMessage is set in both branches because uploadMedia and sendMessage both
                // work from it.
                if (medias != null && !medias.isEmpty()) {
                    pendingMessage = message;
                    uploadMedia();
                } else {
                    pendingMessage = message;
                    sendMessage();
                }
            }
        }
    }

    /**
     * Create mode posts a new message and edit mode updates the existing one. Either reply comes
     * back through this fragment's listener.
     */
    @Override
    protected void sendMessage() {
        if(workAction == 1) {
            MessageService.getInstance(getActivity()).sendMessage(pendingMessage, getCurrentUserId(), new WeakRefResponseListener(this));
        }else{
            MessageService.getInstance(getActivity()).updateMessage(pendingMessage, getCurrentUserId(), 0, new WeakRefResponseListener(this), null);
        }
    }

    @Override
    public void onConfirm() {
        // A null date is ignored and the picker stays open.
        Date date = datePicker.getDate();
        if (date==null){
            return;
        }
        selectedDate = date;

        planTimeEndView.setText(DateUtils.formatDisplayDate(getActivity(), selectedDate));

        // commitTime keeps the date-time format, which buildMessage checks in edit mode and
        // focusAndShowInput parses back.
        submitInfo.commitTime = DateUtils.formatDateTime(getActivity(), selectedDate);
        datePicker.hide();
    }

    @Override
    public void onPickerShow(int id) {
        // When another picker opens, the date picker is dismissed, so the two are never shown
        // together.
        super.onPickerShow(id);
        if(datePicker!=null){
            datePicker.dismiss();
        }
    }

    /**
     * 按所选应用加载默认执行者
     */
    public void exitDeleteMode() {

        // Does nothing until an app is chosen. The reply arrives as request 3876, and showMembers
        // then replaces relationMembers with the app's members. This runs after an app is picked
        // and when an edited record has no executors.
        if(submitInfo.getAppId()!=null){
            ensureHandler();
            showLoadingMessage(R.string.loading_data);
            new GroupRequestSender(getAppContext()).loadAppMembers(groupNumber, String.valueOf(submitInfo.getAppId()), new WeakRefResponseListener(this));
        }

    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies that arrive after the fragment has been detached are dropped before any view is
        // touched.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            // Both category requests from onActivityCreated share this id, so the request's
            // category type decides which picker is built. Failed or empty replies leave that
            // picker null.
            case 1280: {
                CategoryResp resp = (CategoryResp) response.getData();
                DataRequest.CategoryParams dataRequest = (DataRequest.CategoryParams) r.getData();
                if (resp != null && resp.getCode() == 1) {
                    ArrayList<CategoryResp.Category> items = resp.getCategories();
                    if (items != null && !items.isEmpty()) {
                        String subType = dataRequest.getCategoryType();
                        if ("164".equals(subType)) {
                            showPriorityPicker(items);
                        } else if ("241".equals(subType)) {
                            setImages(items);
                        }
                    }
                }
                break;
            }
            // 修改删除
            case 3876:
                dismissLoadingDialog();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // A successful reply replaces any executors already selected.
                    showMembers(resp.persons);
                }
                break;
            case 1034:{
                dismissLoadingDialog();
                // Only the reply code is checked. On success the record is queried again from the
                // group's message URI and applied if it is found.
                MessageListResp detailResp = (MessageListResp) response.getData();
                if (detailResp != null && detailResp.getCode() == 1) {

                    ContentHelper.ChannelRecord record = ContentHelper.ChannelRecord.query(getActivity(),
                            MessageService.getMessageUri(groupNumber), messageId, getCurrentUserId());
                    if (record != null) {
                        applyDetail(record);
                    }

                }
                break;
            }
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    //****成员列表
    protected List<GroupRelationInfo> toRelationInfos(List<ContentHelper.ApprovalMemberRecord> members) {
        // Returns null rather than an empty list when there are no records, and showMembers treats
        // that as no executors. A list made up only of creator entries yields an empty list.
        if (members == null || members.isEmpty()) {
            return null;
        }
        List<GroupRelationInfo> relationInfos = new ArrayList<>();
        for (ContentHelper.ApprovalMemberRecord member : members) {
            if("creator".equals(member.getType())){
                continue;
            }
            GroupRelationInfo info = new GroupRelationInfo();
            info.setUserId(member.getUserId());
            info.setName(member.getName());
            info.setAvatar(member.getAvatar());
            // getRelationId is parsed with Long.valueOf, so a non-numeric relation id throws here.
            info.setRelationId(Long.valueOf(member.getRelationId()));
            info.setType(member.getType());
            info.setUserType(member.getUserType());
            info.job = member.job;
            info.value = member.getValue();
            relationInfos.add(info);
        }
        return relationInfos;
    }
    /**
     * 转化执行者消息接收者
     */
    public ArrayList<MessageReceiver> toExecutors(List<GroupRelationInfo> data) {
        // Entries without a user id are skipped, and value is parsed as a float only when it is
        // non-empty. The type taken from getType2 is replaced, so every receiver is sent with type
        // "executor".
        ArrayList<MessageReceiver> executors = new ArrayList<MessageReceiver>();
        for (GroupRelationInfo relationInfo : data) {
            if (StringUtils.isEmpty(relationInfo.getUserId())) {
                continue;
            }
            MessageReceiver r = new MessageReceiver();
            r.setUserId(Long.valueOf(relationInfo.getUserId()));
            r.setName(relationInfo.getName());
            r.setId(relationInfo.getRelationId());
            r.setType(relationInfo.getType2());
            r.setUserType(relationInfo.getUserType());
            r.job = relationInfo.job;
            if(StringUtils.isNotEmpty(relationInfo.value)){
                r.setValue(Float.valueOf(relationInfo.value));
            }
            r.setType("executor");
            executors.add(r);
        }
        return executors;
    }


    @Override
    protected Message buildMessage(boolean includeCreateTime) {
        // Checks are made in the order priority, category, app, and only the first missing one is
        // named. For example, with priority set and no typeId, the toast formats
        // please_select_fmt_toast with the category string.
        int nameId = 0;
        if (submitInfo.getPriorityId() == null) {
            nameId = R.string.research_priority;
        } else if (submitInfo.typeId == null) {
            nameId = R.string.category;
        } else if (submitInfo.getAppId() == null) {
            nameId = R.string.crm_contract_product_section;
        }
        if (nameId != 0) {
            showToast(getFormattedString(R.string.please_select_fmt_toast, nameId));
            return null;
        }

        // In edit mode a due date and at least one executor are also required. A validateNotEmpty
        // call that returns true stops the build.
        if ((workAction == 2) && ( validateNotEmpty(submitInfo.commitTime, 1, R.string.plan_time)
                || validateNotEmpty(relationMembers, 1, R.string.crm_project_principle))) {
            return null;
        }

        Message message = super.buildMessage(includeCreateTime);
        if (message == null) {
            return null;
        }

        message.setType(getMessageType());
        message.setGroupId(getGroupNumber());
        Utility.initMessage(message);
        Utility.setupMessage(getActivity(), message, getGroupNumber(), getCurrentUserId());


        // Status "4" is used for edits or when isCrmEnabled is true, and "3" otherwise.
        message.setStatus((workAction == 2 || isCrmEnabled)? "4" : "3");

        // Each build gets a fresh ref id, so every submit attempt carries a new one.
        message.setRefId(MessageService.newRefId());
        message.version = "2";

        // In edit mode the message takes the existing id. The names, values, remark and source
        // type id in submitInfo are cleared before serialization, so the JSON keeps the ids,
        // commitTime and other fields that were set.
        if(workAction == 2){
             if(!StringUtils.isEmpty(messageId)){
                 message.setId(Long.parseLong(messageId));
             }
            submitInfo.setAppName((String) null);
            submitInfo.setTypeName(null);
            submitInfo.setSourceTypeId((Long) null);
            submitInfo.setPriorityValue((String) null);

            submitInfo.setTypeValue((String) null);
            submitInfo.setPriorityName(null);
            submitInfo.setRemark(null);
            submitInfo.setSourceName((String) null);
            message.setFromUserName(null);

        }

        // Executors become recipients only when isCrmEnabled is true and at least one member is
        // selected; otherwise toUsers keeps whatever earlier setup left.
        if(isCrmEnabled && Utility.isNotEmpty((Collection<?>) relationMembers)){
            ArrayList<MessageReceiver> executors = toExecutors(relationMembers);
            if(executors == null){
                return null;
            }
            message.setToUsers(executors);
        }
        // The form data travels as the message JSON; this is the same JSON that applyDetail parses
        // back when the message is edited.
        message.setMsgJson(submitInfo.toJson());
        return message;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();

        // Looks in the group's message URI first, then in the group-members URI. If neither holds
        // the record, it is requested from the server behind a loading dialog, and the reply comes
        // back through dispatchResponse.
        if(StringUtils.isNotEmpty(messageId)){
            ContentHelper.ChannelRecord record = ContentHelper.ChannelRecord.query(getActivity(),
                    MessageService.getMessageUri(groupNumber), messageId, getCurrentUserId());
            if(record == null) {
                record = ContentHelper.ChannelRecord.query(getActivity(),
                        ContentUris2.GroupMembersUri.CONTENT_URI, messageId, getCurrentUserId());
            }
            if(record == null) {
                showLoadingById(R.string.loading_data, true);
                MessageService.getInstance(getContext()).requestParentGroup(messageId, groupNumber, getCurrentUserId(), this);
            }else {
                applyDetail(record);
            }
        }
        ensureHandler();
        DataRequest dataRequest = new DataRequest(getAppContext());
        // Requests the priority ("164") and category ("241") lists. Both replies come back as
        // request 1280 and are told apart by category type.
        dataRequest.loadCategories(getCurrentUserId(), 0L, "164", groupNumber, true,  new WeakRefResponseListener(this));
        dataRequest.loadCategories(getCurrentUserId(), 0L, "241", groupNumber, true,  new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment has been detached are ignored. Non-OK results go
        // to the parent class, and OK results without data are dropped.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 16386: {
                // The priority can also come back from a category screen as id and name extras; it
                // is stored the same way as in applyPriority.
                String text = data.getStringExtra("category_name");
                String itemId = data.getStringExtra("category_id");
                if(!StringUtils.isEmpty(itemId)) {
                    submitInfo.setPriorityId(Long.valueOf(itemId));
                }

                workPriorityView.setText(StringUtils.nullToEmpty(text));
                break;
            }

            case 16387:{
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // SelectAppsFragment returns the chosen app as Category JSON under "text". The app
                // id and value are stored, and the default executors for that app are requested.
                CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                if (category == null) {
                    return;
                }

                String id = String.valueOf(category.getId());
                String value = category.getValue();
                if(!StringUtils.isEmpty(id)) {
                    submitInfo.setAppId(Long.valueOf(id));
                    submitInfo.setAppValue(value);
                }
                appView.setText(category.getName());
                exitDeleteMode();
                break;
            }

            case 16388:
            case 16389:{
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // Both client-selection codes return client JSON. Only its id is stored in
                // submitInfo, and its name goes to the source row.
                GroupBaseInfo baseInfo = CrmClientInfoResp.ClientInfo.fromJson(text);
                if (baseInfo == null) {
                    return;
                }

                submitInfo.setSourceId(baseInfo.getId());

                customerView.setText(StringUtils.nullToEmpty(baseInfo.getName()));
                break;
            }
            case 16390:{
                String workloadStr = data.getStringExtra("workload");
                // The workload unit string is stripped from the returned text before it is parsed
                // as a double.
                String replace = workloadStr.replace(getString(R.string.workload_date_unit), "");

                double workload = Double.valueOf(replace);

                submitInfo.setWorkload(workload);
                break;
            }

            case 16391:  {
                String text = data.getStringExtra("text");
                try {
                    // The executor screen returns a JSON list. If parsing fails, the error is
                    // printed and the current executors stay unchanged.
                    List<GroupRelationInfo> members = Utility.parseJsonList(text, GroupRelationInfo.class);
                    showMembers(members);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCancel() {
       if(datePicker!=null) {
           datePicker.hide();
       }
    }

    /**
     * The priority and category rows show a loading toast until their pickers exist. The app row
     * opens SelectAppsFragment, and the customer row opens client selection.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.work_priority_item) {
            if (priorityPicker == null) {
                showShortToastRes(R.string.loading_data);
            } else {
                priorityPicker.show();
            }
        }else if (id == R.id.end_time_item) {
            if (datePicker == null) {
                return;
            }
            datePicker.show();
        }else if (id == R.id.app_item) {
            Intent intent = SelectAppsFragment.newIntent(getActivity(), groupNumber);
            startActivityForResult(intent, 16387);
        }else if(id == R.id.customer_item){
            openSelectText( getString(R.string.research_source));

        } else if (id == R.id.execute_person_item) {
            // Executors can only be chosen after an app is set, matching the app-based defaults
            // loaded by exitDeleteMode. The current selection is passed to the executor screen.
            if (submitInfo.getAppId() == null) {
                showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_product_section));
                return;
            }
            Intent intent = SelectExecutorsFragment.newIntent(getActivity(), groupId, groupName,
                    groupNumber, relationMembers);
            startActivityForResult(intent, 16391);

        }else if (id == R.id.plan_time_end) {
            if (datePicker == null) {
                return;
            }
            datePicker.show();
        }else if (id == R.id.category_item) {
            if (categoryPicker == null) {
                showShortToastRes(R.string.loading_data);
            } else {
                categoryPicker.show();
            }
        }else {
            super.onClick(v);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the arguments are missing or have no "workAction" key, the mode stays 1 (create).
        // These values are read here so that initViews, the titles and onActivityCreated all see
        // the mode.
        Bundle arguments = getArguments();
        if (arguments != null) {
            workAction = arguments.getInt("workAction", 1);
            messageId = arguments.getString("msg_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The rows are bound only after the parent class has set up its view.
        initViews(view);
    }
}
