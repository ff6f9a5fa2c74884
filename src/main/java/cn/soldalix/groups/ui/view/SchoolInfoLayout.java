/*
 * Renders a school or company group's profile page. onFinishInflate binds the child views and
 * click listeners and must run before load. load then fills the page from the stored group record
 * and any cached school info, and asks GroupManager for fresh data. Replies reach onResponse,
 * which passes the server contact card to setSchoolInfo or fills the belong name. onClick picks an
 * action by view id and starts the matching screen through the host fragment. A DataObserver on
 * the group content URI re-reads the address and belong name whenever stored data changes, and
 * release drops the host and stops the observer and the manager avatar bar.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.app.apps.launch.TagIntents;
import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.architecture.comm.GroupPermissionSwitchFragment;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.logic.transport.data.AddressInfo;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.EduInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.DataObserver;
import cn.soldalix.groups.utils.ImageUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SchoolInfoLayout extends RelativeLayout implements View.OnClickListener, Response.ResponseListener {

    /**
     * Fragment used to start screens, show dialogs and handle errors; set by load and cleared by
     * release.
     */
    private BaseResponseFragment host;
    private Context context;
    private ImageView avatarView;
    private TextView schoolNameView;
    private TextView groupNameView;
    private TextView schoolTypeView;
    private TextView schoolInfoNumberView;
    private TextView schoolInfoNumberKeyView;
    private TextView schoolAreaView;
    private View schoolTypeLayout;
    /**
     * Id passed to load; used to look up the stored group record and passed into most intents.
     */
    private String groupId;
    /**
     * Taken from the stored record, then replaced by the server card's group number when that is
     * non-empty; the address query, the cache key and most intents depend on it.
     */
    private String groupNumber;
    private String schoolId;
    private String userId;
    private String groupType;
    /**
     * Id of the first stored "m_group_space" setting, set by refreshSpaceName and sent with a
     * space-name edit.
     */
    private String spaceId;
    /**
     * Created lazily on the first load and reused on later loads.
     */
    private GroupManager requester;
    private DataObserver dataObserver;
    private View schoolImageLayout;
    private String schoolName;
    private TextView spaceNameView;
    private View belongLayout;
    /**
     * Result of the manager check in refreshBelong; it also gates clicks on the school belong row.
     */
    private boolean isBelongClickable;
    /**
     * Contact card from the belong reply; it decides whether a belong click opens the selection
     * screen or the info screen.
     */
    private EduInfo.ContactCard school;
    /**
     * Stored local record read in load; may be null for a group not stored on the device.
     */
    private ContentHelper.ContentRecord groupInfo;
    /**
     * Server or cached contact card; refreshSpaceName does nothing while it is null.
     */
    private EduInfo.ContactCard schoolInfo;
    /**
     * Set by load from the group type, and set to true by setSchoolInfo when the school type is
     * empty; it picks the number label and hides the school image row.
     */
    private boolean isCompany;
    private ViewGroup appEntryContainer;
    private ManagerAvatarsBar managerAvatarsBar;
    private PersonInfoEditView personInfoEditView;
    private View campusLayout;
    private TextView addressView;
    private View addressLayout;
    private TextView vitalityKeyView;
    private View groupSwitchLayout;
    private boolean isAdmin;
    private View managersLayout;
    private View schoolBelongLayout;
    private TextView belongNameView;

    public SchoolInfoLayout(Context context) {
        super(context);
    }

    public SchoolInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SchoolInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SchoolInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // 填充群组信息
    private void fillGroupInfo(ContentHelper.ContentRecord groupInfo) {
        // The stored names are shown first; setSchoolInfo later writes the server names into the
        // same two views.
        groupNameView.setText(StringUtils.emptyIfNull(groupInfo.getName()));
        schoolNameView.setText(StringUtils.emptyIfNull(groupInfo.getFullName()));
        if (personInfoEditView != null) {
            personInfoEditView.bind(host, userId, userId, groupNumber, "5");
        }
    }


    /**
     * 刷新空间名称项的可点击状态
     */
    private void refreshBelong() {
        // Without a stored record the row's click state and arrow are left unchanged.
        if (groupInfo != null) {
            // Only managers can open the space name row or the school belong row; the arrow is
            // shown just when the row is clickable.
            isBelongClickable = ContentHelper.Managers.isManager(getContext(), groupInfo.getGroupNumber(), userId, userId);
            belongLayout.setOnClickListener(isBelongClickable ? this : null);
            belongLayout.findViewById(R.id.arrow).setVisibility(isBelongClickable ? View.VISIBLE : View.GONE);
        }
    }

    //刷新地址
    private void refreshAddress() {
        // The row is shown even when there is no group number, and then its text is left as it
        // was.
        addressLayout.setVisibility(VISIBLE);
        if (StringUtils.isEmpty(groupNumber)) {
            return;
        }
        // Each stored address is one setting row. For example, one row shows its parsed place,
        // three rows show group_count_fmt filled with 3, and none clears the text.
        List<ContentHelper.GroupSetting> list = ContentHelper.GroupSetting.query(context, groupNumber, new String[]{"m_school_address"}, userId);
        if (list == null || list.isEmpty()) {
            addressView.setText("");
        } else {
            if (list.size() == 1) {
                ContentHelper.GroupSetting setting = list.get(0);
                AddressInfo addressInfo = AddressInfo.parse(setting.getValue());
                // If the value cannot be parsed, the previous text stays.
                if (addressInfo != null) {
                    addressView.setText(addressInfo.place);
                }
            } else {
                addressView.setText(getResources().getString(R.string.group_count_fmt, list.size()));
            }

        }
    }

    /***
     * 刷新所在学校名称
     */
    private void refreshBelongName() {
        // The belong request is made only while the belong row is shown and a group number and
        // the school's id are known (a school page opened from outside its groups has no stored
        // group, so no school id: the request could not be built).
        if (schoolBelongLayout.getVisibility() != VISIBLE) {
            return;
        }
        if (StringUtils.isEmpty(groupNumber) || StringUtils.isEmpty(schoolId)) {
            return;
        }
        // The old name is cleared before the request, so a reply with no contact card leaves the
        // row empty.
        belongNameView.setText("");
        // The reply comes back to onResponse under request id 353, which fills belongNameView.
        requester.loadSchoolBelong(schoolId, this);
    }

    private void refreshSpaceName() {
        // groupNumber may already have been replaced from the server card by the time this runs
        // from setSchoolInfo.
        if (schoolInfo == null) {
            return;
        }
        ArrayList<ContentHelper.GroupSetting> groupSettingArrayList = ContentHelper.GroupSetting.query(getContext(), groupNumber, new String[]{"m_group_space"}, userId);
        if (Utility.hasItems((Collection<?>) groupSettingArrayList)) {
            // When no setting exists, spaceId keeps its earlier value (null on first load), and a
            // later edit is then sent without an id.
            spaceId = String.valueOf(groupSettingArrayList.get(0).getId());
        }
        String spaceName = ContentHelper.GroupSetting.queryValue(getContext(), userId, "m_group_space", groupNumber);
        if (StringUtils.isNotEmpty(spaceName)) {
            spaceNameView.setText(spaceName);
        } else {
            // Default label by group type: education space, then enterprise space, and school
            // space for every other type.
            spaceNameView.setText(CardTypeUtil.isEducationType(groupType) ? R.string.group_education_space : Utility.isEnterpriseType(groupType) ? R.string.group_enterprise_space : R.string.group_school_space);
        }
    }

    private void setSchoolInfo(EduInfo.ContactCard schoolInfo) {
        if (schoolInfo == null) {
            return;
        }
        // An empty school type is treated as a company; this method never sets the flag back to
        // false.
        if(StringUtils.isEmpty(schoolInfo.getSchoolType())) {
            isCompany = true;
        }
        // The server group number wins from here on, so the refreshes below and the number shown
        // use it.
        if (!StringUtils.isEmpty(schoolInfo.getGroupNumber())) {
            groupNumber = schoolInfo.getGroupNumber();
        }
        // This must be stored before refreshSpaceName runs, since that method returns early while
        // schoolInfo is null.
        this.schoolInfo = schoolInfo;
        refreshBelong();
        refreshSpaceName();
        if (isCompany) {
            schoolInfoNumberKeyView.setText(getResources().getString(R.string.company_info_number));
            schoolImageLayout.setVisibility(View.GONE);
        } else {
            schoolInfoNumberKeyView.setText(getResources().getString(R.string.school_info_number));
            schoolImageLayout.setVisibility(VISIBLE);
        }
        groupNameView.setText(StringUtils.emptyIfNull(schoolInfo.getName()));
        schoolNameView.setText(StringUtils.emptyIfNull(schoolInfo.getFullName()));
        schoolAreaView.setText(StringUtils.emptyIfNull(schoolInfo.getArea()));
        schoolTypeView.setText(StringUtils.emptyIfNull(schoolInfo.getTypeName()));
        schoolInfoNumberView.setText(StringUtils.emptyIfNull(groupNumber));
        // The managers row becomes visible only once school info has arrived.
        managersLayout.setVisibility(VISIBLE);
        UIAction.setItemBackground(schoolTypeLayout, R.drawable.bg_pref_item_divider);
        if (managerAvatarsBar != null) {
            managerAvatarsBar.load(groupNumber, userId);
        }
        if (personInfoEditView != null) {
            personInfoEditView.bind(host, userId, userId, groupNumber, "5");
        }

        refreshAddress();

        // refreshBelongName checks the row's visibility, so the visibility has to be set before
        // that call.
        if(!Utility.needsBelongInfo(schoolInfo.getSchoolType())) {
            schoolBelongLayout.setVisibility(GONE);
        } else {
            if(campusLayout != null) {
                campusLayout.setVisibility(VISIBLE);
            }
            schoolBelongLayout.setVisibility(View.VISIBLE);
            refreshBelongName();
        }
    }

    /**
     * Requests still in flight reply through a WeakRefResponseListener.
     */
    public void release() {
        if (host != null) {
            host = null;
        }
        if (managerAvatarsBar != null) {
            managerAvatarsBar.release();
        }
        if(dataObserver != null){
            dataObserver.release();
        }

    }

    /**
     * Only request code 1001 is forwarded to the person info editor; other codes are ignored here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (personInfoEditView != null) {
                personInfoEditView.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Call this after inflation, because it writes into the views bound in onFinishInflate;
     * calling it again reloads everything.
     */
    public void load(BaseResponseFragment host, String id, String schoolName, String userId, boolean isAdmin) {
        this.schoolName = schoolName;
        this.host = host;
        this.groupId = id;
        this.isAdmin = isAdmin;
        this.context = getContext();
        // The user field comes from the UserInfo singleton; the userId argument is only passed to
        // loadGroupInfoById.
        this.userId = UserInfo.getInstance().getUserId();
        // The stored record is read synchronously, so names and the avatar can appear before any
        // network reply.
        this.groupInfo = ContentHelper.ContentRecord.query(context, ContentUris2.AppType.CONTENT_URI, id, this.userId);
        String avatarUrl = null;
        if (groupInfo != null) {
            schoolId = groupInfo.getSchoolId();
            groupType = groupInfo.getGroupType();
            isCompany = Utility.isEnterpriseType(groupType);
            groupNumber = groupInfo.getGroupNumber();
            fillGroupInfo(groupInfo);
            avatarUrl = groupInfo.getAvatar();
            if (managerAvatarsBar != null) {
                managerAvatarsBar.load(groupNumber, this.userId);
            }
            refreshBelong();
            refreshSpaceName();
        }
        if (requester == null) {
            requester = new GroupManager(context.getApplicationContext());
        }
        // Cached data is shown first, then refreshed from the network. A cached reply with code 1
        // sends its timestamp; in every other case 0 is sent.
        if (!StringUtils.isEmpty(groupNumber)) {
            EduInfo eduInfo = Utility.readCache(context, this.userId, GroupManager.buildGroupFileKey(this.userId, "school_info", groupNumber, null), EduInfo.class);
            long timestamp = 0;
            if (eduInfo != null && eduInfo.getCode() == 1) {
                if (eduInfo.getTimestamp() != null) {
                    timestamp = eduInfo.getTimestamp();
                }
                EduInfo.ContactCard schoolInfo = eduInfo.getContactCard();
                if (schoolInfo != null) {
                    setSchoolInfo(schoolInfo);
                }
            }
            requester.loadGroupInfo(groupNumber, this.userId, timestamp, "school_info", true, new WeakRefResponseListener(this));
        } else if (!StringUtils.isEmpty(id)) {
            requester.loadGroupInfoById(id, this.userId, userId, "school_info", true, 0, new WeakRefResponseListener(this));
        }
        // avatarUrl stays null when there is no stored record.
        ImageUtils.displayImage(context, avatarUrl, avatarView, UIAction.getDisplayOptions("5"));
        // Clearing the container first keeps repeated loads from stacking duplicate entries.
        appEntryContainer.removeAllViews();
        List<ContentHelper.PlanInfo> moreAppList = ContentHelper.PlanInfo.queryAll(getContext(), this.userId);
        String bundleName = null;
        if (Utility.hasItems((Collection<?>) moreAppList)) {
            for (ContentHelper.PlanInfo item : moreAppList) {
                // Only a name equal to the previous entry's is skipped. For example, names A, A,
                // B, A give the three rows A, B, A.
                if (item.getName().equals(bundleName)) {
                    continue;
                }
                bundleName = item.getName();
                View view = LayoutInflater.from(getContext()).inflate(R.layout.pref_item_a, appEntryContainer, false);
                appEntryContainer.addView(view);
                UIAction.bindPrefItem(view, R.id.item, bundleName, this);
                // The tag is read back in onClick under R.id.item to launch that entry.
                view.setTag(item);
            }
        }
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    @Override
    public void onClick(View v) {
        // All rows and buttons share this listener and are told apart by view id.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            host.getActivity().onBackPressed();
        } else if (id == R.id.campus_layout) {
            // A campus screen needs a school id from either the server card or the stored record;
            // when both exist, the server card's id is used.
            if ((groupInfo == null || StringUtils.isEmpty(groupInfo.getSchoolId()))
                    && (schoolInfo == null || schoolInfo.getId() == null)) {
                return;
            }
            if (schoolInfo != null) {
                host.startActivity(NormalActivity.newCampusSettingIntent(context, String.valueOf(schoolInfo.getId()), getResources().getString(R.string.school_campus_setting)));
            } else if (groupInfo != null
                    && !StringUtils.isEmpty(groupInfo.getSchoolId())) {
                host.startActivity(NormalActivity.newCampusSettingIntent(context, groupInfo.getSchoolId(), getResources().getString(R.string.school_campus_setting)));
            }
        } else if (id == R.id.managers_layout) {
            if (groupId == null || groupNumber == null) {
                return;
            }
            String groupName;
            String campusId = null;
            if (groupInfo != null) {
                groupName = groupInfo.getName();
                campusId = groupInfo.getCampusId();
            } else {
                // Without a stored record the group name is taken from what the view is showing.
                groupName = groupNameView.getText().toString();
            }
            host.startActivity(NormalActivity.newManagersIntent(context, groupId, groupNumber, groupName, campusId));
        } else if (id == R.id.group_vitality_layout) {
            if (StringUtils.isEmpty(groupId)) {
                return;
            }
            // groupNumber replaces %1$s in the path, even though the check above tests groupId.
            String url = WebUrls.formatUrl("/rest/userintegral/showSchoolIntegral/%1$s", groupNumber);
            host.startActivity(ViewWebPage.newIntent(context, vitalityKeyView.getText().toString(), url));
        } else if (id == R.id.avatar) {
            if (groupInfo == null) {
                return;
            }
            ViewImage bi = new ViewImage();

            // With no avatar URL, the default cover drawable is shown instead.
            if (StringUtils.isEmpty(groupInfo.getAvatar())) {
                bi.setResId(R.drawable.bg_default_school_cover_image);
            } else {
                bi.setUrl(groupInfo.getAvatar());
            }

            ArrayList<ViewImage> albumList = new ArrayList<>();
            albumList.add(bi);
            Intent i = ViewImages.newIntent(context, albumList, 0);
            // The viewer gets a one-item list starting at index 0 and is set to single mode.
            ViewImages.setSingleMode(i, true);
            host.startActivity(i);
        } else if (id == R.id.group_switch_layout) {
            host.startActivity(NormalActivity.newGroupSettingIntent(context, groupId, groupNumber, schoolName, "5"));
        } else if (id == R.id.member_permission_layout) {
        } else if (id == R.id.title_right_btn || id == R.id.setting_item) {//群设置
            if (StringUtils.isEmpty(groupNumber)) {
                return;
            }
            host.startActivity(NormalActivity.newGroupSettingIntent(context, groupId, groupNumber, schoolName, "5"));
        } else if (id == R.id.school_image_layout) {
            // For example, group number 123 gives the school image path followed by
            // "?groupId=123&display=1".
            String url = WebUrls.buildUrl(WebUrls.SCHOOL_IMAGE_PATH) + "?groupId=" + groupNumber + "&display=1";
            Intent intent = ViewWebPage.newIntent(context, schoolName, url);
            ViewWebPage.putGroupExtras(intent, groupId, groupNumber, schoolName, "5", "1172");
            ViewWebPage.setEditable(intent, true);
            ViewWebPage.setDisplayMode(intent, "1");
            host.startActivity(intent);
        } else if (id == R.id.school_address_layout) {
            host.startActivity(NormalActivity.newSchoolAddressIntent(context, groupNumber));
        } else if (id == R.id.manager_layout) {
        } else if (id == R.id.school_belong_layout) {
            // isBelongClickable comes from the manager check in refreshBelong.
            if (!isBelongClickable) {
                return;
            }
            // school stays null until a belong reply carries a contact card.
            if (school == null) {
                host.startActivity(NormalActivity.newSelectBelongIntent(context, groupId, groupNumber, schoolName));
            } else {
                host.startActivity(NormalActivity.newBelongInfoIntent(getContext(), String.valueOf(school.getId()), school.getName()));
            }
        } else if (id == R.id.space_name_layout) {
            Intent intent = EditSingleText.newIntent(getContext());
            String strSpaceName = host.getFormattedString(R.string.please_input_fmt, R.string.space_name);
            EditSingleText.putOptions(intent, getContext().getString(R.string.edit), spaceNameView.getText().toString(),
                    strSpaceName, 0, strSpaceName, 1, false, 10);
            host.startForResult(intent, 111, new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // The edited name comes back in the "text" extra.
                    String name = data.getStringExtra("text");
                    GroupResp r = new GroupResp();
                    MetaData metaData = new MetaData();
                    // With no stored space setting, the metadata goes without an id.
                    if (!StringUtils.isEmpty(spaceId)) {
                        metaData.setId(Long.valueOf(spaceId));
                    }
                    metaData.setStatus("1");
                    // The group number is parsed as a long and stored as the metadata's user id.
                    metaData.setUserId(Long.valueOf(groupNumber));
                    metaData.setObj(name);
                    metaData.setMetaType("m_group_space");
                    ArrayList<MetaData> arrayList = new ArrayList<>();
                    arrayList.add(metaData);
                    r.setMetaDatas(arrayList);

                    // onResponse dismisses this dialog in its 285 branch.
                    host.showLoadingById(R.string.submitting_data, true);
                    GroupManager.getInstance(getContext().getApplicationContext()).updateMetaData(r, userId,
                            new WeakRefResponseListener(SchoolInfoLayout.this));
                    // The view shows the new name at once, without waiting for the server reply.
                    spaceNameView.setText(name);
                }
            });
        } else if (id == R.id.group_setting_layout) {
            host.startActivity(GroupPermissionSwitchFragment.createIntent(getContext(), isAdmin));
        } else if (id == R.id.item) {
            // The PlanInfo was attached as the tag when load built this row.
            ContentHelper.PlanInfo src = (ContentHelper.PlanInfo) v.getTag();
            getContext().startActivity(TagIntents.newIntent(getContext(), src.getName(), AppSession.current()));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs once the XML children exist; every view reference and listener used later is
        // set here.
        avatarView = (ImageView) findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        schoolNameView = (TextView) findViewById(R.id.school_full_name);
        groupNameView = (TextView) findViewById(R.id.group_name);
        schoolTypeView = (TextView) findViewById(R.id.school_type);
        schoolInfoNumberView = (TextView) findViewById(R.id.school_info_number);
        schoolInfoNumberKeyView = (TextView) findViewById(R.id.school_info_number_key);
        schoolImageLayout = findViewById(R.id.school_image_layout);
        schoolImageLayout.setOnClickListener(this);
        schoolAreaView = (TextView) findViewById(R.id.school_area);
        schoolTypeLayout = findViewById(R.id.school_type_layout);
        UIAction.setItemBackground(schoolTypeLayout, R.drawable.bg_pref_item_divider);
        campusLayout = findViewById(R.id.campus_layout);
        campusLayout.setOnClickListener(this);
        schoolBelongLayout = findViewById(R.id.school_belong_layout);
        schoolBelongLayout.setOnClickListener(this);
        belongNameView = (TextView) findViewById(R.id.belong_name);
        managersLayout = findViewById(R.id.managers_layout);
        managersLayout.setOnClickListener(this);
        managerAvatarsBar = (ManagerAvatarsBar) findViewById(R.id.manager_avatars);
        groupSwitchLayout = findViewById(R.id.group_switch_layout);
        groupSwitchLayout.setOnClickListener(this);
        findViewById(R.id.group_vitality_layout).setOnClickListener(this);
        // managerHidden hides the row even when managerEnabled has attached the listener.
        if (AppConfig.managerEnabled) {
            findViewById(R.id.manager_layout).setOnClickListener(this);
        }else{
            findViewById(R.id.manager_layout).setVisibility(GONE);
        }
        if(AppConfig.managerHidden) {
            findViewById(R.id.manager_layout).setVisibility(GONE);
        }
        findViewById(R.id.setting_item).setVisibility(GONE);
        personInfoEditView = (PersonInfoEditView) findViewById(R.id.person_info_edit);
        addressLayout = findViewById(R.id.school_address_layout);
        addressLayout.setOnClickListener(this);
        addressView = (TextView) findViewById(R.id.school_address);
        vitalityKeyView = (TextView) findViewById(R.id.group_vitality_key);
        vitalityKeyView.setText(R.string.school_vitality_indices);
        // The observer watches the same URI that load queries, so any stored-data change re-reads
        // the address and the belong name.
        dataObserver = new DataObserver(getContext(), ContentUris2.AppType.CONTENT_URI, new DataObserver.Callback() {
            @Override
            public void onChange(boolean isSelfChange) {
                refreshAddress();
                refreshBelongName();
            }
        });
        // belongLayout is the space name row; refreshBelong toggles its listener and arrow.
        belongLayout = findViewById(R.id.space_name_layout);
        spaceNameView = UIAction.bindPrefItem(this, R.id.space_name_layout, getContext().getString(R.string.space_name), null);
        UIAction.setupPrefItem(this, R.id.group_setting_layout, R.string.group_setting_title, this);
        appEntryContainer = (ViewGroup) findViewById(R.id.app_entry_item);
    }


    @Override
    public void onResponse(Response response) {
        // Replies arrive on the http engine's thread: the views are touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(() -> onResponse(response));
            return;
        }
        // The request id picks how the data is read; ids not listed here are ignored.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 266: {
                EduInfo t = (EduInfo) response.getData();
                // Code 1 is the success check, the same one the cache path in load uses.
                if (t != null && t.getCode() == 1) {
                    EduInfo.ContactCard schoolInfo = t.getContactCard();
                    if (schoolInfo != null) {
                        setSchoolInfo(schoolInfo);
                    }
                } else {
                    // Every other reply under this id goes to the shared error handler with the
                    // host.
                    UIAction.handleErrorResponse(host, context, response, 0);
                }
                break;
            }
            case 285: {
                // host is checked because a reply may arrive after release.
                if (host != null) {
                    host.dismissLoadingDialog();
                }
                // 继续按所属学校数据处理
            }
            case 353: {
                EduInfo t = (EduInfo) response.getData();
                // A missing card resets school to null, so a later belong click opens the
                // selection screen, and the text cleared by refreshBelongName stays empty.
                school = t != null ? t.getContactCard() : null;
                if (school == null) {
                    return;
                }
                belongNameView.setText(StringUtils.emptyIfNull(school.getName()));
            }

        }
    }
}
