/*
 * Lets the user set a new class group's member permission switches and, when launched in education
 * mode, pick a school and a school-year entry, then hands the settings back to the caller as
 * GroupInfo JSON. onCreate reads the arguments from createIntent and onViewCreated binds the
 * views. onActivityCreated parses the incoming JSON, seeds every checkbox and, in education mode,
 * fills the year picker from a cached category response before asking the server for fresh
 * categories. Each checkbox toggle goes through onCheckedChanged into setGroupOption, which writes
 * an encoded integer into the shared groupInfo and marks canModify. The right-hand confirm button
 * checks the education fields, then returns groupInfo as the "text" extra together with
 * "can_modify".
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.ui.view.EduStartSelector;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.EduInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MessageContentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 创建班级设置界面
 */
@FragmentName("CreateClassSettingFragment")
public class CreateClassSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, PickerBase.PickerListener {

    /**
     * Only the value "2" turns on eduMode in onViewCreated; any other value, including null,
     * leaves education mode off.
     */
    private String actionType; //为2时，教育组织flag
    private boolean eduMode; //教育组织模式
    private GroupInfo groupInfo;
    /**
     * Raw JSON from the "text" argument, stored in onCreate and parsed later in onActivityCreated.
     */
    private String groupInfoJson;
    /**
     * Becomes true on the first call to setGroupOption and is returned as "can_modify"; if the
     * user confirms without toggling anything it stays false.
     */
    private boolean canModify;
    private TextView schoolBelongText;
    private TextView eduDateText;
    private EduStartSelector eduStartSelector;
    /**
     * Last confirmed picker choice; it stays null until onConfirm gets a non-null selection, and
     * education-mode confirmation requires it.
     */
    private EduStartSelector.SelectData selectData;
    /**
     * Set only by the school-list result callback in onClick; education-mode confirmation requires
     * it.
     */
    private EduInfo.ContactCard schoolInfo;
    private CheckBox addressCheckBox;
    private CheckBox viewTypeCheckBox;
    private CheckBox newMemberCheckBox;
    private CheckBox reviewCheckBox;
    private CheckBox inviteCheckBox;
    private CheckBox auditCheckBox;
    private CheckBox withdrawCheckBox;
    private CheckBox nickNameCheckBox;
    /**
     * "action_type" becomes actionType, and "text" carries the GroupInfo JSON that seeds the
     * checkboxes.
     */
    public static Intent createIntent(Context context, String actionType,String text){
        return IntentUtils.createFragmentIntent(context, CreateClassSettingFragment.class).putExtra("action_type", actionType)
                .putExtra("text",text);
    }

    @Override
    protected int popBackStackSelf() {
        // Supplies the create_class_setting_layout resource id to the base class.
        return R.layout.create_class_setting_layout;

    }

    @Override
    public void onConfirm() {
        // The picker is dismissed before the selection is read, so it also closes when nothing was
        // chosen; a null selection keeps the previous selectData and the previous date text.
        eduStartSelector.dismiss();
        selectData = eduStartSelector.getSelectData();
        if (selectData == null) {
            return;
        }

        eduDateText.setText(getString(R.string.edu_fmt, selectData.getYear(), selectData.getName()));
    }

    @Override
    public void onCancel() {
        eduStartSelector.dismiss();
    }

    /**
     * Decodes a stored option value into a checked state. m_show_app is inverted (checked only for
     * 0), the view type is checked for 3 or 4, and every other tag is checked only for 1; for
     * example, a withdraw value of 2 shows as unchecked. The tag is stored so that
     * onCheckedChanged can pick the matching encoding. The listener is attached after setChecked,
     * so seeding the initial state does not reach setGroupOption and canModify stays false.
     */
    public void setupCheckBox(CheckBox checkBox, String checkBoxType, int isEnable) {
        if ("m_show_app".equals(checkBoxType)){
            checkBox.setChecked(isEnable == 0);
        }else if("m_group_view_type_on".equals(checkBoxType)){
            checkBox.setChecked(isEnable == Integer.parseInt("3") || isEnable == Integer.parseInt("4"));
        }else{
            checkBox.setChecked(1 == isEnable);
        }
        checkBox.setTag(checkBoxType);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Responses with request id 1280 are read as a CategoryResp, and only a non-null body with
        // code 1 replaces the picker's data; other 1280 results are dropped, and every other id
        // goes to the base class.
        if (response.getRequestInfo().getRequestId() == 1280) {
            CategoryResp categoryResp = (CategoryResp) response.getData();
            if (categoryResp != null && categoryResp.getCode() == 1) {
                eduStartSelector.setBaseData(categoryResp.getCategories());
            }
        } else {
            super.dispatchResponse(response);
        }
    }

