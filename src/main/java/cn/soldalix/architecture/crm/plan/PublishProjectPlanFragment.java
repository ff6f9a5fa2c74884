/*
 * Form for publishing a monthly plan: a month picker, a related-project picker, a recipient row
 * and numeric plan inputs. onViewCreated wires the views, and onActivityCreated makes the current
 * user the default recipient. Clicks open the pickers, and their results come back through
 * onActivityResult and dispatchResponse into the shared fields timeInfo, projects and
 * relationInfo. submitPlan checks those fields and the inputs, builds a Message holding the plan
 * JSON and a single "to" receiver, and hands it to sendMessage, which a subclass may override. A
 * successful send answer ends with returnResult; check asks for confirmation before leaving a form
 * that holds input.
 */
package cn.soldalix.architecture.crm.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.ApprovalScheme;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CrmPlan;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.TimeInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.KeyboardListener;
import cn.soldalix.groups.ui.view.picker.DayWeekMonthPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 发布工作计划
 */
@FragmentName("PublishProjectPlanFragment")
public class PublishProjectPlanFragment extends BaseResponseFragment implements View.OnClickListener,
        PickerBase.PickerListener, KeyboardListener, ConditionChecker {
    /** 群号 */
    protected String groupNumber;

    /** msgId **/
    protected String msgId;

    /** 群名 */
    private String groupName;

    /** 群ID */
    private String groupId;

    /** 消息类型 */
    private String messageType;
    /**
     * Shows the name of the chosen recipient.
     */
    private TextView relationName;
    /**
     * Chosen recipient of the plan; submitPlan refuses to send while it is null.
     */
    private GroupRelationInfo relationInfo;
    /**
     * Hidden in onViewCreated and shown only when loadGroupInfo finds an admin.
     */
    private View arrowView;

    /**
     * Selected month; null until a month answer arrives in dispatchResponse or a subclass loads
     * one, and submitPlan requires it.
     */
    protected TimeInfo timeInfo;
    private DayWeekMonthPicker datePicker;
    private TextView projectsText;
    /**
     * Picked related projects in id/name form; null until picked. submitPlan only rejects null, so
     * an empty list passes.
     */
    protected List<ApprovalScheme.ProjectInfo> projects;
    protected TextView monthText;
    protected EditText projectInput;
    protected EditText goalInput;
    protected EditText backPayInput;
    protected EditText addClientInput;
    protected EditText addAgentInput;
    protected EditText visitClientInput;
    protected EditText visitAgentInput;
    protected EditText deployInput;
    private View toItemView;
    /**
     * Used only as the goal input's hint, which shows 0.
     */
    private int defaultGoal = 0;
    /**
     * Leave-confirmation dialog created by check and closed in onDestroyView.
     */
    private LoadingDialog dialog;

    /**
     * True when at least one of the eight plan inputs holds non-blank text; submitPlan needs this
     * before sending.
     */
    private boolean hasPlanItems() {
        if (!StringUtils.isEmpty(this.projectInput.getText().toString().trim())) {
            return true;
        }
        if (!StringUtils.isEmpty(this.goalInput.getText().toString().trim())) {
            return true;
        }
        if (!StringUtils.isEmpty(this.backPayInput.getText().toString().trim())) {
            return true;
        }
        if (!StringUtils.isEmpty(this.deployInput.getText().toString().trim())) {
            return true;
        }

        if (!StringUtils.isEmpty(this.addClientInput.getText().toString().trim())) {
            return true;
        }
        if (!StringUtils.isEmpty(this.addAgentInput.getText().toString().trim())) {
            return true;
        }
        if (!StringUtils.isEmpty(this.visitClientInput.getText().toString().trim())) {
            return true;
        }
        String br = this.visitAgentInput.getText().toString().trim();
        if (!StringUtils.isEmpty(br)) {
            return true;
        }
        if (!StringUtils.isEmpty(br)) {
            return true;
        }
        return false;
    }

    /**
     * Broader than hasPlanItems: a chosen month or a non-empty project summary also counts, while
     * the recipient does not. check uses it to decide whether leaving needs confirmation.
     */
    private boolean hasAnyInput() {
        if (this.timeInfo != null) {
            return true;
        }
        if (!StringUtils.isEmpty(this.projectInput.getText().toString().trim())) {
            return true;
        }
        if (!StringUtils.isEmpty(this.goalInput.getText().toString().trim())) {
            return true;
        }
        if (!StringUtils.isEmpty(this.backPayInput.getText().toString().trim())) {
            return true;
        }
        if (!StringUtils.isEmpty(this.addClientInput.getText().toString().trim())) {
            return true;
        }
        if (!StringUtils.isEmpty(this.addAgentInput.getText().toString().trim())) {
            return true;
        }
        if (!StringUtils.isEmpty(this.visitClientInput.getText().toString().trim())) {
            return true;
        }
        if (!StringUtils.isEmpty(this.visitAgentInput.getText().toString().trim())) {
            return true;
        }

        if (!StringUtils.isEmpty(this.deployInput.getText().toString().trim())) {
            return true;
        }
        String br = this.projectsText.getText().toString().trim();
        if (!StringUtils.isEmpty(br)) {
            return true;
        }
        if (!StringUtils.isEmpty(br)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean check() {
        if (hasAnyInput()) {
            // Returns true after showing the confirmation, and false when nothing was entered.
            this.dialog = UIAction.createLeaveConfirmDialog(getActivity(), this);
            this.dialog.show();
            return true;
        }
        return false;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_project_plan, container, false);
    }

    @Override
    public void onConfirm() {
        // The picked month is not stored here. It goes to calculateTime, and timeInfo and the
        // month text are only updated in dispatchResponse (case 1074), from the TimeInfo carried
        // by the request.
        if (this.datePicker == null) {
            return;
        }
        this.datePicker.hide();
        TimeInfo timeInfo = this.datePicker.getTimeInfo();
        if (timeInfo == null) {
            return;
        }
        ensureHandler();
        MessageService.getInstance(getActivity()).calculateTime(this.groupNumber, getCurrentUserId(), timeInfo, new WeakRefResponseListener(this));
    }

    /**
     * Sends as a new message; CrmPlanDetailFragment overrides this to update an existing one.
     */
    protected void sendMessage(Message message) {
        MessageService.getInstance(getActivity().getApplicationContext()).sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onLayoutChanged(boolean show, int l, int l1, int w, int h) {
        if (show) {
            // Posted, so the picker is hidden only after the pending layout pass that reported the
            // change.
            this.datePicker.post(new Runnable() {
                @Override
                public void run() {
                    if (datePicker != null && datePicker.isPickerShowing()) {
                        datePicker.hide();
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyboardHide(int pickerViewId) {
        return false;
    }

    @Override
    public void onKeyboardShow(int pickerViewId) {
        // Keeps the date picker from staying open together with the soft keyboard.
        this.datePicker.dismiss();
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Answers can arrive after the fragment is detached; they are ignored then.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            // Both send answers dismiss the loading dialog shown by submitPlan. Success ends with
            // returnResult and an empty Intent, and failure falls through to the error toast.
            case 1026:
            case 1027:
                dismissLoadingDialog();
                MessageListResp params = (MessageListResp) response.getData();
                if (params != null && params.getCode() == 1) {
                    returnResult(new Intent());
                    return;
                }
                break;
            // A successful answer reads the TimeInfo back from the request data; it becomes
            // timeInfo, and the month text shows its display text.
            case 1074:
                BaseResp baseResp = (BaseResp) response.getData();
                if (baseResp != null && baseResp.getCode() == 1) {
                    TimeInfo timeInfo = (TimeInfo) request.getData();
                    if (timeInfo == null) {
                        return;
                    }
                    this.timeInfo = timeInfo;
                    this.monthText.setText(this.timeInfo.getDisplayText());
                    return;
                }
                break;
            default:
                super.dispatchResponse(response);
                return;
        }

        UIAction.showResponseError(this, getActivity(), response, 0);
    }

    /**
     * 加载群关系信息
     */
    protected ContentHelper.GroupMember loadGroupInfo(String currentUserId) {
        // The same user id is passed both as the member to look up and as the viewer. Null means
        // the user isn't in this group, and then the views are left unchanged.
        ContentHelper.GroupMember member = ContentHelper.GroupMember.query(getActivity(), this.groupNumber, currentUserId, currentUserId);
        if (member == null) {
            return null;
        }

        boolean editable = ContentHelper.GroupMember.isAdmin(getActivity(), this.groupNumber, currentUserId, currentUserId);
        // Only admins see the arrow and can tap the recipient row to pick someone else; everyone
        // else keeps the default recipient.
        if (editable) {
            arrowView.setVisibility(View.VISIBLE);
            toItemView.setOnClickListener(this);
        }

        return member;
    }

    protected void hideKeyboard() {
        KeyboardUtils.hideSoftInput(getActivity(), getView());
    }

    @Override
    public boolean canShowPanel() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so relationName exists, and the current user becomes the
        // default recipient. When the user isn't found, relationInfo stays null and submitPlan
        // asks for a recipient.
        ContentHelper.GroupMember member = loadGroupInfo(getCurrentUserId());
        if (member == null) {
            return;
        }
        this.relationInfo = new GroupRelationInfo();
        this.relationInfo.setUserId(member.getUserId());
        this.relationInfo.setUserType(member.getUserType());
        this.relationInfo.setAvatar(member.getAvatar());
        this.relationInfo.setName(member.getName());
        this.relationName.setText(StringUtils.nullToEmpty(relationInfo.getName()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results are left to the parent class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1:
                if (data == null) {
                    return;
                }
                // The project picker returns the whole selection as a JSON list under "text",
                // which replaces the previous list and refreshes the summary and sums.
                this.projects = Utility.parseList(data.getStringExtra("text"), ApprovalScheme.ProjectInfo.class);
               showProjects();
                break;
            // Member picker: a parseable recipient JSON replaces relationInfo, while an empty or
            // unparseable answer clears both the recipient and its shown name.
            case 16385:
                String json = data.getStringExtra("text");
                if (!StringUtils.isEmpty(json)) {
                    GroupRelationInfo gri = GroupRelationInfo.fromJson(json);
                    if (gri != null) {
                        this.relationInfo = gri;
                        this.relationName.setText(StringUtils.nullToEmpty(relationInfo.getName()));
                        return;
                    }
                }
                this.relationInfo = null;
                this.relationName.setText("");
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel() {
        this.datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        // Every click first closes the date picker, so it never stays open behind another action.
        this.datePicker.hide();
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.crm_plan_month_item) {
            this.datePicker.show();
        } else if (id == R.id.title_right_img_btn) {
            hideKeyboard();
            this.datePicker.hide();
            submitPlan();
        } else if (id == R.id.crm_to_item) {
            // The current recipient is passed as the preselected id.
            ArrayList<String> ids = new ArrayList<>();
            if (this.relationInfo != null) {
                ids.add(this.relationInfo.getUserId());
            }
            Intent intent = GroupMembers.newSelectIntent(getActivity(), this.groupId, this.groupNumber, this.groupName, false, null, ids);
            startActivityForResult(intent, 16385);
        } else if (id == R.id.agent) {
            Intent intent = NormalActivity.newProjectSelectIntent(getActivity(), null, null, groupNumber, 2);
            if (this.projects != null) {
                // The current projects go to the picker as JSON so that it can show them as
                // selected.
                intent.putExtra("text", JsonUtils.getGson().toJson(this.projects));
            }
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.groupId = bundle.getString("group_id");
        this.groupNumber = bundle.getString("group_number");
        this.groupName = bundle.getString("group_name");
        // Becomes the type of the Message built in submitPlan.
        this.messageType = bundle.getString("message_type");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The leave dialog is closed and dropped together with the view, so it isn't left showing
        // afterwards.
        if (this.dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            this.dialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle();
        UIAction.setSubTitle(this, this.groupName);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        view.findViewById(R.id.crm_plan_month_item).setOnClickListener(this);
        this.monthText = (TextView) view.findViewById(R.id.crm_plan_month);
        this.projectInput = (EditText) view.findViewById(R.id.crm_plan_project);
        this.goalInput = (EditText) view.findViewById(R.id.crm_plan_goal);
        // The hint shows defaultGoal, that is 0.
        this.goalInput.setHint(String.valueOf(defaultGoal));

        this.backPayInput = (EditText) view.findViewById(R.id.crm_plan_back_pay);
        EditText signAgentInput = (EditText) view.findViewById(R.id.crm_plan_sign_agent);
        this.addClientInput = (EditText) view.findViewById(R.id.crm_plan_add_client);
        this.addAgentInput = (EditText) view.findViewById(R.id.crm_plan_add_agent);
        this.visitClientInput = (EditText) view.findViewById(R.id.crm_plan_visit_client);
        this.visitAgentInput = (EditText) view.findViewById(R.id.crm_plan_visit_agent);

        this.deployInput = (EditText) view.findViewById(R.id.crm_plan_deploy);
        EditText deployAgent = (EditText) view.findViewById(R.id.crm_plan_operational);

        this.datePicker = (DayWeekMonthPicker) view.findViewById(R.id.date_picker);
        this.datePicker.initialize();
        this.datePicker.setPickerEventListener(this);

        // The picker offers only type 2, and the initial TimeInfo gets the same type so the two
        // agree; it starts at the current month.
        this.datePicker.setTypes(new int[]{2});
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        String text = DateUtils.formatDate(getActivity(), now.getTime());
        TimeInfo timeInfo = DateUtils.getMonthInfo(getActivity(), text, 0, now.get(Calendar.YEAR));
        timeInfo.setType(2);
        this.datePicker.setTimeInfo(timeInfo);

        // The picker starts hidden. Its preset month is never copied into timeInfo, so a month
        // must be confirmed through onConfirm before submitting.
        this.datePicker.hide();
        this.datePicker.setDate(new Date());

        DetectKeyboardRelativeLayout detector = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        detector.setCallback(this);
        // Keyboard detection switches to measure-time detection when the system is older than
        // KitKat, the status bar isn't translucent, or notch support is absent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !AppConfig.translucentStatus || !supportsNotch()) {
            detector.setDetectOnMeasure(true);
        }

        this.toItemView = view.findViewById(R.id.crm_to_item);
        this.relationName = (TextView) toItemView.findViewById(R.id.rcm_to);
        this.arrowView = toItemView.findViewById(R.id.arrow);
        this.arrowView.setVisibility(View.GONE);
        View agentView = view.findViewById(R.id.agent);
        agentView.setOnClickListener(this);
        UIAction.setItemKey(agentView, R.string.crm_contract_relative_opportunity);
        UIAction.setItemHint(agentView , R.string.hint_should);
        // Holds the comma-joined project summary written by showProjects.
        this.projectsText = (TextView) agentView.findViewById(R.id.value);

    }

    protected void showProjects() {
        // A null or empty list returns early and leaves the summary and the inputs as they were.
        if (Utility.isEmpty((Collection<?>) this.projects)) {
            return;
        }
        StringBuilder agentBuilder = new StringBuilder();
        for (ApprovalScheme.ProjectInfo project : this.projects) {
            if (project != null) {
                agentBuilder.append(project.getName()).append(",");
            }
            // Names are joined until the text passes 8 characters. For example, names AB, CDEFG
            // and H give "AB," (3), then "AB,CDEFG," (9), which stops with "..." appended; the
            // last comma is then removed, giving "AB,CDEFG...".
            if (agentBuilder.length() > 8) {
                agentBuilder.append("...");
                break;
            }
        }
        // The builder only grows by a name plus a comma, so a non-empty builder always contains a
        // comma to delete.
        if (agentBuilder.length() > 0) {
            agentBuilder.deleteCharAt(agentBuilder.lastIndexOf(","));
        }
        this.projectsText.setText(agentBuilder.toString());
        int count = 0;
        double goalNum = 0;
        // Sums the sign counts and goal amounts of all projects into the two inputs, replacing
        // whatever was typed there. The goal is written as a double, so a sum of 1500 shows as
        // 1500.0.
        for (ApprovalScheme.ProjectInfo info : this.projects) {
            count += info.getSignCount();
            goalNum += info.getGoalAmount();
        }
        this.projectInput.setText(String.valueOf(count));
        this.goalInput.setText(String.valueOf(goalNum));
    }

    protected void setTitle() {
        UIAction.setTitle(this, R.string.crm_plan_title);
    }

    protected void submitPlan() {
        // Checks run in this order and stop at the first failure: recipient, month, project list,
        // at least one plan input, then the deploy count further down.
        if (this.relationInfo == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_client_info_managers));
            return;
        }
        if (this.timeInfo == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_plan_month));
            return;
        }
        if (this.projects == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_project_title));
            return;
        }

        if (!hasPlanItems()) {
            showShortToastResAlt(R.string.crm_plan_item_empty_toast);
            return;
        }

        Message message = new Message();
        message.setRefId(MessageService.newRefId());
        Utility.initMessage(message);
        message.setGroupId(this.groupNumber);
        message.setType(this.messageType);
        // A non-null msgId gives the message the existing id, which the update path in
        // CrmPlanDetailFragment relies on.
        if (msgId != null) {
            message.setId(Long.valueOf(msgId));
        }
        CrmPlan crmPlan = new CrmPlan();
        CrmPlan.CrmPlanInfo crmPlanInfo = new CrmPlan.CrmPlanInfo();
        // The month is formatted from timeInfo's date into the server's month form.
        crmPlanInfo.setMonth(DateUtils.formatServerMonth(getActivity(), this.timeInfo.getDate()));
        String pro = this.projectInput.getText().toString().trim();
        if (!StringUtils.isEmpty(pro)) {
            crmPlanInfo.setSignProjectCount(Integer.parseInt(pro));
        }
        String goal = this.goalInput.getText().toString().trim();
        if (!StringUtils.isEmpty(goal)) {
            crmPlanInfo.setGoalAmount(Float.parseFloat(goal));
        }
        String backPay = this.backPayInput.getText().toString().trim();
        // An empty back-pay input takes the goal amount, and that stays unset when the goal was
        // empty too.
        crmPlanInfo.setBackpayAmount(StringUtils.isEmpty(backPay) ? crmPlanInfo.goalAmount : Float.valueOf(Float.parseFloat(backPay)));

        String addClient = this.addClientInput.getText().toString().trim();
        if (!StringUtils.isEmpty(addClient)) {
            crmPlanInfo.setAddClientCount(Integer.parseInt(addClient));
        }
        String addAgent = this.addAgentInput.getText().toString().trim();
        if (!StringUtils.isEmpty(addAgent)) {
            crmPlanInfo.setAddAgentCount(Integer.parseInt(addAgent));
        }
        String visitClient = this.visitClientInput.getText().toString().trim();
        if (!StringUtils.isEmpty(visitClient)) {
            crmPlanInfo.setVisitClientCount(Integer.parseInt(visitClient));
        }
        String visitAgent = this.visitAgentInput.getText().toString().trim();

        if (!StringUtils.isEmpty(visitAgent)) {
            crmPlanInfo.setVisitAgentCount(Integer.parseInt(visitAgent));
        }

        String dep = this.deployInput.getText().toString().trim();
        // The deploy count is required; an empty input stops the submit with a toast even after
        // the other fields were read.
        if (StringUtils.isEmpty(dep)) {
            showShortToast(getString(R.string.toast_please_input_crm_plan_deploy));
            return;
        }
        crmPlanInfo.setDeployCount(Integer.parseInt(dep));

        // Sends copies of the entries in the stored form (projectId/projectName). The picked
        // entries keep their name and id for the picker and a later send.
        List<ApprovalScheme.ProjectInfo> storedProjects = new ArrayList<>();
        for (ApprovalScheme.ProjectInfo picked : this.projects) {
            ApprovalScheme.ProjectInfo project = ApprovalScheme.ProjectInfo.fromJson(picked.toJson());
            project.projectName = project.getName();
            project.setName(null);
            project.msgId = null;
            project.projectId = project.getId();
            project.setId((Long) null);
            storedProjects.add(project);
        }
        crmPlanInfo.projects = storedProjects;

        crmPlan.setPlanInfo(crmPlanInfo);
        message.setMsgJson(crmPlan.toJson());
        // Exactly one receiver, of type "to", built from relationInfo.
        List<MessageReceiver> receivers = new ArrayList<>();
        MessageReceiver receiver = new MessageReceiver();
        receiver.setUserId(relationInfo.getUserIdAsLong());
        receiver.setType("to");
        receiver.setName(relationInfo.getName());
        receiver.setAvatar(relationInfo.getAvatar());
        receiver.setUserType(relationInfo.getUserType());
        receivers.add(receiver);

        message.setToUsers(receivers);
        Utility.prepareMessage(getActivity(), message, this.groupNumber, getCurrentUserId());
        // The loading dialog shown here is dismissed in dispatchResponse when a 1026 or 1027
        // answer arrives.
        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        sendMessage(message);
    }
}
