/*
 * Shows and edits the details of one group inside a host fragment. After inflation it caches its
 * rows. bindGroupInfo then fills them either from a passed GroupInfo or from a stored record
 * loaded by id, and chooses which rows, arrows and click handlers to enable from the group type,
 * auth state, membership and manager role. Clicks open editor or viewer screens through the
 * fragment, and their results return through handleActivityResult to update the shown text.
 * Network replies come back to this view through WeakRefResponseListener and are dispatched by
 * request id in onResponse. setFragment must run before any binding, because it sets userId and
 * hostContext, which the binding and click paths read.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.architecture.comm.GroupPermissionSwitchFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ext.api.request.ClassRequest;
import cn.soldalix.groups.school.data.MemberInfo;
import cn.soldalix.groups.extend.school.ui.view.EduStartSelector;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseCategoryRequest;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.EduInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupUpdateRequest2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AvatarPicker;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import common.app.module.plan.TagIntents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One instance serves as listener for its own clicks, the edu picker, network responses, avatar
 * pick and upload, and both action menus, so each callback below reads and writes the same shared
 * fields.
 */
public class GroupInfoLayout extends RelativeLayout implements View.OnClickListener,
		PickerBase.PickerListener, Response.ResponseListener, AvatarPicker.AvatarUploadListener, AvatarPicker.AvatarPickListener
		, ActionMenu.ActionMenuListener {

	private ImageView avatarView;

	private TextView groupNameKey;

	private TextView groupNameView;

	private TextView groupDescView;

	private TextView exitView;

	private View joinView;

	private TextView campusNameView;
	private PrefItemView campusLayout;
	private PrefItemView userAvatarItem;

	private View settingItem;

	private View chatItem;

	private View eduDateLayout;
	private TextView eduDateView;
	private ImageView eduDateArrow;
	private ActionMenu exitMenu;
	/**
	 * Only ever assigned true: when the user has a relation not marked "d", or when a local member
	 * record is found. Once set it stays set for this instance, even if the layout is bound again.
	 */
	private boolean hasRelation;

	private ImageView groupNumberArrow;

	/**
	 * Created on first use by getChangeAvatarUtil, and released and cleared by releaseMenus, so
	 * the next avatar action builds a new one.
	 */
	private AvatarPicker avatarChangeUtil;

	private LinearLayout appEntryContainer;

	/**
	 * 编辑项目.
	 * 0)组名
	 * 1)家-校群描述.
	 * 2)课程授课时间
	 * 3)授课地点
	 * 4)课程介绍
	 */
	private int editTarget;


	private TextView groupNumberKey;

	private TextView groupIdView;

	private ImageView groupQrCodeView;

	private View groupNumberView;

	private View groupImageLayout;

	private View sendWordLayout;

	private BaseResponseFragment fragment;

	private MGReceiver receiver;

	private String groupId;

	/**
	 * Comes from GroupInfo.getGroupId() or from the stored record's group number. Most requests,
	 * local lookups and result checks use this value rather than groupId.
	 */
	private String groupNumber;

	/**
	 * Compared with "1", "2" and "3" and checked for emptiness. With "1" or "3" the campus text is
	 * not filled on bind, and with "1" the campus row shows the waiting text and cannot be
	 * clicked.
	 */
	private String authState;

	private String campusId;

	private String campusName;

	private String avatarUrl;

	private String groupType;

	private PersonInfoEditView personInfoEditView;

	private ManagerAvatarsBar managerAvatarsBar;

	private View managersLayout;

	private GroupInfo groupInfo;

	private List<GroupRelationInfo> relations;

	/**
	 * The first relation for userId whose status is not "d". Its id is what the exit menu sends to
	 * quitGroups. When it is null, the local groupMember record is used instead.
	 */
	private GroupRelationInfo ownRelation;

	private String userId;

	/**
	 * URL returned by the cover upload. It is kept until the response with id 263 succeeds, and is
	 * then shown and broadcast.
	 */
	private String uploadedFileId;

	private boolean isManager;

	/**
	 * Assigned only in setFragment, so any method that reads it needs setFragment to have run
	 * first.
	 */
	private Context hostContext;

	private Uri imageUri;

	private boolean groupSettingEnabled;

	private EduStartSelector eduSelector;
	private ContentHelper.GroupMember groupMember;

	private ArrayList<CategoryResp.Category> categories;

	private View courseGroupColumnLayout;
	private View courseGroupRangLayout;
	/**
	 * JSON read from the group setting "m_course_apply_extension" and parsed into CourseInfo to
	 * fill the sort, teaching time and place rows.
	 */
	private String applyExtension;
	/**
	 * JSON of the latest successful tag response (id 2836). It is passed to the tag editor as the
	 * "text" extra.
	 */
	private String courseTagText;
	private TextView courseGroupRangValue;
	/**
	 * Course categories taken from the cache, from response 2828 or from the category editor's
	 * result. It is handed to the category editor when a manager opens it.
	 */
	private CategoryResp categoryResp;

	private TextView sortValueView;
	private TextView courseOpenValueView;
	private ActionMenu courseOpenMenu;
	private View courseOpenArrow;

	private View sortView;
	private View courseOpenSetLayout;
	private View teachingTimeView,
			teachingPlaceView, introductionView;
	private TextView teachingTimeValue, teachingPlaceValue, introductionValue;
	private EduInfo.ContactCard selectedEduInfo;
	private ContentHelper.ContentRecord groupEntity;


	public GroupInfoLayout(Context context) {
		super(context);
	}

	public GroupInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public GroupInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		joinView = findViewById(R.id.join);
		joinView.setOnClickListener(this);

		avatarView = (ImageView) findViewById(R.id.avatar);
		avatarView.setOnClickListener(this);

		userAvatarItem = (PrefItemView) findViewById(R.id.user_avatar);
		// The avatar image is placed as the value view of the pref item. Its arrow stays hidden
		// until setupValueArrows runs for a manager.
		userAvatarItem.setValueView(avatarView);
		userAvatarItem.setArrowVisible(false);
		userAvatarItem.setOnClickListener(this);

		groupNameKey = (TextView) findViewById(R.id.group_name_key);
		groupNameView = (TextView) findViewById(R.id.group_name);

		groupNumberView = findViewById(R.id.group_number_view);
		groupNumberKey = (TextView) findViewById(R.id.group_number_key);
		groupIdView = (TextView) findViewById(R.id.group_id);
		groupQrCodeView = (ImageView) findViewById(R.id.group_q_code);
		groupNumberArrow = (ImageView) findViewById(R.id.group_number_arrow);
		groupDescView = (TextView) findViewById(R.id.group_desc);

		//地区
		campusNameView = (TextView) findViewById(R.id.campus_name);
		campusLayout = (PrefItemView) findViewById(R.id.campus_layout);
		campusLayout.setValueView(campusNameView);
		campusLayout.setArrowVisible(false);


		eduDateLayout = findViewById(R.id.edu_date_layout);
		eduDateArrow = (ImageView) findViewById(R.id.edu_date_arrow);
		// The arrow stays hidden until setGroupType makes the edu date row editable.
		eduDateArrow.setVisibility(View.GONE);

		eduDateView = (TextView) findViewById(R.id.group_edu_date);

		sendWordLayout = findViewById(R.id.send_word_layout);
		sendWordLayout.setOnClickListener(this);
		sendWordLayout.setVisibility(View.GONE);

		groupImageLayout = findViewById(R.id.group_image_layout);
		groupImageLayout.setOnClickListener(this);

		//课程圈
		courseGroupColumnLayout = findViewById(R.id.course_group_column_layout);
		UIAction.setItemTitle(courseGroupColumnLayout, R.string.course_group_add_column);
		courseGroupColumnLayout.setOnClickListener(this);
		// Stays hidden until setGroupType or the "action_show_column" broadcast shows it.
		ViewUtil.hide(courseGroupColumnLayout);


		//课程圈标签
		courseGroupRangLayout = findViewById(R.id.course_group_rang_layout);
		courseGroupRangLayout.setOnClickListener(this);
		courseGroupRangValue = (TextView) courseGroupRangLayout.findViewById(R.id.value);
		UIAction.setItemTitle(courseGroupRangLayout, R.string.course_group_add_tag);

		//排序
		sortView = findViewById(R.id.sort_view);
		sortValueView = (TextView) sortView.findViewById(R.id.value);
		UIAction.setItemTitle(sortView, R.string.create_course_sort);

		//公开范围
		courseOpenSetLayout = findViewById(R.id.course_onpen_set_layout);
		courseOpenValueView = (TextView) courseOpenSetLayout.findViewById(R.id.value);
		courseOpenArrow = courseOpenSetLayout.findViewById(R.id.arrow);
		UIAction.setItemTitle(courseOpenSetLayout, R.string.course_group_add_open_rang);

		//授课时间
		teachingTimeView = findViewById(R.id.teaching_time_view);
		UIAction.setItemTitle(teachingTimeView, R.string.create_course_teaching_time);
		teachingTimeValue = (TextView) teachingTimeView.findViewById(R.id.value);
		//授课地点
		teachingPlaceView = findViewById(R.id.teaching_place_view);
		UIAction.setItemTitle(teachingPlaceView, R.string.create_course_teaching_place);
		teachingPlaceValue = (TextView) teachingPlaceView.findViewById(R.id.value);
		//课程介绍
		introductionView = findViewById(R.id.course_introduction_view);
		UIAction.setItemTitle(introductionView, R.string.create_course_introduction);
		introductionValue = (TextView) introductionView.findViewById(R.id.value);


		managersLayout = findViewById(R.id.managers_layout);
		managersLayout.setOnClickListener(this);
		managerAvatarsBar = (ManagerAvatarsBar) findViewById(R.id.manager_avatars);

		//群信息通知设置
		UIAction.setupTextItem(this, R.id.group_setting_layout, getContext().getString(R.string.group_setting_title), this);

		settingItem = findViewById(R.id.setting_item);
		settingItem.setVisibility(View.GONE);
		settingItem.setOnClickListener(this);

		chatItem = findViewById(R.id.chat_item);
		chatItem.setOnClickListener(this);
		chatItem.setVisibility(View.GONE);

		exitView = (TextView) findViewById(R.id.exit);
		exitView.setOnClickListener(this);

		eduSelector = (EduStartSelector) findViewById(R.id.edu_selector);
		// Confirm and cancel from the selector come back to onConfirm and onCancel.
		eduSelector.setPickerEventListener(this);
		personInfoEditView = (PersonInfoEditView) findViewById(R.id.person_info_edit);
		appEntryContainer = (LinearLayout) findViewById(R.id.app_entry_item);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (receiver != null) {
			receiver.unregister();
			receiver = null;
		}
	}

	public void bindGroupEntity(ContentHelper.ContentRecord groupEntity) {

		if (groupEntity == null) {
			return;
		}

		this.groupEntity = groupEntity;
		groupNumber = groupEntity.getGroupNumber();
		this.groupType = groupEntity.getGroupType();
		setIconValue(groupEntity.getAvatar());
		groupNameView.setText(StringUtils.nullToEmpty(groupEntity.getName()));
		groupDescView.setText(StringUtils.nullToEmpty(groupEntity.getDescription()));

		authState = groupEntity.getAuthState();
		// Campus text is built only when the auth state is neither "1" nor "3". For example,
		// campus "A" with sub campus "B" gives "A B", and an empty sub campus gives just "A".
		if (!"1".equals(authState) && !"3".equals(authState)) {
			String campusname = groupEntity.getCampusName();
			String subcampusname = groupEntity.getSubCampusName();
			String tempInfo;

			if (!StringUtils.isEmpty(subcampusname)) {
				tempInfo = String.format("%s %s", StringUtils.nullToEmpty(campusname), subcampusname);
			} else {
				tempInfo = StringUtils.nullToEmpty(campusname);
			}

			campusNameView.setText(tempInfo);

		} else {
			campusNameView.setText("");
		}
		eduDateView.setText(StringUtils.nullToEmpty(groupEntity.getEduDate()));
		campusId = groupEntity.getCampusId();
		campusName = groupEntity.getCampusName();
		setGroupType(groupEntity.getGroupType());

		// The same userId is passed as both user arguments of the lookup.
		groupMember = ContentHelper.GroupMember.find(getContext(), groupNumber, userId, userId);
	}

	public void bindGroupInfo(BaseResponseFragment fragment, GroupInfo groupInfo, List<GroupRelationInfo> relations,
							  String groupId, Uri image, boolean groupSettingEnabled) {
		this.fragment = fragment;
		this.imageUri = image;
		this.relations = relations;
		this.groupId = groupId;
		this.groupSettingEnabled = groupSettingEnabled;

		if (receiver == null) {
			// Registered once per attached instance for two actions. The int extra "text" defaults
			// to 1. The exit row is shown when the extra is 1, while the column row is shown when
			// it is not 1.
			receiver = new MGReceiver(fragment, new MGReceiver.ReceiverCallback() {
				@Override
				public void onReceive(Intent intent, int resultCode) {
					String action = intent.getAction();

					int extra = intent.getIntExtra("text", 1);

					switch (action) {
						case "action_exit_group":
							exitView.setVisibility(1 == extra ? View.VISIBLE : View.GONE);
							break;

						case "action_show_column":
							courseGroupColumnLayout.setVisibility(1 != extra ? View.VISIBLE : View.GONE);
							break;

						default:
							break;
					}
				}
			}, "action_exit_group", "action_show_column");
		}
		// All course-only rows are hidden on each bind. Only the "23" branch of setGroupType,
		// through updateCourseRows, shows them again.
		ViewUtil.hide(courseGroupRangLayout);
		ViewUtil.hide(introductionView);
		ViewUtil.hide(teachingPlaceView);
		ViewUtil.hide(teachingTimeView);
		ViewUtil.hide(sortView);
		ViewUtil.hide(courseOpenSetLayout);

		if (groupInfo != null && Utility.isEmpty((Collection<?>) this.relations)) {
			this.groupInfo = groupInfo;
			groupNumber = this.groupInfo.getGroupId();

			groupIdView.setText(StringUtils.nullToEmpty(groupNumber));
			groupNameView.setText(StringUtils.nullToEmpty(this.groupInfo.getName()));
			groupDescView.setText(StringUtils.nullToEmpty(this.groupInfo.getDescription()));
			authState = groupInfo.getAuthState();
			if (!"1".equals(authState) && !"3".equals(authState)) {
				campusNameView.setText(StringUtils.nullToEmpty(this.groupInfo.getCampusText()));
			}

			String eduDate = groupInfo.getEduDate();
			// The formatted year replaces the date text only when GroupInfo has a date, so an
			// empty date leaves whatever text was there.
			if (StringUtils.isNotEmpty(eduDate)) {
				eduDateView.setText(StringUtils.nullToEmpty(getContext().getString(R.string.edu_year_fmt, eduDate)));
			}

			// A missing campus id becomes "", which the campus click branch treats as empty.
			campusId = groupInfo.getCampusId() == null ? "" : String.valueOf(groupInfo.getCampusId());
			campusName = groupInfo.getCampusName();

			setIconValue(this.groupInfo.getAvatar());

			if (this.relations != null && !this.relations.isEmpty()) {
				// Looks for the current user among the relations, skipping null entries and
				// entries with status "d". It stops at the first match, which becomes ownRelation.
				for (GroupRelationInfo r : this.relations) {
					// 判断用户是否存在于群里
					if (r == null || !StringUtils.isEqual(userId, r.getUserId())) {
						continue;
					}
					String status = r.getStatus();
					if ("d".equals(status)) {
						// 已删除
						continue;
					}
					ownRelation = r;
					hasRelation = true;
					break;
				}
			} else {
				this.groupMember = ContentHelper.GroupMember.find(hostContext, groupNumber, userId, userId);
			}

			// Reset before each evaluation on this path, so a rebind without a manager relation
			// does not keep the earlier manager state.
			isManager = false;
			if (ownRelation != null) {
				isManager = "1".equals(ownRelation.getType2());
			}
			setGroupType(this.groupInfo.getType());
			// The QR code and its arrow appear, and the number row becomes clickable, only when
			// GroupInfo carries a QR URL.
			updateQrVisibility(this.groupInfo.getQrcode());
			if (this.personInfoEditView != null) {
				this.personInfoEditView.setDisplayUserType(true);
				this.personInfoEditView.bind(fragment, userId, userId, this.groupInfo.getGroupId(), this.groupInfo.getType());
			}
			chatItem.setVisibility(View.GONE);

		} else if (StringUtils.isNotEmpty(groupId)) {
			// Record path: the group comes from local storage keyed by the image URI, groupId and
			// user, and manager status comes from the member record's role.
			groupEntity = ContentHelper.ContentRecord.load(hostContext, image, groupId, userId);
			if (groupEntity != null) {
				groupNumber = groupEntity.getGroupNumber();
				this.groupType = groupEntity.getGroupType();
				groupIdView.setText(StringUtils.nullToEmpty(groupNumber));
				// 判断是否存在群组用户
				if (groupNumber != null) {
					groupMember = ContentHelper.GroupMember.find(hostContext, groupNumber, userId, userId);
					if (groupMember != null) {
						hasRelation = true;
					}
				}
				if (groupMember != null) {
					isManager = "1".equals(groupMember.getRole());
				}

				bindGroupEntity(groupEntity);

				// For course groups, tags are loaded for every viewer. Categories are loaded only
				// for managers, because only managers reach the category editor from the column
				// row.
				if (CardTypeUtil.isCourseGroup(groupType, groupEntity.getSubType())) {
					if (isManager) {
						loadCourseCategories(userId, groupNumber);
					}
					loadCourseTags(userId, groupNumber);
				}

				// Types "1", "2" and "5" get no group-image row.
				if ("1".equals(groupType) || "2".equals(groupType) || "5".equals(groupType)) {
					groupImageLayout.setVisibility(View.GONE);
				}

				updateQrVisibility(groupEntity.getQrcode());
			}
			// With settings enabled, the group is fetched by groupId under id 307. Otherwise it is
			// fetched by groupNumber under id 265 through the application context.
			if (groupSettingEnabled) {
				GroupManager manager = new GroupManager(hostContext);
				manager.queryGroup(307, groupId, userId, new WeakRefResponseListener(this));
			} else {
				GroupManager manager = new GroupManager(hostContext.getApplicationContext());
				manager.queryGroup(265, groupNumber, userId, new WeakRefResponseListener(this));
			}
			if (managerAvatarsBar != null) {
				managerAvatarsBar.loadManagers(groupNumber, userId);
			}
			if (personInfoEditView != null) {
				this.personInfoEditView.setDisplayUserType(true);
				this.personInfoEditView.bind(fragment, userId, userId, groupNumber, groupType);
			}
			chatItem.setVisibility(View.GONE);
		}

		// A second local member lookup runs after either path. It can only switch hasRelation on,
		// never off.
		ContentHelper.GroupMember groupMember = ContentHelper.GroupMember.find(hostContext, groupNumber, userId, userId);
		if (groupMember != null) {
			hasRelation = true;
		}

		// 判断是否可以加入群
		if (!hasRelation && !groupSettingEnabled) {
			joinView.setVisibility(View.VISIBLE);
			exitView.setVisibility(View.GONE);
		} else {
			if (hasRelation) {
				if (!"22".equals(groupType)) {
					exitView.setVisibility(View.VISIBLE);
					exitView.setText(R.string.exit);
				}
			} else {
				exitView.setVisibility(View.GONE);
			}
		}

		settingItem.setVisibility(View.GONE);
		// Managers and super users get arrows and click handlers on the name and description rows.
		// All other users get an avatar item that does not respond to clicks.
		if (isManager || UserInfo.getInstance().superUser) {
			setupValueArrows();

		} else {
			userAvatarItem.setClickable(false);
		}

		//班级 获取分类信息
		if (!"2".equals(this.groupType)) {
			return;
		}
		DataRequest r = new DataRequest(hostContext.getApplicationContext());

		String cacheKey = DataRequest.buildCacheKey(userId, null, null, "3", null, null, null, null);
		// The cached categories, if any, fill the edu selector at once. Their update time, or 0
		// when there is no cache, is passed to loadCategories, whose reply arrives in onResponse.
		long upTime = 0;
		CategoryResp categoryResp = Utility.readCache(hostContext, userId, cacheKey, CategoryResp.class);
		if (categoryResp != null) {
			setCategories(categoryResp.getCategories());
			if (categoryResp.getUpdateTime() != null) {
				upTime = categoryResp.getUpdateTime();
			}
		}
		r.loadCategories(userId, upTime, "3", new WeakRefResponseListener(this));

		//是否可退出
		updateExitVisibility(groupInfo);

		List<ContentHelper.PlanInfo> tags = ContentHelper.PlanInfo.list(getContext(), userId);
		// Adds one entry row for each run of equal plan titles. A title is compared only with the
		// previous one, so titles A, A, B, A give the rows A, B, A. Each row is tagged with its
		// PlanInfo, which the R.id.item branch of onClick reads.
		if (Utility.isNotEmpty((Collection<?>) tags)) {

			String tag = null;
			for (ContentHelper.PlanInfo info : tags) {
				if (info.getTitle().equals(tag)) {
					continue;
				}
				tag = info.getTitle();
				// The row is inflated without attaching it, so that the container's layout params
				// apply, and then added explicitly.
				View view = LayoutInflater.from(getContext()).inflate(R.layout.pref_item_a, appEntryContainer, false);
				appEntryContainer.addView(view);
				UIAction.setupTextItem(view, R.id.item, tag, this);
				view.setTag(info);
			}
		}
	}

	/**
	 * 设置是否可退出
	 */
	private void updateExitVisibility(GroupInfo info) {
		// The GroupInfo flag takes precedence over the stored record's flag, and a missing flag
		// counts as 0. The row is hidden only when the flag is not 1 and settings are enabled. For
		// example, a null flag with settings on hides it, while a 0 flag with settings off shows
		// it.
		Integer showexit = null;
		if (info != null) {
			showexit = info.isWithdraw;
		} else if (groupEntity != null) {
			showexit = groupEntity.getIsWithdraw();
		}

		if (showexit == null) {
			showexit = 0;
		}

		int visibility = View.VISIBLE;
		if (1 != showexit && groupSettingEnabled) {
			visibility = View.GONE;
		}
		exitView.setVisibility(visibility);
	}

	private void updateQrVisibility(String url) {
		// With no QR URL, the click listener is removed as well, so tapping the number row does
		// nothing.
		if (StringUtils.isEmpty(url)) {
			groupQrCodeView.setVisibility(View.GONE);
			groupNumberArrow.setVisibility(View.GONE);
			groupNumberView.setOnClickListener(null);

		} else {
			groupQrCodeView.setVisibility(View.VISIBLE);
			groupNumberArrow.setVisibility(View.VISIBLE);
			groupNumberView.setOnClickListener(this);
		}
	}


	private void setupValueArrows() {
		// The parents of the name and description views become the click targets. onClick matches
		// them by R.id.group_name_layout and R.id.group_desc_layout, so those must be the parents'
		// ids.
		setValueViewLayoutParams(groupNameView);
		View groupNameLayout = (View) groupNameView.getParent();
		groupNameLayout.setOnClickListener(this);

		setValueViewLayoutParams(groupDescView);
		View groupDescLayout = (View) groupDescView.getParent();
		groupDescLayout.setOnClickListener(this);
		userAvatarItem.setArrowVisible(true);
	}

	@SuppressLint("StringFormatInvalid")
	@Override
	public void onClick(View v) {
		// Any tap other than the edu date row first hides the edu selector, so the picker never
		// stays open behind another action.
		int id = v.getId();
		if (id != R.id.edu_date_layout) {
			if (eduSelector != null) {
				eduSelector.hide();
			}
		}

		Intent intent;
		// Only the name and description branches leave intent set without returning. They reach
		// the shared startActivityForResult with code 8744 at the end, and editTarget tells the
		// result handler which field to update.
		if (id == R.id.group_name_layout) {
			if (groupNameView == null) {
				return;
			}
			String value = groupNameView.getText().toString();
			intent = NormalActivity.editGroupTextIntent(hostContext, 0, groupId, groupNumber);
			String key = groupNameKey.getText().toString();
			String hint = getResources().getString(R.string.hint_input_what, key);
			EditSingleText.setupIntent(intent, key, value,
					hint, 0, hint, 1, true, 32);
			editTarget = 0;

		} else if (id == R.id.group_desc_layout) {
			if (groupDescView == null) {
				return;
			}
			String value = groupDescView.getText().toString();
			intent = NormalActivity.editGroupTextIntent(hostContext, 1, groupId, groupNumber);
			String key = getResources().getString(R.string.group_info_group_desc);
			String hint = getResources().getString(R.string.hint_input_what, key);
			EditSingleText.setupIntent(intent, key, value,
					hint, 0, null, 3, true, 100);
			editTarget = 1;
		} else if (id == R.id.managers_layout) {
			if (groupId == null) {
				return;
			}
			if (groupNumber == null) {
				return;
			}
			fragment.startActivity(NormalActivity.managersIntent(hostContext, groupId, groupNumber,
					groupNameView.getText().toString(), groupType));
			return;
		} else if (id == R.id.title_left_img_btn) {
			fragment.getActivity().onBackPressed();
			return;
		} else if (id == R.id.exit) {
			showExitMenu();
			return;
		} else if (id == R.id.join) {
			if (groupId != null) {
				GroupManager manager = new GroupManager(hostContext.getApplicationContext());
				manager.applyJoinGroup(groupId, userId, new WeakRefResponseListener(this));
				fragment.showLoadingById(R.string.group_info_joining, false);
			}
			return;
		} else if (id == R.id.avatar) {
			ViewImage webImage = new ViewImage();
			// The image viewer allows editing only when a real avatar URL exists. Otherwise it
			// shows a default cover chosen by type, with the class cover for "2" and "22".
			boolean editAvatar = !StringUtils.isEmpty(avatarUrl);
			if (editAvatar) {
				webImage.setUrl(avatarUrl);
			} else {
				webImage.setResId(!"2".equals(groupType) &&
						!"22".equals(groupType) ? R.drawable.bg_default_group_cover_image : R.drawable.bg_default_class_cover_image);
			}

			ArrayList<ViewImage> images = new ArrayList<>();
			images.add(webImage);
			intent = ViewImages.createIntent(hostContext, images, 0);
			ViewImages.setEditable(intent, editAvatar);
			fragment.startActivity(intent);
			return;
		} else if (id == R.id.user_avatar) {
			// The picker is not opened without a network connection, because the chosen image is
			// uploaded straight away.
			if (!Utility.checkNetwork(hostContext)) {
				return;
			}
			getChangeAvatarUtil().pick();
			return;
		} else if (id == R.id.edu_date_layout) {
			if (eduSelector != null) {
				eduSelector.show();
			}
			return;
		} else if (id == R.id.campus_layout) {
			if (StringUtils.isEmpty(groupNumber)) {
				return;
			}
			// There are three cases. With no auth state and no campus name, the campus selection
			// screen opens for result 8745, with type 0 for group type "2" and 1 otherwise. With
			// auth state "2" or a known campus id, the campus info page opens. In every other case
			// the tap is ignored.
			if (StringUtils.isEmpty(authState) && StringUtils.isEmpty(campusName)) {
				int type = "2".equals(groupType) ? 0 : 1; //区分是家校班还是家校群  type = 0 家校班  type = 1 家校群
				intent = NormalActivity.selectCampusIntent(hostContext, groupId,
						groupNumber, groupNameView.getText().toString(), type);
				fragment.startActivityForResult(intent, 8745);
				return;
			} else if ("2".equals(authState) || !StringUtils.isEmpty(campusId)) {
				fragment.startActivity(NormalActivity.campusInfoIntent(hostContext, campusId, campusName));
				return;
			} else {
				return;
			}
		} else if (id == R.id.send_word_layout) {
			intent = NormalActivity.sendWordIntent(hostContext, groupId,
					groupNumber, groupNameView.getText().toString());
			fragment.startActivity(intent);
			return;
		} else if (id == R.id.title_right_btn || id == R.id.title_right_img_btn) {
			showExitMenu();
			return;
		} else if (id == R.id.group_image_layout) {
			if (groupId == null || groupNumber == null) {
				return;
			}
			// The group number, not groupId, is sent as the groupId query parameter.
			String url = WebUrls.getUrl(WebUrls.GROUP_IMAGE) + "?groupId=" + groupNumber + "&display=1";
			intent = ViewWebPage.createIntent(hostContext, groupNameView.getText().toString(), url);
			ViewWebPage.putGroupInfo(intent, groupId, groupNumber, groupNameView.getText().toString(), groupType, "1172");
			ViewWebPage.setShowMenu(intent, true);
			ViewWebPage.setDisplayMode(intent, "1");
			fragment.startActivity(intent);
			return;
		} else if (id == R.id.group_number_view) {
			intent = NormalActivity.groupQrCodeIntent(hostContext, groupNumber, imageUri);
			fragment.startActivity(intent);
			return;
		} else if (id == R.id.chat_item) {
			if (groupNumber == null) {
				return;
			}
			intent = Chat.createIntent(hostContext, groupNumber, "2", groupNameView.getText().toString().trim());
			fragment.startActivity(intent);
			return;
		} else if (id == R.id.manager_layout) {
			return;
		} else if (id == R.id.setting_item) {
			if (groupId == null || groupNumber == null) {
				return;
			}
			intent = NormalActivity.groupSettingIntent(hostContext, groupId, groupNumber,
					groupNameView.getText().toString(), groupType);
			fragment.startActivity(intent);
			return;
			// 选择 课程圈标签
		} else if (id == R.id.course_group_rang_layout) {
			// The editor receives the latest tag JSON and the manager flag, and its result comes
			// back as 8741.
			intent = NormalActivity.courseTagIntent(hostContext);
			String text = isManager ? getResources().getString(R.string.course_group_updata_tag)
					: getResources().getString(R.string.course_group_add_tag);
			intent.putExtra("title", text);
			intent.putExtra("course_updata_tag", "TURE");
			intent.putExtra("group_number", groupNumber);
			intent.putExtra("group_id", groupId);
			intent.putExtra("text", courseTagText);
			intent.putExtra("is_manager", isManager);
			fragment.startActivityForResult(intent, 8741);
			return;
		} else if (id == R.id.course_group_column_layout) {
			//1、非创建人进来进入课程圈动态展示页面
			if (!isManager) {
				intent = NormalActivity.courseColumnIntent(hostContext,
						groupId, groupNumber, getResources().getString(R.string.course_group_add_column), "", false);
				fragment.startActivity(intent);
				return;
			}

			// 2、创建人则进入设置课程圈
			intent = NormalActivity.courseCategoryIntent(hostContext);
			// The categories and group ids are added only when categories have been loaded.
			// Otherwise the editor opens without them.
			if (categoryResp != null && categoryResp.getCategories() != null) {
				intent.putExtra("text", categoryResp.toJson());
				intent.putExtra("group_number", groupNumber);
				intent.putExtra("group_id", groupId);
				intent.putExtra("course_section_edit", true);
			}
			fragment.startActivityForResult(intent, 8742);
			return;
			//公开范围
		} else if (id == R.id.course_onpen_set_layout) {
			showCourseMenu(true);
			return;
			//课程排序
		} else if (id == R.id.sort_view) {
			showCourseMenu(false);
			return;

		} else if (id == R.id.teaching_time_view) {
			if (teachingTimeValue == null) {
				return;
			}
			editCourseField(2);
			return;
		} else if (id == R.id.teaching_place_view) {
			if (teachingPlaceValue == null) {
				return;
			}
			editCourseField(3);
			return;
		} else if (id == R.id.course_introduction_view) {
			if (introductionValue == null) {
				return;
			}
			editCourseField(4);
			return;
		} else if (id == R.id.group_setting_layout) {
			// Started from the context rather than the fragment, so no result comes back to
			// handleActivityResult.
			getContext().startActivity(GroupPermissionSwitchFragment.createIntent(getContext(), groupSettingEnabled));
			return;
		} else if (id == R.id.item) {
			ContentHelper.PlanInfo tag = (ContentHelper.PlanInfo) v.getTag();
			getContext().startActivity(TagIntents.createIntent(getContext(), tag.getTitle(), groupNumber));
			return;
		} else {
			return;
		}
		// Reached only from the name and description branches. Every other branch returns earlier.
		fragment.startActivityForResult(intent, 8744);
	}

	/**
	 * 编辑课程信息字段
	 *
	 * @param type 类型
	 */
	private void editCourseField(int type) {
		// Types 2, 3 and 4 pick the label and current text of the teaching time, teaching place
		// and introduction rows. Type 4 gets different limits in setupIntent. editTarget is set to
		// the same type, so the 8744 result lands in the matching view through cases 2 to 4 of
		// handleActivityResult.
		TextView valueView = null;
		String key = null;
		String value = null;
		if (type == 2) {
			key = getContext().getString(R.string.create_course_teaching_time);
			valueView = teachingTimeValue;
			value = valueView.getText().toString();

		} else if (type == 3) {
			key = getContext().getString(R.string.create_course_teaching_place);
			valueView = teachingPlaceValue;
			value = valueView.getText().toString();
		} else if (type == 4) {
			key = getContext().getString(R.string.create_course_introduction);
			valueView = introductionValue;
			value = valueView.getText().toString();
		}
		Intent intent = NormalActivity.editCourseTextIntent(getContext(), type, groupId, groupNumber, true);
		String hint = getContext().getString(R.string.hint_input_what, key);
		EditSingleText.setupIntent(intent, key, value,
				hint, 0, hint, type == 4 ? 5 : 1, true, type == 4 ? 300 : 32);

		editTarget = type;
		fragment.startActivityForResult(intent, 8744);
	}

	/**
	 * 读取课程栏目缓存并向服务器请求最新数据
	 */
	private void loadCourseCategories(String userId, String groupNumber) {
		// A cached response is used only when its code is 1. A refresh request is sent whether or
		// not the cache hit.
		String cacheKey = CourseCategoryRequest.buildCacheKey(userId, "course_category", groupNumber, (String) null);
		CategoryResp resp = Utility.readCache(hostContext, userId, cacheKey, CategoryResp.class);
		if (resp != null && resp.getCode() == 1) {
			categoryResp = resp;
		}
		new CourseCategoryRequest(hostContext.getApplicationContext())
				.loadCategories("", userId, groupNumber, "course_category", true, false, false, new WeakRefResponseListener(this));
	}

	/**
	 * 读取课程圈标签缓存并向服务器请求最新数据
	 */
	private void loadCourseTags(String userId, String groupNumber) {
		String cacheKey = CourseCategoryRequest.buildCacheKey(userId, "course_tag", groupNumber, (String) null);
		CategoryResp resp = Utility.readCache(hostContext, userId, cacheKey, CategoryResp.class);
		// Only a cached response with code 1 is used.
		if (resp != null && resp.getCode() == 1) {
			ArrayList<CategoryResp.Category> categories = resp.getCategories();
			if (categories != null && categories.size() > 0) {
				// The names of the selected categories are joined with no separator. For example,
				// "Math" and "Art" selected gives "MathArt". The row text changes only when at
				// least one category is selected.
				StringBuilder builder = new StringBuilder();
				for (CategoryResp.Category category : categories) {
					if (category.getIsSelect() != null && category.getIsSelect().intValue() == 1) {
						builder.append(category.getName());
					}
				}
				if (builder.toString().length() > 0) {
					courseGroupRangValue.setText(builder.toString());
				}
			}
		}
		new CourseCategoryRequest(hostContext.getApplicationContext())
				.loadTags(userId, groupNumber, "course_tag", true, new WeakRefResponseListener(this));
	}

	@Override
	public void onResponse(Response response) {
		// The error context stays hostContext, except in case 263, which switches it to
		// getContext().
		Context context = hostContext;
		int requestId = response.getRequestInfo().getRequestId();
		BaseResponseFragment f = fragment;
		// Cases that break fall through to the shared error handler at the end. Cases that return,
		// including default, show no error. Ids with no case here, such as 265 and 307 from
		// the group fetches (queryGroup), are dropped silently.
		switch (requestId) {
			// On success nothing more happens, beyond the loading dialog being closed.
			case 256: {
				fragment.dismissLoadingDialog();
				BaseResp r = (GroupResp) response.getData();
				if (r != null && r.getCode() == 1) {
					return;
				}
				break;
			}

			// On success the fragment returns a result carrying "group_id". The loading dialog is
			// closed only on failure.
			case 257: {
				BaseResp r = (GroupResp) response.getData();
				if (r != null && r.getCode() == 1) {
					Intent retData = new Intent();
					retData.putExtra("group_id", groupId);
					fragment.returnResult(retData);
					return;
				}
				fragment.dismissLoadingDialog();
				break;
			}

			// 260 is the id passed to quitGroups from the exit menu. On success the fragment
			// closes itself.
			case 260: {
				BaseResp r = (GroupResp) response.getData();
				if (r != null && r.getCode() == 1) {
					fragment.closeSelf();
					return;
				}
				fragment.dismissLoadingDialog();
				break;
			}

			// On success the uploaded URL becomes the avatar and a local broadcast announces the
			// change. The group number and file id extras are added only when a stored record
			// exists.
			case 263: {
				fragment.dismissLoadingDialog();
				BaseResp resp = (BaseResp) response.getData();
				if (resp != null && resp.getCode() == 1) {

					setIconValue(uploadedFileId);

					Intent avatarIntent = new Intent("com.cmcc.smartschool.action.EDIT_GROUP_AVATAR");
					if (groupEntity != null) {
						avatarIntent.putExtra("group_number", groupEntity.getGroupNumber());
						avatarIntent.putExtra("file_id", uploadedFileId);
					}
					GroupManager.sendLocalBroadcast(hostContext, avatarIntent);
					return;
				}
				context = getContext();
				break;
			}

			// An empty or failed category list is dropped without any error message, so the edu
			// selector keeps its earlier data.
			case 1280: {
				CategoryResp resp = (CategoryResp) response.getData();
				if (resp != null && resp.getCode() == 1) {
					ArrayList<CategoryResp.Category> categories = resp.getCategories();
					if (categories == null || categories.isEmpty()) {
						return;
					}
					setCategories(categories);
					return;
				}
				return;
			}

			case 2055: {
				BaseResp r = (GroupResp) response.getData();
				if (r != null && r.getCode() == 1) {
					return;
				}
				break;
			}

			// 2059 is the id onConfirm passes to updateMembers. On success the group is fetched
			// again under id 265.
			case 2059: {
				fragment.dismissLoadingDialog();
				BaseResp r = (GroupResp) response.getData();
				if (r != null && r.getCode() == 1) {
					new GroupManager(hostContext.getApplicationContext())
							.queryGroup(265, groupNumber, userId, new WeakRefResponseListener(this));
					return;
				}
				break;
			}

			case 2828: {
				CategoryResp resp = (CategoryResp) response.getData();
				if (resp != null && resp.getCode() == 1) {
					categoryResp = resp;
					return;
				}
				break;
			}

			// The JSON is stored before the list is read, so the tag editor receives it even when
			// no category is selected. A null entry stops processing and leaves the row text
			// unchanged. Selection here is tested against Constants.AnswerFlags.YES.
			case 2836: {
				CategoryResp resp = (CategoryResp) response.getData();
				if (resp != null && resp.getCode() == 1) {
					courseTagText = resp.toJson();
					ArrayList<CategoryResp.Category> categories = resp.getCategories();
					if (categories != null && categories.size() > 0) {
						StringBuilder builder = new StringBuilder();
						for (CategoryResp.Category category : categories) {
							if (category == null) {
								return;
							}
							if (category.getIsSelect() != null && Constants.AnswerFlags.YES.equals(category.getIsSelect())) {
								builder.append(category.getName());
							}
						}
						if (builder.toString().length() > 0) {
							courseGroupRangValue.setText(builder.toString());
							return;
						}
					}
					return;
				}
				break;
			}

			case 2844: {
				fragment.dismissLoadingDialog();
				BaseResp r = (GroupResp) response.getData();
				if (r != null && r.getCode() == 1) {
					return;
				}
				break;
			}

			default:
				return;
		}
		UIAction.handleResponseError(f, context, response, 0);
	}

	@Override
	public void onCoverUploadStart(AvatarPicker helper, String url) {
		// Starts the upload as soon as a cover is chosen. The result arrives in
		// onCoverUploadFinished.
		helper.upload(url, R.string.uploading_cover_page, false);
	}

	@Override
	public void onCoverUploadFinished(AvatarPicker helper, String fileUrl, Response resp) {
		// A non-empty URL triggers the avatar update, whose reply arrives as id 263. groupId must
		// hold a decimal number here, because Long.parseLong throws otherwise. An empty URL means
		// the upload failed, so the dialog is closed and the error shown.
		if (!StringUtils.isEmpty(fileUrl)) {
			uploadedFileId = fileUrl;
			GroupManager manager = new GroupManager(getContext().getApplicationContext());
			manager.updateAvatar(Long.parseLong(groupId), uploadedFileId, userId, new WeakRefResponseListener(this));
		} else {
			fragment.dismissLoadingDialog();
			UIAction.handleResponseError(fragment, getContext(), resp, 0);
		}
	}

	@Override
	public void onConfirm() {
		// The selector is hidden before validation. With no selection or no group number, nothing
		// is sent.
		eduSelector.hide();
		EduStartSelector.EduStart eduInfo = eduSelector.getEduInfo();
		if (eduInfo == null) {
			return;
		}
		if (StringUtils.isEmpty(groupNumber)) {
			return;
		}

		// A single member entry carries the group number, the start date and the length as a
		// string.
		ArrayList<MemberInfo> memberInfos = new ArrayList<>();
		MemberInfo.MemberGroupInfo groupInfo = new MemberInfo.MemberGroupInfo();
		groupInfo.setGroupNumber(groupNumber);
		groupInfo.setEduStartDate(eduInfo.getStartDate());
		groupInfo.setEduLength(String.valueOf(eduInfo.getLength()));
		MemberInfo memberInfo = new MemberInfo();
		memberInfo.setGroup(groupInfo);
		memberInfos.add(memberInfo);
		ClassRequest r = new ClassRequest(getContext().getApplicationContext());
		// This view is passed directly as the listener here, not through WeakRefResponseListener.
		// The reply arrives as 2059.
		r.updateMembers(2059, memberInfos, userId, this);
		fragment.showLoadingById(R.string.submitting_data, false);
	}


	@Override
	public void onCancel() {
		eduSelector.hide();
	}

	@SuppressWarnings({"unchecked", "ConstantConditions"})
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request codes used by this class and by its helpers.
		switch (requestCode) {
			case 7001:
			case 7002:
			case 7003:
				// Codes 7001 to 7003 belong to the avatar picker's camera, gallery and crop flow.
				getChangeAvatarUtil().handleActivityResult(requestCode, resultCode, data);
				break;

			case 1001:
				if (personInfoEditView != null) {
					personInfoEditView.handleActivityResult(requestCode, resultCode, data);
				}
				break;

			//课程圈标签
			case 8741: {
				// After setting the tag text, the case has no break, so control also runs the 8744
				// handling below whenever data is non-null.
				if (data != null) {
					String categoryTag = data.getStringExtra("course_updata_tag");
					if (!StringUtils.isEmpty(categoryTag)) {
						courseGroupRangValue.setText(categoryTag);
					}
				}
				// 继续按编辑结果处理
			}
			case 8744: {
				if (data == null) {
					return;
				}
				// The result is applied only when it carries the same group number. For every
				// target, the new text is read from the "group_name" extra.
				String groupNumber = data.getStringExtra("group_number");
				String value = data.getStringExtra("group_name");

				if (!StringUtils.isEqual(groupNumber, this.groupNumber)) {
					return;
				}

				TextView titleView;
				// Picks the view last chosen by onClick or editCourseField. An unknown target
				// drops the result.
				switch (editTarget) {
					//群名称
					case 0:
						titleView = groupNameView;
						break;
					//群描述
					case 1:
						titleView = groupDescView;
						break;
					//课程授课时间
					case 2:
						titleView = teachingTimeValue;
						break;
					//课程授课地点
					case 3:
						titleView = teachingPlaceValue;
						break;
					//课程介绍
					case 4:
						titleView = introductionValue;
						break;

					default:
						return;
				}
				titleView.setText(value);

				break;
			}

			//课程圈
			case 8742: {
				if (data == null) {
					return;
				}
				String categories = data.getStringExtra("text");
				if (StringUtils.isEmpty(categories)) {
					return;
				}
				// The editor's JSON replaces categoryResp only when it parses to a non-null value.
				CategoryResp categoryResp = CategoryResp.fromJson(categories);
				if (categoryResp == null) {
					return;
				}

				this.categoryResp = categoryResp;
			}
			break;

			case 8745: {

				// After a campus selection, the group is fetched again so that the campus state
				// can refresh.
				new GroupManager(getContext().getApplicationContext()).queryGroup(265, groupNumber, userId, new WeakRefResponseListener(GroupInfoLayout.this));
				break;
			}
			case 8743: {
				if (data == null) {
					return;
				}
				String text = data.getStringExtra("text");
				if (StringUtils.isEmpty(text)) {
					return;
				}
				EduInfo.ContactCard info = EduInfo.ContactCard.fromJson(text);
				if (info == null) {
					return;
				}
				// The campus text is replaced only when the returned card's id differs from the
				// current one. For example, campus "A" with a null sub campus shows "A" followed
				// by two spaces.
				if (selectedEduInfo == null || selectedEduInfo.getId() == null || !selectedEduInfo.getId().equals(info.getId())) {
					selectedEduInfo = info;
					campusNameView.setText(selectedEduInfo.getCampusName() + "  " + StringUtils.nullToEmpty(selectedEduInfo.getSubCampusName()));
				}
				break;
			}

			default:
				break;
		}
	}

	private void showExitMenu() {
		// The same menu instance is reused and rebuilt. A tap while it is already showing is
		// ignored, so it never opens twice.
		if (exitMenu != null && exitMenu.isShowing()) {
			return;
		}
		if (exitMenu == null) {
			exitMenu = new ActionMenu(getContext());
			exitMenu.setListener(this);
		} else {
			exitMenu.clear();
		}

		ActionMenu menu = exitMenu;
		int exitTextRes = R.string.exit;
		if ("1".equals(groupType)) {
			exitTextRes = R.string.exit_group;
		} else if ("2".equals(groupType)) {
			exitTextRes = R.string.exit_class;
		}

		// Item 0 is the exit action. Item 1 is cancel, which onMenuItemSelected does not act on.
		menu.addItem(0, exitTextRes);
		menu.addItem(1, R.string.cancel);
		menu.show();
	}

	private void setGroupType(String type) {
		// Chooses labels and row visibility by type. The campus row's clickability depends on the
		// current campus text and on isManager, so both bind paths set the campus text and
		// isManager before calling this.
		groupType = type;

		if ("1".equals(groupType) || "19".equals(groupType)) {
			groupNameKey.setText(R.string.group_info_group_name);
			groupNumberKey.setText(R.string.group_number);
			eduDateLayout.setVisibility(View.GONE);
			if ("19".equals(type)) {
				campusLayout.setVisibility(View.GONE);
			} else {
				campusLayout.setVisibility(View.VISIBLE);
			}
			sendWordLayout.setVisibility(View.GONE);

			// 家校班单位名称为空时设置权限
			if (StringUtils.isEmpty(campusNameView.getText().toString()) && isManager) {
				if (!StringUtils.isEmpty(authState)) {
					if ("1".equals(authState)) {
						//审核中
						campusNameView.setText(getResources().getString(R.string.auth_wait_title));
						campusLayout.setClickable(false);
						campusLayout.setArrowVisible(false);
					}
				} else {
					campusNameView.setText(getResources().getString(R.string.auth_title));
					campusLayout.setOnClickListener(this);
					campusLayout.setArrowVisible(true);
				}
			} else if (StringUtils.isEmpty(campusNameView.getText().toString())) {
				if (!StringUtils.isEmpty(authState)) {
					if ("1".equals(authState)) {
						//审核中
						campusNameView.setText(getResources().getString(R.string.auth_wait_title));
						campusLayout.setClickable(false);
						campusLayout.setArrowVisible(false);
					}
				} else {
					campusNameView.setText(getResources().getString(R.string.auth_title));
					campusLayout.setClickable(false);
					campusLayout.setArrowVisible(false);
				}
			} else {
				campusLayout.setOnClickListener(this);
				campusLayout.setArrowVisible(true);
			}

		} else if ("2".equals(groupType)) {
			groupNameKey.setText(R.string.class_info_group_name);
			groupNumberKey.setText(R.string.group_info_group_id);
			eduDateLayout.setVisibility(View.VISIBLE);
			campusLayout.setVisibility(View.VISIBLE);
			// Needed only to decide whether the edu date row can be edited.
			boolean hasGroupsForUser = GroupManager.hasGroupsForUserType(hostContext, userId);

			// 家校班单位名称为空时设置权限
			if (StringUtils.isEmpty(campusNameView.getText().toString()) && isManager) {
				if (!StringUtils.isEmpty(authState)) {
					if ("1".equals(authState)) {
						//审核中
						campusNameView.setText(getResources().getString(R.string.auth_wait_title));
						campusLayout.setClickable(false);
						campusLayout.setArrowVisible(false);
					}
				} else {
					campusNameView.setText(getResources().getString(R.string.auth_title));
					campusLayout.setOnClickListener(this);
					campusLayout.setArrowVisible(true);
				}
			} else if (!StringUtils.isEmpty(campusNameView.getText().toString())) {
				campusLayout.setOnClickListener(this);
				campusLayout.setArrowVisible(true);
			} else {
				if (!StringUtils.isEmpty(authState)) {
					if ("1".equals(authState)) {
						//审核中
						campusNameView.setText(getResources().getString(R.string.auth_wait_title));
						campusLayout.setClickable(false);
						campusLayout.setArrowVisible(false);
					}
				} else {
					campusNameView.setText(getResources().getString(R.string.auth_title));
					campusLayout.setClickable(false);
					campusLayout.setArrowVisible(false);
				}
			}
			// The edu date can be set only while it is still empty, and only by a manager for whom
			// hasGroupsForUserType is true.
			if (StringUtils.isEmpty(eduDateView.getText().toString()) && isManager && hasGroupsForUser) {
				eduDateLayout.setOnClickListener(this);
				eduDateArrow.setVisibility(View.VISIBLE);
			} else {
				eduDateLayout.setClickable(false);
				eduDateArrow.setVisibility(View.GONE);
			}

			if (groupEntity == null) {
				return;
			}
			String storageType = groupEntity.getSubType();
			// The column row is shown for sub types "3" and "4", and only when a stored record
			// exists.
			courseGroupColumnLayout.setVisibility(("3".equals(storageType) || "4".equals(storageType)) ? View.VISIBLE : View.GONE);
		} else if ("22".equals(groupType) || "23".equals(groupType)) {
			groupNameKey.setText(R.string.v_group_info_group_name);
			// Type "22" hides the settings, managers and campus rows. Type "23" shows the course
			// rows and makes the campus row clickable.
			if ("22".equals(groupType)) {
				settingItem.setVisibility(View.GONE);
				managersLayout.setVisibility(View.GONE);
				campusLayout.setVisibility(View.GONE);
				UIAction.setBackgroundRes(groupNumberView, R.drawable.bg_pref_item_divider_none);

			} else {
				UIAction.setBackgroundRes(groupNumberView, R.drawable.bg_pref_item_divider);
				courseGroupRangLayout.setVisibility(View.VISIBLE);
				courseGroupColumnLayout.setVisibility(View.VISIBLE);
				campusLayout.setOnClickListener(this);
				campusLayout.setArrowVisible(true);
				updateCourseRows();
			}
			eduDateLayout.setVisibility(View.GONE);
			groupNumberKey.setText(R.string.group_number);
		}
	}

	private void updateCourseRows() {
		// 是否是管理员
		boolean isAdmin = isManager;
		if (isAdmin) {
			courseOpenSetLayout.setOnClickListener(this);
			sortView.setVisibility(View.VISIBLE);
			sortView.setOnClickListener(this);
			teachingTimeView.setVisibility(View.VISIBLE);
			teachingTimeView.setOnClickListener(this);
			teachingPlaceView.setVisibility(View.VISIBLE);
			teachingPlaceView.setOnClickListener(this);
			introductionView.setVisibility(View.VISIBLE);
			introductionView.setOnClickListener(this);

		} else {
			courseOpenArrow.setVisibility(View.GONE);
			sortView.findViewById(R.id.arrow).setVisibility(View.GONE);
			teachingTimeView.findViewById(R.id.arrow).setVisibility(View.GONE);
			teachingPlaceView.findViewById(R.id.arrow).setVisibility(View.GONE);
			introductionView.findViewById(R.id.arrow).setVisibility(View.GONE);
		}
		courseOpenSetLayout.setVisibility(View.VISIBLE);
		applyExtension = ContentHelper.GroupSetting.queryValue(hostContext, userId, "m_course_apply_extension", groupNumber);
		if (!StringUtils.isEmpty(applyExtension)) {
			GroupUpdateRequest2.CourseInfo courseInfo = GroupUpdateRequest2.CourseInfo.fromJson(applyExtension);
			if (courseInfo != null) {
				if (!StringUtils.isEmpty(courseInfo.getSort()) || isAdmin) {
					sortView.setVisibility(View.VISIBLE);
					// A sort value of "1" shows the national label. Any other non-empty value, or
					// a missing value for a manager, shows the school label.
					sortValueView.setText(StringUtils.isSame("1", courseInfo.getSort()) ? R.string.create_national_course_sort : R.string.create_school_course_sort);
				}
				if (!StringUtils.isEmpty(courseInfo.getTeachingTime()) || isAdmin) {
					teachingTimeView.setVisibility(View.VISIBLE);
					teachingTimeValue.setText(StringUtils.nullToEmpty(courseInfo.getTeachingTime()));
				}
				if (!StringUtils.isEmpty(courseInfo.getTeachingPlace()) || isAdmin) {
					teachingPlaceView.setVisibility(View.VISIBLE);
					teachingPlaceValue.setText(StringUtils.nullToEmpty(courseInfo.getTeachingPlace()));
				}
			}
		}
		if (groupEntity != null) {
			// The open range is read from the stored record. Values 1, 2 and 0 map to open, school
			// and closed.
			updateOpenRangeText(groupEntity.getOpenRange());
			if (!StringUtils.isEmpty(groupEntity.getDescription()) || isAdmin) {
				introductionView.setVisibility(View.VISIBLE);
				introductionValue.setSingleLine(false);
				introductionValue.setText(StringUtils.nullToEmpty(groupEntity.getDescription()));
			}
		}
	}

	private void updateOpenRangeText(Long l) {
		// Any other value leaves the current text in place.
		if (l == 1) {
			courseOpenValueView.setText(R.string.course_group_menu_item_open);
		} else if (l == 2) {
			courseOpenValueView.setText(R.string.course_group_menu_item_school);
		} else if (l == 0) {
			courseOpenValueView.setText(R.string.course_group_menu_item_close);
		}
	}

	private void showCourseMenu(boolean isOpen) {
		// One menu serves both lists. It is cleared each time before items are added, so the
		// open-range and sort entries never mix. Ids 0 to 2 are open-range items, and ids 3 and 4
		// are sort items.
		if (courseOpenMenu != null && courseOpenMenu.isShowing()) {
			return;
		}
		if (courseOpenMenu == null) {
			courseOpenMenu = new ActionMenu(getContext());
			courseOpenMenu.setListener(this);
		}
		courseOpenMenu.clear();
		if (isOpen) {
			courseOpenMenu.addTaggedItem(0, R.string.course_group_menu_item_open, Integer.valueOf(1));
			courseOpenMenu.addTaggedItem(1, R.string.course_group_menu_item_school, Integer.valueOf(2));
			courseOpenMenu.addTaggedItem(2, R.string.course_group_menu_item_close, Integer.valueOf(0));
		} else {
			courseOpenMenu.addTaggedItem(3, R.string.create_national_course_sort, Integer.valueOf(1));
			courseOpenMenu.addTaggedItem(4, R.string.create_school_course_sort, Integer.valueOf(2));
		}
		courseOpenMenu.show();
	}

	@Override
	public void onMenuItemSelected(ActionMenu menu, ActionMenu.ActionMenuItem item) {
		int id = item.getId();
		// Exit uses ownRelation's id when a relation was found, and otherwise the member id parsed
		// from the local record. A member id that is not a number is caught and printed, and no
		// request is sent.
		if (menu == exitMenu) {
			GroupManager manager;
			if (id == 0) {
				GroupRelationInfo ownRelation = this.ownRelation;
				if (ownRelation != null) {
					Long groupMemberId = ownRelation.getId();
					if (groupMemberId != null) {
						long[] d = new long[]{groupMemberId};
						manager = new GroupManager(getContext().getApplicationContext());
						manager.quitGroups(d, groupNumber, 260, new WeakRefResponseListener(this));
						fragment.showLoadingById(R.string.group_info_exiting, false);
					}
				} else {
					ContentHelper.GroupMember groupMember = this.groupMember;
					if (groupMember != null) {
						String memberId = groupMember.getMemberId();
						if (memberId != null) {
							try {
								long groupMemberId = Long.parseLong(memberId);
								long[] memberIds = new long[]{groupMemberId};
								manager = new GroupManager(getContext().getApplicationContext());
								manager.quitGroups(memberIds, groupNumber, 260, new WeakRefResponseListener(this));
								fragment.showLoadingById(R.string.group_info_exiting, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} else if (menu == courseOpenMenu) {
			// The menu id maps to a value sent to the server: 0 gives range 1, 1 gives 2, 2 gives
			// 0, 3 gives sort "1" and 4 gives sort "2". The label is updated at once, without
			// waiting for the server's reply.
			if (id == 0) {
				submitCourseSort(true, "", 1);
				courseOpenValueView.setText(R.string.course_group_menu_item_open);

			} else if (id == 1) {
				submitCourseSort(true, "", 2);
				courseOpenValueView.setText(R.string.course_group_menu_item_school);

			} else if (id == 2) {
				submitCourseSort(true, "", 0);
				courseOpenValueView.setText(R.string.course_group_menu_item_close);

			} else if (id == 3) {
				submitCourseSort(false, "1", 0);
				sortValueView.setText(R.string.create_national_course_sort);

			} else if (id == 4) {
				submitCourseSort(false, "2", 0);
				sortValueView.setText(R.string.create_school_course_sort);
			}
		}
	}

	/**
	 * 提交课程公开范围或课程排序
	 *
	 * @param hasCourseRange 是否提交课程公开信息
	 * @param classValue     课程排序
	 * @param course_id      课程范围选择
	 */
	private void submitCourseSort(boolean hasCourseRange, String classValue, int course_id) {
		// The submission is skipped only when both groupId and groupNumber are empty.
		// Long.valueOf(groupId) needs groupId to hold a number. The range path uses course_id, and
		// the sort path uses classValue.
		if (!(StringUtils.isEmpty(groupId) && StringUtils.isEmpty(groupNumber))) {
			if (hasCourseRange) {
				GroupUpdateRequest2.CourseInfo courseInfo = new GroupUpdateRequest2.CourseInfo();
				courseInfo.setOpenRange((long) course_id);
				courseInfo.setGroupId(Long.valueOf(groupId));
				courseInfo.setGroupNumber(groupNumber);
				GroupUpdateRequest2 request = new GroupUpdateRequest2();
				request.setCourseInfo(courseInfo);
				fragment.showLoadingById(R.string.submitting_data, true);
				GroupManager manager = new GroupManager(getContext().getApplicationContext());
				manager.addCourseGroup(request, userId, new WeakRefResponseListener(this));
			} else {
				submitGroupName(classValue);
			}
		}
	}

	/**
	 * 提交课程排序
	 *
	 * @param groupName 课程排序值
	 */
	private void submitGroupName(String groupName) {
		// When the value is empty, no sort is set, so the request carries only the group ids.
		GroupUpdateRequest2.CourseInfo courseInfo = new GroupUpdateRequest2.CourseInfo();
		courseInfo.setGroupNumber(groupNumber);
		courseInfo.setGroupId(Long.valueOf(groupId));
		if (!StringUtils.isEmpty(groupName)) {
			courseInfo.setSort(groupName);
		}

		GroupUpdateRequest2 request = new GroupUpdateRequest2();
		request.setCourseInfo(courseInfo);
		fragment.showLoadingById(R.string.submitting_data, false);
		GroupManager manager = new GroupManager(getContext().getApplicationContext());
		manager.addCourseGroup(request, userId, new WeakRefResponseListener(this));
	}

	protected void setCategories(ArrayList<CategoryResp.Category> categories) {
		// Null or empty input is ignored, so the selector keeps the data it already has.
		if (categories == null || categories.isEmpty()) {
			return;
		}

		this.categories = categories;
		eduSelector.setBaseData(this.categories);
	}

	public void releaseMenus() {
		// The menus and the avatar picker are cleared after release, so later use creates new
		// ones. The managers bar is released but kept.
		if (exitMenu != null) {
			exitMenu.release();
			exitMenu = null;
		}
		if (managerAvatarsBar != null) {
			managerAvatarsBar.release();
		}
		if (avatarChangeUtil != null) {
			avatarChangeUtil.release();
			avatarChangeUtil = null;
		}
		if (courseOpenMenu != null) {
			if (courseOpenMenu.isShowing()) {
				courseOpenMenu.dismiss();
			}
			courseOpenMenu = null;
		}
	}

	private void setIconValue(String url) {
		// The default avatar is chosen from the current groupType, so callers set the type first.
		this.avatarUrl = url;
		String type = groupType;
		ImageLoader.loadGroupAvatar(hostContext, this.avatarUrl, avatarView, UIAction.getDefaultAvatar(type));
	}

	public AvatarPicker getChangeAvatarUtil() {
		// Created once, using the fragment and hostContext, so setFragment and bindGroupInfo must
		// have run before the first call.
		if (avatarChangeUtil == null) {
			avatarChangeUtil = new AvatarPicker(hostContext, fragment, this, this);
			avatarChangeUtil.setCropSize(64, 45);
		}
		return avatarChangeUtil;
	}

	private void setValueViewLayoutParams(View view) {
		// The cast requires margin layout params, and the parent must contain a view with id
		// R.id.arrow.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.pref_item_arrow_value_margin_right);
		view.setLayoutParams(lp);
		ViewGroup parentView = (ViewGroup) view.getParent();
		parentView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
	}

	public String getGroupNumber() {
		return groupNumber;
	}


	public void setFragment(BaseResponseFragment fragment) {
		// The user id comes from the UserInfo singleton and the context from this view. Call this
		// before bindGroupInfo, which reads both.
		userId = UserInfo.getInstance().getUserId();
		hostContext = getContext();
		this.fragment = fragment;
	}
}