    @Override
    protected void onRightImageClick(View view, int id) {
        // The result intent is created first; in education mode a validation failure returns
        // before returnResult, so the screen stays open.
        super.onRightImageClick(view, id);
        Intent intent = createResultIntent();
        if (eduMode) {
            // A true result from either validateNotEmpty call stops here, before selectData and
            // schoolInfo are dereferenced below.
            if (validateNotEmpty(selectData, 1, R.string.group_edu_date)
                    || validateNotEmpty(schoolInfo, 1, R.string.group_campus_name)) {
                return;
            }
            groupInfo.setOrgType(selectData.getOrgType());
            groupInfo.year = String.valueOf(selectData.getYear());
            groupInfo.schoolId = schoolInfo.id;
            groupInfo.setCampusId(schoolInfo.getCampusId());
        }
        // Outside education mode, groupInfo goes back with only the checkbox-driven fields
        // changed.
        intent.putExtra("text",JsonUtils.getGson().toJson(groupInfo));
        intent.putExtra("can_modify",canModify);
        returnResult(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // The tag set in setupCheckBox chooses the encoding, mirroring the decoding there.
        // Withdraw: checked 1, unchecked 2. Show app: checked 0, unchecked 1. View type: checked
        // 4, unchecked 1. Any other tag: checked 1, unchecked 0. A view type loaded as 3 shows as
        // checked, but toggling it off and on again writes 4.
        String tag = (String) v.getTag();
        int isTag = 1;
        if ("m_withdraw_from_group".equals(tag)) {
            isTag = isChecked ? 1 : 2;
        }else if("m_show_app".equals(tag)){
            isTag = isChecked ? 0 : 1;
        }else if("m_group_view_type_on".equals(tag)){
            isTag = isChecked ? Integer.parseInt("4") : 1;
        }else {
            isTag = isChecked ? 1 : 0;
        }
        setGroupOption(tag, isTag);
    }
    // 创建群的属性设置（群提示、群权限设置）
    protected void setGroupOption(String optionType, int isEnable) {
        // canModify is set on every call, even for a tag that matches no branch below.
        canModify =true;
        // If there is no groupInfo yet, a new one is created here so that the option can still be
        // recorded.
        if (groupInfo == null) {
            groupInfo = new GroupInfo();
        }
        if ("m_group_address_on".equals(optionType)) {
            groupInfo.setIsAddressList(isEnable);
        } else if ("m_group_is_review".equals(optionType)) {
            groupInfo.setIsReview(isEnable);
        } else if ("m_group_is_new".equals(optionType)) {
            groupInfo.setIsNew(isEnable);
        } else if ("m_group_is_invite".equals(optionType)) {
            groupInfo.setIsInvite(isEnable);
        } else if ("m_group_is_audit".equals(optionType)) {
            groupInfo.setIsAudit(isEnable);
        } else if ("m_group_nick_name_on".equals(optionType)) {
            groupInfo.setIsModifyNickname(isEnable);
        } else if ("m_group_view_type_on".equals(optionType)){
            // The view type is stored as a string; onActivityCreated parses it back with
            // Integer.parseInt.
            groupInfo.setViewType(String.valueOf(isEnable));
        } else if ("m_withdraw_from_group".equals(optionType)) {
            groupInfo.isWithdraw = isEnable;
        }else if("m_show_app".equals(optionType)){
            groupInfo.isShowApp = isEnable;
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a non-empty argument string is parsed; the result replaces groupInfo and supplies
        // the initial checkbox states below.
        if (StringUtils.isNotEmpty(groupInfoJson)) {
            groupInfo = JsonUtils.getGson().fromJson(groupInfoJson,GroupInfo.class);
        }
        setupCheckBox(addressCheckBox, "m_group_address_on", groupInfo.getIsAddressList());
        // The view type string is turned into an int so that setupCheckBox can test it for 3 or 4.
        setupCheckBox(viewTypeCheckBox, "m_group_view_type_on", Integer.parseInt(groupInfo.getViewType()));
        setupCheckBox(newMemberCheckBox, "m_group_is_new", groupInfo.getIsNew());
        setupCheckBox(reviewCheckBox, "m_group_is_review", groupInfo.getIsReview());
        setupCheckBox(inviteCheckBox, "m_group_is_invite", groupInfo.getIsInvite());
        setupCheckBox(auditCheckBox, "m_group_is_audit", groupInfo.getIsAudit());
        setupCheckBox(withdrawCheckBox, "m_withdraw_from_group", groupInfo.isWithdraw);
        setupCheckBox(nickNameCheckBox, "m_group_nick_name_on", groupInfo.getIsModifyNickname());
        if (eduMode) { // 教育模式
            String userId = getCurrentUserId();
            // 获取学年列表
            String url = DataRequest.buildCategoryUrl(userId, null, null, "3", null, null, null, null);
            CategoryResp categoryResp = Utility.loadCachedResponse(getActivity(), userId, url, CategoryResp.class);
            // The cached response's alter time is sent with the request; it is 0 when there is no
            // cache entry or the entry has no alter time.
            Long categoryAlterTime = 0L;
            if (categoryResp != null) {
                eduStartSelector.setBaseData(categoryResp.getCategories());
                if (categoryResp.getAlterTime() != null) {
                    categoryAlterTime = categoryResp.getAlterTime();
                }
            }
            // 获取类型列表
            new DataRequest(getActivity().getApplicationContext()).requestCategories(userId, categoryAlterTime, "3",
                    createResponseListener());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values may be null if the extras were not supplied; they are only used later, in
        // onViewCreated and onActivityCreated.
        Bundle bundle =getArguments();
        actionType = bundle.getString("action_type");
        groupInfoJson = bundle.getString("text");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 标题
        setTitle(R.string.main_left_menu_act_setting);
        // 右侧完成处理
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        final View container = view.findViewById(R.id.container);
        // eduMode is computed here, before onActivityCreated reads it. Outside education mode the
        // container is hidden, and schoolBelongText and eduDateText are never bound.
        eduMode = "2".equals(actionType);// 教育组织模式
        container.setVisibility(eduMode ? View.VISIBLE : View.GONE);
        if (eduMode) {
            // 学校
            schoolBelongText = UIAction.bindTextItem(view, R.id.school_belong_layout,
                    R.string.group_campus_name, this, false);
            // 学年
            eduDateText = UIAction.bindTextItem(view, R.id.class_type_item, R.string.group_edu_date, this, false);

        }
        addressCheckBox = UIAction.bindCheckBoxItem(view, R.id.mem_watch_address_layout, R.string.member_permission_address, false);
        viewTypeCheckBox = UIAction.bindCheckBoxItem(view, R.id.column_layout, R.string.member_permission_view_column, false);
        newMemberCheckBox = UIAction.bindCheckBoxItem(view, R.id.mem_publish_layout, R.string.member_permission_new, false);
        reviewCheckBox = UIAction.bindCheckBoxItem(view, R.id.mem_commend_layout, R.string.member_permission_comment, false);
        inviteCheckBox = UIAction.bindCheckBoxItem(view, R.id.mem_invite_layout, R.string.member_permission_invite, false);
        auditCheckBox = UIAction.bindCheckBoxItem(view, R.id.join_in_without_allow_layout, R.string.free_check_title, false);
        withdrawCheckBox = UIAction.bindCheckBoxItem(view, R.id.withdraw_from_a_group_layout, R.string.withdraw_from_a_group_fmt, false);
        nickNameCheckBox =  UIAction.bindCheckBoxItem(view, R.id.mem_modify_name_layout, R.string.member_permission_nick_name, false);

        // The picker is bound and hidden in every mode; it is shown only from the year item's
        // click.
        eduStartSelector = (EduStartSelector) view.findViewById(R.id.edu_selector);
        eduStartSelector.setPickerEventListener(this);
        eduStartSelector.dismiss();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.school_belong_layout) {
            // The school list opens with request code 36866. An empty result, or JSON that parses
            // to null, keeps the previous schoolInfo and its label.
            startActivityForResultWithCallback(NormalActivity.createSchoolListIntent(getActivity()), 36866,
                    new BaseResponseFragment.ActivityResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            String result = Utility.getResultText(data);
                            if (StringUtils.isEmpty(result)) {
                                return;
                            }

                            schoolInfo = JsonUtils.getGson().fromJson(result, EduInfo.ContactCard.class);
                            if (schoolInfo == null) {
                                return;
                            }

                            // The label joins the school name and the campus name through the
                            // builder.
                            MessageContentUtils.Builder builder = MessageContentUtils.builder();
                            builder.setFirst(schoolInfo.getSchoolName());
                            builder.setSecond(schoolInfo.getCampusName());
                            schoolBelongText.setText(builder.build());
                        }
                    });

        } else if (id == R.id.class_type_item) {
            // The picker's choice is applied in onConfirm, and onCancel only hides the picker.
            eduStartSelector.show();

        } else {
            super.onClick(v);
        }
    }
}
