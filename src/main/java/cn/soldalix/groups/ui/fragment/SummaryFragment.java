/*
 * Shows a group report as a spreadsheet, keeps a slide-in list of past reports as a footer, and
 * opens other screens when cells, history rows or setting rows are tapped. onCreate reads the
 * arguments, onViewCreated finds the views, and onActivityCreated works out edit rights and
 * setting rows before requestDetail asks for the data. Replies come back through dispatchResponse
 * by request id. The report is bound with bindSummaryData or showSheetData, and the history reply
 * fills footerView, which onLayoutFinished and updateFooter place once the sheet is laid out. Most
 * choices branch on the messageType and groupType strings.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.approval.GroupApprovalSettingFragment;
import cn.soldalix.architecture.approval.SchoolApprovalSettingFragment;
import cn.soldalix.architecture.attendance.AttendanceAppealFragment;
import cn.soldalix.architecture.publishentry.PublishEnterMessageFragment;
import cn.soldalix.architecture.vclib.VcLibSettingFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppealManager;
import cn.soldalix.groups.logic.AttendanceRequest;
import cn.soldalix.groups.logic.ChartUrlBuilder;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.CrmPlanDetailData;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.HistoryMessageResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.SheetData;
import cn.soldalix.groups.logic.transport.data.StaffAppealResponse;
import cn.soldalix.groups.logic.transport.data.SummaryParams;
import cn.soldalix.groups.logic.transport.data.SwitchItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.SwitchAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonParser2;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.SoftHideKeyBoardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import modules.app.feature.exam.ExamTabFragment;
import modules.app.feature.group.switcher.GroupSwitchDialog;
import modules.app.feature.notice.NoticeSettingFragment;
import modules.app.feature.notice.NoticeTabFragment;
import modules.app.feature.recitation.RecitationSettingFragment;

/**
 * The fragment is its own listener for the sheet's layout, scroll and item-click callbacks, the
 * work-order checkbox, footer touches and the switch adapter. Every callback therefore reads and
 * writes the same fields below, and the order in which they fire (layout before history reply,
 * history reply before footer animations) shapes what the user sees.
 */
@FragmentName("SummaryFragment")
public class SummaryFragment extends BaseResponseFragment implements View.OnClickListener, SpreadSheet.OnTableFinishLayoutCallBack, CompoundButton.OnCheckedChangeListener, View.OnTouchListener, SpreadSheet.OnSheetScrollListener, SpreadSheet.OnItemClickListener, SwitchAdapter.SwitchItemListener {

    protected SpreadSheet spreadSheet;
    protected TextView dateText;
    protected LinearLayout footerContainer;
    protected LinearLayout emptyView;
    protected View footerView;
    protected String title;
    protected String groupType;
    protected String groupId;
    protected String gradeName;
    protected String messageType;
    /**
     * Id of the stored group setting for the work-order key, taken from the first matching local
     * setting in onActivityCreated. onCheckedChanged sends it back so the save targets that
     * setting. It stays null when no setting is stored or the user cannot edit.
     */
    private String workManageId;
    protected String groupNumber;
    /**
     * Set by loadFooterIfNeeded when history is asked for after an empty or failed report.
     * bindHistoryItems then lays the footer out at full height below the settings
     * (setupFooterLayout) instead of at the bottom margin. onDestroyView clears it.
     */
    protected boolean footerRequested;
    /**
     * True when onLayoutFinished found the sheet short and put footerView inside the sheet. While
     * it is true and footerRequested is false, a history reply fills the rows without moving the
     * footer to the root view.
     */
    protected boolean footerShown;
    /**
     * Read from the arguments with a default of true. openMessageList passes false for push-set
     * message types, so a history screen opened from here hides the push-setting row.
     */
    protected boolean showPushSet;
    protected ProgressBar progressBar;
    protected String startDate;
    protected String endDate;
    protected AttendanceRequest pageService;
    /**
     * When true, the app manager row is not wired up and onLayoutFinished does not ask for the
     * history list.
     */
    protected boolean hasHistory;
    private View pushSetView;
    private TextView keyText;
    private LinearLayout workManageItem;
    private CheckBox workOnCheckBox;
    protected String msgId;
    protected LinearLayout appManagerItem;
    protected View switchRootView;
    private RecyclerView switchList;
    /**
     * Computed in setupTitleBar from the local content cache, and only for group types "5", "1",
     * "23" and "2" when a message type is set.
     */
    private boolean hasSwitch = false;
    /**
     * Read from the arguments. A sub-report loads through requestRecord with jsonString and skips
     * the group-apps request, the history footer and loadFooterIfNeeded.
     */
    private boolean isSubReport = false;
    /**
     * Set by loadCanEdit in onActivityCreated, before any row that depends on it is shown. It
     * gates the work-order row, the principal row, the app manager row, part of the push-setting
     * row and the approve menu.
     */
    protected boolean canEdit;
    protected LinearLayout appManagerPrincipal;
    /**
     * JSON string from the arguments. onCreate takes groupNumber and fallback dates from it,
     * loadSummary sends it for sub-reports, and openDefaultDetail copies timeType and templetId
     * out of it.
     */
    protected String jsonString;
    private View titleBar;
    private FooterTouchListener footerTouchListener;
    private Resources resources;
    /**
     * Makes onLayoutFinished place the footer and ask for history only on its first call for this
     * fragment instance.
     */
    private boolean initialized;
    /**
     * Params used when footerView is added to the root RelativeLayout. onLayoutFinished (tall
     * sheet) or setupFooterLayout builds them; onTouch grows their height when the footer is
     * dragged.
     */
    private RelativeLayout.LayoutParams footerLayoutParams;
    /**
     * Pixel size of summary_report_margin_bottom. It is the collapsed footer height; a drag
     * doubles it and the next sheet touch restores it.
     */
    private int footerMarginBottom;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    /**
     * True from the start to the end of either slide animation. The slide methods skip starting
     * another one while it is set, so show and hide never overlap.
     */
    private boolean animating = false;
    /**
     * Report sent with approve submissions and used to open the approve record screen. The title
     * button reaches the approve menu only when it is non-empty.
     */
    private String reportId;
    private OptionPicker optionPicker;
    /**
     * Becomes true after a successful approve submission (request 10504) or when the record query
     * (10505) returns a record. From then on the title button opens the record screen instead of
     * the approve menu.
     */
    private boolean recordSubmitted;
    protected View settingRootView;
    private GroupManager metaService;
    protected MessageService fileService;
    private Uri fileUri;
    private OptionPicker approvePicker;
    /**
     * Label from the arguments. When non-empty it replaces a section's title in dateText, and
     * openDefaultTitle forwards it to the next summary screen.
     */
    private String timeDesc;
    /**
     * Cell whose appeal screen was opened last; the appeal result replaces its extra JSON.
     */
    private CrmPlanDetailData.Section.Cell currentCell;
    protected SwitchAdapter switchAdapter;
    /**
     * Last report reply with code 1 (request 10496). onItemClick ignores taps until it is set, and
     * the cell handlers read its single section's extra as the base JSON for each tap.
     */
    protected CrmPlanDetailData summaryData;

