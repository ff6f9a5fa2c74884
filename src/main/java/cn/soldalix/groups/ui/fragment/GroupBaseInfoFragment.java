/*
 * Shows a group's base-info screen, with a header holding the cover, name and number, a panel of
 * app entries and, for some group types, a member or contact list, and it routes each tap to
 * another screen. onCreate reads the group fields from the arguments. onActivityCreated then runs
 * refreshInfo, which loads the local group record, works out whether the current user manages the
 * group and inflates the matching list. For online groups it also shows a cached app list at once
 * and asks the server for a fresh one. Server replies reach dispatchResponse keyed by request id.
 * The group observer posts code 2 to the handler, and handleMessage answers that code by rerunning
 * refreshInfo. Local broadcasts set groupExited so that onResume closes the screen. Receivers are
 * registered in onViewCreated and observers in onActivityCreated, and onDestroyView releases both.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.architecture.course.ClassCourseTableFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.GroupSettings;
import cn.soldalix.groups.logic.SubscriberManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.PanelEntry;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.data.TipResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.NotifyList;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AppsEntryPanel;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.ContactListView;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.VShowChildView;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.MessageObserver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * One fragment acts as click listener for views, app-panel listener, handler callback and
 * list-item listener, so every tap and message funnels into its own methods and shares the group
 * fields below.
 */
