/*
 * A layout that shows a group's member-permission switches and a member-limit row, and sends each
 * change to the server. onFinishInflate finds the check boxes and the limit row, so it must run
 * before bindData, which fills them from a ContentRecord and a stored setting and keeps the
 * fragment, group id and parentId that later requests use. Toggling a box goes through
 * onCheckedChanged to submitPermission; picking a limit goes through showLimitPicker,
 * onOptionSelected and setLimitCount. submitPermission records pendingKey and pendingValue, which
 * onResponse reads to choose a broadcast before clearing pendingKey.
 */
package cn.soldalix.groups.ui.view.group;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoRequest;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * 成员权限切换
 */
public class GroupPermissionSwitchLayout extends LinearLayout implements CompoundButton.OnCheckedChangeListener
		, Response.ResponseListener, View.OnClickListener, OptionPicker.OnOptionSelectedListener {

	/**
	 * Sent with every update request and used to look up the stored capacity setting.
	 */
	private String parentId;

	/**
	 * Set by bindData; decides whether the boxes are enabled and whether the limit row reacts to
	 * clicks.
	 */
	private boolean editable;

	/**
	 * Created lazily with the application context the first time either submit path runs.
	 */
	private GroupManager requestSender;
	private BaseResponseFragment progressHost;
	private String groupId;

	/**
	 * Key of the last permission submit, read and then cleared by onResponse; setLimitCount does
	 * not set it.
	 */
	private String pendingKey;

	private int pendingValue;
	private TextView limitText;
	private View limitRow;
	private ContentHelper.ContentRecord groupDetail;
	private OptionPicker limitPicker;

	private CheckBox chatOn;

	private CheckBox nickNameOn;

	private CheckBox isNew;
	private CheckBox isReview;
	private CheckBox isInvite;
	private CheckBox isAudit;
	private CheckBox isStudentNew;
	private CheckBox withdrawFromGroup;
	private CheckBox viewColumnOn;

	/**
	 * 构造函数
	 *
	 * @param context 应用程序环境
	 */
	public GroupPermissionSwitchLayout(Context context) {
		super(context);
	}

	public GroupPermissionSwitchLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupPermissionSwitchLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public GroupPermissionSwitchLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * The picker is built only on the first call and reused afterwards. Each entry s of the
	 * resource array becomes an item whose id is its index, whose label is s formatted as a count,
	 * and whose data is s itself, which onOptionSelected parses back.
	 */
	private void showLimitPicker() {
		if(limitPicker == null) {
			limitPicker = OptionPicker.create(getContext());
			limitPicker.setOnOptionSelectedListener(this);
			String[] limits = getContext().getResources().getStringArray(R.array.person_limit_count);
			int i = 0;
			for(String s : limits) {
				limitPicker.addItem(i++, getContext().getString(R.string.group_info_count_fmt, Integer.valueOf(s)), s);
			}
		}
		limitPicker.show();
	}

	/**
	 * The label is updated at once, before the server answers. No progress is shown here, and
	 * pendingKey is left unchanged.
	 */
	private void setLimitCount(int count) {
		limitText.setText(getContext().getString(R.string.group_info_count_fmt, count));

		GroupResp resp = new GroupResp();
		ArrayList<MetaData> datas = new ArrayList<MetaData>(1);
		MetaData data = new MetaData();
		// The stored setting's id is attached only when a setting exists; parseLong throws if its
		// id text is not numeric.
		ContentHelper.GroupSetting gs = ContentHelper.GroupSetting.find(getContext(), groupDetail.getGroupNumber(), "m_group_capacity", parentId);
		if(gs != null) {
			data.setId(Long.valueOf(Long.parseLong(gs.getIdText())));
		}
		data.setKey("m_group_capacity");
		data.setValue(String.valueOf(count));
		datas.add(data);
		data.setGroupNumber(groupDetail.getGroupNumber());
		resp.setMetaDatas(datas);

		if (requestSender == null) {
			requestSender = new GroupManager(getContext().getApplicationContext());
		}
		requestSender.updateMetaData(resp, parentId, new WeakRefResponseListener(this));
	}

	/**
	 * 设置checkbox的状态和数据
	 *
	 * @param checkBox {@link android.widget.CheckBox}
	 * @param tag      标签
	 * @param edit     按钮状态
	 */
	public void setupCheckBox(CheckBox checkBox, String tag, int edit) {
		// Maps a stored int to a checked state: "m_show_app" is checked only for 0, the view-type
		// key for 3 or 4, and every other key only for 1. For example, a view type of 2 shows
		// unchecked.
		boolean check;
		if ("m_show_app".equals(tag)) {
			check = edit == 0;
		} else if("m_group_view_type_on".equals(tag)) {
			check = edit == Integer.parseInt("3") || edit == Integer.parseInt("4");
		} else {
			check = 1 == edit;
		}
		// The listener is detached while the state is set, so a bind submits nothing; it is
		// attached again afterwards.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(check);
		checkBox.setTag(tag);
		checkBox.setEnabled(editable);
		checkBox.setOnCheckedChangeListener(this);
	}

	/**
	 * 显示设置详细信息
	 *
	 * @param detail {@link cn.soldalix.groups.logic.content.ContentHelper.ContentRecord}
	 */
	public void bindData(BaseResponseFragment fragment, ContentHelper.ContentRecord detail, String parentId, boolean edit) {
		// The views from onFinishInflate must already exist. The view type is parsed as an int, so
		// non-numeric text throws.
		progressHost = fragment;
		groupDetail = detail;
		groupId = String.valueOf(detail.getGroupId());
		editable = edit;
		this.parentId = parentId;
		setupCheckBox(chatOn, "m_group_chat_on", detail.getChatOn());
		setupCheckBox(nickNameOn, "m_group_nick_name_on", detail.getNickNameOn());
		setupCheckBox(isNew, "m_group_is_new", detail.getIsNew());
		setupCheckBox(isReview, "m_group_is_review", detail.getIsReview());
		setupCheckBox(isInvite, "m_group_is_invite", detail.getIsInvite());
		setupCheckBox(isAudit, "m_group_is_audit", detail.getIsAudit());
		setupCheckBox(isStudentNew, "m_is_student_new", detail.getIsStudentNew());
		setupCheckBox(withdrawFromGroup, "m_withdraw_from_group", detail.getWithdraw());
		setupCheckBox(viewColumnOn, "m_group_view_type_on", Integer.parseInt(detail.getViewType()));

		// The count label changes only when a stored capacity is non-empty; otherwise the default
		// text set in onFinishInflate stays.
		ContentHelper.GroupSetting gs = ContentHelper.GroupSetting.find(getContext(),groupDetail.getGroupNumber(), "m_group_capacity", this.parentId);
		String cap = null;
		if(gs != null) {
			cap = gs.getValue();
			if(!StringUtils.isEmpty(cap)) {
				limitText.setText(getContext().getString(R.string.group_info_count_fmt, Integer.parseInt(cap)));
			}
		}
        // The limit row and its arrow respond only in edit mode, so onClick can reach
        // showLimitPicker only when editable.
        if(editable) {
            limitRow.setOnClickListener(this);
            limitRow.findViewById(R.id.arrow).setVisibility(VISIBLE);
        } else {
            limitRow.setOnClickListener(null);
            limitRow.findViewById(R.id.arrow).setVisibility(GONE);
        }
	}

	@Override
	public void onOptionSelected(OptionPicker optionPicker, OptionPicker.OptionItem optionItem) {
		// The data is the raw string from the resource array that showLimitPicker stored with the
		// item.
		setLimitCount(Integer.parseInt((String) optionItem.getData()));
	}

	/**
	 * 提交权限
	 *
	 * @param key   key
	 * @param value 开关
	 */
	protected void submitPermission(String key, int value) {
		// The pending pair is stored first, so onResponse can tell which switch the answer belongs
		// to.
		pendingKey = key;
		pendingValue = value;

		GroupInfoRequest request = new GroupInfoRequest();
		ArrayList<GroupInfo> infos = new ArrayList<GroupInfo>(1);
		GroupInfo info = new GroupInfo();
		// The GroupInfo carries the group id plus the single field chosen by key; a key outside
		// this chain sends only the id.
		info.setId(Long.valueOf(Long.parseLong(groupId)));
		if ("m_group_chat_on".equals(key)) {
			info.setChatOn(value);
		} else if ("m_group_address_on".equals(key)) {
			info.setAddressOn(value);
		} else if ("m_group_is_review".equals(key)) {
			info.setIsReview(value);
		} else if ("m_group_is_new".equals(key)) {
			info.setIsNew(value);
		} else if ("m_group_is_invite".equals(key)) {
			info.setIsInvite(value);
		} else if ("m_group_is_audit".equals(key)) {
			info.setIsAudit(value);
		}else if("m_group_nick_name_on".equals(key)){
            info.setNickNameOn(value);
        } else if("m_is_student_new".equals(key)) {
			info.setIsStudentNew(value);
		} else if("m_group_view_type_on".equals(key)) {
			info.setViewType(String.valueOf(value));
		} else if("m_withdraw_from_group".equals(key)) {
			info.isWithdraw = value;
		} else if("m_show_app".equals(key)) {
			info.isShowApp = value;
		}
		infos.add(info);
		request.setGroupInfos(infos);

		if (requestSender == null) {
			requestSender = new GroupManager(getContext().getApplicationContext());
		}
		if (progressHost != null) {
			// The progress shown here is hidden in onResponse.
			progressHost.showProgress(R.string.please_wait);
		}
		requestSender.updateGroupInfo(request, parentId, new WeakRefResponseListener(this));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reverses setupCheckBox's mapping: withdraw sends 1 or 2, "m_show_app" sends 0 when
		// checked and 1 when not, the view type sends 4 or 1, and the rest send 1 or 0. A stored
		// view type of 3 displays checked, but turning it off and on again sends 4.
		String key = (String) buttonView.getTag();
		int value;
		if ("m_withdraw_from_group".equals(key)) {
			value = isChecked ? 1 : 2;
		} else if("m_show_app".equals(key)) {
			value = isChecked ? 0 : 1;
		} else if("m_group_view_type_on".equals(key)) {
			value = isChecked ? Integer.parseInt("4") : 1;
		} else {
			value = isChecked ? 1 : 0;
		}
		submitPermission(key, value);
	}

	@Override
	public void onClick(View v) {
		// The limit row is the only view given this listener, and bindData registers it only in
		// edit mode.
		int id = v.getId();
		switch (id) {
		case R.id.person_limit_layout:
        {
            showLimitPicker();
        }
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		chatOn = UIAction.initCheckItem(this, R.id.chat_layout, R.string.member_permission_chat, false);
		nickNameOn = UIAction.initCheckItem(this, R.id.mem_modify_name_layout, R.string.member_permission_nick_name, false);
		isNew = UIAction.initCheckItem(this, R.id.mem_publish_layout, R.string.member_permission_new, false);
		isReview = UIAction.initCheckItem(this, R.id.mem_commend_layout, R.string.member_permission_comment, false);
		isInvite = UIAction.initCheckItem(this, R.id.mem_invite_layout, R.string.member_permission_invite, false);
		isAudit = UIAction.initCheckItem(this, R.id.join_in_without_allow_layout, R.string.free_check_title, false);
		isStudentNew = UIAction.initCheckItem(this, R.id.stu_publish_layout, R.string.is_student_new_allow, false);
		withdrawFromGroup = UIAction.initCheckItem(this, R.id.withdraw_from_a_group_layout, R.string.withdraw_from_a_group_fmt, false);
		viewColumnOn = UIAction.initCheckItem(this, R.id.column_layout, R.string.member_permission_view_column, false);

		// The limit row's value text shows the default count string until bindData finds a stored
		// capacity.
		limitRow = this.findViewById(R.id.person_limit_layout);
		UIAction.setItemTitle(this, R.id.person_limit_layout, R.string.group_person_limit_count);
		limitText = UIAction.initItemValue(this.findViewById(R.id.person_limit_layout), R.string.group_person_limit_count_default);
	}

	@Override
	public void onResponse(Response response) {
		// Responses to both submitPermission and setLimitCount arrive here. The response object is
		// not read, so the broadcast depends only on pendingKey and pendingValue.
		if (progressHost != null) {
			progressHost.hideProgress();
		}

		if (StringUtils.isNotEmpty(pendingKey)) {
			if ("m_group_view_type_on".equals(pendingKey)) {
				MGReceiver.sendAction("action_show_column", pendingValue);
			} else if ("m_withdraw_from_group".equals(pendingKey)) {
				MGReceiver.sendAction("action_exit_group", pendingValue);
			} else if ("m_group_is_new".equals(pendingKey)) {
				MGReceiver.sendAction("action_able_new", pendingValue);
			} else if ("m_group_is_review".equals(pendingKey)) {
				MGReceiver.sendAction("m_group_is_review", pendingValue);
			} else if("m_group_address_on".equals(pendingKey)) {
				MGReceiver.sendAction("action_able_to_view_mem", pendingValue);
			} else if("m_show_app".equals(pendingKey)) {
				MGReceiver.sendAction("m_show_app", pendingValue);
			}
			// Clearing the key stops a later capacity response from repeating this broadcast.
			pendingKey = null;
		}
	}
}