    @Override
    protected boolean isNotNormalActivity() {
        return false;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.summary_work_order, container, false);
    }

    /**
     * Hook that openTab applies to every tab intent before adding its own extras. Here it returns
     * the same intent unchanged, so a subclass can add extras that the later putExtra calls may
     * still replace.
     */
    public Intent prepareIntent(Intent intent) {
        return intent;
    }

    /**
     * Binds one section into the sheet. A null section or an empty cell list shows the empty view,
     * stops the progress bar and may ask for the history footer instead. Otherwise the title line
     * and the titles plus cells go to bindSheetData, and taps are routed to onItemClick.
     */
    protected void bindSummaryData(CrmPlanDetailData.Section data) {
        if (data == null || data.getCells() == null || data.getCells().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            loadFooterIfNeeded();
            return;
        }
        emptyView.setVisibility(View.GONE);
        // timeDesc is used only when the section itself has a title. Example: title "Week 3" with
        // timeDesc "1–7" shows "1–7"; an empty title leaves dateText as it was.
        if (!StringUtils.isEmpty(data.getTitle()))
            dateText.setText(StringUtils.nullToEmpty(StringUtils.isNotEmpty(timeDesc) ? timeDesc : data.getTitle()));

        spreadSheet.setTitleView(dateText);
        List<CrmPlanDetailData.Section.Cell> list = data.getCells();
        List<String> titleValues = data.getTitles();
        SheetData sheetData = new SheetData();
        sheetData.setTitles(titleValues);
        sheetData.setCells(list);
        bindSheetData(sheetData);
        spreadSheet.setOnItemClickListener(this);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Titles are bound by position from the title list, and each cell by column from its own
     * values list. Every cell therefore needs at least as many values as there are title columns,
     * which padSectionColumns ensures when several sections are merged.
     */
    protected void bindSheetData(SheetData sheetData) {
        spreadSheet.setOnScrollListener(this);
        spreadSheet.setSheetData(sheetData, new SpreadSheet.TitleBinder() {
            @Override
            public void bind(TextView view, Object data, int position) {
                view.setText((CharSequence) ((List) data).get(position));
            }
        }, new SpreadSheet.CellBinder() {
            @Override
            public void bind(TextView view, Object data, int row, int column) {
                CrmPlanDetailData.Section.Cell cell = (CrmPlanDetailData.Section.Cell) data;
                view.setText(cell.getValues().get(column));
                // A cell colour must be a string Color.parseColor accepts, such as "#RRGGBB"; any
                // other non-empty value makes it throw IllegalArgumentException. A coloured cell
                // changes its text colour; a plain cell gets a background, the header colour for
                // header cells and white otherwise.
                if (StringUtils.isNotEmpty(cell.color)) {
                    view.setTextColor(Color.parseColor(cell.color));
                } else {
                    int colorRes = cell.isHeader() ? R.color.bg_table_header : R.color.white;
                    view.setBackgroundColor(getResources().getColor(colorRes));
                }
            }
        });
    }

    /**
     * Sets the back button and title text, then computes hasSwitch. It runs from onViewCreated
     * before the other views are looked up, so it may rely only on arguments read in onCreate.
     */
    protected void setupTitleBar(View root) {
        UIAction.setLeftImageButton(root, R.drawable.ic_back, this);
        TextView titleTv = (TextView) root.findViewById(R.id.title_text);
        titleTv.setText(title);
        if ("5".equals(groupType) || "1".equals(groupType) || "23".equals(groupType) || "2".equals(groupType)){
            if (messageType != null) {
                hasSwitch = ContentHelper.ContentCache.hasApp(getActivity(), groupNumber, messageType, getCurrentUserId(), "1");
            }
        }
        if (messageType == null)
            return;
        if (!"1058".equals(messageType)&&hasSwitch&&isSubReport&&!"1212".equals(messageType)) {
        }
    }

    /**
     * The order matters here. The title bar is set up first; footerView is inflated without a
     * parent and attached later by onLayoutFinished or updateFooter. Rows that only some message
     * types use are looked up conditionally, and setupView runs last so subclasses see every view
     * found here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resources = getResources();

        titleBar = view.findViewById(R.id.title_bar);
        if (isTitleBarHidden()) {
            titleBar.setVisibility(View.GONE);
        } else {
            setupTitleBar(view);
        }

        settingRootView = view.findViewById(R.id.setting_root_view);
        dateText = (TextView) view.findViewById(R.id.tv_date);
        spreadSheet = (SpreadSheet) view.findViewById(R.id.summary_spread_sheet);
        spreadSheet.setOnTableFinishLayoutCallBack(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        // Inflated with no parent, so footerView is outside the hierarchy until
        // spreadSheet.addFooter or updateFooter attaches it. Until then it has no height and
        // initFooterAnimations cannot build its animations.
        footerView = View.inflate(getActivity(), R.layout.summary_sheet_footer, null);
        footerContainer = (LinearLayout) footerView.findViewById(R.id.sheet_footer);
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // appManagerItem stays null when hasHistory is true; showAppManagerItem checks for that.
        if (!hasHistory) {
            appManagerItem = (LinearLayout) view.findViewById(R.id.app_manager_item);
            appManagerItem.setOnClickListener(this);
        }
        // These three views exist only for types "1039" and "1001". onActivityCreated touches
        // workManageItem, workOnCheckBox and appManagerPrincipal only for "1039", so they are
        // found before use.
        if ("1039".equals(messageType) || "1001".equals(messageType)) {
            appManagerPrincipal = (LinearLayout) view.findViewById(R.id.app_manager_principal);
            workManageItem = (LinearLayout) view.findViewById(R.id.work_manage_item);
            workOnCheckBox = (CheckBox) view.findViewById(R.id.chk_is_work_on);
        }
        if (isSwitchVisible()) {
            View btn = view.findViewById(R.id.app_setting);
            btn.setOnClickListener(this);
            UIAction.setItemText(btn, R.string.group_switch_title);
            btn.setVisibility(View.VISIBLE);
        }
        pushSetView = view.findViewById(R.id.push_set);
        keyText = (TextView) view.findViewById(R.id.key);
        TextView valueText = (TextView) view.findViewById(R.id.value);

        // The switch list scrolls horizontally; it becomes visible only once bindSwitchItems gets
        // a non-empty list.
        switchRootView = view.findViewById(R.id.switch_root_view);
        switchList = (RecyclerView) view.findViewById(R.id.switch_list);
        switchList.setHorizontalScrollBarEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        switchList.setLayoutManager(linearLayoutManager);
        setupView(view);
    }

    /**
     * Makes the footer take touch and focus so drags on it reach onTouch, both on the footer and
     * on its inner container. For a top-level report with neither date set, a blank view
     * footerMarginBottom high is added as the sheet's footer, the same height as the collapsed
     * footer.
     */
    private void setupFooter() {
        footerMarginBottom = getResources().getDimensionPixelSize(R.dimen.summary_report_margin_bottom);
        footerView.setFocusableInTouchMode(true);
        footerView.setClickable(true);
        footerView.setFocusable(true);
        footerView.setOnTouchListener(this);
        footerView.findViewById(R.id.footer_container).setOnTouchListener(this);

        if (!isSubReport) {
            if (StringUtils.isEmpty(startDate) && StringUtils.isEmpty(endDate)) {
                View footerFakeView = new View(getActivity());
                footerFakeView.setClickable(false);
                footerFakeView.setFocusable(false);
                footerFakeView.setMinimumHeight(footerMarginBottom);
                spreadSheet.setFooterView(footerFakeView);
            }
        }
    }

    /**
     * Asks for the history list only for top-level reports of a footer-request type. It marks
     * footerRequested so that bindHistoryItems later gives the footer its full-height layout below
     * the settings.
     */
    protected void loadFooterIfNeeded() {
        if (isSubReport)
            return;
        if (isFooterRequestType()) {
            footerRequested = true;
            requestHistoryList(messageType, groupNumber);
        }
    }

    /**
     * Created on first use with the application context, so the manager does not hold the
     * activity.
     */
    protected GroupManager getGroupManager() {
        if (metaService == null) {
            metaService = new GroupManager(getActivity().getApplicationContext());
        }
        return metaService;
    }

    /**
     * Same lazy creation as getGroupManager; onActivityCreated replaces pageService with a fresh
     * instance.
     */
    protected AttendanceRequest getAttendanceRequest() {
        if (pageService == null) {
            pageService = new AttendanceRequest(getActivity().getApplicationContext());
        }
        return pageService;
    }

    protected int getTitleRes() {
        return R.string.summary_title;
    }

    protected boolean isSwitchVisible() {
        if ("1073".equals(messageType)) {
            "5".equals(groupType);
        }
        return false;
    }

    /**
     * Message types whose report, when empty or failed, still leads to a history request.
     * dispatchResponse uses the same test to choose between showing the empty view and asking for
     * history.
     */
    protected boolean isFooterRequestType() {
        return "1181".equals(messageType) || "1152".equals(messageType) ||
                "1196".equals(messageType) || "1005".equals(messageType)
                || "1093".equals(messageType) || "1192".equals(messageType)
                || "1186".equals(messageType) || "1002".equals(messageType)
                || "1123".equals(messageType) || "1049".equals(messageType)
                || "1212".equals(messageType) || "1058".equals(messageType)
                || "1040".equals(messageType) || "1142".equals(messageType)
                || "1003".equals(messageType) || "1046".equals(messageType)
                || "1001".equals(messageType) || "1109".equals(messageType)
                || "10000".equals(messageType) || "1050".equals(messageType);
    }

    /**
     * Sub-reports pass jsonString to requestRecord, which hands it with messageType to
     * requestSubReport. Other reports ask for the summary of the current user for this group, with
     * isAutoJson true.
     */
    protected void loadSummary() {
        if (isSubReport)
            requestRecord(jsonString);
        else
            requestSummaryData(getCurrentUserId(), messageType, groupNumber, true);
    }

    /**
     * An empty group number gives false without a lookup. Otherwise the local member data decides,
     * with the user id passed as both the member and the asking user.
     */
    protected void loadCanEdit(String userId) {
        canEdit = StringUtils.isEmpty(groupNumber) ? false : ContentHelper.GroupMember.isManager(getActivity(), groupNumber, userId, userId);
    }

    protected void requestRecord(String userId) {
        getAttendanceRequest().requestSubReport(messageType, userId, new WeakRefResponseListener(SummaryFragment.this));
    }

    /**
     * The message service is created once with the application context. The reply goes to this
     * fragment's dispatchResponse, where the groupId and msgId stored by openDetail just before
     * the call are opened.
     */
    protected void notifyMessage(String messageId) {
        if (fileService == null) {
            fileService = MessageService.getInstance(getActivity().getApplicationContext());
        }
        fileService.requestParentGroup(messageId, groupNumber, getCurrentUserId(), SummaryFragment.this);
    }

    /**
     * Skipped for sub-reports. The local group record must exist and a message type must be set;
     * school groups (type "5") send an empty parent number, and other groups send their parent
     * number.
     */
    protected void requestGroupApps(String userId) {
        if (isSubReport)
            return;
        ContentHelper.ContentRecord groupInfo = ContentHelper.ContentRecord.query(getActivity(),
                ContentUris2.Groups.CONTENT_URI, groupNumber, userId);
        if (groupInfo != null && !StringUtils.isEmpty(messageType)) {
            String parentNumber = "5".equals(groupInfo.getGroupType()) ? "" : groupInfo.getParentNumber();
            getGroupManager().getIsAppManager(userId, groupInfo.getGroupId(), parentNumber, messageType, userId,
                    new WeakRefResponseListener(this));
        }
    }

    /**
     * Order matters. The footer layout listener is registered before the footer can be laid out.
     * loadCanEdit runs before every canEdit check, updateAutoPushView needs canEdit, and
     * requestDetail comes last so replies find all rows prepared.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().setBackgroundDrawableResource(R.color.bg_item_normal);
        initFooterAnimations();
        String mUserId = getCurrentUserId();
        pageService = new AttendanceRequest(getActivity().getApplicationContext());
        loadCanEdit(mUserId);
        if (canEdit && "1039".equals(messageType) && !"5".equals(groupType)) {
            workManageItem.setVisibility(View.VISIBLE);
            // The stored flag is compared as text with ON. A null flag leaves the checkbox in its
            // layout default.
            String flag = ContentHelper.GroupSetting.queryValue(getActivity(), mUserId, "m_workorder_man_haur", groupNumber);
            ArrayList<ContentHelper.GroupSetting> allSettings = ContentHelper.GroupSetting.query(getActivity(), groupNumber,
                    new String[]{"m_workorder_man_haur"}, mUserId);
            if (allSettings != null && !allSettings.isEmpty()) {
                workManageId = String.valueOf(allSettings.get(0).getId());
            }
            String isOn = String.valueOf(Constants.StatusConstants.ON);
            if (flag != null) {
                if (isOn.equals(flag)) {
                    workOnCheckBox.setChecked(true);
                } else {
                    workOnCheckBox.setChecked(false);
                }
            }
            // The listener is attached after setChecked. Restoring the stored state therefore does
            // not fire onCheckedChanged, which would send a save request.
            workOnCheckBox.setOnCheckedChangeListener(this);
        }
        hideKeyboard();
        updateAutoPushView();
        requestGroupApps(mUserId);

        if ("1039".equals(messageType) && canEdit && !"5".equals(groupType)) {
            appManagerPrincipal.setVisibility(View.VISIBLE);
            appManagerPrincipal.setOnClickListener(this);
        }

        requestDetail();
    }

    /**
     * Shows the push-setting row in two cases; showPushSet must be true and messageType non-empty
     * in both. Group type "2" with "1069" or "1181" shows it when the user's first member record
     * has role "2" or the user can edit. School group "5" with canEdit shows it for "1069", "1181"
     * or "1123". Every other case returns with the row left hidden.
     */
    private void updateAutoPushView() {
        if (null == pushSetView) {
            return;
        }
        if (StringUtils.isEmpty(groupType))
            return;
        String role = null;
        if (showPushSet && !StringUtils.isEmpty(messageType) &&
                ("1069".equals(messageType) || "1181".equals(messageType)) &&
                "2".equals(groupType)) {
            ArrayList<ContentHelper.GroupMember> members = ContentHelper.GroupMember.queryAll(getActivity(),
                    groupNumber, getCurrentUserId());
            if (members != null && !members.isEmpty()) {
                ContentHelper.GroupMember m = members.get(0);
                if (m != null && !StringUtils.isEmpty(m.getRole())) {
                    role = m.getRole();
                }
            }
            // Example: group type "2", type "1069", role "1", canEdit false, so the method returns
            // here and the row stays hidden.
            if ((StringUtils.isEmpty(role) || !"2".equals(role)) && !canEdit) {
                return;
            }
        } else if (showPushSet && !StringUtils.isEmpty(messageType) && canEdit && "5".equals(groupType)) {
            if ("1069".equals(messageType) || "1181".equals(messageType)) {
            } else if ("1123".equals(messageType)) {
            } else {
                return;
            }
        } else {
            return;
        }
        if ("1069".equals(messageType) || "1181".equals(messageType)) {
            // Only "1069" and "1181" reach here. "1181" formats the report title into its label;
            // "1069" gets the fixed label.
            keyText.setText("1181".equals(messageType) || "1186".equals(messageType) ? getString(R.string.model_messay_automatic_push, title) : getString(R.string.course_reading_automatic_push));
            pushSetView.setVisibility(View.VISIBLE);
        } else if ("1123".equals(messageType)) {
            // 考试成绩
            pushSetView.setVisibility(View.VISIBLE);
            keyText.setText(R.string.exam_score_grade_set);

        } else {
            return;
        }
        UIAction.setBackgroundRes(pushSetView, R.drawable.bg_pref_item_divider_none);
        pushSetView.setOnClickListener(this);
    }

    /**
     * Builds one MetaData entry for the work-order key, holding ON or OFF, the group number and
     * the stored setting id when known. It wraps the entry in a container and saves it for the
     * current user while a blocking loading dialog shows.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ArrayList<MetaData> metas = new ArrayList<MetaData>();
        MetaData metaData = new MetaData();
        MetaData meta = new MetaData();

        if (!StringUtils.isEmpty(workManageId)) {
            // workManageId is built from a stored id in onActivityCreated, and here it is parsed
            // back into a Long.
            meta.setId(Long.valueOf(workManageId));
        }
        meta.setKey("m_workorder_man_haur");
        String value = String.valueOf(isChecked ? Constants.StatusConstants.ON : Constants.StatusConstants.OFF);
        meta.setValue(value);
        meta.setGroupNumber(groupNumber);

        metas.add(meta);
        metaData.setMetaDatas(metas);

        showLoadingById(R.string.submitting_data, true);

        // 发送请求
        GroupManager service = new GroupManager(getActivity().getApplicationContext());
        service.saveMetaData(getCurrentUserId(), metaData, new WeakRefResponseListener(SummaryFragment.this));
    }

    /**
     * Most branches only build an intent and break to the startActivity at the end. Branches that
     * open something themselves or show a dialog return instead, so startActivity is not reached
     * with a stale or null intent.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                return;
            case R.id.title_right_btn:
                // "1212" and "1058" both pass msgId; "1212" opens a type list for "121201", while
                // "1058" searches its own type.
                if ("1212".equals(messageType)) {
                    BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, gradeName);
                    args.setCallerType(2);
                    args.setMessageType("121201");
                    args.setAction("type");
                    args.setMsgId(msgId);
                    args.setTitle(StringUtils.nullToEmpty(title));
                    intent = NormalActivity.newTypeListIntent(getActivity(), args);
                } else if ("1046".equals(messageType)) {
                    intent = NormalActivity.newTitleActionIntent(getActivity(), groupId, groupNumber, gradeName, groupType);
                } else if ("1005".equals(messageType) && !StringUtils.isEmpty(reportId) && (canEdit)) {
                    if (!recordSubmitted){
                        showApproveMenu();
                    }else{
                        startActivity(NormalActivity.newApproveRecordIntent(getActivity(), reportId));
                    }
                    return;
                } else if ("1058".equals(messageType)) {
                    BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, gradeName);
                    args.setCallerType(2);
                    args.setMessageType(messageType);
                    args.setAction("type");
                    args.setMsgId(msgId);
                    args.setTitle(StringUtils.nullToEmpty(title));
                    intent = SearchMessage.newIntent(getActivity(), args);
                } else {
                    BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, gradeName);
                    // Notice types search with caller type 12 and the title; others use caller
                    // type 2 without a title.
                    if (Utility.isNoticeType(messageType)) {
                        args.setCallerType(12);
                        args.setTitle(title);
                    } else {
                        args.setCallerType(2);
                    }
                    args.setMessageType(messageType);
                    intent = SearchMessage.newIntent(getActivity(), args);
                }
                break;
            case R.id.app_setting:
                // "1055" and "1186" are checked before the group type. For "1186" a school group
                // opens recitation settings and any other group opens push settings.
                if ("1055".equals(messageType)) {
                    intent = PublishEnterMessageFragment.newIntent(getActivity(), groupNumber, true, null);
                } else if ("1186".equals(messageType)) {
                    intent = "5".equals(groupType) ?
                            RecitationSettingFragment.newIntent(getActivity(), groupNumber, groupId, gradeName, groupType, messageType) :
                            NormalActivity.newPushSettingIntent(getActivity(), groupId, groupNumber, gradeName, groupType, messageType, true);

                } else if ("5".equals(groupType)) {
                    if ("1073".equals(messageType)) {
                        intent = VcLibSettingFragment.newIntent(getActivity(), groupId, groupNumber, gradeName, groupType);
                    } else if ("1002".equals(messageType)) {
                        intent = NoticeSettingFragment.newIntent(getActivity(), groupNumber, groupId, gradeName, groupType, messageType);

                    } else {
                        intent = NormalActivity.newApprovalSettingIntent(getActivity(),
                                groupType,
                                groupNumber, SchoolApprovalSettingFragment.class);
                    }
                } else if("1235".equals(messageType)){
                    // The dialog replaces a screen, so the method returns before the final
                    // startActivity.
                    GroupSwitchDialog.show(getActivity(),getString(R.string.group_switch_title),gradeName,groupNumber,groupId,0);
                    return;
                } else {
                    // Non-school groups open group approval settings with the group id and name
                    // added as extras.
                    intent = NormalActivity.newApprovalSettingIntent(getActivity(),
                            groupType,
                            groupNumber, GroupApprovalSettingFragment.class);
                    intent.putExtra("group_id", groupId);
                    intent.putExtra("group_name", gradeName);
                }
                break;
            case R.id.app_manager_principal:
                intent = NormalActivity.newPrincipalIntent(getActivity(), groupId, groupNumber, gradeName, groupType, messageType);

                break;
            case R.id.app_manager_item:
                intent = NormalActivity.newAppManagerIntent(getActivity(), groupId, groupNumber, gradeName, groupType, title, messageType);
                break;
            // "1123" breaks to the shared startActivity. "1069", "1181" and "1186" start their own
            // intent and return. Group types other than "5" and "2" open nothing, because the
            // intent stays null.
            case R.id.push_set:
                if (StringUtils.isEmpty(messageType)) {
                    return;
                }
                if ("1123".equals(messageType)) {
                    intent = NormalActivity.newExamGradeSetIntent(getActivity(), groupNumber, messageType);
                    break;
                }
                if ("1069".equals(messageType) || "1181".equals(messageType) || "1186".equals(messageType)) {
                    if ("5".equals(groupType)) {
                        intent = NormalActivity.newSchoolPushSettingIntent(getActivity(), groupId, groupNumber, gradeName, groupType, messageType);
                    } else if ("2".equals(groupType)) {
                        intent = NormalActivity.newPushSettingIntent(getActivity(), groupId, groupNumber, gradeName, groupType, messageType, true);
                        intent.putExtra("app_name", getString(R.string.recitation_title));
                    }
                    if (intent != null) {
                        intent.putExtra("app_name", StringUtils.nullToEmpty(title));
                        startActivity(intent);
                    }
                }
                return;
            // 历史条目视图的点击id
            case 305414945:
                // Each history row carries its item as its tag (set in bindHistoryItems); a row
                // without one is ignored.
                HistoryMessageResp.Data.Item tag = (HistoryMessageResp.Data.Item) v.getTag();
                if (tag != null) {
                    openMessageList(tag, title, groupType, gradeName, messageType, groupNumber, true);
                }
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * The reply comes back under request id 10496, which is handled in dispatchResponse.
     */
    public void requestSummaryData(String userId, String msgType, String groupNumber, boolean isAutoJson) {
        AttendanceRequest service = getAttendanceRequest();
        service.requestSummary(userId, msgType, groupNumber, isAutoJson, new WeakRefResponseListener(this));
    }

    /**
     * The reply is read by bindHistoryItems (request 10497); a weak-reference listener is used, so
     * a destroyed fragment is not kept alive by the request.
     */
    public void requestHistoryList(String msgType, String groupNumber) {
        AttendanceRequest service = getAttendanceRequest();
        service.requestHistory(msgType, groupNumber, new WeakRefResponseListener(this));
    }

    /**
     * Reads the arguments once. A non-empty jsonString replaces group_number with its "groupId"
     * field. The JSON dates are used only when both date arguments are empty. Example: no dates
     * and {"groupId":"7","startDate":"a","endDate":"b"} give groupNumber "7", startDate "a" and
     * endDate "b".
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            gradeName = bundle.getString("grade_name");
            messageType = bundle.getString("message_type");
            groupNumber = bundle.getString("group_number");
            groupId = bundle.getString("group_id");
            isSubReport = bundle.getBoolean("is_sub_report");
            jsonString = bundle.getString("json_string");
            if (!StringUtils.isEmpty(jsonString)) {
                groupNumber = getJsonField(jsonString, "groupId");
                getJsonField(jsonString, "isNeedApprove");
            }
            startDate = bundle.getString("start_time");
            endDate = bundle.getString("end_time");
            if (StringUtils.isEmpty(startDate) && StringUtils.isEmpty(endDate)) {
                if (!StringUtils.isEmpty(jsonString)) {
                    startDate = getJsonField(jsonString, "startDate");
                    endDate = getJsonField(jsonString, "endDate");
                }
            }
            hasHistory = bundle.getBoolean("has_history");
            groupType = bundle.getString("group_type");
            // The key is spelled the same way in openMessageList, which sets it to false; both
            // places must change together.
            showPushSet = bundle.getBoolean("summmary_show_push_set", true);
            timeDesc = bundle.getString("time_desc");
        }
    }

    /**
     * Replies can arrive after the fragment is removed, so they are dropped unless it is still
     * added. Each case reads response data as the type its request yields; ids not listed go to
     * the base class.
     */
    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded())
            return;
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 10497:
                bindHistoryItems(response);
                return;
            case 10502:
                dispatchError(response);
                return;
            case 10496:
                CrmPlanDetailData data = (CrmPlanDetailData) response.getData();
                // A missing reply or a code other than 1: footer-request types ask for history,
                // and the rest hide progress and show the empty view.
                if (data == null || data.getCode() != 1) {
                    if(isFooterRequestType()){
                        loadFooterIfNeeded();
                    }else {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        if (emptyView != null)
                            emptyView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                summaryData = data;
                List<CrmPlanDetailData.Section> listData = null;
                // Top-level reports of a no-detail type bind no report rows. listData stays null,
                // so showSheetData shows the empty view. Example: "1040" then triggers
                // loadFooterIfNeeded, because it is also a footer-request type.
                if ((!isSubReport && isNoDetailType())) {

                } else {
                    // A single section wins over the section list; only when it is null are the
                    // sections merged by showSheetData.
                    if (summaryData.getSection() != null) {
                        bindSummaryData(summaryData.getSection());
                        return;
                    } else {
                        listData = summaryData.getSections();
                    }
                }
                showSheetData(listData);

                break;

            // A successful reply with any apps passes ON, otherwise OFF. A failed reply leaves the
            // row untouched.
            case 309:
                GroupResp groupRet = (GroupResp) response.getData();
                if (groupRet != null && groupRet.getCode() == 1) {
                    if (groupRet.getApps() == null || groupRet.getApps().isEmpty()) {
                        showAppManagerItem(Constants.StatusConstants.OFF);
                    } else {
                        showAppManagerItem(Constants.StatusConstants.ON);
                    }
                }
                break;
            case 1034:
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if (messageListResp != null && messageListResp.getCode() == 1) {
                    Message messsage = messageListResp.getMessage();
                    final String type = messsage != null ? messsage.getStatus() : null;
                    Long messageId = messsage != null ? messsage.getId() : null;
                    // A parent message with status "d" or without an id counts as deleted.
                    // Otherwise the message stored by openDetail opens only when both groupId and
                    // msgId are set.
                    if ("d".equals(type) || messageId == null) {
                        showShortToastRes(R.string.notify_list_parent_msg_deleted);
                    } else {
                        if (!StringUtils.isEmpty(groupId) && !StringUtils.isEmpty(msgId)) {
                            openMessage(groupId, msgId);
                        }
                    }
                } else {
                    UIAction.handleResponseError(SummaryFragment.this, getActivity(), response, 0);
                }
                break;
            case 10498:
                dismissLoadingDialog();
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    UIAction.handleResponseError(SummaryFragment.this, getActivity(), response, 0);
                }
                break;
            // A null record means the submission failed. Otherwise the title button switches to
            // opening the approve record.
            case 10504:
                dismissLoadingDialog();
                CrmPlanDetailData.ApproveRecord request = (CrmPlanDetailData.ApproveRecord) response.getData();
                if (request == null){
                    UIAction.handleResponseError(SummaryFragment.this, getActivity(), response, 0);
                }else {
                    recordSubmitted = true;
                    UIAction.setRightTextButton(getView(), R.string.evaluation_approve_record, this);
                }
                break;
            // The query result decides the title button: no record shows the approve label, and an
            // existing record marks it submitted and shows the record label.
            case 10505:
                CrmPlanDetailData.ApproveRecord response2 = (CrmPlanDetailData.ApproveRecord) response.getData();
                if (response2 == null) {
                    UIAction.handleResponseError(SummaryFragment.this, getActivity(), response, 0);
                } else if (response2.record == null){
                    UIAction.setRightTextButton(getView(), R.string.evaluation_approve_title, this);
                }else {
                    recordSubmitted = true;
                    UIAction.setRightTextButton(getView(), R.string.evaluation_approve_record, this);
                }
                break;
            // Closes this screen with an empty result intent after the loading dialog is
            // dismissed.
            case 8457:
                dismissLoadingDialog();
                returnResult(new Intent());
                break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    /**
     * Fills the footer from a history reply and returns silently on a failed reply, missing data
     * or no items. The container is cleared first, so a second reply replaces the rows instead of
     * adding to them. Items typed "section" become plain separators; all others become clickable
     * rows showing name and count.
     */
    protected void bindHistoryItems(Response response) {
        HistoryMessageResp data = (HistoryMessageResp) response.getData();
        if (data == null || data.getCode() != 1) {
            return;
        }

        HistoryMessageResp.Data history = data.getData();
        if (history == null)
            return;
        List<HistoryMessageResp.Data.Item> items = history.getItems();
        if (items == null || items.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        footerView.findViewById(R.id.tv_more_message).setVisibility(View.VISIBLE);
        footerContainer.removeAllViews();
        for (HistoryMessageResp.Data.Item item : items) {
            View view;
            String type = item.getType();
            //不是section时显示历史条目
            if (StringUtils.isEmpty(type) || !StringUtils.isSame(type, "section")) {
                view = inflater.inflate(R.layout.item_history_message, null);
                TextView dateText = (TextView) view.findViewById(R.id.tv_history_date);
                TextView dataText = (TextView) view.findViewById(R.id.tv_data_count);
                String date = StringUtils.nullToEmpty(item.getName());
                dateText.setText(date);
                String count = item.getCount();
                dataText.setText(StringUtils.nullToEmpty(count));

                // This fixed id routes the row's taps to the matching case in onClick, and the tag
                // hands it the item.
                view.setId(305414945);
                view.setTag(item);
                view.setOnClickListener(this);
            } else {
                view = inflater.inflate(R.layout.list_section_item, null);
            }
            footerContainer.addView(view);
        }
        // Example: footer already inside a short sheet (footerShown) and no full-height request,
        // so nothing moves. Otherwise updateFooter attaches it to the root, using the full-height
        // layout when footerRequested is set.
        if (!footerShown || footerRequested)
            updateFooter(footerRequested);
    }

    /**
     * Hides only a footer that updateFooter has marked attached (tag true) and that is visible,
     * and only while no animation runs. The hide animation sets it GONE when it ends.
     */
    private void slideFooterOut() {
        if (!isAdded() || getView() == null)
            return;
        Boolean footerInited = (Boolean) footerView.getTag(R.id.tag);
        if (footerView.getVisibility() == View.VISIBLE && footerInited != null && footerInited) {
            if (hideAnimation != null && !animating)
                footerView.startAnimation(hideAnimation);
        }
    }

    /**
     * The reverse of slideFooterOut: only an attached, GONE footer slides back in, and the
     * animation makes it VISIBLE at its end.
     */
    private void slideFooterIn() {
        if (!isAdded() || getView() == null)
            return;
        Boolean footerInited = (Boolean) footerView.getTag(R.id.tag);
        if ((footerView.getVisibility() == View.GONE) && footerInited != null && footerInited) {
            if (showAnimation != null && !animating)
                footerView.startAnimation(showAnimation);
        }
    }

    /**
     * Opens the message without its group entry; gradeName is passed as the group's name.
     */
    private void openMessage(String groupId, String msgId) {
        Intent intent = ViewMessage.newIntent(getActivity(), groupId, groupNumber, null, gradeName, msgId);
        ViewMessage.setShowGroupEntry(intent, false);
        startActivity(intent);
    }

    /**
     * Waits for the footer's first layout because its height is known only then. The listener
     * removes itself, so the two animations are built once. Until then both are null and the slide
     * methods do nothing.
     */
    private void initFooterAnimations() {
        footerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                footerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Slides from its place down by its own height over 300 ms; showAnimation is the
                // mirror image, rising from that offset.
                hideAnimation = new TranslateAnimation(0, 0, 0, footerView.getHeight());
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        if (footerView != null) {
                            footerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                hideAnimation.setDuration(300);

                showAnimation = new TranslateAnimation(0, 0, footerView.getHeight(), 0);
                showAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        if (footerView != null) {
                            footerView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                showAnimation.setDuration(300);
            }
        });
    }

    /**
     * Runs on the first layout only. If the sheet's default height is below the
     * spread_sheet_default_height dimension, the footer goes inside the sheet. Otherwise root
     * params are made, sheet-wide and footerMarginBottom high at the bottom. Example: 300 px under
     * a 600 px limit puts it inside the sheet. Then history is requested unless hasHistory or a
     * sub-report.
     */
    @Override
    public void onLayoutFinished(int defaultWidth, int defaultHeight) {
        if (!initialized) {
            if ((float) defaultHeight < resources.getDimensionPixelSize(R.dimen.spread_sheet_default_height)) {
                footerShown = true;
                spreadSheet.addFooter(footerView);
            } else {
                footerMarginBottom = getResources().getDimensionPixelSize(R.dimen.summary_report_margin_bottom);
                footerLayoutParams = new RelativeLayout.LayoutParams(spreadSheet.getWidth(), footerMarginBottom);
                footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                footerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                setupFooter();
            }
            if (!hasHistory && !isSubReport) {
                requestHistoryList(messageType, groupNumber);
            }
            initialized = true;
        }
    }

    /**
     * Chooses the full-height layout (setupFooterLayout) or the bottom strip (setupFooter), then
     * re-adds footerView to the root view with footerLayoutParams. The tag set afterwards marks it
     * attached, which the slide and touch handlers check.
     */
    protected synchronized void updateFooter(boolean isMoveLayout) {
        if (isMoveLayout) {
            setupFooterLayout();
        } else {
            setupFooter();
        }
        if (isAdded() && getView() != null) {
            ViewGroup contentView = (ViewGroup) getView();
            // Removing first keeps a second call from adding the same view twice, which
            // ViewGroup.addView rejects with IllegalStateException.
            contentView.removeView(footerView);
            contentView.addView(footerView, footerLayoutParams);
            footerView.setTag(R.id.tag, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the flag means a recreated view places the footer normally until history is
        // asked for again after an empty report.
        footerRequested = false;
    }

    /**
     * Sizes the footer to fill the space under the settings. The height is the footer's measured
     * height minus the settings, title bar, status bar, footer label and a margin. Example: 2000 −
     * 200 − 150 − 60 − 50 − 40 = 1500 px. Without settings or title views it falls back to
     * footerMarginBottom. The empty view is hidden so the footer replaces it.
     */
    protected void setupFooterLayout() {
        TextView historyContainer = ((TextView) footerView.findViewById(R.id.tv_more_message));
        historyContainer.setText(getTitleResId());
        if (emptyView != null) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
        int footerHeight = 0;
        if (settingRootView != null && titleBar != null) {
            // A 0 MeasureSpec is UNSPECIFIED, so the footer measures at the size its content
            // wants.
            footerView.measure(0, 0);
            footerHeight = footerView.getMeasuredHeight() - settingRootView.getHeight()
                    - titleBar.getHeight()
                    - SoftHideKeyBoardUtils.getStatusBarHeight(getActivity())
                    - historyContainer.getHeight()
                    - getResources().getDimensionPixelSize(R.dimen.chat_bubble_left_margin_left);
        } else {
            footerHeight = getResources().getDimensionPixelSize(R.dimen.summary_report_margin_bottom);
        }
        footerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
        footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerLayoutParams.addRule(RelativeLayout.BELOW, R.id.setting_root_view);
        footerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    /**
     * The flag is not read; the row is shown whenever the user can edit and the row was found
     * (only when hasHistory is false).
     */
    protected void showAppManagerItem(int flag) {
        if (canEdit) {
            if (appManagerItem != null) {
                appManagerItem.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On a drag move over an attached footer that is not yet expanded, the height doubles to 2 ×
     * footerMarginBottom (for example 120 → 240 px). The sheet then gets FooterTouchListener, so
     * its next touch collapses the footer. The expanding move is consumed; other events pass on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (getView() != null) {
                if (footerLayoutParams.height != footerMarginBottom * 2) {
                    Boolean footerInited = (Boolean) footerView.getTag(R.id.tag);
                    if (footerInited != null && footerInited) {
                        footerLayoutParams.height = 2 * footerMarginBottom;
                        footerView.setLayoutParams(footerLayoutParams);
                        if (footerTouchListener == null) {
                            footerTouchListener = new FooterTouchListener();
                        }
                        spreadSheet.setOntouchListener(footerTouchListener);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The sheet reports whether its list part scrolled. List scrolling hides the footer, and any
     * other scroll brings it back.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, boolean isList) {
        if (isList) {
            slideFooterOut();
        } else {
            slideFooterIn();
        }
    }

    @Override
    public void onFooterToggle(boolean isShow) {
        if (!isShow) {
            slideFooterOut();
        } else {
            slideFooterIn();
        }
    }

    /**
     * A null or empty list, or a layout without the switch list, leaves the switch row hidden. The
     * adapter is made on the first call and then reused.
     */
    protected void bindSwitchItems(List<SwitchItem> itemList) {
        if (switchList == null || itemList == null || itemList.isEmpty())
            return;
        if (switchAdapter == null) {
            switchAdapter = new SwitchAdapter(itemList, getActivity());
        }

        switchList.setAdapter(switchAdapter);
        switchAdapter.setSwitchItemListener(this);
        switchRootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemsChanged(View view, int position, List<SwitchItem> items) {
    }

    /**
     * Installed on the sheet by onTouch after the footer expands. The first sheet touch while the
     * footer is attached and expanded collapses it to footerMarginBottom, removes this listener
     * and consumes the touch. An already collapsed footer lets the touch through.
     */
    class FooterTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isAdded() || getView() == null)
                return false;
            Boolean footerInited = (Boolean) footerView.getTag(R.id.tag);
            if (footerInited != null && footerInited) {
                ViewGroup.LayoutParams params = footerView.getLayoutParams();
                if (params.height == footerMarginBottom)
                    return false;
                params.height = footerMarginBottom;
                footerView.setLayoutParams(params);
                spreadSheet.setOntouchListener(null);
                return true;
            }
            return false;
        }
    }

    /**
     * Parses fieldStr with Gson and returns the named top-level field as a string. Input that is
     * not a JSON object, or lacks the field, gives null. Malformed JSON makes the parser throw,
     * and an object, array or JSON null value makes getAsString throw. Example: {"groupId":12}
     * with "groupId" gives "12".
     */
    private String getJsonField(String fieldStr, String fieldName) {
        if (StringUtils.isEmpty(fieldStr))
            return null;
        JsonElement json = new JsonParser().parse(fieldStr);
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.has(fieldName)) {
                for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                    if (fieldName.equals(entry.getKey())) {
                        return entry.getValue().getAsString();
                    }
                }
            }
        }

        return null;
    }

    /**
     * For these types a top-level report binds no rows, and history screens opened from it are
     * flagged as sub-reports.
     */
    private boolean isNoDetailType() {
        return "1040".equals(messageType) || "1046".equals(messageType) || "1001".equals(messageType)|| "1109".equals(messageType)|| "1050".equals(messageType);
    }

    /**
     * History rows of these types open a chart web page built by ChartUrlBuilder instead of a
     * history list.
     */
    private boolean isEvaluationType() {
        return "1142".equals(messageType) || "1005".equals(messageType);
    }

    /**
     * History screens opened for these types get the push-setting row turned off.
     */
    private boolean isPushSetType(String messageType) {
        return "1181".equals(messageType) ||
                "1069".equals(messageType) ||
                "1186".equals(messageType) ||
                "1002".equals(messageType) ||
                "1123".equals(messageType);
    }

    /**
     * Mutates the sections in place. A section with fewer titles than size gets empty titles
     * appended up to size, and every cell in it gets one empty value per added title, so a cell's value count grows together
     * with its section's title count. The lists returned by getTitles() and getValues() must
     * therefore be mutable.
     */
    private void padSectionColumns(List<CrmPlanDetailData.Section> secions, int size) {
        for (CrmPlanDetailData.Section section : secions) {
            List<String> titles = section.getTitles();
            // Example: sections with 3 and 5 titles padded to 5 give the first two empty titles,
            // and each of its cells two empty values; the second is untouched.
            while (titles.size() < size) {
                titles.add("");
                for (final CrmPlanDetailData.Section.Cell cell : section.getCells()) {
                    cell.getValues().add("");
                }
            }
        }
    }

    /**
     * Widest title count across the sections; an empty list gives 0, and sections of 2, 5 and 3
     * titles give 5.
     */
    private int maxColumnCount(List<CrmPlanDetailData.Section> secions) {
        int maxColumnn = 0;
        for (CrmPlanDetailData.Section section : secions) {
            if (section.getTitles().size() > maxColumnn)
                maxColumnn = section.getTitles().size();
        }
        return maxColumnn;
    }

    /**
     * Needs the cell's extra. A missing gradeName is taken from the first value of the first cell
     * of the single report section and kept in the field. extensionType "2" opens the assess
     * report with dates, extension and optional queryType. Any other value opens a "1005" history
     * list, which needs "userId" and "timeType" in the extra.
     */
    private void openAssessReport(CrmPlanDetailData.Section.Cell cell) {
        JsonObject extra = cell.getExtra();
        if (extra == null)
            return;
        final String extensionType = JsonParser2.has(extra, "extensionType") ? JsonParser2.get(extra, "extensionType").getAsString() : null;
        final String timeType = JsonParser2.has(extra, "extension") ? JsonParser2.get(extra, "extension").getAsString() : null;
        if (gradeName == null) {
            CrmPlanDetailData.Section firstSection = summaryData.getSection();
            if (firstSection == null)
                return;
            List<CrmPlanDetailData.Section.Cell> cellList = firstSection.getCells();
            if (cellList == null || cellList.isEmpty())
                return;
            gradeName = cellList.get(0).getValues().get(0);
        }
        if ("2".equals(extensionType)) {
            String curSate = JsonParser2.has(extra, "queryType").booleanValue() ? extra.get("queryType").getAsString() : null;
            Intent datail = NormalActivity.newAssessReportIntent(getActivity(), startDate, gradeName, messageType, groupNumber, groupType, hasHistory, null,startDate,endDate, timeType,curSate);
            if (JsonParser2.has(extra, "userId"))
                datail.putExtra("userId", JsonParser2.get(extra, "userId").getAsString());
            if (JsonParser2.has(extra, "timeType"))
                datail.putExtra("timeType", JsonParser2.get(extra, "timeType").getAsString());
            datail.putExtra("has_history", true);
            startActivity(datail);
        } else {
            BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, gradeName);
            args.setCallerType(2);
            args.setAction("history");
            args.setMessageType("1005");
            args.setExtension(timeType);
            args.setMsgId(extra.get("userId").getAsString());
            args.setStartTime(startDate);
            args.setEndTime(endDate);
            args.setGroupType(groupType);
            args.setTimeType(extra.get("timeType").getAsString());
            Intent intent = NormalActivity.newHistoryIntent(getActivity(), args);
            startActivity(intent);
        }
    }

    /**
     * The cell's extra is read directly, so it must be present. Dates in the single report
     * section's extra overwrite the fragment's startDate and endDate, and later taps use them too.
     * The first row title goes along as the extension of a "1111" list for that user.
     */
    private void openWipedList(CrmPlanDetailData.Section.Cell cell) {
        String userId = null;
        JsonObject extra = cell.getExtra();
        if (extra.has("userId")) {
            userId = extra.get("userId").getAsString();
        }
        CrmPlanDetailData.Section firstSection = summaryData.getSection();
        if (firstSection != null) {
            JsonObject sec = firstSection.getExtra();
            if (sec.has("startDate"))
                startDate = sec.get("startDate").getAsString();
            if (sec.has("endDate"))
                endDate = sec.get("endDate").getAsString();
        }

        List<String> cells = cell.getRowTitles();
        String date = cells.get(0);
        BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, gradeName);
        args.setStartTime(startDate);
        args.setEndTime(endDate);
        args.setCallerType(2);
        args.setMessageType("1111");
        args.setUserId(StringUtils.nullToEmpty(userId));
        args.setExtension(date);
        args.setTitle(getString(R.string.expenditure));
        Intent intent = NormalActivity.newWipedListIntent(getActivity(), args, false, userId, 1, null);
        startActivity(intent);
    }

    /**
     * The merged section-plus-cell JSON must hold "msgId". Types "1181" and "1186" open the essay
     * or recitation detail; the others also need "groupId". A message in the local store opens at
     * once. Otherwise groupId and msgId are stored and the parent group is asked for, and
     * dispatchResponse opens the message when the reply arrives.
     */
    private void openDetail(CrmPlanDetailData.Section.Cell cell) {
        if (cell == null)
            return;
        JsonObject extra = getJsonObject(cell,summaryData.getSection() == null ? null : summaryData.getSection().getExtra());
        JsonElement msgElement = extra.get("msgId");
        if (msgElement == null)
            return;
        if ("1181".equals(messageType)||"1186".equals(messageType)) {
            openEssayDetail(cell,msgElement.getAsString(),messageType);
            return;
        }
        JsonElement groupElement = extra.get("groupId");
        if (groupElement == null)
            return;
        // getJsonObject returns a new object, so removing "appName" does not touch the cell's own
        // extra.
        extra.remove("appName");
        if (fileUri == null) {
            fileUri = MessageService.getMessageUri(groupNumber);
        }
        boolean idFoundOnly = ContentHelper.ChannelRecord.exists(getActivity(), fileUri, msgElement.getAsString(), getCurrentUserId());
        String newGroupId = groupElement.getAsString();
        if (idFoundOnly) {
            openMessage(newGroupId, msgElement.getAsString());
        } else {
            groupId = newGroupId;
            msgId = msgElement.getAsString();
            hideKeyboard();
            notifyMessage(msgId);
        }
    }

    /**
     * Opens a list from the merged JSON. A "groupName" counts only when "groupId" is present, and
     * the fragment's group is used when there is none. Type "1143" is rewritten to "114301" before
     * the JSON is passed on. For type "1002" a school group is sent as group type "2".
     */
    private void openList(CrmPlanDetailData.Section.Cell cell) {
        JsonObject extra = getJsonObject(cell,summaryData.getSection() == null ? null : summaryData.getSection().getExtra());
        String groupName = gradeName;
        String openGroupId = null, type = null, openItemMsgId = null;
        if (extra.has("groupId")) {
            openGroupId = extra.get("groupId").getAsString();
            if (extra.has("groupName")) {
                groupName = extra.get("groupName").getAsString();
            }
        }

        if (extra.has("type")) {
            type = extra.get("type").getAsString();
            if ("1143".equals(type)) {
                extra.addProperty("type", "114301");
            }
        }
        if (extra.has("msgId"))
            openItemMsgId = extra.get("msgId").getAsString();
        String newOpenGroupId = openGroupId == null ? this.groupId : openGroupId;
        extra.remove("appName");
        BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(newOpenGroupId, groupNumber, "1002".equals(type) && "5".equals(groupType) ? "2" : groupType, gradeName);
        args.setCallerType(16);
        // "1192", and "1002" outside group type "23", pass only the non-empty filters. "1212"
        // opens the type list at once. Every other type passes the whole JSON as params.
        if ("1192".equals(type) || ("1002".equals(type) && !"23".equals(groupType))) {
            if (extra != null && extra.has("categoryId")) {
                String categoryIdStr = extra.get("categoryId").getAsString();
                if (!StringUtils.isEmpty(categoryIdStr))
                    args.setCategoryId(categoryIdStr);
            }
            if (extra != null && extra.has("userId")) {
                String userIdStr = extra.get("userId").getAsString();
                if (!StringUtils.isEmpty(userIdStr))
                    args.setUserId(userIdStr);
            }
            if (extra != null && extra.has("startDate")) {
                // These locals shadow the fields, so the fragment's own dates stay unchanged.
                String startDate = extra.get("startDate").getAsString();
                if (!StringUtils.isEmpty(startDate))
                    args.setStartDate(startDate);
            }
            if (extra != null && extra.has("endDate")) {
                String endDate = extra.get("endDate").getAsString();
                if (!StringUtils.isEmpty(endDate))
                    args.setEndDate(endDate);
            }
        } else if ("1212".equals(type)) {
            args.setCallerType(2);
            args.setMessageType("121201");
            args.setAction("type");
            args.setMsgId(openItemMsgId);
            args.setTitle(title);
            Intent intent = NormalActivity.newTypeListIntent(getActivity(), args);
            startActivity(intent);
            return;
        } else
            args.setParams(extra);

        args.setTitle(title);
        args.setGroupName(groupName);
        args.setMessageType(messageType);
        if ("1170".equals(messageType)) {
            JsonElement msgJsonEle = cell.getExtra().get("msgJson");
            if (msgJsonEle != null) {
                args.setMsgJson(msgJsonEle.getAsString());
            }
        }
        Intent intent = null;
        // "1203" and "1306" open a message table marked with their type. "1234" searches messages
        // related to the row's msgId. Everything else opens a search table set up by
        // applySearchArgs for this message type.
        if ("1203".equals(type) || "1306".equals(type)) {
            intent = NormalActivity.newMessageTableIntent(getActivity(), args);
            intent.putExtra("from_where", type);
        } else if ("1234".equals(type)) {
            args.setRelatedMsgId(openItemMsgId);
            args.setMessageType(messageType);
            args.setTitle(StringUtils.nullToEmpty(title));
            intent = SearchMessage.newIntent(getActivity(), args);
        }
        else {
            Utility.applySearchArgs(args, messageType);
            intent = SearchMessage.newTableIntent(getActivity(), args);
            intent.putExtra("from_where", "SummaryFragment");
        }
        startActivity(intent);
    }

    /**
     * The result is a new object. Cell keys replace section keys of the same name; for example
     * section {"type":"a","groupId":"1"} and cell {"type":"b"} merge to type "b" with groupId "1".
     * "excels" is dropped. The merged object is then read into SummaryParams and written back with
     * JsonUtils' Gson, and that round-tripped object is what is returned.
     */
    protected JsonObject getJsonObject(CrmPlanDetailData.Section.Cell cell, JsonObject baseJson) {
        JsonObject extra = new JsonObject();
        //把一级的json放到二级中去，二级中相同的字段会覆盖一级的值
        if (baseJson != null) {
            Set<Map.Entry<String, JsonElement>> baseSet = baseJson.entrySet();
            if (baseSet != null) {
                for (Map.Entry<String, JsonElement> entry : baseSet) {
                    extra.add(entry.getKey(), entry.getValue());
                }
            }
        }
        if (cell != null && cell.getExtra() != null) {
            Set<Map.Entry<String, JsonElement>> secondSet = cell.getExtra().entrySet();
            if (secondSet != null) {
                for (Map.Entry<String, JsonElement> entry : secondSet) {
                    extra.add(entry.getKey(), entry.getValue());
                }
            }
        }

        if (extra.has("excels"))
            extra.remove("excels");

        //校验数据字段类型是否和所需要的类型一致
        SummaryParams jsonBean = JsonUtils.getGson().fromJson(extra.toString(), SummaryParams.class);
        String trueJsonStr = JsonUtils.getGson().toJson(jsonBean);
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(trueJsonStr);
        if (element.isJsonObject()) {
            JsonObject resultJsonObject = element.getAsJsonObject();
            //去除值为0的parentId和userId
            if(resultJsonObject.has("parentId") && 0 == resultJsonObject.get("parentId").getAsLong()){
                resultJsonObject.remove("parentId");
            }
            if(resultJsonObject.has("userId") && 0 == resultJsonObject.get("userId").getAsLong()){
                resultJsonObject.remove("userId");
            }
            return resultJsonObject;
        } else {
            return new JsonObject();
        }
    }

    /**
     * Routes a tap by the cell's type, and a "custom" cell by its customAction. A null or unknown
     * type opens the default detail; an unknown customAction does nothing. Taps before a report
     * reply is stored are ignored.
     */
    @Override
    public void onItemClick(int position, Object item) {
        CrmPlanDetailData.Section.Cell cell = (CrmPlanDetailData.Section.Cell) item;
        if (cell == null || summaryData == null)
            return;

        String type = cell.getType();
        String customAction = cell.customAction;
        if ("table".equals(type)) {
            openDefaultDetail(cell);
        } else if ("list".equals(type)) {
            openList(cell);
        } else if ("detail".equals(type)) {
            openDetail(cell);
        } else if ("url".equals(type)) {
            openUrl(cell);
        } else if ("custom".equals(type)) {
            if ("assess_report".equals(customAction)) {
                openAssessReport(cell);
            } else if ("wipedList".equals(customAction)) {
                openWipedList(cell);
            } else if ("url".equals(customAction)) {
                openUrl(cell);
            } else if ("workAttendanceAppeal".equals(customAction)) {
                startAttendanceAppeal(cell);
            } else if ("workAttendanceApprove".equals(customAction)) {
                showApproveDialog(cell);
            }
        } else if ("tab".equals(type)) {
            openTab(cell);
        } else if ("photo".equals(type)) {
            openPhoto(cell);
        } else {
            openDefaultDetail(cell);
        }
    }

    /**
     * Merges all sections into the first section's cell list and binds that section. Columns are
     * padded to the widest section. Each later section adds a marker cell flagged as second title,
     * a non-clickable row of its titles, and its cells. secondPos maps the marker's position to
     * the section title, and key -1 holds the first section's title.
     */
    private void showSheetData(List<CrmPlanDetailData.Section> listData) {
        if (listData == null || listData.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            loadFooterIfNeeded();
            return;
        }

        CrmPlanDetailData.Section first = listData.get(0);
        List<CrmPlanDetailData.Section.Cell> cellList = first.getCells();
        // Example: sections A (2 cells) and B (3 cells) give A's list [a1, a2, marker, titles, b1,
        // b2, b3] and secondPos {-1: A's title, 2: B's title}. The lists in summaryData change in
        // place.
        padSectionColumns(listData, maxColumnCount(listData));
        final SparseArray<String> secondPos = new SparseArray<String>();
        secondPos.put(-1, first.getTitle());
        for (int i = 1; i < listData.size(); i++) {
            CrmPlanDetailData.Section section = listData.get(i);
            List<CrmPlanDetailData.Section.Cell> temp = new ArrayList<>(1);
            CrmPlanDetailData.Section.Cell secondTitle = new CrmPlanDetailData.Section.Cell();
            secondTitle.setSecondTitle(true);
            temp.add(secondTitle);
            CrmPlanDetailData.Section.Cell title = new CrmPlanDetailData.Section.Cell();
            title.setClickable(false);
            title.setHighlight(false);
            List<String> thirdTitle = section.getTitles();
            title.setRowTitles(thirdTitle);
            List<CrmPlanDetailData.Section.Cell> section1 = section.getCells();
            cellList.addAll(temp);
            secondPos.put(cellList.indexOf(temp.get(0)), section.getTitle());
            cellList.add(title);
            cellList.addAll(section1);
        }
        spreadSheet.setSecondTitle(secondPos);
        bindSummaryData(first);
    }

    /**
     * The tapped cell is stored before the type check, but the appeal screen opens only for type
     * "123703". The cell's extra JSON and the "status" argument go with it. JSON returned in the
     * result's "json" extra replaces the stored cell's extra.
     */
    private void startAttendanceAppeal(CrmPlanDetailData.Section.Cell cell) {
        currentCell = cell;
        if (!"123703".equals(messageType))
            return;
        final String status = getArguments().getString("status");
        Intent intent = AttendanceAppealFragment.newIntent(getActivity(), cell.getExtra().toString());
        intent.putExtra("status", status);
        startActivityForResultWithCallback(intent, 45082, new ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                String json = data.getStringExtra("json");
                if(StringUtils.isNotEmpty(json)){
                    JsonObject param = JsonParser2.parse(json).getAsJsonObject();
                    currentCell.setExtra(param);
                }
            }
        });
    }

    /**
     * The picker is built once with three options. Options 1 and 2 submit that number as the
     * approve result for reportId, wrapped as the record of an outer ApproveRecord, under a
     * non-cancellable loading dialog. Option 3 opens the approve record screen.
     */
    private void showApproveMenu() {
        if (optionPicker == null) {
            optionPicker = new OptionPicker(getActivity());
            optionPicker.addOption(1, R.string.evaluation_approve_pass);
            optionPicker.addOption(2, R.string.evaluation_approve_no);
            optionPicker.addOption(3, R.string.evaluation_approve_record);
            optionPicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {

                    int id = item.getId();
                    switch (id){
                        case 1:
                        case 2:
                            CrmPlanDetailData.ApproveRecord record = new CrmPlanDetailData.ApproveRecord();
                            record.reportId = reportId;
                            record.approveResult = id;
                            CrmPlanDetailData.ApproveRecord data = new CrmPlanDetailData.ApproveRecord();
                            data.record = record;
                            hideKeyboard();
                            showLoadingById(R.string.submitting_data, false);
                            AttendanceRequest request = getAttendanceRequest();
                            request.submitApprove(groupNumber, data, new WeakRefResponseListener(SummaryFragment.this));
                            break;
                        case 3:
                            startActivity(NormalActivity.newApproveRecordIntent(getActivity(), reportId));
                            break;
                    }

                }
            });
        }
        optionPicker.show();
    }


    /**
     * Opens the cell's URL in the web view when it has one and returns whether it did. A URL not
     * starting with "http" is completed by WebUrls. The page title is the cell's first value, or
     * empty, and sharing is turned off.
     */
    protected boolean openWebPage(CrmPlanDetailData.Section.Cell cell) {
        if (cell.getUrl() != null) {
            List<String> cellTexts = cell.getValues();
            String itemTitle = null;
            if (cellTexts != null && !cellTexts.isEmpty())
                itemTitle = cellTexts.get(0);

            String url = cell.getUrl();
            if (!url.startsWith("http") && !url.startsWith("https")) {
                url = WebUrls.getFullUrl(url);
            }
            Intent i = ViewWebPage.newIntent(getActivity(), StringUtils.nullToEmpty(itemTitle), url);
            ViewWebPage.disableShare(i);
            ViewWebPage.setGroupNumber(i,groupNumber);
            ViewWebPage.putGroupExtras(i, groupId, groupNumber, gradeName, groupType, messageType);
            startActivity(i);
            return true;
        }
        return false;
    }

    /**
     * Unlike openWebPage, the URL is used as given, and a null or empty one does nothing.
     */
    protected void openUrl(CrmPlanDetailData.Section.Cell cell) {
        if (cell == null) {
            return;
        }
        List<String> cellTexts = cell.getValues();
        String itemTitle = null;
        if (cellTexts != null && !cellTexts.isEmpty()) {
            itemTitle = cellTexts.get(0);
        }
        String url = cell.getUrl();
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Intent i = ViewWebPage.newIntent(getActivity(), StringUtils.nullToEmpty(itemTitle), url);
        ViewWebPage.disableShare(i);
        ViewWebPage.setGroupNumber(i,groupNumber);
        ViewWebPage.putGroupExtras(i, groupId, groupNumber, gradeName, groupType, messageType);
        startActivity(i);
    }

    /**
     * Opens the single image whose URL is the extra's "photo" field; no extra or an empty photo
     * does nothing.
     */
    private void openPhoto(CrmPlanDetailData.Section.Cell cell) {
        JsonObject extra = cell.getExtra();
        if (extra == null)
            return;
        String photo = JsonParser2.getString(extra, "photo");
        if (StringUtils.isNotEmpty(photo)) {
            ViewImage image = new ViewImage();
            image.setUrl(photo);
            ArrayList<ViewImage> pathList = new ArrayList<>();
            pathList.add(image);

            Intent intent = ViewImages.newIntent(getActivity(), pathList, 0);
            ViewImages.setSingleMode(intent, true);
            startActivity(intent);
        }
    }

    /**
     * Reads the optional keys from the cell's extra, with a missing groupId falling back to the
     * group number. The tab screen depends on the message type: "1002" and "1003" get notice tabs,
     * "1186" evaluation pages, and "1123" exam tabs with parentId. Other types open nothing. The
     * locals shadow the fragment's fields of the same names.
     */
    private void openTab(CrmPlanDetailData.Section.Cell cell) {
        JsonObject extra = cell.getExtra();
        if (extra == null)
            return;
        String startDate = null, endDate = null, groupId = null, msgId = null, userId = null, id = null, level = null;
        if (extra.has("startDate"))
            startDate = extra.get("startDate").getAsString();
        if (extra.has("endDate"))
            endDate = extra.get("endDate").getAsString();
        if (extra.has("groupId"))
            groupId = extra.get("groupId").getAsString();
        if (extra.has("msgId"))
            msgId = extra.get("msgId").getAsString();
        if (extra.has("userId"))
            userId = extra.get("userId").getAsString();
        if (extra.has("id"))
            id = extra.get("id").getAsString();
        if (extra.has("level"))
            level = extra.get("level").getAsString();
        if (StringUtils.isEmpty(groupId))
            groupId = groupNumber;
        String toGroupId = extra.has("parentId") ? extra.get("parentId").getAsString() : null;
        Intent intent = null;
        if ("1002".equals(messageType) || "1003".equals(messageType)) {

            intent = NormalActivity.newTabIntent(getActivity(),
                    groupId,
                    StringUtils.nullToEmpty(startDate),
                    StringUtils.nullToEmpty(endDate), messageType, "", "",
                    NoticeTabFragment.class);
        } else if ("1186".equals(messageType)) {
            intent = NormalActivity.newTabIntent(getActivity(),
                    groupId,
                    StringUtils.nullToEmpty(startDate),
                    StringUtils.nullToEmpty(endDate), messageType, "", "",
                    EvaluationViewPageFragment.class);
        } else if ("1123".equals(messageType)) {
            intent = NormalActivity.newTabIntent(getActivity(),
                    groupId,
                    StringUtils.nullToEmpty(startDate),
                    StringUtils.nullToEmpty(endDate), messageType, "", "",
                    ExamTabFragment.class);
            intent.putExtra("parent_id", toGroupId);
        }
        if (intent != null) {
            prepareIntent(intent);
            if (!StringUtils.isEmpty(msgId)) {
                intent.putExtra("msg_id", msgId);
            }
            if (!StringUtils.isEmpty(userId)) {
                intent.putExtra("userId", userId);
            }
            if (!StringUtils.isEmpty(id)) {
                intent.putExtra("id", id);
            }
            if (StringUtils.isNotEmpty(level)) {
                intent.putExtra("level", level);
            }
            intent.putExtra("group_type", groupType);
            intent.putExtra("grade_name", gradeName);
            intent.putExtra("has_history", hasHistory);
            intent.putExtra("title", title);

            startActivity(intent);
        }
    }

    private void openEssayDetail(CrmPlanDetailData.Section.Cell cell, String msgId, String messageType) {
        // "1186" always uses group type "2" and adds the remark flag. Any type other than "1181"
        // or "1186" opens nothing.
        BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, "1186".equals(messageType)?"2":groupType, gradeName);
        args.setMsgId(msgId);
        args.setCallerType(7);
        args.setMessageType(messageType);
        args.setGradeName(StringUtils.nullToEmpty(gradeName));
        Intent intent = null;
        if ("1181".equals(messageType)){
            args.setTitle(getString(R.string.default_model_essay_detial_tittle));
            intent = NormalActivity.newModelEssayDetailIntent(getActivity(), args);
        } else if ("1186".equals(messageType)){
            args.setTitle(getString(R.string.recitation_detial_title));
            intent = NormalActivity.newRecitationDetailIntent(getActivity(), args);
            intent.putExtra("remark", true);
        }
        if (null != intent) {
            startActivity(intent);
        }
    }

    /**
     * Starts from a history list using SummaryHistoryFragment, then overrides by type. "1196" uses
     * ReportHistoryFragment with the msgId. "1058" and "1005" in a type "2" group open their own
     * screens and return, and other "1005" groups get a chart page. For the rest, action "history"
     * opens a day history, and "tab" builds a cell and goes through openTab.
     */
    protected void openMessageList(HistoryMessageResp.Data.Item req, String title, String groupType, String gradleName, String messageType, String groupNumber, boolean hasHistory) {
        HistoryMessageResp.Data.Item.Params info = req.getParams();
        if (info == null) {
            return;
        }
        Intent intent = NormalActivity.newHistoryListIntent(getActivity(),
                title,
                groupType,
                gradleName,
                messageType,
                groupNumber,
                info.getStartDate(),
                info.getEndDate(),
                hasHistory, SummaryHistoryFragment.class);
        if ("1196".equals(messageType)) {
            intent = NormalActivity.newHistoryListIntent(getActivity(),
                    title,
                    groupType,
                    gradleName,
                    messageType,
                    groupNumber,
                    info.getStartDate(),
                    info.getEndDate(),
                    hasHistory, ReportHistoryFragment.class);
            intent.putExtra("msg_id",info.getMsgId());
        }
        else if ("1058".equals(messageType)) {
            Intent i = NormalActivity.newScheduleHistoryIntent(getActivity(),
                    title,
                    gradleName,
                    messageType,
                    groupNumber,
                    info.getStartDate(),
                    info.getEndDate(),
                    hasHistory);
            startActivity(i);
            return;
        } else if ("1005".equals(messageType)) {
            if ("2".equals(this.groupType)) {
                Intent i = NormalActivity.newEvaluationHistoryIntent(getActivity(),
                        info.getStartDate(),
                        gradleName,
                        messageType,
                        this.groupNumber,
                        groupType,
                        hasHistory,
                        info.timeType, info.getStartDate(), info.getEndDate(), UserInfo.getInstance().getUserId(), null);
                startActivity(i);
                return;
            }
            String url = ChartUrlBuilder.getInstance().appendParams(this.groupNumber, messageType, info);
            intent = ViewWebPage.newIntent(getActivity(), "", url);
        } else {
            if ("history".equals(StringUtils.nullToEmpty(req.getAction()))) {
                intent = NormalActivity.newDayHistoryIntent(getActivity(),
                        StringUtils.nullToEmpty(req.getName()),
                        groupType,
                        gradleName,
                        messageType,
                        groupNumber,
                        info.getStartDate(),
                        info.getEndDate());
                intent.putExtra("has_history", hasHistory);
            } else if ("tab".equals(StringUtils.nullToEmpty(req.getAction()))) {
                JsonObject infoObject = new JsonObject();
                if (!StringUtils.isEmpty(info.getStartDate())) {
                    infoObject.addProperty("startDate", info.getStartDate());
                }
                if (!StringUtils.isEmpty(info.getEndDate())) {
                    infoObject.addProperty("endDate", info.getEndDate());
                }
                if (!StringUtils.isEmpty(info.getGroupId())) {
                    infoObject.addProperty("groupId", info.getGroupId());
                }
                if (!StringUtils.isEmpty(info.getMsgId())) {
                    infoObject.addProperty("msgId", info.getMsgId());
                }
                if (!StringUtils.isEmpty(info.getId())) {
                    infoObject.addProperty("id", info.getId());
                }
                CrmPlanDetailData.Section.Cell cell = new CrmPlanDetailData.Section.Cell();
                cell.setExtra(infoObject);
                openTab(cell);
                return;
            } else if ("1049".equals(messageType) || "1109".equals(messageType)) {
                // These two types keep the default history-list intent and add the item's time
                // type to it.
                intent.putExtra("is_edit_class", info.timeType);
            } else if (isEvaluationType()) {
                String url = ChartUrlBuilder.getInstance().appendParams(this.groupNumber, messageType, info);
                intent = ViewWebPage.newIntent(getActivity(), "", url);
            } else if ("1046".equals(messageType)) {
                return;
            }
        }
        // Extras shared by every intent that reaches here: push-set types hide the push row, and
        // no-detail types open as a sub-report.
        if (isPushSetType(messageType)) {
            intent.putExtra("summmary_show_push_set", false);
        }

        if (isNoDetailType())
            intent.putExtra("is_sub_report", true);
        startActivity(intent);
    }

    /**
     * Opens another summary screen. Its argument order takes gradeName as categoryId, messageType
     * as category and the built JSON as timeType; "1005" reports also pass the group type.
     */
    protected void openDefaultTitle(String title, String categoryId,
                                    String category, String groupNumber,
                                    String timeType, boolean hasHistory) {
        Intent intent = NormalActivity.newSummaryIntent(getActivity(), title, categoryId, category, groupNumber, timeType, hasHistory);
        if ("1005".equals(category)) {
            intent.putExtra("group_type", groupType);
        }
        intent.putExtra("time_desc", timeDesc);
        startActivity(intent);
    }

    /**
     * Builds the JSON for the next summary screen from the section and cell extras. The fragment's
     * dates are added when either is set, and a null one is written as JSON null. "1005" cells in
     * a school group add the section's timeType and isNeedApprove "1". A cell with a URL opens the
     * web page instead and stops here.
     */
    protected void openDefaultDetail(CrmPlanDetailData.Section.Cell cell) {
        if (cell == null)
            return;
        JsonObject baseJson = null;
        if ((summaryData.getSection() != null)) {
            baseJson = summaryData.getSection().getExtra();
        }
        JsonObject detailExtra = getJsonObject(cell, baseJson);
        if (detailExtra.has("appName"))
            detailExtra.remove("appName");

        if (!StringUtils.isEmpty(startDate) || !StringUtils.isEmpty(endDate)) {
            detailExtra.addProperty("startDate", startDate);
            detailExtra.addProperty("endDate", endDate);
        }

        if ("1005".equals(messageType) && "5".equals(groupType) && cell.getExtra() != null){
            if (baseJson != null && baseJson.has("timeType")) {
                detailExtra.add("timeType", baseJson.get("timeType"));
            }
            detailExtra.add("isNeedApprove", new JsonPrimitive("1"));
        }
        if (openWebPage(cell))
            return;
        // Sub-reports carry jsonString. Its timeType and templetId, and the cell's level and
        // userId, are copied in, replacing any merged values.
        if (jsonString != null) {
            JsonObject jsonObject = JsonParser2.parse(jsonString).getAsJsonObject();
            if (JsonParser2.has(jsonObject, "timeType"))
                detailExtra.addProperty("timeType", JsonParser2.get(jsonObject, "timeType").getAsString());
            if (JsonParser2.has(jsonObject, "templetId"))
                detailExtra.addProperty("templetId", JsonParser2.get(jsonObject, "templetId").getAsString());

            JsonObject extra = cell.getExtra();
            if (JsonParser2.has(extra, "level"))
                detailExtra.addProperty("level", JsonParser2.get(extra, "level").getAsString());
            if (JsonParser2.has(extra, "userId"))
                detailExtra.addProperty("userId", JsonParser2.get(extra, "userId").getAsString());
        }
        if("1196".equals(messageType)){
            detailExtra.addProperty("noTempletReport", "1");
            detailExtra.addProperty("fromUserId", getCurrentUserId());
        }
        String temp = detailExtra.toString();
        openDefaultTitle(title, gradeName
                , messageType, groupNumber, temp, true);
    }

    /**
     * The picker is built once, but the listener is set on every call, so a choice always applies
     * to the cell tapped last. The option id (1 agree, 2 disagree) becomes the status string. The
     * cell's extra must hold "id".
     */
    private void showApproveDialog(final CrmPlanDetailData.Section.Cell cell){
        if (approvePicker == null){
            approvePicker = OptionPicker.create(getActivity());
            approvePicker.addOption(1, R.string.agree);
            approvePicker.addOption(2, R.string.approval_disagree);
        }
        approvePicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
                String id = cell.getExtra().get("id").getAsString();
                StaffAppealResponse request = new StaffAppealResponse();
                request.status = String.valueOf(item.getId());
                request.id = id;
                hideKeyboard();
                showLoadingMessage(R.string.please_wait);
                AppealManager appealManager = new AppealManager(getAppContext());
                appealManager.submitApproval(request, getResponseListener());
            }
        });
        approvePicker.show();
    }


    // ---- one message's detail sheet (a screen showing a single message, e.g. a work plan) ----

    /** The author of the message whose detail is shown; loadProjects is asked with it. */
    private String fromUserId;

    /** Sets up the screen's own views once the sheet's views are found (end of onViewCreated); by default none. */
    protected void setupView(View view) {
    }

    /**
     * Must be set before showDetail for loadProjects to receive the sender.
     */
    protected void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    /** The label of the footer's list; by default getTitleRes(). */
    protected int getTitleResId() {
        return getTitleRes();
    }

    /** Asks for what the screen shows (onActivityCreated): by default the summary (loadSummary). */
    protected void requestDetail() {
        loadSummary();
    }

    /** The requests of a message's detail sheet. */
    protected AttendanceRequest getDataManager() {
        return getAttendanceRequest();
    }

    /**
     * Asks, once a message's detail shows, for the entries related to it (userId asking, the message
     * sent by senderUserId); the reply (request 10502) goes to dispatchError. By default none.
     */
    public void loadProjects(String userId, String senderUserId) {
    }

    /** The reply of loadProjects (request 10502): by default a failed one shows its error. */
    protected void dispatchError(Response response) {
        // Data that is not a BaseResp counts as failed, as does any code other than 1.
        cn.soldalix.groups.logic.transport.data.BaseResp data = response.getData() instanceof cn.soldalix.groups.logic.transport.data.BaseResp
                ? (cn.soldalix.groups.logic.transport.data.BaseResp) response.getData() : null;
        if (data == null || data.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    /** Hides the row viewId of the settings (the app manager row while a single detail shows). */
    protected void hideAgentInput(int viewId) {
        // Does nothing when the view is gone or the id is not in the layout.
        View view = getView() == null ? null : getView().findViewById(viewId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a message's detail sheet (null: the empty view), without the app manager row; a footer
     * list already filled is attached under it. Then the related entries are asked for (loadProjects).
     */
    protected void showDetail(SheetData sheetData) {
        progressBar.setVisibility(View.GONE);
        hideAgentInput(R.id.app_manager_item);
        if (sheetData == null) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            bindSheetData(sheetData);
            spreadSheet.setOnItemClickListener(this);
            if (footerContainer.getChildCount() > 0) {
                spreadSheet.setFooterView(footerView);
            }
        }
        // Runs even when sheetData is null, so related entries are asked for whether or not a
        // sheet was shown.
        loadProjects(getCurrentUserId(), fromUserId);
    }
}
