/*
 * Shows the members of a group during a live class and offers actions on them: attendance, pushing
 * chosen avatars to the screen, pushing one student's photos, a random roll call and a quality
 * report page. onCreate reads the group, the online user ids and the message id from the
 * arguments. onActivityCreated then registers a local broadcast receiver and requests the online
 * members, and that response fills a sub-group grid and a member grid. Online-user broadcasts
 * become Handler messages, so the follow-up work runs in handleMessage on the main looper. Push
 * modes swap the title buttons and let taps toggle selection, and the right title button returns
 * the selection as JSON through returnResult. Roll call matches the broadcast online ids against
 * the group relations to fill a wheel dialog, and each pick is sent through PainterEventManager.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.PainterEventManager;
import cn.soldalix.groups.logic.RequestManager2;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.DoodleData;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.PraxisGroupInfo;
import cn.soldalix.groups.logic.transport.data.User;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.RollCallAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.CustomDialog;
import cn.soldalix.groups.ui.view.GroupMemberItemViews;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.ui.view.membergrid.FlaggedMemberProvider;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课中时段
 */
@FragmentName("InClassOnlineUsersFragment")
public class InClassOnlineUsersFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ConditionChecker, Handler.Callback, OnWheelChangedListener, OptionPicker.OnOptionSelectedListener, AppsEntryViewPager.OnAppClickListener, AppsEntryViewPager.ValueGetter<InClassOnlineUsersFragment.AppEntry> {

    /**
     * Issues the roll call member request; its reply comes back to dispatchResponse with request
     * id 7431.
     */
    private RequestManager2 mRequestManager;
    /**
     * Sends the online-user query and the roll call picks, always inside a Runnable passed to its
     * execute method.
     */
    private PainterEventManager mDataManager;

    /**
     * Issues the online member request that requestOnlineUsers starts; its reply is handled under
     * request id 322.
     */
    private GroupManager mOnlineUserManager;
    /**
     * Created once and kept across view recreation, so registerActionReceiver and
     * unregisterActionReceiver always work on the same instance.
     */
    private OnlineUsersReceiver mReceiver;
    private String mGroupId;
    private String mGroupNumber;
    private String mGroupName;
    private int mRollCallIndex;
    /**
     * Ids of the users who are online. The arguments set it first, and message 6 replaces it. It
     * limits who can be selected in push modes, and its size is the first number in the title
     * count.
     */
    private ArrayList<String> mUserIds;
    /**
     * True while taps on members build a multi-selection, capped at mMaxSelectCount, for pushing
     * avatars to the screen. Entered through action type 2 and cleared by resetActionBar.
     */
    private boolean mAvatarPushMode;
    /**
     * True while taps pick a single student for a photo push. Entered through action type 4 and
     * cleared by resetActionBar.
     */
    private boolean mStudentPushMode;
    /**
     * Panel holding the apps pager. The right title button shows it when no push mode is active,
     * and select_close or any app click hides it.
     */
    private View mMoreSelectView;
    protected TextView mSectionView;
    protected MembersGridView mGroupGrid;
    protected MembersGridView mClassGrid;
    private OptionPicker mActionPicker;
    /**
     * Upper bound on selected users in avatar push mode; toggleUserSelect undoes any addition that
     * would exceed it.
     */
    private int mMaxSelectCount = 4;
    /**
     * Created lazily by requestRollCallList. While it is showing, an online-user broadcast is read
     * as the answer to a pending roll call rather than as a list refresh.
     */
    private ProgressDialog mProgressDialog;
    private WheelNumTextView mRollCallWheel;
    private CustomDialog mRollCallDialog;
    /**
     * Group relations used to resolve online ids for roll call. It stays null until loaded from
     * memory, the cache or the 7431 reply, and an empty reply is stored as an empty list, not
     * null.
     */
    private List<GroupRelationInfo> mGroupRelations;
    /**
     * Kept in step with mSelectedUserIds: each toggle adds or removes the same user from both
     * lists, and this one is serialized when the selection is returned.
     */
    private List<User> mSelectedUsers;
    /**
     * Selected ids, checked by refreshMembers so a reloaded member list keeps its checkmarks.
     */
    private List<String> mSelectedUserIds;
    /**
     * Taken from the arguments; it decides whether the screen push app entry exists, and it gates
     * member taps in onItemClick.
     */
    private boolean mCanPushScreen;
    protected String mMsgId;
    private String mRole;
    private View mContentView;
    private String mGroupType;
    protected String mMessageType;
    private View mRootView;
    private View mEmptyView;
    private View mSpaceView;
    /**
     * Members shown in the class grid, rebuilt by refreshMembers only when the response carries a
     * non-empty member list.
     */
    protected ArrayList<User> mRelationUsers;
    /**
     * Set once in onCreate from the group business lookup; it controls whether tapping a member
     * opens an evaluation and what the section text says.
     */
    private boolean mEvaluationEnabled;

    private AppsEntryViewPager mAppsPager;
    /**
     * App entries fed to the pager; each entry's type is the action code that onAppClick
     * dispatches on.
     */
    private ArrayList<AppEntry> mAppEntries;