@FragmentName("SearchInGroupBaseInfoFragment")
public class GroupBaseInfoFragment extends BaseResponseFragment implements View.OnClickListener,
        AppsEntryViewPager.OnAppClickListener, Handler.Callback,
        AdapterView.OnItemClickListener{
    /**
     * Copied from the "check_permission" argument; when true and the user is not a manager,
     * refreshInfo may reveal the no-permission layout.
     */
    private boolean checkPermission;
    /**
     * groupId is used in intents and in the observer URI, while groupNumber is the key for every
     * local query and server call.
     */
    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    /**
     * Picks the online content URI in getListUri, turns on app-list loading in onActivityCreated
     * and keeps the chat entry out of the panel.
     */
    private boolean groupOnline;
    /**
     * Manager status computed in refreshInfo; it stays false until a local record is found, so the
     * app-center and vitality entries and the member list wait for that first refresh.
     */
    private boolean hasPermission;
    private ImageView avatarView;
    private TextView classNameView;
    private TextView classNumberView;
    private View userAvatarView;
    private View itemView;
    private TextView valueView;
    /**
     * Inflated at most once; contactListView remains null until refreshInfo or showContactList
     * inflates it.
     */
    private ViewStub contactListStub;
    private View headerView;
    /**
     * Built lazily on the first tap of the title's right button and reused afterwards.
     */
    private OptionPicker sortMenu;
    private ContactListView contactListView;

    /**
     * Created with the fragment itself as callback, so messages posted by the observers are
     * delivered to handleMessage on the looper of the thread that constructed the fragment.
     */
    private Handler handler = new Handler(this);

    /**
     * Passed only to bindGroup, for contact-group types.
     */
    private String parentId;

    /**
     * Cached in onActivityCreated and used to build the cache key for the online app list.
     */
    private String userId;

    private ExitGroupBroadcastReceiver exitGroupReceiver;
    private SubscriberBroadcastReceiver subscriberReceiver;

    /**
     * Both observers are created lazily and reused, so repeated registration does not allocate new
     * ones.
     */
    private MessageObserver groupObserver;
    private MessageObserver subscriberObserver;

    /**
     * The app item whose access request is in flight; openGroupDetail reads it when the reply
     * arrives and does nothing if it is null.
     */
    private ContentHelper.ContentCache pendingItem;
    /**
     * Last local record loaded by refreshInfo; while it is null the chat entry is not added and
     * non-manager taps on ordinary apps are ignored.
     */
    private ContentHelper.ContentRecord groupInfo;

    /**
     * Created on the first subscriber query and reused for later ones.
     */
    private AttendanceRequest subscriberRequest;

    private AppsEntryPanel appsPanel;

    /**
     * Set by ExitGroupBroadcastReceiver and only acted on in onResume, so the screen closes the
     * next time it returns to the foreground.
     */
    private boolean groupExited = false;

    private VShowChildView vShowChildView;
    private View managerLayoutView;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_in_group_base, container, false);
    }

    /**
     * Turns server app descriptions into panel items, surrounds them with the fixed entries from
     * buildPanelItems and hands the result to the pager and the panel; a null or empty list still
     * shows the fixed entries.
     */
    private void showAppList(List<AppInfo> appInfos) {
        ArrayList<Object> apps = new ArrayList<>();
        ArrayList<ContentHelper.ContentCache> recordInfoList = new ArrayList<>();
        if (appInfos != null && !appInfos.isEmpty()) {
            for (AppInfo recordInfo : appInfos) {
                // Copies name, icon, code, type and link from each server entry, so only these
                // fields reach the panel.
                ContentHelper.ContentCache item = new ContentHelper.ContentCache();
                item.setName(recordInfo.getName());
                item.setIcon(recordInfo.getIcon());
                item.setCode(recordInfo.getCode());
                item.setType(recordInfo.getType());
                item.setLink(recordInfo.getLink());
                recordInfoList.add(item);
            }
        }

        // buildPanelItems inserts into recordInfoList in place and its return value is ignored.
        // The copy below depends on those in-place changes, so the method must not switch to
        // returning a new list.
        buildPanelItems(recordInfoList);
        // apps is still empty here, so inserting at index 0 keeps the panel order that
        // buildPanelItems produced.
        apps.addAll(0, recordInfoList);
        // The panel was hidden in onViewCreated and first becomes visible here.
        appsPanel.setVisibility(View.VISIBLE);
        // Resets the pager to its first page before new data is set, so a refreshed list does not
        // open on a stale page.
        if (Build.VERSION.SDK_INT >= 9) {
            appsPanel.getViewPager().setCurrentItem(0);
        }

        appsPanel.getViewPager().setData(apps, R.layout.group_compound_info_apps_grid_view, false, 2);
        appsPanel.setApps(apps, 8);
    }

    /**
     * Finishes an access request started in onAppClick using pendingItem. When the reply carried
     * app managers, the app screen opens, with two type codes using the special-app intent.
     * Otherwise a message search filtered by the item's type opens.
     */
    private void openGroupDetail(boolean appList) {
        ContentHelper.ContentCache info = pendingItem;
        if (info == null) {
            return;
        }
        Intent intent;
        if (appList) {
            if ("1203".equals(info.getType()) || "1306".equals(info.getType())) {
                startActivity(NormalActivity.createSpecialAppIntent(getActivity(), info.getAppId(), groupName, groupId, info.getType(), groupNumber, groupType));
                return;
            }
            intent = NormalActivity.createAppIntent(getActivity(), info.getAppId(), groupName, groupId, info.getType(), groupNumber, groupType);
        } else {
            BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, groupName);
            // Tagged app types search by subject, passing the app id, while every other type uses
            // the plain type search.
            if (Utility.isTaggedAppType(info.getType())) {
                args.setSearchType(12);
                args.setSubject(info.getAppId());
            } else {
                args.setSearchType(2);
            }
            args.setMessageType(info.getType());
            intent = SearchMessage.newIntent(getActivity(), args);
        }
        startActivity(intent);
    }

    /**
     * Picks a fallback drawable from the group type, then loads the remote cover only when a path
     * exists and image loading is allowed. For example, type "22" with an empty path shows the
     * class cover, and an unknown type such as "7" shows the school cover.
     */
    private void loadCover(String path) {
        int red;
        if ("2".equals(groupType) || "22".equals(groupType)) {
            red = R.drawable.ic_class_cover_small;
        } else if ("1".equals(groupType)) {
            red = R.drawable.ic_group_cover_small;
        } else if ("5".equals(groupType)) {
            red = R.drawable.ic_school_cover_small;
        } else if ("9".equals(groupType) ||
                "10".equals(groupType) ||
                "8".equals(groupType) ||
                "20".equals(groupType)) {
            red = R.drawable.ico_subscriber;
        } else if ("23".equals(groupType)) {
            red = R.drawable.ic_course_cover_small;
        } else {
            red = R.drawable.ic_school_cover_small;
        }
        // The stored path is turned into a full image URL before loading; without this step the
        // loader would receive a relative path.
        if (!StringUtils.isEmpty(path) && FileUtils.canLoadImages()) {
            path = WebUrls.getImageUrl(path);
            ImageLoader.displayImage(getActivity(), path, avatarView);
        } else {
            avatarView.setImageResource(red);
        }
    }

    /**
     * Chooses the initial title from the group type; "22" and "23" use the group name, and every
     * other type, including a null type, falls through to the subscriber title. refreshInfo later
     * replaces the title with the record's name once a record is found.
     */
    private String getTitle() {
        if ("2".equals(groupType)) {
            return getString(R.string.search_in_group_base_info_class_title);
        }
        if ("1".equals(groupType)) {
            return getString(R.string.search_in_group_base_info_group_title);
        }
        if ("5".equals(groupType)) {
            return getString(R.string.search_in_group_base_info_school_title);
        }
        if ("22".equals(groupType) ||
                "23".equals(groupType)) {
            return StringUtils.emptyIfNull(groupName);
        }
        return getString(R.string.search_in_group_base_info_subscriber_title);
    }

    /**
     * Asks the server for the subscriber tip; the reply comes back through the weak-reference
     * listener to dispatchResponse, so a destroyed fragment is not kept alive by the request.
     */
    private void loadSubscriberTip() {
        ensureHandler();
        new SubscriberManager(getActivity().getApplicationContext()).requestTip(getCurrentUserId(), "subscriber_tip", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onAppClick(AppsEntryViewPager pager, GridView gridView, View itemView, int position, Object item) {
        if (item == null) {
            return;
        }
        // Every branch below needs groupNumber, so a missing number ends the tap before any
        // lookup.
        if (groupNumber == null) {
            return;
        }

        Intent intent;
        if (item instanceof PanelEntry) {
            String action = (null != item) ? ((PanelEntry) item).getKey() : null;
            if ("__vitality_indices".equals(action)) {
                if (StringUtils.isEmpty(groupNumber)) {
                    return;
                }
                String path = "";
                // Subject-group types build a summary path from the group number. Other types need
                // a school id from the local record, and every non-school type appends the group
                // number. For example, type "2" with school id S and number N yields the report
                // path for S followed by "?groupId=N".
                if ("12".equals(groupType)
                        || "13".equals(groupType)
                        || "14".equals(groupType)) {
                    path = WebUrls.format("/rest/subjectmerge/query/data/summary/%1$s", new Object[]{groupNumber});
                } else {
                    ContentHelper.ContentRecord info = ContentHelper.ContentRecord.query(getActivity(), getListUri(), groupNumber, getCurrentUserId());
                    if (null != info && !StringUtils.isEmpty(info.getSchoolId())) {

                        path = WebUrls.format("/rest/statistics/report/%1$s", new Object[]{info.getSchoolId()});
                        if (!"5".equals(groupType)) {
                            path += "?groupId=" + groupNumber;
                        }
                    }
                }
                // The tap goes ahead only when one of the paths above could be built, which in
                // practice needs either a subject-group type or a stored school id.
                if (StringUtils.isEmpty(path)) {
                    return;
                }
                // Panel entries are stored in the same ContentCache lists as server apps, so the
                // cast reads the app id and type through the shared accessors.
                ContentHelper.ContentCache cache = (ContentHelper.ContentCache) item;
                intent = NormalActivity.createVitalityIntent(getActivity(), cache.getAppId(), groupName, groupId, cache.getType(), groupNumber, groupType);
            } else if ("__class_schedule".equals(action)) {
                intent = ClassCourseTableFragment.newIntent(getActivity(), groupId, groupNumber, groupName);
            } else if ("__my".equals(action)) {
                // The member's own record supplies the user id, name and avatar for the personal
                // message screen, so a user with no local member row gets no screen.
                ContentHelper.GroupMember rs = ContentHelper.GroupMember.query(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
                if (rs == null) {
                    return;
                }
                intent = NormalActivity.createMyMessagesIntent(getActivity(), rs.getUserId(), groupNumber, groupId, groupName, rs.getName(), rs.getAvatar(), groupType);
            } else if ("__topic".equals(action)) {
                intent = NormalActivity.createTopicIntent(getActivity(), groupId, groupNumber, groupName, groupType);
            } else if ("__notification".equals(action)) {
                intent = NotifyList.newIntent(getActivity(), groupId, groupNumber, groupName, groupType);
            } else if ("__images".equals(action)) {
                intent = NormalActivity.createImagesIntent(getActivity(), groupId, groupNumber, groupName, groupType);
            } else if ("__files".equals(action)) {
                BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, groupName);
                args.setSearchType(6);
                intent = SearchMessage.newIntent(getActivity(), args);
            } else if ("__group_info".equals(action)) {
                // The group-info target depends on the type, in the same way as the avatar tap in
                // onClick; only the last branch adds the online flag.
                if ("12".equals(groupType) ||
                        "13".equals(groupType) ||
                        "14".equals(groupType)) {
                    intent = NormalActivity.createSubjectGroupInfoIntent(getActivity(), groupId, groupNumber, groupType);
                } else if ("16".equals(groupType)) {
                    intent = NormalActivity.createGroupCardIntent(getActivity(), groupId, groupNumber);
                } else if ("5".equals(groupType)) {
                    intent = NormalActivity.createSchoolInfoIntent(getActivity(), groupId, groupName);
                } else if ("10".equals(groupType) ||
                        "9".equals(groupType) ||
                        "8".equals(groupType)) {
                    intent = NormalActivity.createSubscriberInfoIntent(getActivity(), groupId, groupNumber);
                } else {
                    intent = NormalActivity.createGroupInfoIntent(getActivity(), groupId, groupNumber);
                    intent.putExtra("group_online", groupOnline);
                }
            } else if ("__client_contact".equals(action)) {
                intent = NormalActivity.createClientContactIntent(getActivity(), groupId, groupNumber, groupName);
            } else if ("__class_group".equals(action)) {
                intent = NormalActivity.createClassGroupIntent(getActivity(), groupNumber, groupId, groupName);
            } else if ("__EVALUATE".equals(action)) {
                // Only member types "4", "3" and "2" open the evaluation screen; any other type,
                // and any user missing from the local member table, ends the tap.
                ContentHelper.GroupMember rs = ContentHelper.GroupMember.query(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
                if (rs == null) {
                    return;
                }
                String type = rs.getUserType();

                if ("4".equals(type) || "3".equals(type)) {
                    intent = NormalActivity.createEvaluateIntent(getActivity(), getCurrentUserId(), rs.getName(),
                            groupId, groupNumber, groupName);
                } else if ("2".equals(type)) {
                    intent = NormalActivity.createEvaluateIntent(getActivity(), getCurrentUserId(), rs.getName(),
                            groupId, groupNumber, groupName);
                } else {
                    return;
                }
            } else if ("__class_rating".equals(action)) {
                intent = NormalActivity.createClassRatingIntent(getActivity(), groupId, groupNumber);
            } else if ("__manager".equals(action)) {
                return;
            } else if ("__course".equals(action)) {
                // Starts the activity directly and returns rather than reaching the shared
                // startActivity at the end.
                intent = NormalActivity.createCourseIntent(getActivity(), groupId, groupNumber, groupName, groupType);
                startActivity(intent);
                return;
            } else if ("__members".equals(action)) {
                intent = GroupMembers.newIntent(getActivity(), groupId, groupNumber, groupName, groupType);
            } else if ("__add_members".equals(action)) {
                if (StringUtils.isEmpty(groupId)) {
                    return;
                }
                // ids stays null when no local members are found, so the add-members screen
                // receives null rather than an empty list.
                ArrayList<String> ids = null;
                List<ContentHelper.GroupMember> members = ContentHelper.GroupMember.queryAll(getActivity(), groupNumber, getCurrentUserId());
                if (members != null && !members.isEmpty()) {
                    ids = new ArrayList<String>();
                    for (ContentHelper.GroupMember member : members) {
                        ids.add(member.getUserId());
                    }
                }
                intent = NormalActivity.createAddMembersIntent(getActivity(), groupId, groupNumber, groupName, groupType, ids);
            } else if ("__app_center".equals(action)) {
                if (StringUtils.isEmpty(groupId)) {
                    return;
                }
                if ("5".equals(groupType)) {
                    intent = NormalActivity.createSchoolAppCenterIntent(getActivity(), groupId, groupNumber, groupType, groupName);
                } else {
                    intent = NormalActivity.createAppCenterIntent(getActivity(), groupId, groupNumber, groupName, groupType);
                }
                intent.putExtra("group_online", groupOnline);
            } else if ("__chat".equals(action)) {
                if (groupNumber == null) {
                    return;
                }
                // When this screen was opened from the group chat, closing it returns to that chat
                // instead of stacking a second chat screen.
                Bundle args = getArguments();
                if (null != args && args.getBoolean("from_group_chat", false)) {
                    closeSelf();
                    return;
                }
                intent = Chat.newIntent(getActivity(), groupNumber, "2", groupName);
            } else {
                return;
            }
        } else {
            // Server apps are matched by type code. A non-empty URL takes precedence over every
            // type branch below, except for type "1005", whose URL is cleared so it always reaches
            // its own branch.
            ContentHelper.ContentCache info = (ContentHelper.ContentCache) item;
            String appKey = info.getType();
            String url = info.getUrl();
            if ("1005".equals(appKey)) {
                url = null;
            }
            if (!StringUtils.isEmpty(url)) {
                // Relative links are expanded to a full address before the web page opens, and the
                // group extras let the page know which group it serves.
                url = WebUrls.getFullUrl(url);
                intent = ViewWebPage.newIntent(getActivity(), "", url);
                ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, appKey);
            } else if ("1011".equals(appKey)) {
                intent = NormalActivity.createGroupAppIntent(getActivity(), groupId, groupNumber, groupType, groupName);
            } else if ("1046".equals(appKey)) {
                intent = NormalActivity.createAppIntent(getActivity(), info.getAppId(), groupName, groupId, info.getType(), groupNumber, groupType);
            } else if ("1122".equals(appKey)) {
                String href = WebUrls.getFullUrl("/rest/webpage/index?path=rcd-assess&name=index#index");
                intent = ViewWebPage.newIntent(getActivity(), getString(R.string.grow_evaluate_summary_title), href);
                ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, appKey);
            } else if ("1124".equals(appKey)) {
                String href = WebUrls.getFullUrl("/rest/webpage/index?path=rcd-kidShow&name=index");
                intent = ViewWebPage.newIntent(getActivity(), getString(R.string.v_show_summary_title), href);
                ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, appKey);
            } else if ("1056".equals(appKey)) {
                // Type "1056" checks manager status before the network, while "1212" below checks
                // the network first, so the two types can show different toasts to the same
                // offline non-manager.
                String userId = getCurrentUserId();
                boolean isGroupManager = ContentHelper.GroupMember.isManager(getActivity(), groupNumber, userId, userId);
                if (!isGroupManager) {
                    showShortToastRes(R.string.permission_denied_not_manager);
                    return;
                }
                if (!Utility.isNetworkAvailable(getActivity())) {
                    showShortToastRes(R.string.network_broken);
                    return;
                }
                intent = NormalActivity.createManagerAppIntent(getActivity(), info.getAppId(), groupNumber, groupName);
            } else if ("1212".equals(appKey)) {
                if (!Utility.isNetworkAvailable(getActivity())) {
                    showShortToastRes(R.string.network_broken);
                    return;
                }
                String userId = getCurrentUserId();
                boolean isGroupManager = ContentHelper.GroupMember.isManager(getActivity(), groupNumber, userId, userId);
                if (!isGroupManager) {
                    // Non-managers of "1212" get a list of messages of one fixed type in place of
                    // the app itself.
                    BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, groupName);
                    args.setSearchType(2);
                    args.setMessageType("121201");
                    args.setMode("type");
                    intent = NormalActivity.createMessageListIntent(getActivity(), args);
                    startActivity(intent);
                    return;
                }
                // managers open the app itself
                intent = NormalActivity.createAppIntent(getActivity(), info.getAppId(), groupName, groupId, info.getType(), groupNumber, groupType);
            } else if ("1062".equals(appKey)) {
                intent = NormalActivity.createAppDetailIntent(getActivity(), groupId, groupNumber, groupName, info.getAppId());
            } else if ("1165".equals(appKey)) {
                intent = NormalActivity.createLinkedTypeIntent(getActivity(), groupId, groupNumber, groupName, groupType, "1157");
            } else if ("1173".equals(appKey)) {
                intent = NormalActivity.createLinkedTypeGalleryIntent(getActivity(), groupId, groupNumber, groupName, groupType, "1132");
            } else if ("1160".equals(appKey) || "1162".equals(appKey)) {
                BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, groupName);
                args.setSearchType(18);
                args.setSubject(info.getAppId());
                // Each of the two codes is swapped for a paired message type before it is stored,
                // so "1160" searches "1161" and "1162" searches "1163".
                if ("1160".equals(appKey)) {
                    appKey = "1161";
                    args.setMessageType(appKey);
                } else if ("1162".equals(appKey)) {
                    appKey = "1163";
                    args.setMessageType(appKey);
                }
                intent = SearchMessage.newIntent(getActivity(), args);
            } else if ("1189".equals(appKey)) {
                BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, groupName);
                args.setSearchType(2);
                args.setMessageType(appKey);
                args.setSubject(StringUtils.emptyIfNull(info.getAppId()));
                intent = SearchMessage.newIntent(getActivity(), args);
            } else if ("1158".equals(appKey)) {
                BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, groupName);
                args.setSearchType(2);
                if ("1158".equals(appKey)) {
                    appKey = "1159";
                    args.setMessageType(appKey);
                }
                intent = SearchMessage.newIntent(getActivity(), args);
            } else if ("1169".equals(appKey)) {
                BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, groupName);
                args.setSearchType(2);
                args.setMessageType(appKey);
                intent = SearchMessage.newIntent(getActivity(), args);
            } else if ("1172".equals(appKey)) {
                String href = WebUrls.getFullUrl(WebUrls.WEB_APP_PATH);
                href += "?groupId=" + groupNumber;
                intent = ViewWebPage.newIntent(getActivity(), groupName, href);
                ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, appKey);
                ViewWebPage.setShowTitle(intent, true);
            } else if (("1047".equals(appKey)
                    || "1072".equals(appKey)
                    || "1001".equals(appKey))
                    && UserPreferences.isAppEnabled(getActivity(), getCurrentUserId(), groupNumber, appKey)) {
                FragmentActivity activity = getActivity();
                if ("1001".equals(appKey)) {
                    intent = NormalActivity.createAppChatIntent(activity, groupId, groupNumber, groupName, groupType, appKey);
                } else {
                    intent = NormalActivity.createAppSettingsIntent(activity, groupId, groupNumber, groupName, groupType, appKey);
                }
                startActivity(intent);
                return;
            } else if ("1078".equals(appKey)) {
                intent = NormalActivity.createAppListIntent(getActivity(), groupId, groupNumber, groupName, groupType);
            } else if ("1005".equals(appKey)) {
                // The member record and the local record are both optional here. A missing member
                // is replaced by an empty one so its user type can be read without a null check,
                // and a missing record leaves gradeId empty.
                ContentHelper.GroupMember rs = ContentHelper.GroupMember.query(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
                ContentHelper.ContentRecord info1 = ContentHelper.ContentRecord.query(getActivity(), ContentUris2.AppType.CONTENT_URI, groupNumber, getCurrentUserId());
                if (null == rs) {
                    rs = new ContentHelper.GroupMember();
                }
                String gradeId = "";
                if (null != info1) {
                    gradeId = info1.getGradeId();
                }
                String type = rs.getUserType();

                // Member types "4" and "3" in type-"2" groups do not open the app directly. They
                // query subscribers, and dispatchResponse opens the chat history of the first
                // relation returned.
                if (("4".equals(type) || "3".equals(type)) &&
                        "2".equals(groupType)) {
                    showLoadingById(R.string.loading_data, false);
                    ensureHandler();
                    if (null == subscriberRequest) {
                        subscriberRequest = new AttendanceRequest(this.getActivity().getApplicationContext());
                    }
                    subscriberRequest.querySubscribers(groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
                } else {
                    if ("2".equals(type) && "2".equals(groupType)) {
                        intent = NormalActivity.createAppIntent(getActivity(), info.getAppId(), groupName, groupId, info.getType(), groupNumber, groupType);
                        intent.putExtra("type", type);
                    } else {
                        intent = NormalActivity.createAppIntent(getActivity(), info.getAppId(), groupName, groupId, info.getType(), groupNumber, groupType);
                        // String.valueOf(100000) is "100000", so only a record whose grade id is
                        // exactly that string adds the grade extra "1".
                        if (!StringUtils.isEmpty(gradeId) && String.valueOf(100000).equals(gradeId)) {
                            intent.putExtra("grade_id", "1");
                        }
                    }
                    startActivity(intent);
                }
                return;
            } else if ("1106".equals(appKey)) {
                // School groups open the app itself, and every other group type opens the switch
                // screen for this app.
                intent = "5".equals(groupType)
                        ? NormalActivity.createAppIntent(getActivity(), info.getAppId(), groupName, groupId, info.getType(), groupNumber, groupType)
                        : NormalActivity.createAppSwitchIntent(getActivity(), groupId, groupNumber, groupName, groupType, appKey, info.getAppId());
            } else if ("2".equals(groupType) && "1181".equals(appKey)) {
                intent = NormalActivity.createAppIntent(getActivity(), info.getAppId(), groupName, groupId, info.getType(), groupNumber, groupType);
            } else {
                // Default path: managers open the app at once, picking an admin, special or plain
                // intent by type. Non-managers open it only when the item's flag is YES. Otherwise
                // the item is kept in pendingItem and an access request is sent, which
                // openGroupDetail completes when the reply arrives.
                String userId = getCurrentUserId();
                boolean isGroupManager = ContentHelper.GroupMember.isManager(getActivity(), groupNumber, userId, userId);
                if (isGroupManager) {
                    if ("1123".equals(appKey)) {
                        intent = NormalActivity.createAdminAppIntent(getActivity(), info.getAppId(), groupName, groupId, info.getType(), groupNumber, groupType);
                    } else if ("1203".equals(appKey) || "1306".equals(appKey)) {
                        intent = NormalActivity.createSpecialAppIntent(getActivity(), info.getAppId(), groupName, groupId, info.getType(), groupNumber, groupType);
                    } else {
                        intent = NormalActivity.createAppIntent(getActivity(), info.getAppId(), groupName, groupId, info.getType(), groupNumber, groupType);
                    }
                } else {
                    // Without a loaded record there is no school id or number to send with the
                    // request, so the tap is ignored.
                    if (groupInfo == null) {
                        return;
                    }
                    if (Constants.AnswerFlags.YES == info.getFlag()) {
                        intent = NormalActivity.createAppIntent(getActivity(), info.getAppId(), groupName, groupId, info.getType(), groupNumber, groupType);
                    } else {
                        pendingItem = info;
                        showLoadingById(R.string.loading_data, false);
                        ensureHandler();

                        // School groups send an empty number and other groups send their own
                        // number, so the server can tell the two cases apart.
                        String sid = "5".equals(groupInfo.getType()) ? "" :
                                groupInfo.getNumber();
                        GroupManager gm = new GroupManager(this.getActivity().getApplicationContext());
                        gm.requestApplication(getCurrentUserId(), groupInfo.getSchoolId(), sid, info.getType(), userId, new WeakRefResponseListener(this));
                        return;
                    }
                }
            }
        }

        startActivity(intent);
    }

    /**
     * Puts the chat entry first, but only when the local record allows chat and the group is not
     * online. Entries inserted at index 0 later push it to the right.
     */
    protected void addChatEntry(ArrayList<ContentHelper.ContentCache> items) {
        ContentHelper.ContentRecord info = groupInfo;
        if (info == null) {
            return;
        }
        if (info.getChatFlag() == Constants.AnswerFlags.YES) {
            if (!groupOnline) {
                items.add(0, PanelEntry.create("__chat", getString(R.string.member_permission_chat),
                        R.drawable.ico_group_chat));
            }
        }
    }

    /**
     * Adds the fixed entries around the server apps in place and returns the same list, or a new
     * list when null is passed. For a manager in a type-"2" group with server apps A, B and C, the
     * result starts with app center, vitality, A, B, C and then adds notification, my, topic,
     * images and files.
     */
    protected ArrayList<ContentHelper.ContentCache> buildPanelItems(ArrayList<ContentHelper.ContentCache> items) {
        if (items == null) {
            items = new ArrayList<>();
        }

        addChatEntry(items);

        // Vitality goes in at index 0 after chat, and the app center goes in at index 0 after
        // that, so the app center ends up first and chat, when present, comes after vitality.
        if (hasPermission || groupOnline) {
            if (!"22".equals(groupType)) {
                items.add(0, PanelEntry.create("__vitality_indices", getString(R.string.vitality_indices), R.drawable.ico_summarize));
            }
        }

        if (hasPermission) {
            items.add(0, PanelEntry.create("__app_center", getString(R.string.app_center_title),
                    R.drawable.ic_application_in_panel));
        }

        items.add(PanelEntry.create("__notification", getString(R.string.main_right_menu_filter_notification),
                R.drawable.ico_search_remind));

        // The personal entry needs a local member row, and in school groups it also needs at least
        // one of three listed apps to be present for this user.
        ContentHelper.GroupMember rs = ContentHelper.GroupMember.query(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        if (rs != null && (!"5".equals(groupType) || ContentHelper.ContentCache.hasAnyApp(getActivity(), groupNumber,
                new String[]{"1016", "1011", "104901"},
                getCurrentUserId(), "1"))) {
            items.add(PanelEntry.create("__my", getString(R.string.main_right_menu_filter_my),
                    R.drawable.ic_my_in_panel));
        }

        items.add(PanelEntry.create("__topic", getString(R.string.main_right_menu_filter_topic),
                R.drawable.ic_topic_in_panel));

        // Subject-group types get neither media entry, and type "22" gets images but not files.
        if (!"12".equals(groupType) &&
                !"13".equals(groupType) &&
                !"14".equals(groupType)) {
            items.add(PanelEntry.create("__images", getString(R.string.main_right_menu_filter_image), R.drawable.ic_images_in_panel));
            if (!"22".equals(groupType)) {
                items.add(PanelEntry.create("__files", getString(R.string.main_right_menu_filter_file), R.drawable.ic_files_in_panel));
            }
        }

        return items;
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 309:
                // Dismissing first matters because this reply ends the loading dialog that
                // onAppClick showed before the access request.
                dismissLoadingDialog();
                GroupResp detailResp = (GroupResp) response.getData();
                if (null != detailResp && detailResp.getCode() == 1) {
                    List<AppInfo> appInfos = detailResp.getAppManagers();
                    openGroupDetail(appInfos != null && !appInfos.isEmpty());
                    return;
                }
                break;
            case 308: {
                // App-list replies return in every case, so a failed refresh leaves the cached
                // list from onActivityCreated on screen without any failure message.
                GroupResp appList = (GroupResp) response.getData();
                if (null != appList && appList.getCode() == 1) {
                    showAppList(appList.getApps());
                }
                return;
            }
            case 9223: {
                TipResp stat = (TipResp) response.getData();
                if (null != stat && stat.getCode() == 1) {
                    valueView.setText(StringUtils.emptyIfNull(stat.getContent()));
                    return;
                }
                break;
            }
            case 10506: {
                dismissLoadingDialog();
                SubscriberResp resp = (SubscriberResp) response.getData();
                // A successful reply with no relations returns quietly without opening anything;
                // only a reply whose code is not 1 reaches the failure handler.
                if (resp != null && resp.getCode() == 1) {
                    List<GroupRelationInfo> list = resp.getRelations();
                    if (list != null && !list.isEmpty()) {
                        GroupRelationInfo info = list.get(0);
                        if (null != info) {
                            // The first relation's user id and name fill the history arguments, so
                            // the history opened is the one for that relation.
                            BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, groupName);
                            args.setSearchType(2);
                            args.setMode("history");
                            args.setMessageType("1005");
                            args.setUserId(info.getUserId());
                            args.setUserName(info.getName());
                            Intent intent = NormalActivity.createChatHistoryIntent(getActivity(), args);
                            startActivity(intent);
                            return;
                        }
                    }
                    return;
                }
                break;
            }
            default:
                super.dispatchResponse(response);
                return;
        }
        UIAction.handleFailedResponse(this, getActivity(), response, 0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false once detached, so messages from observers that are still registered do not
        // touch views.
        if (!isAdded()) {
            return false;
        }
        int what = msg.what;
        switch (what) {
            case 2: {
                // Code 2 comes from the group observer, so a change in the group record or the
                // member table rebuilds the header and list.
                refreshInfo();
                break;
            }
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userId = getCurrentUserId();
        // refreshInfo must run before the app list is shown, because buildPanelItems reads the
        // hasPermission and groupInfo values that it sets.
        refreshInfo();
        if (groupOnline) {
            // The cached reply is shown first so the panel fills at once, and the network request
            // then refreshes it through dispatchResponse.
            String key = GroupManager.buildGroupFileKey(userId, "onLine_app_list", null, groupNumber);
            GroupResp resp = Utility.loadCachedResponse(getActivity(), getCurrentUserId(), key, GroupResp.class);
            if (resp != null && resp.getCode() == 1) {
                showAppList(resp.getApps());
            }

            ensureHandler();

            GroupManager gm = new GroupManager(getActivity().getApplicationContext());
            gm.loadAppList(getCurrentUserId(), groupNumber, "onLine_app_list", true, new WeakRefResponseListener(this));
        }

        // Observers are registered last, after the initial refresh, so the first load is not
        // repeated by an early change notification.
        registerObservers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only successful results reach the contact list; every other result, and every other
        // request code, goes to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 4097:
            case 4098: {
                // Both request codes belong to the contact list, which needs its stub inflated
                // before these results arrive.
                contactListView.onActivityResult(requestCode, resultCode, data);
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        int id = v.getId();
        // Every branch either sets intent for the shared startActivity at the end, acts on its
        // own, or returns early.
        if (id == R.id.title_left_img_btn) {
            FragmentActivity activity = getActivity();
            activity.onBackPressed();
        } else if (id == R.id.text) {
            BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, groupName);
            args.setSearchType(0);
            args.setKeyword(groupName);
            intent = SearchMessage.newIntent(getActivity(), args);
        } else if (id == R.id.user_avatar) {
            // The avatar opens the same group-info screens as the "__group_info" panel key, except
            // that type "20" is also sent to the subject-group screen here.
            if ("12".equals(groupType) ||
                    "13".equals(groupType) ||
                    "14".equals(groupType) ||
                    "20".equals(groupType)) {
                intent = NormalActivity.createSubjectGroupInfoIntent(getActivity(), groupId, groupNumber, groupType);
            } else if ("16".equals(groupType)) {
                intent = NormalActivity.createGroupCardIntent(getActivity(), groupId, groupNumber);
            } else if ("5".equals(groupType)) {
                intent = NormalActivity.createSchoolInfoIntent(getActivity(), groupId, groupName);
            } else if ("10".equals(groupType) ||
                    "9".equals(groupType) ||
                    "8".equals(groupType)) {
                intent = NormalActivity.createSubscriberInfoIntent(getActivity(), groupId, groupNumber);
            } else {
                intent = NormalActivity.createGroupInfoIntent(getActivity(), groupId, groupNumber);
                intent.putExtra("group_online", groupOnline);
            }
        } else if (id == R.id.chat_item) {
            if (groupNumber == null) {
                return;
            }
            Bundle args = getArguments();
            if (null != args && args.getBoolean("from_group_chat", false)) {
                closeSelf();
                return;
            }
            intent = Chat.newIntent(getActivity(), groupNumber, "2", groupName);
        } else if (id == R.id.manager_layout) {
        } else if (id == R.id.item) {
            // Type "22" opens the detail screen for its own group type, and school groups open a
            // web page built from the local record. Every other type does nothing.
            if ("22".equals(groupType)) {
                intent = NormalActivity.createVShowInfoIntent(getActivity(), groupId, groupNumber, groupName, groupType);
            } else if ("5".equals(groupType)) {
                ContentHelper.ContentRecord info = ContentHelper.ContentRecord.query(getActivity(), getListUri(),
                        groupNumber, getCurrentUserId());
                if (info == null) {
                    return;
                }
                // The school id, group number and grade id from the local record fill the three
                // placeholders, so the tap is ignored when no record exists.
                String href = WebUrls.format("/rest/webpage/index?path=sms-info&name=index&schoolId=%1$s&groupId=%2$s&type=%3$s",
                        info.getSchoolId(), groupNumber, info.getGradeId());
                intent = ViewWebPage.newIntent(getActivity(), getString(R.string.base_info_title), href);
                ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, null);
            } else {
                return;
            }
            startActivity(intent);
            return;
        } else if (id == R.id.checkbox) {
            // The tag holds the tip entry. Entries already flagged YES, or lacking an id, are
            // skipped, so only pending entries with an id send a status update.
            TipResp.Entry statusInfo = (TipResp.Entry) v.getTag();
            if (statusInfo == null) {
                return;
            }
            if (statusInfo.getFlag() != null && Constants.AnswerFlags.YES.equals(statusInfo.getFlag())) {
                return;
            }
            if (statusInfo.getId() == null) {
                return;
            }
            showLoadingById(R.string.submitting_data, false);
            ensureHandler();
            new SubscriberManager(this.getActivity().getApplicationContext())
                    .updateStatus(String.valueOf(statusInfo.getId()), getCurrentUserId(), new WeakRefResponseListener(this));
        } else if (id == R.id.title_right_btn) {
            // The picker is built once with two sort options. A choice is saved per group and
            // applied to the list right away.
            if (sortMenu == null) {
                sortMenu = new OptionPicker(getActivity());
                sortMenu.addOption(1, R.string.sort_by_name);
                sortMenu.addOption(2, R.string.sort_by_student_num);
                sortMenu.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
                        GroupSettings.saveSortType(getActivity(), groupNumber, item.getId());
                        contactListView.setPageType(item.getId());
                    }
                });
            }
            sortMenu.show();
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, because it is read without a check. A missing argument
        // bundle throws here before any view exists.
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        groupOnline = args.getBoolean("group_online", false);
        checkPermission = args.getBoolean("check_permission", false);
        parentId = args.getString("parent_id");
    }

    /**
     * Marks the screen as exited when an exit broadcast names this group; closing waits for
     * onResume, so a screen in the background is not closed while hidden.
     */
    private class ExitGroupBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            String groupNumber = intent.getStringExtra("group_number");
            // Null-safe comparison through StringUtils, so a broadcast without a group number does
            // not match a group whose number is also unset.
            if (StringUtils.equals(groupNumber, GroupBaseInfoFragment.this.groupNumber)) {
                groupExited = true;
            }
        }
    }

    /**
     * Registered only for type-"22" groups, and reloads the subscriber tip when the matching local
     * broadcast arrives.
     */
    private class SubscriberBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            String action = intent.getAction();
            if ("com.cmcc.smartschool.action.V_SHOW_SUBSCRIBER".equals(action)) {
                loadSubscriberTip();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Observers and receivers are released together with the view, so none of them calls back
        // into views that no longer exist.
        super.onDestroyView();
        unregisterObservers();
        unregisterReceivers();
        if (vShowChildView != null) {
            vShowChildView.release();
        }
        if (contactListView != null) {
            contactListView.releaseReceivers();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The type-based title is shown first and is later replaced by the record name in
        // refreshInfo.
        UIAction.setTitle(this, getTitle());
        UIAction.setLeftButton(view, R.drawable.ic_back, this);

        headerView = view.findViewById(R.id.header_view);
        // The header and the app panel start hidden. showAppList reveals the panel, and the
        // contact list receives the header through bindMembers.
        headerView.setVisibility(View.GONE);
        appsPanel = (AppsEntryPanel) view.findViewById(R.id.apps_panel);
        AppsEntryViewPager pager = appsPanel.getViewPager();
        pager.setOnAppClickListener(this);
        // The panel reads entry values through PanelEntry's getter, which lets both fixed entries
        // and server apps be shown by the same pager.
        pager.setValueGetter(new PanelEntry.ValueGetter());
        appsPanel.setVisibility(View.GONE);

        avatarView = (ImageView) view.findViewById(R.id.avatar);
        classNameView = (TextView) view.findViewById(R.id.class_name);
        classNumberView = (TextView) view.findViewById(R.id.class_number);
        userAvatarView = view.findViewById(R.id.user_avatar);
        userAvatarView.setOnClickListener(this);
        managerLayoutView = view.findViewById(R.id.manager_layout);
        managerLayoutView.setOnClickListener(this);
        managerLayoutView.setVisibility(View.GONE);

        // Receivers are registered here, while onDestroyView unregisters them, so the two calls
        // stay paired with the view's lifetime.
        registerReceivers();

        itemView = view.findViewById(R.id.item);
        itemView.setOnClickListener(this);

        valueView = (TextView) view.findViewById(R.id.value);
        TextView keyView = (TextView) itemView.findViewById(R.id.key);

        vShowChildView = (VShowChildView) view.findViewById(R.id.v_show_child);
        vShowChildView.setVisibility(View.GONE);

        contactListStub = (ViewStub) view.findViewById(R.id.contact_list_stub);
        ViewStub listViewStub = (ViewStub) view.findViewById(R.id.list_view_stub);
        ViewStub groupListStub = (ViewStub) view.findViewById(R.id.group_list_stub);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts on an exit broadcast that arrived while the screen was not in the foreground.
        if (groupExited) {
            closeSelf();
        }
        // An existing contact list reloads on every resume, so edits made on other screens appear
        // when the user returns.
        if (null != contactListView) {
            contactListView.onResumeRefresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on list headers are ignored. With one header, position 0 gives 0 - 1 = -1, so the
        // tap returns before reading any item.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        Intent intent;

        // Entries flagged YES open the reply detail, and all others open a search by the group
        // name, the entry's category and its title.
        TipResp.Entry item = (TipResp.Entry) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        if (Constants.AnswerFlags.YES.equals(item.getFlag())) {
            intent = NormalActivity.createReplyDetailIntent(getActivity(), groupId, groupNumber, groupName, groupType,
                    String.valueOf(item.getMessageId()), item.getTitle());
        } else {
            BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, groupName);
            args.setSearchType(12);
            args.setSubject(groupName);
            args.setCategory(item.getCategory());
            args.setTitle(item.getTitle());
            intent = SearchMessage.newIntent(getActivity(), args);
        }
        startActivity(intent);
    }

    /**
     * Builds the filter of the two exit actions that ExitGroupBroadcastReceiver listens for.
     */
    protected IntentFilter popBackStackSelf() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cmcc.smartschool.action.EXIT_GROUP");
        filter.addAction("com.cmcc.smartschool.action.EXIT_CLIENT");
        return filter;
    }

    /**
     * The online flag selects which local table every record query and observer in this fragment
     * reads from.
     */
    protected Uri getListUri() {
        return groupOnline ? ContentUris2.AppType.ONLINE_CONTENT_URI : ContentUris2.AppType.CONTENT_URI;
    }

    private void showContactList() {
        // Users who are not managers see no list unless the record's state is 1; the item row is
        // hidden and the avatar row takes the borderless background.
        if (!hasPermission && (groupInfo == null || groupInfo.getState() != 1)) {
            itemView.setVisibility(View.GONE);
            UIAction.setBackground(userAvatarView, R.drawable.bg_pref_item_divider_none);
            return;
        }
        itemView.setVisibility(View.GONE);
        // A ViewStub can be inflated only once, so the null check on contactListView keeps
        // repeated refreshes from inflating it a second time.
        if (contactListStub != null && contactListView == null) {
            View parent = contactListStub.inflate();
            if (parent == null) {
                return;
            }
            contactListView = (ContactListView) parent.findViewById(R.id.contact_list_view);
            if (contactListView == null) {
                return;
            }
            // Binding is posted 200 ms after inflation so the new view is attached before members
            // load. The header passed in is the one hidden in onViewCreated.
            contactListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contactListView.bindMembers(GroupBaseInfoFragment.this, groupId, groupType,
                            groupName, groupNumber, getCurrentUserId(), headerView, getListUri());
                }
            }, 200);
        }
    }

    /**
     * Reloads the header and permission state from the local record. When no record exists, it
     * returns and keeps the previous state, so groupInfo stays null until a record appears.
     */
    private void refreshInfo() {
        String userId = getCurrentUserId();
        ContentHelper.ContentRecord info = ContentHelper.ContentRecord.query(getActivity(), getListUri(), groupNumber, userId);
        if (info == null) {
            return;
        }
        groupInfo = info;
        UIAction.setTitle(this, StringUtils.emptyIfNull(info.getName()));
        classNameView.setText(StringUtils.emptyIfNull(info.getName()));
        classNumberView.setText(StringUtils.emptyIfNull(info.getNumber()));
        loadCover(info.getAvatar());

        // Manager status is recomputed on every refresh, so a change in the member table that
        // grants or removes management updates the gates used by the panel and the list.
        hasPermission = ContentHelper.GroupMember.isManager(getActivity(), groupNumber, userId, userId);
        if (checkPermission && !hasPermission) {
            int state = info.getState();
            View menuView = getView().findViewById(R.id.no_permission_layout);
            // The no-permission layout is only ever shown, never hidden again, and only for
            // records whose state is 0.
            if (state == 0 && menuView != null) {
                menuView.setVisibility(View.VISIBLE);
            }
        }

        // Four group types get the member list through showContactList, and contact-group types
        // get a group list bound with the parent id. All other types show no list.
        if ("2".equals(groupType) ||
                "1".equals(groupType) ||
                "20".equals(groupType) ||
                "23".equals(groupType)) {
            showContactList();
        } else if (CardTypeUtil.isContactGroup(groupType)) {
            if (contactListStub != null && contactListView == null) {
                View parent = contactListStub.inflate();
                if (parent == null) {
                    return;
                }
                contactListView = (ContactListView) parent.findViewById(R.id.contact_list_view);
                if (contactListView == null) {
                    return;
                }
                contactListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contactListView.bindGroup(GroupBaseInfoFragment.this, groupId, groupType,
                                groupName, groupNumber, getCurrentUserId(), getListUri(), parentId);
                    }
                }, 200);
            }
        }
    }

    private void registerReceivers() {
        exitGroupReceiver = new ExitGroupBroadcastReceiver();
        GroupManager.registerLocalReceiver(getActivity(), exitGroupReceiver, popBackStackSelf());
        // Only type-"22" groups listen for the subscriber broadcast, so subscriberReceiver stays
        // null for every other type.
        if ("22".equals(groupType)) {
            subscriberReceiver = new SubscriberBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cmcc.smartschool.action.V_SHOW_SUBSCRIBER");

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(subscriberReceiver,
                    filter);
        }
    }

    private void unregisterReceivers() {
        // Each receiver is unregistered only if it was created, matching the conditional
        // registration above.
        if (exitGroupReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), exitGroupReceiver);
        }
        if (subscriberReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(subscriberReceiver);
        }
    }

    private void registerObservers() {
        // Needs an attached activity for its content resolver, so it does nothing once the
        // fragment is detached.
        if (!isAdded()) {
            return;
        }
        Context context = getActivity();
        ContentResolver resolver = context.getContentResolver();

        if (subscriberObserver == null) {
            subscriberObserver = new MessageObserver(handler, 3);
        }
        // Descendant notifications are included, so a change to any unread row below this URI
        // reaches the observer.
        resolver.registerContentObserver(ContentUris2.VShowUnread.CONTENT_URI, true, subscriberObserver);

        if (groupObserver == null) {
            groupObserver = new MessageObserver(handler, 2);
        }
        // The group observer watches both this group's record and the whole member table, so
        // either kind of change triggers a refresh through handler code 2.
        resolver.registerContentObserver(Uri.withAppendedPath(getListUri(),
                groupId), true, groupObserver);
        resolver.registerContentObserver(ContentUris2.Members.CONTENT_URI, true, groupObserver);
    }

    private void unregisterObservers() {
        // Nothing is unregistered once the fragment is detached from its activity.
        Context context = getActivity();
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();

        // Both observers are created only in registerObservers, so the null checks cover a view
        // destroyed before onActivityCreated ran.
        if (groupObserver != null) {
            resolver.unregisterContentObserver(groupObserver);
        }

        if (subscriberObserver != null) {
            resolver.unregisterContentObserver(subscriberObserver);
        }
    }
}
