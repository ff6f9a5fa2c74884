/*
 * Lets the user award evaluation medals (categories) to recipients and publish the result as a
 * message. onCreate reads recipients and mode flags from the arguments. onActivityCreated renders
 * the recipient links, shows cached categories, then requests fresh ones; dispatchResponse handles
 * that reply by rebuilding one grid per parent category in medalContainer. Taps on a grid go
 * through onGridItemSelected, which keeps selectedCategoryIds (the ids the grids highlight) and
 * selectedCategories (the objects sent) in step. buildMessage turns the text, the selections and
 * every recipient source into a Message, and a 1026 reply with code 1 closes the screen; in
 * video-conference mode a tap instead returns a summary of the built message to the caller.
 */
package app.publish.evaluate;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MessageSummary;
import cn.soldalix.groups.logic.transport.data.User;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.MemberGridAdapter;
import cn.soldalix.groups.ui.fragment.CategoryPickListener;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.DeployableGridView;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.HtmlTextUtils;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 点评勋章
 */
@FragmentName("PublishEvaluateTabFragment")
public class PublishEvaluateFragment extends PublishMessageFragment implements View.OnClickListener, ConditionChecker, DialogInterface.OnClickListener
        ,MemberGrid.OnGridItemClickListener {

    /**
     * 显示已选收件人的文本view
     */
    protected TextView usersView;
    /**
     * Input field taken from getInputEdit; onViewCreated disables it unless isCompactMode returns
     * true, and both buildMessage and hasContent read its text.
     */
    private FaceEditText editText;
    /**
     * 已选的收件人id列表
     */
    private ArrayList<String> selectedIds;
    /**
     * 已选的收件人 id列表
     */
    protected ArrayList<String> recipientIds;
    /**
     * 已选的收件人对象列表
     */
    private ArrayList<ContentHelper.ContentRecord> selectedContacts;
    /**
     * Recipients parsed from the json_string argument; each becomes a receiver keyed by its user
     * id and a link in the recipient text.
     */
    protected List<GroupRelationInfo> groupRelations;
    /**
     * Groups parsed from the extra_groups argument; their ids also go into pickedRecipientIds, so
     * profile links for them open with user type 18.
     */
    private List<GroupRelationInfo> extraGroups;
    private TextView remainScoreView;

    /**
     * HTML of the recipient links built by fillRecipientText; buildMessage puts it in front of the
     * typed text.
     */
    protected String contentText;

    /**
     * 已选的 分类勋章id列表
     */
    private ArrayList<String> selectedCategoryIds;

    /**
     * 已选的分类勋章
     */
    protected HashMap<String, CategoryResp.Category> selectedCategories;

    /**
     * Values read from the arguments: groupNumber2 keys the category requests and cache and
     * becomes the message's group id, groupName2 is the subtitle and messageType2 the message
     * type.
     */
    protected String groupNumber2;
    protected String groupId2;
    protected String groupName2;
    protected String messageType2;

    private LoadingDialog dialog;

    /**
     * Optional from_where argument; when non-empty it becomes the message's msgType through
     * focusAndShowInput.
     */
    private String fromWhere;

    /**
     * Set by from_vc; it switches to landscape with hidden system bars, caps medals at one and
     * makes a medal tap return a summary instead of publishing.
     */
    private boolean fromVideoConference;
    /**
     * User ids from vc_online_users, set as the message's user ids only in video-conference mode.
     */
    private ArrayList<String> vcOnlineUsers;
    /**
     * Single User from the data argument; like users, it is listed and sent as a recipient only in
     * video-conference or QR-code mode.
     */
    private User singleUser;
    private boolean qrcodeMode;
    private LinearLayout medalContainer;
    /**
     * Selection caps checked by canAddCategory: one medal in video-conference mode, 99 otherwise.
     */
    private static final int MAX_COUNT = 99;
    private static final int MAX_COUNT_VC = 1;
    /**
     * Ids of contacts and extra groups only; openUserProfile uses membership here to choose user
     * type 18 over 2.
     */
    private LinkedList<String> pickedRecipientIds;
    /**
     * From team_type, -1 when absent; passed back with the summary in video-conference mode.
     */
    private Integer teamType;
    private ArrayList<User> users;
    /**
     * 过滤文本
     */
    private String filterText;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_evaluate;
    }

    @Override
    protected int getMaxImageCount() {
        return 9;
    }

    @Override
    public boolean check() {
        hideKeyboard();
        return true;
    }

    @Override
    protected boolean hasContent() {
        // 没有任何选择和输入时，视为无内容
        if ((groupRelations == null || groupRelations.isEmpty())
                && (selectedCategories == null || selectedCategories.isEmpty())
                && (selectedIds == null || selectedIds.isEmpty())
                && !Utility.isNotEmpty((Collection<?>) extraGroups)
                && StringUtils.isEmpty(editText.getText().toString())) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    protected boolean supportsNotch() {
        // Notch support is turned off in video-conference mode, which runs landscape with hidden
        // bars.
        return !fromVideoConference && super.supportsNotch();
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    @Override
    protected int getHintResId() {
        // Because isBlankContentAllowed returns true here, this picks the optional-content hint
        // unless a subclass overrides it.
        return isBlankContentAllowed() ? R.string.publish_evaluate_hint_content_optional : R.string.publish_evaluate_hint_content_should;
    }

    /**
     * Hook called with the container after each medal tap; empty here.
     */
    protected void onMedalContainerReady(LinearLayout medalContainer) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be set, as it is dereferenced with no null check.
        Bundle arg = getArguments();
        if (arg.containsKey("group_id")) {
            groupId2 = arg.getString("group_id");
        }

        if (arg.containsKey("group_number")) {
            groupNumber2 = arg.getString("group_number");
        }

        if (arg.containsKey("group_name")) {
            groupName2 = arg.getString("group_name");
        }

        if (arg.containsKey("message_type")) {
            messageType2 = arg.getString("message_type");
        }

        // A blank or missing string leaves extraGroups null, which every reader below treats as
        // empty.
        if (arg.containsKey("extra_groups")) {
            String extraGroupsStr = arg.getString("extra_groups");
            if (!StringUtils.isEmpty(extraGroupsStr)) {
                extraGroups = Utility.parseList(extraGroupsStr, GroupRelationInfo.class);
            }
        }

        if (arg.containsKey("json_string")) {
            String jsonStr = arg.getString("json_string");
            if (!StringUtils.isEmpty(jsonStr)) {
                groupRelations = Utility.parseList(jsonStr, GroupRelationInfo.class);
            }
        }

        if (arg.containsKey("selected_ids_in")) {
            selectedIds = arg.getStringArrayList("selected_ids_in");
        }

        if (arg.containsKey("from_vc")) {
            fromVideoConference = arg.getBoolean("from_vc", false);
        }

        if (arg.containsKey("vc_online_users")) {
            vcOnlineUsers = arg.getStringArrayList("vc_online_users");
        }

        if (arg.containsKey("data")) {
            singleUser = (User) arg.getSerializable("data");
        }

        // Unlike the keys above, these are read without containsKey; missing keys give -1, null,
        // false and null.
        teamType = arg.getInt("team_type", -1);
        // Unchecked cast, so the datas value must be an ArrayList of User or absent.
        users = (ArrayList<User>) arg.getSerializable("datas");
        qrcodeMode = arg.getBoolean("extra_qrcode", false);

        fromWhere = arg.getString("from_where");
        filterText = arg.getString("text", null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a loading dialog still on screen so it does not outlive the view, then drops
        // the reference.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so landscape and hidden bars come back when the screen
        // returns to the foreground.
        if (fromVideoConference) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            KeyboardUtils.hideSystemBars(getActivity().getWindow());
        }
    }

    private boolean isPreviewMode() {
        return false;
    }

    protected boolean isCompactMode() {
        return false;
    }

    protected boolean shouldShowFooter() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.publish_evaluate_title);
        UIAction.setSubtitle(this, StringUtils.nullToEmpty(groupName2));
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        ImageButton rightBtn = UIAction.setRightButton(view, R.drawable.ic_ok, this);
        if (isPreviewMode()) {
            rightBtn.setVisibility(View.GONE);
        }

        usersView = (TextView) view.findViewById(R.id.users);

        editText = getInputEdit();
        editText.setMaxLines(5);

        // Hides the parent's at, tag, recording, file and visibility-range entries, which this
        // screen does not offer.
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);

        medalContainer = (LinearLayout) view.findViewById(R.id.medals);

        if (voiceInputButton != null) {
            voiceInputButton.setVisibility(View.GONE);
        }

        view.findViewById(R.id.empty_view);
        // Outside compact mode the text, image grid and footer are hidden and the text field
        // disabled; the text field's top margin moves onto the users view's bottom margin and is
        // then zeroed.
        if (!isCompactMode()) {
            view.findViewById(R.id.text_wrapper).setVisibility(View.GONE);
            view.findViewById(R.id.image_grid).setVisibility(View.GONE);
            view.findViewById(R.id.footer).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams vp = (ViewGroup.MarginLayoutParams) usersView.getLayoutParams();
            ViewGroup.MarginLayoutParams lpText = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
            vp.bottomMargin = lpText.topMargin;
            lpText.topMargin = 0;
            getInputEdit().setEnabled(false);
        } else {
            view.findViewById(R.id.text_wrapper).setVisibility(View.VISIBLE);
            view.findViewById(R.id.image_grid).setVisibility(View.VISIBLE);
            view.findViewById(R.id.footer).setVisibility(View.VISIBLE);
        }

        // Runs after the branch above, so with the default true the footer is visible in either
        // mode, with image picking hidden and the visibility-range entry shown.
        if (shouldShowFooter()) {
            ViewGroup footer = (ViewGroup)view.findViewById(R.id.footer);
            footer.setVisibility(View.VISIBLE);
            footer.findViewById(R.id.pick_image).setVisibility(View.GONE);
            footer.findViewById(R.id.visual_range).setVisibility(View.VISIBLE);
        }

        // Made visible later by dispatchResponse when a category reply carries a non-zero
        // remaining score.
        remainScoreView = (TextView) view.findViewById(R.id.remainScore);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Recipient text comes first because it fills recipientIds and contentText, which
        // buildMessage reads; initData calls refreshGrids again after cached medals are added.
        fillRecipientText();
        refreshGrids();

        initData();
    }

    protected void initData() {
        // Cached categories, if any, are drawn before the network request so the grids appear at
        // once; the fresh reply redraws them.
        CategoryResp savedData = saveDraft();
        if (savedData != null) {
            populateMedals(savedData.getCategories());
        }
        refreshGrids();
        requestCategories();
    }

    protected CategoryResp saveDraft() {
        // Cache key built from the current user, groupNumber2 and the value of exitDeleteMode, the
        // same values requestCategories sends.
        String requestInfo = DataRequest.buildCategoryCacheKey(getCurrentUserId(), groupNumber2, null, exitDeleteMode(), null, null, null, null);
        return Utility.loadCachedData(getActivity(), getCurrentUserId(), requestInfo, CategoryResp.class);
    }

    protected String focusAndShowInput() {
        // Returns fromWhere unchanged, or null when the argument was absent.
        String fromWhere = this.fromWhere;
        if (fromWhere != null) {
            return fromWhere;
        }
        return null;
    }

    @Override
    public void onClick(View v) {

        // The back button only hides the keyboard here and does not reach the parent; every other
        // id, including the confirm button, goes to the parent's handler.
        switch (v.getId()) {
            case R.id.title_left_img_btn: {
                hideKeyboard();
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }

    protected void closeAndBroadcast() {
        // 发送本地广播
        Intent localIntent = new Intent("com.cmcc.smartschool.action.CLOSE_FRAGMENT");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localIntent);

        returnResult(new Intent());
    }

    @Override
    protected void hideKeyboard() {
        KeyboardUtils.hideSoftInput(getActivity(), getView());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only clicks on this fragment's own loading dialog are handled.
        if (dialog == this.dialog) {
            hideKeyboard();
        }
    }

    protected void requestCategories() {
        final String userId = getCurrentUserId();
        DataRequest request = new DataRequest(getActivity().getApplicationContext());
        request.loadCategories(userId, exitDeleteMode(), groupNumber2, new WeakRefResponseListener(this));
    }

    public void onGridItemSelected(MemberGrid grid, Object item) {
        if (item instanceof CategoryResp.Category) {
            CategoryResp.Category grab = (CategoryResp.Category) item;

            // Categories without an id are ignored, and canAddCategory runs before any change, so
            // a capped selection stays untouched.
            Long id = grab.getId();
            if (id == null) {
                return;
            }
            String categoryId = String.valueOf(id);
            if (!canAddCategory(categoryId)) {
                return;
            }

            if (selectedCategoryIds == null) {
                selectedCategoryIds = new ArrayList<>();
            }

            // Both toggles flip the same id, keeping the id list and the category map in step; a
            // second tap on a medal removes it from both.
            toggleSelection(selectedCategoryIds, categoryId, grab);

            toggleCategory(categoryId, grab, null);

            // Only the tapped grid gets the new ids here; other grids pick them up when
            // refreshGrids runs.
            MemberGridAdapter adapter = (MemberGridAdapter) grid.getMembers();
            adapter.setSelectedIds(selectedCategoryIds);
            onMedalContainerReady(medalContainer);
            ((MemberGridExtGridView) grid).refresh();

            if (fromVideoConference) {
                // buildMessage(true) shows its own toast and returns null when no medal or no
                // receiver is set; then, or when the summary is empty, no result is returned, and
                // no publishing happens in this mode.
                Message message = buildMessage(true);
                if (message!= null) {
                    MessageSummary ms = new MessageSummary();
                    ms.setMessage(message);
                    String text = ms.getSummary();

                    if (!StringUtils.isEmpty(text)) {
                        Intent data = new Intent();
                        data.putExtra("text", text);
                        data.putExtra("team_type", teamType);
                        returnResult(data);
                    }
                }
                return;
            }

            if (isPreviewMode()) {
                submit();
            }
        }
    }

    /**
     * Any id already selected is permitted, so deselecting is never blocked. Otherwise the cap is
     * 1 in video-conference mode and 99 elsewhere: with fromVideoConference and one medal held, a
     * new tap shows the tip formatted with 1 and returns false; with none held, the first test
     * fails and the 99 check lets it through.
     */
    public boolean canAddCategory(String categoryId) {
        if (selectedCategories == null) {
            selectedCategories = new HashMap<>();
        }

        if (selectedCategories.containsKey(categoryId)) {
            return true;
        }

        int selected;
        int max;
        if (fromVideoConference && selectedCategories.size() >= (max = MAX_COUNT_VC)) {
            selected = R.string.publish_evaluate_max_count_tip;
        } else {
            if (selectedCategories.size() < (max = MAX_COUNT)) {
                return true;
            }
            selected = R.string.publish_evaluate_max_count_tip;
        }

        showShortToast(getString(selected, max));
        return false;
    }

    public void toggleCategory(String categoryId, CategoryResp.Category category, CategoryPickListener listener) {
        // Created lazily because canAddCategory or this method may be the first to touch the map.
        if (selectedCategories == null) {
            selectedCategories = new HashMap<>();
        }
        if (!selectedCategories.containsKey(categoryId)) {
            selectedCategories.put(categoryId, category);

        } else {
            selectedCategories.remove(categoryId);
        }
    }

    /**
     * Removes the id if present, otherwise appends it; callers pass selectedCategoryIds.
     */
    protected void toggleSelection(ArrayList<String> ans, String categoryId, CategoryResp.Category category) {
        if (ans.contains(categoryId)) {
            ans.remove(categoryId);
        } else {
            ans.add(categoryId);
        }
    }

    public String exitDeleteMode() {
        return "4";
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies can arrive after the fragment is detached, and the code below needs a host for
        // getActivity and getString.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();

        switch (requestId) {
            // A 1026 reply with code 1 closes the screen and broadcasts; any other outcome shows
            // the error and calls the dispatchError hook.
            case 1026: {
                dismissLoadingDialog();
                BaseResp respData = (MessageListResp) response.getData();
                if (respData != null && respData.getCode() == 1) {
                    closeAndBroadcast();
                } else {
                    UIAction.showError(this, getActivity(), response, 0);
                    dispatchError(response);
                }
                break;
            }
            case 1280:
            case 1320:
            case 1322:
                // Category replies under these three ids are handled alike: a non-empty list
                // redraws the grids, and when a text argument was given, matching child medals are
                // selected 500 ms later on the container's handler.
                CategoryResp datas = (CategoryResp) response.getData();
                if (datas != null && datas.getCode() == 1) {
                    if (Utility.isNotEmpty((Collection<?>) datas.getCategories())) {
                        populateMedals(datas.getCategories());
                        refreshGrids();
                        if (StringUtils.isNotEmpty(filterText)) {
                            medalContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    selectChildCategories(datas.getCategories());
                                }
                            }, 500L);

                        }
                    }

                    // Shown only for a non-zero score; zero leaves the view as it was.
                    Double d = NumberUtils.toDouble(datas.remainScore);
                    if (d != 0 && ViewUtil.isAvailable(remainScoreView)) {
                        remainScoreView.setVisibility(View.VISIBLE);
                        remainScoreView.setText(getString(R.string.remain_score_fmt, d));
                    }

                } else {
                    UIAction.showError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    /**
     * Selects each child medal whose name occurs anywhere in filterText; with filterText "Kind and
     * Brave", children named "Kind" and "Brave" are both picked. Since both toggles flip state, a
     * match that is already selected becomes unselected.
     */
    private void selectChildCategories(List<CategoryResp.Category> datas) {
        for (CategoryResp.Category data : datas) {
            List<CategoryResp.Category> childs = data.getChilds();
            if (Utility.isEmpty((Collection<?>) childs)) {
                continue;
            }

            for (CategoryResp.Category child : childs) {
                if (!filterText.contains(child.getName())) {
                    continue;
                }

                Long id = child.getId();
                if (id == null) {
                    continue;
                }

                String categoryId = String.valueOf(id);
                if (!canAddCategory(categoryId)) {
                    // Reaching the cap stops only this parent's children; later parents are still
                    // scanned and each further match meets the cap again.
                    break;
                }

                if (selectedCategoryIds == null) {
                    selectedCategoryIds = new ArrayList<>();
                }

                toggleSelection(selectedCategoryIds, categoryId, child);

                toggleCategory(categoryId, child, null);
            }
        }

        // Redraws all grids at once with the updated ids.
        refreshGrids();
    }

    /**
     * Hook called after a failed 1026 reply; empty here.
     */
    protected void dispatchError(Response response) {

    }

    /**
     * Builds the parent's message directly, without this class's medal, content and recipient
     * handling.
     */
    public Message restoreDraft() {
        return super.buildMessage(true);
    }

    @Override
    protected Message buildMessage(boolean prepared) {
        String content = null;
        if (editText != null) {
            content = editText.getText().toString().trim();
            // With isBlankContentAllowed true this check does not fire in this class; it applies
            // only when blank text is forbidden.
            if (!isBlankContentAllowed() && StringUtils.isEmpty(content)
                    && (getImages() == null || getImages().isEmpty())
                    && prepared) {
                showShortToastResAlt(R.string.publish_evaluate_err_empty_content);
                return null;
            }
            // Recipient links come first: contentText L and typed text "Well done" give "L\nWell
            // done", while empty typed text leaves just L.
            if (!StringUtils.isEmpty(content)) {
                content = contentText + "\n" + content;
            } else {
                content = contentText;
            }
        }

        // A prepared build needs at least one medal.
        if ((selectedCategories == null || selectedCategories.isEmpty()) &&
                prepared) {
            showShortToastResAlt(R.string.publish_evaluate_err_empty_selected_medal);
            return null;
        }

        Message message = super.buildMessage(prepared);
        if (message == null) {
            return null;
        }

        Utility.prepareMessage(message);

        if (recipientIds != null && !recipientIds.isEmpty()) {
            message.setNotify(recipientIds);
        }

        message.setType(messageType2);
        message.setGroupId(groupNumber2);
        message.setContent(content);
        // focusAndShowInput is called twice; it returns fromWhere both times.
        if (!StringUtils.isEmpty(focusAndShowInput())) {
            message.setMsgType(focusAndShowInput());
        }

        // The extension carries the first entry's id, name, logo, parent name, extension and
        // value, plus every selected medal in datas; "first" follows HashMap iteration order, not
        // the order of taps.
        CategoryResp.Category category = new CategoryResp.Category();

        Iterator<Map.Entry<String, CategoryResp.Category>> it = selectedCategories.entrySet().iterator();
        List<CategoryResp.Category> datas = new ArrayList<>();
        int index = 0;
        CategoryResp.Category selectedCategory = null;
        while (it.hasNext()) {
            Map.Entry<String, CategoryResp.Category> entry = it.next();
            if (index == 0) {
                selectedCategory = entry.getValue();
            }
            datas.add(entry.getValue());
            index++;
        }

        // An empty map leaves selectedCategory null, so even an unprepared build stops here.
        if (selectedCategory == null) {
            showShortToastResAlt(R.string.publish_evaluate_err_empty_selected_medal);
            return null;
        }

        category.setId(selectedCategory.getId());
        category.setName(selectedCategory.getName());
        category.setLogo(selectedCategory.getLogo());
        category.setParentName(selectedCategory.getParentName());
        category.setExtension(selectedCategory.getExtension());
        category.setValue(selectedCategory.getValue());
        category.setDatas(datas);

        message.setExtensionType(category.toJson());

        // Receivers are gathered from contacts, extra groups, group relations and, in
        // video-conference or QR-code mode, the User arguments, all with target type 1.
        List<MessageReceiver> messageReceivers = new ArrayList<MessageReceiver>();
        if(selectedContacts != null && !selectedContacts.isEmpty()) {
            for (ContentHelper.ContentRecord grab : selectedContacts) {
                MessageReceiver toUsers = new MessageReceiver();
                // Contact ids must parse as a long; a non-numeric id throws NumberFormatException.
                toUsers.setId(Long.parseLong(grab.getId()));
                toUsers.setName(grab.getName());
                toUsers.setTargetType("1");
                toUsers.setAvatar(grab.getAvatar());
                if (!StringUtils.isEmpty(grab.getType())) {
                    toUsers.setUserType(grab.getType());
                }
                messageReceivers.add(toUsers);
            }
        }

        if (extraGroups != null && !extraGroups.isEmpty()) {
            for (GroupRelationInfo grab : extraGroups) {
                MessageReceiver toUsers = new MessageReceiver();
                toUsers.setId(grab.getId());
                toUsers.setName(grab.getName());
                toUsers.setTargetType("1");
                toUsers.setAvatar(grab.getAvatar());
                if (!StringUtils.isEmpty(grab.getGroupType())) {
                    toUsers.setUserType(grab.getGroupType());
                }
                messageReceivers.add(toUsers);
            }
        }

        if (groupRelations != null && !groupRelations.isEmpty()) {
            for (GroupRelationInfo groupRelationInfo : groupRelations) {
                MessageReceiver toUsers = new MessageReceiver();
                // Group relations use the member's user id, while extra groups above use the
                // group's own id.
                toUsers.setId(groupRelationInfo.getUserIdAsLong());
                toUsers.setName(groupRelationInfo.getName());
                toUsers.setTargetType("1");
                toUsers.setAvatar(groupRelationInfo.getAvatar());
                if (!StringUtils.isEmpty(groupRelationInfo.getUserType())) {
                    toUsers.setUserType(groupRelationInfo.getUserType());
                }
                messageReceivers.add(toUsers);
            }
        }

        if (fromVideoConference) {
            // 视频会议 视频等
            if (vcOnlineUsers != null && !vcOnlineUsers.isEmpty()) {
                message.setUserIds(vcOnlineUsers);
            }
        }

        // Mirrors the users that appendUserChip lists in fillRecipientText.
        if (fromVideoConference || qrcodeMode) {
            if (singleUser != null) {
                addRecipient(singleUser, messageReceivers);
            }
            if (Utility.isNotEmpty((Collection<?>) users)) {
                for (User user : users) {
                    addRecipient(user, messageReceivers);
                }
            }
        }

        message.setToUsers(messageReceivers);

        // Without any receiver the message is rejected, even in an unprepared build.
        if (messageReceivers.isEmpty()) {
            showShortToastResAlt(R.string.please_select_encourage_person_tip);
            return null;
        }

        message.setRefId(MessageService.newRefId());

        return message;
    }

    /**
     * Type "18" takes the User's id, any other non-empty type parses userId as a long, and an
     * empty type leaves the receiver's id unset but still adds it.
     */
    private void addRecipient(User user, List<MessageReceiver> messageReceivers) {
        MessageReceiver receiver = new MessageReceiver();
        if (!StringUtils.isEmpty(user.getType())) {
            receiver.setId("18".equals(user.getType()) ? user.getId() : Long.valueOf(user.getUserId()));
        }
        receiver.setName(user.getName());
        receiver.setTargetType("1");
        receiver.setAvatar(user.getAvatar());
        if (!StringUtils.isEmpty(user.getType())) {
            receiver.setUserType(user.getType());
        }
        messageReceivers.add(receiver);
    }

    /**
     * Every child of medalContainer is cast to DeployableGridView, so only views from
     * addCategoryGrid may be added to it; each grid gets the shared selectedCategoryIds and marks
     * its own medals.
     */
    protected void refreshGrids() {
        int childCount = medalContainer.getChildCount();
        for (int idx = 0; idx < childCount; idx++) {
            DeployableGridView child = (DeployableGridView) medalContainer.getChildAt(idx);
            MemberGridAdapter adapter = (MemberGridAdapter) child.getGridView().getMembers();
            adapter.setSelectedIds(selectedCategoryIds);
            child.getGridView().refresh();
        }
    }

    /**
     * Forwards each tap to onGridItemSelected and returns false.
     */
    private class GridItemListener implements MemberGrid.OnGridItemClickListener {


        @Override
        public boolean onGridItemClick(MemberGrid memberGrid, int index, int category, View v, Object item) {
            onGridItemSelected(memberGrid, item);
            return false;
        }
    }

    protected View addCategoryGrid(LayoutInflater inflater, String key, List<CategoryResp.Category> categorys, int pos) {
        // Inflated against the container but not attached, then added explicitly so it lands after
        // the grids already present; pos is its index.
        DeployableGridView owner = (DeployableGridView) inflater.inflate(R.layout.deployable_gridview, medalContainer, false);
        owner.bindData(new GridItemListener(), categorys, key, pos);
        medalContainer.addView(owner);

        return owner;
    }

    protected void populateMedals(List<CategoryResp.Category> cls) {
        if (cls == null || cls.isEmpty()) {
            return;
        }

        // Null or empty input returns above and keeps the old grids; past that point the grids are
        // cleared even if no parent has children.
        medalContainer.removeAllViews();
        // Keyed by parent name in first-seen order; a repeated name replaces the earlier children
        // but keeps the earlier position, so parents A, B, A give two grids, A first with the
        // second A's children.
        Map<String, List<CategoryResp.Category>> classifies = new LinkedHashMap<>();
        for (CategoryResp.Category category : cls) {
            List<CategoryResp.Category> childs = category.getChilds();
            if (childs == null || childs.isEmpty()) {
                continue;
            }
            classifies.put(category.getName(), childs);
        }

        if (classifies.isEmpty()) {
            return;
        }

        Set<Map.Entry<String, List<CategoryResp.Category>>> set = classifies.entrySet();
        Iterator<Map.Entry<String, List<CategoryResp.Category>>> it = set.iterator();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int idx = 0;
        while (it.hasNext()) {
            Map.Entry<String, List<CategoryResp.Category>> cursor = it.next();

            addCategoryGrid(inflater, cursor.getKey(), cursor.getValue(), idx);
            idx++;
        }

        classifies.clear();
    }

    /**
     * Builds the HTML recipient links and fills recipientIds, appending without clearing;
     * onActivityCreated is its caller.
     */
    protected void fillRecipientText() {

        StringBuilder usersBuilder = new StringBuilder();

        if (selectedIds != null && !selectedIds.isEmpty()) {
            selectedContacts = ContentHelper.ContentRecord.queryByIds(getActivity(), ContentUris2.AppType.CONTENT_URI, getCurrentUserId(), selectedIds);
        }

        if (recipientIds == null) {
            recipientIds = new ArrayList<>();
        }

        if (selectedContacts != null) {
            if (pickedRecipientIds == null) {
                pickedRecipientIds = new LinkedList<>();
            }

            for (ContentHelper.ContentRecord grab : selectedContacts) {
                String id = grab.getId();
                String name = grab.getName();
                if (StringUtils.isEmpty(id) || StringUtils.isEmpty(name)) {
                    continue;
                }
                usersBuilder.append(HtmlTextUtils.buildLink(name, id, true));
                recipientIds.add(grab.getId());
                // Only contacts and extra groups enter pickedRecipientIds; group relations and
                // User arguments do not.
                pickedRecipientIds.add(grab.getId());
            }
        }

        if (Utility.isNotEmpty((Collection<?>) extraGroups)) {
            if (pickedRecipientIds == null) {
                pickedRecipientIds = new LinkedList<>();
            }

            for (GroupRelationInfo extraGroup : extraGroups) {
                if (extraGroup == null) {
                    continue;
                }
                String id = String.valueOf(extraGroup.getId());
                String name = extraGroup.getName();
                if (StringUtils.isEmpty(id) || StringUtils.isEmpty(name)) {
                    continue;
                }

                usersBuilder.append(HtmlTextUtils.buildLink(name, id, true));
                recipientIds.add(id);
                pickedRecipientIds.add(id);
            }
        }

        if (groupRelations != null && !groupRelations.isEmpty()) {
            for (GroupRelationInfo grab : groupRelations) {
                if (grab == null) {
                    continue;
                }

                String id = grab.getUserId();
                String name = grab.getName();
                if (StringUtils.isEmpty(id) || StringUtils.isEmpty(name)) {
                    continue;
                }
                usersBuilder.append(HtmlTextUtils.buildLink(name, id, true));
                recipientIds.add(grab.getUserId());
            }
        }

        if (fromVideoConference || qrcodeMode) {
            if (singleUser != null) {
                appendUserChip(singleUser, usersBuilder);
            }
            if (Utility.isNotEmpty((Collection<?>) users)) {
                for (User user : users) {
                    appendUserChip(user, usersBuilder);
                }
            }
        }

        // Without any link, contentText and usersView are left untouched.
        if (usersBuilder.length() > 0) {
            contentText = usersBuilder.toString();
            // The profile click handler is stored as the view's custom_id tag, alongside the
            // spanned links and link movement.
            usersView.setTag(R.id.custom_id, new UserProfileClickHandler());
            usersView.setText(HtmlTextUtils.toSpanned(getActivity(), usersBuilder.toString()));
            usersView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Users with an empty type add neither an id nor a link; type 18 uses getId and others
     * getUserId, matching addRecipient.
     */
    private void appendUserChip(User user, StringBuilder usersBuilder) {
        if (!StringUtils.isEmpty(user.getType())) {
            String id;
            if ("18".equals(user.getType())) {
                recipientIds.add(String.valueOf(user.getId()));
                id = String.valueOf(user.getId());
            } else {
                recipientIds.add(user.getUserId());
                id = user.getUserId();
            }
            usersBuilder.append(HtmlTextUtils.buildLink(user.getName(), id, true));
        }
    }

    /**
     * Opens the profile for a tapped recipient link, scoped to groupNumber2.
     */
    public class UserProfileClickHandler {

        public void openUserProfile(View widget, String linkText) {
            // picked 列表中包含 linkText 时使用类型 "18"，否则使用 "2"
            boolean isClass = pickedRecipientIds != null && pickedRecipientIds.contains(linkText);
            Intent intent = NormalActivity.createPersonInfoIntent(getActivity(), linkText, groupNumber2, null, false);
            NormalActivity.putUserType(intent, isClass ? "18" : "2");
            startActivity(intent);
        }
    }
}
