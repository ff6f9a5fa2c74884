/*
 * A layout that shows a school group's settings: a picker row for who students may message, and
 * check boxes for publishing, commenting, showing the app, group display and face toggling.
 * onFinishInflate finds the views, and bindData fills them from a ContentRecord and from stored
 * settings read by the load methods. onCheckedChanged sends display and face changes through
 * submitSwitch as metadata, and the other boxes through submitPermission as GroupInfo fields; the
 * IM picker also uses submitSwitch. Both submit paths set pendingKey, which onResponse reads to
 * broadcast an action or to update the IM label.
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
import java.util.List;

public class SchoolPerCenterLayout extends LinearLayout implements CompoundButton.OnCheckedChangeListener
		, View.OnClickListener, Response.ResponseListener {

	/**
	 * Key used to look up the stored IM permission setting; bindData stops early when it is null.
	 */
	private String schoolId;
	/**
	 * The group number, used to look up the display and face settings and sent as the metadata
	 * group number.
	 */
	private String ownerSchoolId;

	private boolean editable;

	private GroupManager requestSender;
	private BaseResponseFragment progressHost;
	private String groupId;

	private String pendingKey;

	private int pendingValue;

	/**
	 * Id of the option last picked, where 0 is all and 1 is teachers only; onResponse uses it to
	 * relabel the row.
	 */
	private int imPermissionValue;

	/**
	 * imPermissionId, displayId and faceOpenValue hold stored setting ids; submitSwitch attaches
	 * the one matching its tag when it is not null.
	 */
	private Long imPermissionId;

	private TextView imObjectText;

	private OptionPicker imPicker;

	private Long displayId;

	private CheckBox publishCheck;

	private CheckBox commentCheck;

	/**
	 * Parent id for requests; submitSwitch parses it as a Long, so it must be numeric.
	 */
	private String requestId;
	private CheckBox viewSpaceCheck;

	private CheckBox showAppCheck;

	private CheckBox faceToggle;

	private Long faceOpenValue;

	/**
	 * 构造函数
	 *
	 * @param context 应用程序环境
	 */
	public SchoolPerCenterLayout(Context context) {
		super(context);
	}

	public SchoolPerCenterLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public SchoolPerCenterLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SchoolPerCenterLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * With no stored setting, the switch shows as checked. With a stored value, only the exact
	 * strings "1" and "true" read as checked.
	 */
	private void loadGroupDisplay() {
		ContentHelper.GroupSetting gs = ContentHelper.GroupSetting.query(getContext(), ownerSchoolId, "m_school_group_display", requestId);
		if (gs == null) {
			setupCheckBox(viewSpaceCheck, "m_school_group_display", 1);
		} else {
			String shows = gs.getValue();
            String display = String.valueOf(1);
            if(display.equals(shows) || "true".equals(shows)) {
                setupCheckBox(viewSpaceCheck, "m_school_group_display", 1);
            } else {
                setupCheckBox(viewSpaceCheck, "m_school_group_display", 0);
            }
			// The id is replaced only when the id text is non-empty; otherwise the value from an
			// earlier bind remains.
			if(!StringUtils.isEmpty(gs.getIdText())) {
				displayId = Long.parseLong(gs.getIdText());
			}
		}
	}

	/**
	 * The tag keeps the numeric choice next to the shown label.
	 */
	private void setImText(int res, int value) {
		imObjectText.setText(res);
		imObjectText.setTag(value);
	}

	/**
	 * Only pendingKey is set here, not pendingValue, because onResponse reads no value for these
	 * keys.
	 */
	private void submitSwitch(boolean submit, String tag) {
		pendingKey = tag;
		GroupResp resp = new GroupResp();
		MetaData data = new MetaData();
		Long id;
        if("m_im_permission".equals(tag)) {
            id = imPermissionId;
        } else if("m_face_open".equals(tag)) {
            id = faceOpenValue;
        } else {
            id = displayId;
        }
		if(id != null) {
			data.setId(id);
		}
		data.setParentId(Long.valueOf(Long.parseLong(requestId)));
		data.setKey(tag);
        // The face key is sent as "1" or "0" and the other keys as "true" or "false". Picking
        // teachers sends "true" for the IM key, which loadImPermission reads back as teachers
        // only.
        data.setValue("m_face_open".equals(tag) ? submit ? "1" : "0" : submit ? "true" : "false");
		data.setGroupNumber(ownerSchoolId);
		List<MetaData> list = new ArrayList<MetaData>(1);
		list.add(data);
		resp.setMetaDatas(list);
        if(progressHost != null) {
            progressHost.showProgress(R.string.submitting_data);
        }
		if (requestSender == null) {
			requestSender = new GroupManager(getContext().getApplicationContext());
		}
		requestSender.updateMetaData(resp, requestId, new WeakRefResponseListener(this));
	}

    /**
     * With no stored setting the box is unchecked. Otherwise the value is parsed as an int, so "1"
     * checks the box and non-numeric text throws.
     */
    private void loadFaceOpen() {
        ContentHelper.GroupSetting setting = ContentHelper.GroupSetting.query(getContext(), ownerSchoolId, "m_face_open", requestId);
        String open;
        if(setting == null) {
            setupCheckBox(faceToggle, "m_face_open", 0);
        } else {
            open = setting.getValue();
            // This id comes from getId rather than the parsed id text used by the other loaders.
            faceOpenValue = setting.getId();
            setupCheckBox(faceToggle, "m_face_open", Integer.parseInt(open));
        }
    }

	private void loadImPermission() {
		ContentHelper.GroupSetting setting = ContentHelper.GroupSetting.query(getContext(), schoolId, "m_im_permission", requestId);
		// With no stored setting, the text defaults to teachers only. Only the strings "0" and
		// "false" select "all"; any other value falls back to teachers only.
		if(setting == null) {
			setImText(R.string.student_im_teacher, 1);
		} else {
			String per = setting.getValue();
			if(String.valueOf(0).equals(per) || "false".equals(per)) {
				setImText(R.string.student_im_all, 0);
			} else {
				setImText(R.string.student_im_teacher, 1);
			}
			// The id is stored only when the text is non-empty.
			if(!StringUtils.isEmpty(setting.getIdText())) {
				imPermissionId = Long.parseLong(setting.getIdText());
			}
		}
	}

	/**
	 * 设置checkbox的状态和数据
	 *
	 * @param checkBox {@link android.widget.CheckBox}
	 * @param tag      标签
	 * @param edit     按钮状态
	 */
	public void setupCheckBox(CheckBox checkBox, String tag, int edit) {
		// "m_show_app" is inverted, checked only for 0; every other key is checked only for 1.
		boolean check;
		if("m_show_app".equals(tag)) {
			check = edit == 0;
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
	public void bindData(BaseResponseFragment fragment, ContentHelper.ContentRecord detail, String requestId, boolean edit) {
		// These four fields are set before the null check, so an early return still leaves the
		// fragment and group id in place, while editable and requestId keep their earlier values.
		progressHost = fragment;
		groupId = String.valueOf(detail.getGroupId());
		schoolId = detail.getSchoolId();
		ownerSchoolId = detail.getGroupNumber();
		if(schoolId == null) {
			return;
		}
		editable = edit;
		this.requestId = requestId;
		loadImPermission();
		setupCheckBox(publishCheck, "m_group_is_new", detail.getIsNew());
		setupCheckBox(commentCheck, "m_group_is_review", detail.getIsReview());
		setupCheckBox(showAppCheck, "m_show_app", detail.getShowApp());
		loadGroupDisplay();
        loadFaceOpen();
	}

	/**
	 * 提交权限
	 *
	 * @param key   key
	 * @param value 开关
	 */
	protected void submitPermission(String key, int value) {
		// Only the review, publish and show-app keys set a field; any other key sends just the
		// group id.
		pendingKey = key;
		pendingValue = value;

		GroupInfoRequest request = new GroupInfoRequest();
		ArrayList<GroupInfo> infos = new ArrayList<GroupInfo>(1);
		GroupInfo info = new GroupInfo();
		info.setId(Long.valueOf(Long.parseLong(groupId)));
		if ("m_group_is_review".equals(key)) {
			info.setIsReview(value);
		} else if ("m_group_is_new".equals(key)) {
			info.setIsNew(value);
		} else if("m_show_app".equals(key)) {
			info.isShowApp = value;
		}
		infos.add(info);
		request.setGroupInfos(infos);

		if (requestSender == null) {
			requestSender = new GroupManager(getContext().getApplicationContext());
		}
		if (progressHost != null) {
			progressHost.showProgress(R.string.please_wait);
		}
		requestSender.updateGroupInfo(request, requestId, new WeakRefResponseListener(this));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The display and face keys are metadata and go to submitSwitch; the rest are GroupInfo
		// fields, where "m_show_app" sends 0 when checked and 1 when not, and other keys send 1 or
		// 0.
		String tag = (String) buttonView.getTag();
		if("m_school_group_display".equals(tag) || "m_face_open".equals(tag)) {
			submitSwitch(isChecked, tag);
		} else {
            int value;
            if("m_show_app".equals(tag)) {
                value = isChecked ? 0 : 1;
            } else {
                value = isChecked ? 1 : 0;
            }
            submitPermission(tag, value);
        }
	}

	@Override
	public void onClick(View v) {
		// The picker is created on the first click whether or not the view is editable, but it is
		// shown only in edit mode. Option ids 0 and 1 match the values setImText stores.
		int id = v.getId();
		switch (id) {
		case R.id.chat_object: {
			if(imPicker == null) {
				imPicker = OptionPicker.create(getContext());
				imPicker.addOption(0, getContext().getString(R.string.student_im_all));
				imPicker.addOption(1, getContext().getString(R.string.student_im_teacher));
				imPicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
					@Override
					public void onOptionSelected(OptionPicker optionPicker, OptionPicker.OptionItem optionItem) {
						imPermissionValue = optionItem.getId();
						// Choosing teachers (id 1) submits true and choosing all submits false;
						// the label changes only when the response arrives.
						submitSwitch(imPermissionValue == 1, "m_im_permission");
					}
				});
			}
			if(editable) {
				imPicker.show();
			}
		}
		break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Closes the picker, if one was created, when this view leaves the window.
		if(imPicker != null) {
			imPicker.dismiss();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		imObjectText = UIAction.initTextItem(this, R.id.chat_object, R.string.student_im_permission, this, false);
		publishCheck = UIAction.initCheckItem(this, R.id.mem_publish_layout, R.string.member_permission_new, false);
		commentCheck = UIAction.initCheckItem(this, R.id.mem_commend_layout, R.string.member_permission_comment, false);
		viewSpaceCheck = UIAction.initCheckItem(this, R.id.able_to_view_space, R.string.is_group_visible, false);
		showAppCheck = UIAction.initCheckItem(this, R.id.show_app_layout, R.string.show_app_fmt, false);
        faceToggle = UIAction.initCheckItem(this, R.id.face_toggle, R.string.face_toggle_hint, false);
	}

	@Override
	public void onResponse(Response response) {
		// The response itself is not read. pendingKey is not cleared here, and the display and
		// face keys only hide the progress.
		if (progressHost != null) {
			progressHost.hideProgress();
		}

		if ("m_group_is_new".equals(pendingKey)) {
			MGReceiver.sendAction("action_able_new", pendingValue);
		} else if ("m_group_is_review".equals(pendingKey)) {
			MGReceiver.sendAction("m_group_is_review", pendingValue);
		} else if("m_im_permission".equals(pendingKey)) {
			// The label is rebuilt from imPermissionValue rather than from the response.
			setImText(imPermissionValue == 1 ? R.string.student_im_teacher : R.string.student_im_all, imPermissionValue);
		} else if("m_show_app".equals(pendingKey)) {
			MGReceiver.sendAction("m_show_app", pendingValue);
		}
	}
}