    /**
     * Created after the receiver is registered, which is why the receiver checks it for null
     * before posting.
     */
    private Handler mHandler;
    @Override
    protected boolean isNotNormalActivity() {
        return false;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.online_users_sub_view, container, false);
    }

    /**
     * Returns true here, which makes MembersAdapter show the icon mask for members whose extension
     * is not "1"; a subclass can override it to hide every mask.
     */
    protected boolean popBackStackSelf() {
        return true;
    }

    @Override
    protected boolean supportsNotch() {
        return false;
    }

    /**
     * Returns false here, so team icons stay hidden; a subclass can override it to show the red or
     * green team badge from User.getTeamType.
     */
    protected boolean canShowTeamIcon() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // When the fragment is being restored from saved state it calls finish() and does no
        // setup, so a restored instance never registers the receiver or issues requests.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            finish();
            return;
        } else {
            WindowUtils.init(getActivity().getWindow());
        }

        // The receiver is registered before the managers and the handler exist; anything it
        // receives in that window is dropped by its mHandler null checks.
        registerActionReceiver();
        mRequestManager = new RequestManager2(getActivity().getApplicationContext());
        mDataManager = PainterEventManager.getInstance(getActivity().getApplicationContext());
        mOnlineUserManager = new GroupManager(getActivity().getApplicationContext());
        mHandler = new Handler(this);
        // Must run last, because it uses mOnlineUserManager and the fields onCreate read from the
        // arguments.
        requestOnlineUsers();
    }

    private void registerActionReceiver() {
        if (mReceiver == null) {
            mReceiver = new OnlineUsersReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cmcc.smartschool.action.VC_ONLINE_PERSON");
        filter.addAction("com.cmcc.smartschool.action.ACTION_EVALUATION_OF_THE_MEDAL");
        filter.addAction("com.cmcc.smartschool.action.ACTION_CONTROL_SCREEN");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // OnlineUsersReceiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }

    private void requestOnlineUsers() {
        showLoadingDialog();
        // Shows the loading dialog first; case 322 in dispatchResponse dismisses it on success and
        // on failure alike.
        mOnlineUserManager.requestVcOnlineMembers(getCurrentUserId(), mGroupNumber, mMsgId, mUserIds, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every group field stays null, and mUserIds stays null too.
        Bundle args = getArguments();
        if (args != null) {
            mGroupNumber = args.getString("group_number");
            mGroupName = args.getString("group_name");
            mGroupType = args.getString("group_type");
            mGroupId = args.getString("group_id");
            mUserIds = args.getStringArrayList("user_ids");
            mCanPushScreen = args.getBoolean("vc_is_can_push_screen", false);
            mMsgId = args.getString("msg_id");
            mRole = args.getString("role");
            mMessageType = args.getString("message_type");
        }

        // Evaluation is enabled only when the "1005" business exists for this group and user and
        // also has the value "1".
        if (ContentHelper.GroupBusiness.hasBusiness(getActivity(), mGroupNumber, "1005", getCurrentUserId())
                && ContentHelper.GroupBusiness.hasBusinessValue(getActivity(), mGroupNumber, "1005", getCurrentUserId(), "1")) {
            mEvaluationEnabled = true;
        }

        if (ContentHelper.GroupBusiness.hasBusiness(getActivity(), mGroupNumber, "1197", getCurrentUserId())){
            ContentHelper.GroupBusiness.hasBusinessValue(getActivity(), mGroupNumber, "1197", getCurrentUserId(), "1");
        }

        // Entries are added in the order attendance (1), screen push (2, only when
        // mCanPushScreen), student photo push (4), roll call (3) and quality report (5). The pager
        // shows them in this list order, not in type order.
        mAppEntries = new ArrayList<>(5);
        mAppEntries.add(new AppEntry(getString(R.string.attendance), 1,R.drawable.btn_vc_work));
        if (mCanPushScreen) {
            mAppEntries.add(new AppEntry(getString(R.string.vc_push_screen), 2,R.drawable.btn_vc_push_screen));
        }

        //老师选中学生推送相册
        mAppEntries.add(new AppEntry(getString(R.string.select_student_push), 4,R.drawable.btn_vc_push_photo));
        mAppEntries.add(new AppEntry(getString(R.string.in_class_roll_call),3,R.drawable.btn_vc_random_call));
        mAppEntries.add(new AppEntry(getString(R.string.vc_quality_report), 5,R.drawable.btn_vc_report));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that the title buttons can be rebuilt later by onOptionSelected, onAppClick and
        // resetActionBar.
        mContentView = view;
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleRightButton(mContentView, R.string.more_operations, this);

        mRootView = view.findViewById(R.id.root_view);
        mSectionView = (TextView) view.findViewById(R.id.section_view);
        mEmptyView = view.findViewById(R.id.empty_view);

        mSpaceView = view.findViewById(R.id.space_view);
        mMoreSelectView = view.findViewById(R.id.more_select);
        view.findViewById(R.id.select_close).setOnClickListener(this);

        mAppsPager = (AppsEntryViewPager) view.findViewById(R.id.view_pager);
        mAppsPager.setValueGetter(this);
        mAppsPager.setOnAppClickListener(this);
        // The list must be complete before this call; onCreate has already filled it, because
        // onCreate runs before onViewCreated.
        mAppsPager.setList(mAppEntries);

        mGroupGrid = (MembersGridView) view.findViewById(R.id.group_grid);
        mClassGrid = (MembersGridView) view.findViewById(R.id.class_grid);
        // Both grids sit inside a scroll container, and each member tap comes back to onItemClick.
        mClassGrid.setInScrollContainer(true);
        mGroupGrid.setInScrollContainer(true);
        mClassGrid.setOnItemClickListener(this);
        mGroupGrid.setOnItemClickListener(this);

        // The same text that resetActionBar restores when a push mode ends.
        mSectionView.setText(mEvaluationEnabled ? getString(R.string.publish_student_evaluate_click) : "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver lives only as long as the view. mReceiver is kept, so a new registration
        // reuses the same instance.
        unregisterActionReceiver();

        // Each dialog reference is set to null after it is dismissed, so the next view builds new
        // dialogs against the new activity.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            mProgressDialog = null;
        }

        if (mActionPicker != null) {
            if (mActionPicker.isPickerShowing()) {
                mActionPicker.dismiss();
            }

            mActionPicker = null;
        }

        if (mRollCallDialog != null) {
            if (mRollCallDialog.isShowing()) {
                mRollCallDialog.dismiss();
            }

            mRollCallDialog = null;
        }

        dismissLoadingDialog();
    }

    private void unregisterActionReceiver() {
        // mReceiver is not set to null, so onDestroyView can run more than once without creating a
        // new receiver.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected void dispatchResponse(Response response) {

        // Responses can arrive after the fragment is detached; this stops them from touching views
        // or calling getString.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        final int requestId = r.getRequestId();

        switch (requestId) {
            // On a null response or a code other than 1, the empty view is shown and the root
            // view's visibility is left as it was. Success hides the empty view, reveals the root
            // view and rebuilds the grids.
            case 322:
                dismissLoadingDialog();
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1){
                    mEmptyView.setVisibility(View.VISIBLE);
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
                mEmptyView.setVisibility(View.GONE);
                mRootView.setVisibility(View.VISIBLE);
                refreshMembers(resp);
                return;
            case 7431:

                GroupResp respList = (GroupResp) response.getData();
                // On failure only the progress dialog is closed; mGroupRelations keeps its
                // previous value, which may still be null.
                if (respList == null || respList.getCode() != 1) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    return;
                }
                mGroupRelations = respList.getRelations();
                if (mGroupRelations == null){
                    // Storing an empty list rather than null lets a later message 3 skip the
                    // lookup, and showRollCall then reports "no members".
                    mGroupRelations = new ArrayList<>();
                }

                // If the user is no longer waiting on a roll call, the relations are cached for
                // later and no dialog is opened.
                if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                    return;
                }

                RequestManager2.RequestData data = (RequestManager2.RequestData) r.getData();
                Object tag = data.getTag();
                // Action type 3 sends this request with a null tag, so its reply only fills
                // mGroupRelations. Only the request made from message 3, tagged with the online
                // DoodleData, goes on to open the roll call.
                if (!(tag instanceof DoodleData)) {
                    return;
                }

                showRollCall((DoodleData) tag);
                break;
            default:
                super.dispatchResponse(response);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Members without a type or a user id cannot be acted on and are ignored.
        User user = (User) parent.getItemAtPosition(position);
        if (user == null){
            return;
        }
        final String userType = user.getType();
        if (StringUtils.isEmpty(userType)) {
            return;
        }

        if (StringUtils.isEmpty(user.getUserId())) {
            return;
        }

        // When screen push is allowed and evaluation is not, taps only make sense in avatar push
        // mode; outside it a toast explains and nothing else happens.
        if (mCanPushScreen && !mEvaluationEnabled && !mAvatarPushMode) {
            showShortToastResAlt(R.string.vc_evaluation_no_busines_type);
            return;
        }

        // Avatar mode with a type other than "18" gives multi-select, and student mode with such a
        // type gives single-select. A "18" member opens an evaluation when no mode is active and
        // is ignored inside a push mode; any member also opens an evaluation when neither mode is
        // active.
        boolean singleSelect = true;
        if (mAvatarPushMode && !"18".equals(userType)) {
            singleSelect = false;
        } else if (mStudentPushMode && !"18".equals(userType)){
            singleSelect = true;
        } else {
            if (!mAvatarPushMode && !mStudentPushMode) {
                openEvaluation(userType, user);
            }
            return;
        }

        toggleUserSelect(user, singleSelect);
    }

    public void setMoreSelectVisible(boolean visible) {
        mMoreSelectView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn || id == R.id.title_left_btn){
            // In a push mode the back button only leaves that mode; otherwise it goes back through
            // the activity.
            if ((mAvatarPushMode || mStudentPushMode)) {
                resetActionBar();
            } else {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.title_right_btn) {
            if (mAvatarPushMode) {
                if (mSelectedUsers == null || mSelectedUsers.isEmpty()) {
                    return;
                }

                // The selection is serialized with Gson and handed back through returnResult. The
                // "submit_enable" flag marks it as the avatar push result.
                showLoadingById(R.string.loading_more, true);
                Intent intent = new Intent();
                intent.putExtra("text", JsonUtils.getGson().toJson(mSelectedUsers));
                intent.putExtra("submit_enable", true);
                returnResult(intent);
                return;
            } else if (mStudentPushMode) {
                if (mSelectedUsers == null || mSelectedUsers.isEmpty()) {
                    return;
                }

                // Same as avatar mode, but the boolean extra carries the student mode flag in
                // place of "submit_enable".
                showLoadingById(R.string.loading_more, true);
                Intent intent = new Intent();
                intent.putExtra("text", JsonUtils.getGson().toJson(mSelectedUsers));
                intent.putExtra("in_class_select_stu_push ", mStudentPushMode);
                returnResult(intent);
                return;
            }

            // With no push mode active, the right button opens the app panel.
            setMoreSelectVisible(true);
        } else if (id == R.id.select_close) {
            setMoreSelectVisible(false);
        }
    }

    private void toggleUserSelect(User u, boolean didSelectOne) {

        // Only online users other than the current user can be toggled, which matches the rule
        // MembersAdapter uses to show a checkbox.
        if (!mUserIds.contains(u.getUserId()) || StringUtils.isSame(getCurrentUserId(), u.getUserId())) {
            return;
        }

        if (mSelectedUserIds == null) {
            mSelectedUserIds = new ArrayList<>();
        }

        if (mSelectedUsers == null) {
            mSelectedUsers = new ArrayList<>();
        }

        // A tap adds an unselected user to both lists or removes a selected user from both; the
        // limit checks below undo an addition after the fact.
        if (!mSelectedUserIds.contains(u.getUserId())) {
            mSelectedUserIds.add(u.getUserId());
            mSelectedUsers.add(u);
            u.setSelect(true);
        } else {
            mSelectedUsers.remove(u);
            mSelectedUserIds.remove(u.getUserId());
            u.setSelect(false);
        }

        int selectCount = mSelectedUserIds.size();

        // Single-select undoes any addition past one and shows a toast but still refreshes. For
        // example, with A selected, tapping B makes the count 2, so B is removed again and A
        // stays. Deselecting A is never undone, since the count drops to 0.
        if (didSelectOne) {
            if (selectCount > 1) {
                mSelectedUserIds.remove(u.getUserId());
                mSelectedUsers.remove(u);
                u.setSelect(false);
                showShortToast(getString(R.string.push_screen_select_limt, 1));
            }
        } else {
            // Multi-select undoes the fifth addition when the limit is 4. It returns early,
            // because the count and the grid are unchanged.
            if (selectCount > mMaxSelectCount) {
                mSelectedUserIds.remove(u.getUserId());
                mSelectedUsers.remove(u);
                u.setSelect(false);
                showShortToast(getString(R.string.push_screen_select_limt, mMaxSelectCount));
                return;
            }
        }

        // Shows "selected / limit", for example 3 of 4 in avatar mode or 1 of 1 in student mode,
        // then redraws the grid so the checkboxes follow each User's select flag.
        mSectionView.setText(getString(R.string.push_screen_select_memebers, mSelectedUserIds.size(),
                didSelectOne ? 1 : mMaxSelectCount));
        mClassGrid.refresh();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages can still be queued after detach; returning false drops them without touching
        // the views.
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            // Sent by the receiver when a broadcast carries an error code; it sends the online
            // query again on the data manager's executor.
            case 1:

                if (mDataManager != null) {
                    mDataManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            mDataManager.sendOnlineQuery(mMsgId, mRole);
                        }
                    });
                }

                break;
            // The pending roll call found no online users other than the current user, so the wait
            // ends with a toast.
            case 2:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                showShortToastResAlt(R.string.in_class_empty_members);
                return true;
            // An online list has arrived for a pending roll call. The relations come from memory,
            // then from the cached group response, and an empty or missing cached list triggers a
            // server request whose reply (7431) continues the flow.
            case 3:
                if (mGroupRelations == null) {
                    String key = RequestManager2.buildRequestKey(mGroupNumber);
                    GroupResp resp = Utility.loadCachedResponse(getActivity(), getCurrentUserId(), key, GroupResp.class);
                    if (resp != null && resp.getCode() == 1) {
                        List<GroupRelationInfo> relations = resp.getRelations();
                        if (relations == null || relations.isEmpty()){
                            // The cached response had no relations, so they are fetched from the
                            // server; msg.obj, the online DoodleData, rides along as the tag that
                            // case 7431 reads.
                            mRequestManager.requestRollCallMembers(getCurrentUserId(), mGroupNumber, msg.obj, new WeakRefResponseListener(this));
                        } else {
                            mGroupRelations = relations;
                        }
                    } else {
                        mRequestManager.requestRollCallMembers(getCurrentUserId(), mGroupNumber, msg.obj, new WeakRefResponseListener(this));
                    }
                }

                // Only when relations are already known is the dialog opened directly through
                // message 4. Otherwise the server reply opens it, provided the progress dialog is
                // still up.
                if (mGroupRelations != null) {
                    mHandler.obtainMessage(4, msg.obj).sendToTarget();
                }
                return true;
            case 4:
                showRollCall((DoodleData) msg.obj);
                return true;

            // An online-user broadcast that arrived while no roll call was pending: a non-empty id
            // list replaces mUserIds and the member grids are requested again.
            case 6:
                DoodleData d = (DoodleData) msg.obj;
                if (d == null) {
                    return false;
                }

                final ArrayList<String> ids = d.getUserIds();
                if (ids == null || ids.isEmpty()) {
                    return false;
                }

                mUserIds = ids;
                requestOnlineUsers();
                break;
        }

        return false;
    }

    private void refreshMembers(GroupResp resp) {

        // Sub-groups become Users for the group grid. Only PraxisGroupInfo entries carry a user
        // id, so other groups get a null id and are ignored by onItemClick.
        final List<GroupInfo> groupInfos = resp.getGroups();
        if (groupInfos != null && !groupInfos.isEmpty()) {
            ArrayList<User> groupUsers = null;
            User user;
            for (GroupInfo info : groupInfos) {
                user = new User();
                user.setName(info.getName());
                user.setAvatar(info.getAvatar());
                user.setUserId(info instanceof PraxisGroupInfo ? ((PraxisGroupInfo) info).getUserId() : null);
                user.setExtension(info.getExtension());
                user.setType(info.getType());
                user.setId(info.getId());
                if (groupUsers == null) {
                    groupUsers = new ArrayList<>();
                }
                groupUsers.add(user);
            }

            MembersAdapter adapter = new MembersAdapter(getActivity());
            adapter.setMembers(groupUsers);
            mGroupGrid.setMembers(adapter);
            // The spacer is shown only when the group grid has content; an empty groups list
            // leaves both the grid and the spacer untouched.
            mSpaceView.setVisibility(View.VISIBLE);
        }

        final List<GroupRelationInfo> relations = resp.getGroupUsers();

        if (relations != null && !relations.isEmpty()) {
            mRelationUsers = null;
            User user;
            for (GroupRelationInfo info : relations) {

                if (info == null) {
                    continue;
                }

                // Members with an empty extension are left out of the class grid entirely.
                if (StringUtils.isEmpty(info.getExtension())){
                    continue;
                }

                user = new User();
                user.setName(info.getName());
                user.setAvatar(info.getAvatar());
                // Built with String.valueOf, so a null id from the relation becomes the text
                // "null" rather than a null reference.
                user.setUserId(String.valueOf(info.getUserId()));
                user.setExtension(info.getExtension());
                user.setType(info.getType());
                if (mRelationUsers == null) {
                    mRelationUsers = new ArrayList<>();
                }

                // Selections made before a reload are carried over by id, because every reload
                // creates new User objects.
                if (mSelectedUserIds != null && !mSelectedUserIds.isEmpty()) {
                    if (mSelectedUserIds.contains(user.getUserId())) {
                        user.setSelect(true);
                    }
                }
                mRelationUsers.add(user);
            }

            // The title shows the online count followed by the member count, for example 12 online
            // out of 30 members; it is not updated when mUserIds is empty.
            if (mRelationUsers != null && !mRelationUsers.isEmpty() && Utility.isNotEmpty(mUserIds)) {
                UIAction.setTitleText(this, getString(R.string.in_class_members_count_format, mUserIds.size(), mRelationUsers.size()));
            }

            MembersAdapter classAdapter = new MembersAdapter(getActivity());
            classAdapter.setMembers(mRelationUsers);
            mClassGrid.setMembers(classAdapter);
        }
    }

    @Override
    public void onChanged(WheelNumTextView wheel, int oldValue, int newValue) {
    }

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        final int actionType = item.getType();
        // Only picks from mActionPicker are handled. The type codes match those in onAppClick,
        // which also hides the more panel afterwards.
        if (picker != mActionPicker) {
            return;
        }

        if (actionType == 1) {
            //考勤
            Intent intent = NormalActivity.createPublishIntent(getActivity(), mGroupId, mGroupNumber, mGroupName, mGroupType, "123701");
            intent.putExtra("from_vc", true);
            // Request code 2 makes onActivityResult return the attendance text together with the
            // is_in_class_attendance flag.
            startActivityForResult(intent, 2);
            return;
        } else if (actionType == 2) {
            mAvatarPushMode = true;
            // Avatar push mode swaps the back arrow for a cancel button; both lead to onClick and
            // then to resetActionBar.
            UIAction.setTitleLeftImageButton(mContentView, R.drawable.ic_back, this).setVisibility(View.GONE);
            UIAction.setTitleLeftButton(mContentView, R.string.cancel, this).setVisibility(View.VISIBLE);
            UIAction.setTitleRightButton(mContentView, R.string.vc_push_screen, this);
            mClassGrid.refresh();
            mSectionView.setText(R.string.select_avatar_push_screen);
            return;
        } else if (actionType == 3) {
            // The relation request is sent with a null tag while the progress dialog goes up; the
            // online query that requestRollCallList sends is what eventually opens the dialog,
            // through the broadcast.
            mRequestManager.requestRollCallMembers(getCurrentUserId(), mGroupNumber, null, new WeakRefResponseListener(this));
            requestRollCallList();
            return;
        } else if (actionType == 4) {
            // Unlike avatar mode, student mode keeps the back arrow; tapping it still leaves the
            // mode through onClick.
            mStudentPushMode = true;
            UIAction.setTitleRightButton(mContentView, R.string.vc_push_photo, this);
            mClassGrid.refresh();
            mSectionView.setText(R.string.select_student_push_tip);
            return;
        }else if (actionType == 5) {
            // The report page URL carries the current user id and the message id as query
            // parameters.
            String url = WebUrls.buildUrl(String.format("/papers/qualityReport/index?userId=%1$s&msgId=%2$s", getCurrentUserId(), mMsgId));
            Intent i = ViewWebPage.createIntent(getActivity(), getString(R.string.vc_teaching_quality_report), url);
            ViewWebPage.hideTitleBar(i);
            ViewWebPage.setGroupNumber(i, mGroupNumber);
            ViewWebPage.putGroupExtras(i, mGroupId, mGroupNumber, mGroupName, mGroupType, mMessageType);
            startActivity(i);
            return;
        }

    }

    private void openEvaluation(String userType, User user) {

        if (!mEvaluationEnabled) {
            return;
        }

        // Only members of type "18" or "4" can be evaluated; any other type gets a toast.
        if (!("18".equals(userType) || "4".equals(userType))) {
            showShortToastResAlt(R.string.vc_evaluation_limit);
            return;
        }

        Intent intent = NormalActivity.createModuleIntent(getActivity(), "",
                mGroupName, mGroupNumber, "1005", null, null);
        intent.putExtra("data", user);
        intent.putExtra("vc_online_users", mUserIds);
        intent.putExtra("from_vc", true);

        // Request code 1 makes onActivityResult pass the evaluation text straight back through
        // returnResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results go to the superclass; an OK result with no data, or with empty text, is
        // dropped without returning anything.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (data == null) {
            return;
        }

        if (requestCode == 1) {
            String evaluationResult = data.getStringExtra("text");
            if (StringUtils.isEmpty(evaluationResult)) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("text", evaluationResult);
            returnResult(intent);
        } else if (requestCode == 2) {
            String evaluationResult = data.getStringExtra("text");
            if (StringUtils.isEmpty(evaluationResult)) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("text", evaluationResult);
            intent.putExtra("is_in_class_attendance", true);
            returnResult(intent);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void requestRollCallList() {

        // The dialog is built once and reused for every roll call until onDestroyView clears it.
        // Its showing state is what marks a roll call as pending.
        if (mProgressDialog == null) {
            mProgressDialog = UIAction.createProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.please_wait));
        }

        mProgressDialog.show();
        mDataManager.execute(new Runnable() {
            @Override
            public void run() {
                mDataManager.sendOnlineQuery(mMsgId, mRole);
            }
        });
    }

    /**
     * Must only be called after requestRollCallList has created mProgressDialog, because every
     * exit path dismisses it.
     */
    private void showRollCall(DoodleData d) {

        if (mGroupRelations == null || mGroupRelations.isEmpty()) {
            showShortToastResAlt(R.string.in_class_empty_members);
            mProgressDialog.dismiss();
            return;
        }

        // The loop runs over the online ids, skipping the current user, and collects each relation
        // whose user id matches. The wheel therefore follows the broadcast's order, and a user who
        // appears twice in either list appears twice on the wheel.
        final List<String> onLine = d.getUserIds();
        final String currentId = getCurrentUserId();
        ArrayList<GroupRelationInfo> relationInfos = null;
        for (String id : onLine) {
            if (currentId.equals(id)) {
                continue;
            }

            for (GroupRelationInfo info : mGroupRelations) {
                if (info == null) {
                    continue;
                }

                if (StringUtils.isEqual(id, info.getUserId())) {
                    if (relationInfos == null) {
                        relationInfos = new ArrayList<>();
                    }
                    relationInfos.add(info);
                }
            }
        }

        if (relationInfos == null || relationInfos.isEmpty()) {
            showShortToastResAlt(R.string.in_class_empty_members);
            mProgressDialog.dismiss();
            return;
        }

        // The dialog, the wheel and both button handlers are built once and then reused; later
        // calls only replace the wheel's adapter.
        if (mRollCallDialog == null) {
            mRollCallDialog = new CustomDialog(getActivity(), R.layout.in_class_roll_call_dialog);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.in_class_roll_call_content, null);
            mRollCallWheel = PickerBase.bindWheel(v, R.id.wheel, this, getResources());
            mRollCallWheel.addChangedListener(this);
            mRollCallWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.ts_36));
            mRollCallWheel.setItemTextColor(getResources().getColor(R.color.wheel_item_text));
            mRollCallWheel.setValueTextColor(getResources().getColor(R.color.first_text_color));
            mRollCallDialog.setTitle(R.string.in_class_roll_call);
            mRollCallDialog.setCustomView(v);
            // Outside cancel is disabled, so the dialog closes only through its buttons.
            mRollCallDialog.setCancelEnabled(false);
            mRollCallDialog.setWidth(-1);
            UIAction.prepareDialog(mRollCallDialog);
            mRollCallDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDataManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Cancel sends a roll call with a null item before closing the dialog.
                            mDataManager.sendRollCall(mMsgId, mRole, null);
                        }
                    });
                    mRollCallDialog.dismiss();
                }
            });
            mRollCallDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.in_class_re_roll_call), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A reroll needs at least two candidates; with one, the button does nothing.
                    int count = mRollCallWheel.getAdapter().getItemsCount();
                    if (count < 2) {
                        return;
                    }

                    // Math.random() is below 1, so the index already falls in 0..count-1; the
                    // clamp only guards that bound.
                    int index = (int) ((Math.random() * count));
                    if (index >= count) {
                        index = count - 1;
                    }

                    // pick a different member than the current one
                    if (mRollCallIndex == index) {
                        // A repeat of the current pick moves to a neighbour. With count 3 and
                        // current 2, a draw of 2 becomes 1; with count 5 and current 1, a draw of
                        // 1 becomes 2. Because count is at least 2 the neighbour always exists.
                        if (index == count - 1) {
                            index--;
                        } else {
                            index++;
                        }
                    }

                    mRollCallWheel.scrollToItem(index, true);
                    mRollCallIndex = index;
                    submitRollCallResult();
                }
            });


        }

        final RollCallAdapter adapter = new RollCallAdapter(relationInfos.toArray(new GroupRelationInfo[relationInfos.size()]));
        mRollCallWheel.setAdapter(adapter);
        // With a single candidate the index stays 0; with more, the first pick is uniform over the
        // list.
        int index = 0;
        if (relationInfos.size() >= 2) {
            index = (int) ((Math.random() * relationInfos.size()));
            if (index >= relationInfos.size()) {
                index = relationInfos.size() - 1;
            }
        }

        mRollCallWheel.setCurrentItem(index);
        // mRollCallIndex must match the wheel before submitRollCallResult reads it, and before a
        // reroll compares against it.
        mRollCallIndex = index;
        mProgressDialog.dismiss();
        mRollCallDialog.show();
        // The first pick is sent as soon as the dialog opens; each reroll sends again.
        submitRollCallResult();
    }

    private void submitRollCallResult() {

        final DoodleData.RollCallItem item = new DoodleData.RollCallItem();
        final RollCallAdapter adapter = (RollCallAdapter) mRollCallWheel.getAdapter();
        // Reads the relation at mRollCallIndex from the current adapter, so the index must belong
        // to the list showRollCall installed most recently.
        GroupRelationInfo info = adapter.getRelation(mRollCallIndex);
        item.setId(info.getRelationId());
        item.setName(info.getName());

        mDataManager.execute(new Runnable() {
            @Override
            public void run() {
                mDataManager.sendRollCall(mMsgId, mRole, item);
            }
        });
    }

    private class MembersAdapter extends FlaggedMemberProvider {

        private LayoutInflater mInflater;
        private List<User> mMembers;

        public MembersAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setMembers(List<User> members) {
            mMembers = members;
        }

        @Override
        public int getCount() {
            // Returns 0 when no list has been set, which keeps the grid empty.
            return mMembers != null ? mMembers.size() : 0;
        }

        @Override
        public User getItem(int position) {
            return mMembers.get(position);
        }

        @Override
        public View createItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {

            GroupMemberItemViews.ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_item, parent, false);
                holder = new GroupMemberItemViews.ViewHolder();
                convertView.setTag(holder);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.iconMask = (ImageView) convertView.findViewById(R.id.icon_mask);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
                holder.teamIcon = (ImageView) convertView.findViewById(R.id.team_icon);
            } else {
                holder = (GroupMemberItemViews.ViewHolder) convertView.getTag();
            }

            final User user = getItem(position);
            holder.name.setText(StringUtils.emptyIfNull(user.getName()));
            ImageLoader2.loadAvatar(holder.icon, user.getAvatar());
            // The mask shows for every member whose extension is not "1", and only while
            // popBackStackSelf returns true.
            int visibility = !StringUtils.isEqual(user.getExtension(), "1") && InClassOnlineUsersFragment.this.popBackStackSelf() ? View.VISIBLE : View.GONE;
            holder.iconMask.setVisibility(visibility);
            // The checkbox appears only in a push mode, and only for members of a type other than
            // "18" who are online and are not the current user. This matches the checks in
            // onItemClick and toggleUserSelect, so a visible checkbox always responds to taps.
            if ((mAvatarPushMode || mStudentPushMode) && !"18".equals(user.getType())
                    && mUserIds.contains(user.getUserId())
                    && !StringUtils.isSame(getCurrentUserId(), user.getUserId())) {
                holder.checkbox.setVisibility(View.VISIBLE);
                if (user.isSelect()) {
                    holder.checkbox.setImageResource(R.drawable.vc_online_members_choose_ico);
                } else {
                    holder.checkbox.setImageResource(R.drawable.vc_online_members_initial_ico);
                }
            } else {
                holder.checkbox.setVisibility(View.GONE);
            }

            Integer v = user.getTeamType();
            if (v != null && canShowTeamIcon()) {
                // A red team gets the red icon, and any other non-null team type gets the green
                // one.
                int res = Constants.ChallengeTeam.RED.equals(v) ? R.drawable.ico_vc_lib_group_red : R.drawable.ico_vc_lib_group_greed;
                holder.teamIcon.setImageResource(res);
                holder.teamIcon.setVisibility(View.VISIBLE);
            } else {
                holder.teamIcon.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    private class OnlineUsersReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts that arrive after detach are dropped.
            if (!isAdded()) {
                return;
            }

            DoodleData d = DoodleData.fromJson(intent.getStringExtra("text"));
            if (d == null) {
                return;
            }

            // Only events for this fragment's message id are handled; the payload's message id
            // must match mMsgId.
            if (!StringUtils.isEqual(mMsgId, d.getMsgId())) {
                return;
            }

            final String action = intent.getAction();
            if ("com.cmcc.smartschool.action.VC_ONLINE_PERSON".equals(action)) {
                Integer error = d.getErrorCode();
                // An error code means the query failed; message 1 sends the query again.
                if (error != null) {
                    if (mHandler != null) {
                        mHandler.obtainMessage(1, error).sendToTarget();
                    }
                    return;
                }

                List<String> onLine = d.getUserIds();
                // A showing progress dialog means a roll call is waiting on this list. An empty
                // list, or a list holding only the current user, ends the wait (message 2);
                // otherwise message 3 continues the roll call.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    if (onLine == null || onLine.isEmpty()
                            || (onLine.size() == 1 && StringUtils.isEqual(onLine.get(0), getCurrentUserId()))) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(2);
                        }
                        return;
                    }

                    if (mHandler == null) {
                        return;
                    }

                    mHandler.obtainMessage(3, d).sendToTarget();
                } else {
                    // With no roll call pending, a non-empty online list refreshes the members
                    // through message 6.
                    if (onLine == null || onLine.isEmpty() || mHandler == null) {
                        return;
                    }
                    mHandler.obtainMessage(6, d).sendToTarget();
                }
            }
        }
    }

    /**
     * Describes one app pager tile: its label, its action type code and its drawable.
     */
    public static class AppEntry{
        public String title;
        public int type;
        public int icon;

        public AppEntry(String title, int type, int icon) {
            this.title = title;
            this.type = type;
            this.icon = icon;
        }
    } // 存入APP的基本信息

    @Override
    public String getTitle(AppEntry appEntry) {
        return appEntry.title;
    }

    @Override
    public int getIcon(AppEntry appEntry) {
        return appEntry.icon;
    }

    @Override
    public String getBadge(AppEntry appEntry) {
        return null;
    }

    @Override
    public String getTypeText(AppEntry appEntry) {
        // The type code is exposed as text, for example type 3 becomes "3".
        return String.valueOf(appEntry.type);
    }

    @Override
    public String getSubtitle(AppEntry appEntry) {
        return null;
    }

    @Override
    public void onAppClick(AppsEntryViewPager pager, GridView gridView, View view, int pos, Object object) {

        // Uses the same type codes as onOptionSelected; after any tile, the more panel is hidden.
        AppEntry appEntry = (AppEntry) object;
        int type = appEntry.type;
        if (type == 1) {
            Intent i = NormalActivity.createPublishIntent(getActivity(), mGroupId, mGroupNumber, mGroupName, mGroupType, "123701");
            i.putExtra("from_vc", true);
            startActivityForResult(i, 2);
        } else if (type == 2) {
            mAvatarPushMode = true;
            UIAction.setTitleLeftImageButton(mContentView, R.drawable.ic_back, this).setVisibility(View.GONE);
            UIAction.setTitleLeftButton(mContentView, R.string.cancel, this).setVisibility(View.VISIBLE);
            UIAction.setTitleRightButton(mContentView, R.string.vc_push_screen, this);
            mClassGrid.refresh();
            mSectionView.setText(R.string.select_avatar_push_screen);
        } else if (type == 3) {
            mRequestManager.requestRollCallMembers(getCurrentUserId(), mGroupNumber, null, new WeakRefResponseListener(this));
            requestRollCallList();
        } else if (type == 4) {
            mStudentPushMode = true;
            UIAction.setTitleRightButton(mContentView, R.string.vc_push_photo, this);
            mClassGrid.refresh();
            mSectionView.setText(R.string.select_student_push_tip);
        } else if (type == 5) {
            String url = WebUrls.buildUrl(String.format("/papers/qualityReport/index?userId=%1$s&msgId=%2$s", getCurrentUserId(), mMsgId));
            Intent i = ViewWebPage.createIntent(getActivity(), getString(R.string.vc_teaching_quality_report), url);
            ViewWebPage.hideTitleBar(i);
            ViewWebPage.setGroupNumber(i, mGroupNumber);
            ViewWebPage.putGroupExtras(i, mGroupId, mGroupNumber, mGroupName, mGroupType, mMessageType);
            startActivity(i);
        }
        setMoreSelectVisible(false);
    }

    /**
     * Leaves either push mode and restores the default title buttons and section text. The
     * selected lists are not cleared, so the same users stay marked the next time a push mode
     * starts.
     */
    private void resetActionBar() {
        if (mStudentPushMode) {
            mStudentPushMode = false;
        }

        if (mAvatarPushMode) {
            mAvatarPushMode = false;
        }
        if (mClassGrid != null) {
            mClassGrid.refresh();
        }
        UIAction.setTitleLeftButton(mContentView, R.string.cancel, this).setVisibility(View.GONE);
        UIAction.setTitleRightButton(mContentView, R.string.more_operations, this);
        UIAction.setTitleLeftImageButton(mContentView, R.drawable.ic_back, this).setVisibility(View.VISIBLE);
        mSectionView.setText(mEvaluationEnabled ? getString(R.string.publish_student_evaluate_click) : "");
    }

    @Override
    public boolean check() {

        if (mAvatarPushMode || mStudentPushMode) {
            resetActionBar();
            return true;
        }

        return false;
    }
}
