/*
 * Lets a user look up an existing class, by class id or through a school search, or fill in a new
 * class and send it on to ApplyJoinClass. onViewCreated wires the rows and makes classroom type
 * "2" the default. onActivityCreated then builds a default GroupInfo, which the settings screen
 * may replace through its result callback. The cover image goes through a lazily created
 * AvatarPicker: a pick starts an upload at once, and a successful upload stores the path in
 * coverUrl. submit reads the name, classType, coverUrl and the current groupInfo, and a result
 * from the school search or from ApplyJoinClass is answered with
 * returnResult(createResultIntent()).
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.ui.ApplyJoinClass;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.RoundImageView;
import cn.soldalix.groups.utils.AvatarPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 加入/创建班级
 */
@FragmentName("CreateClassJoinSchoolFragment")
public class CreateClassJoinSchoolFragment extends BaseFragment implements AvatarPicker.AvatarUploadListener, AvatarPicker.AvatarPickListener {

    public static Intent createIntent(Context context) {
        return IntentUtils.newIntent(context, CreateClassJoinSchoolFragment.class);
    }

    private RoundImageView avatarView;
    private TextView typeText;
    private TextView nameText;
    private TextView settingText;
    private OptionPicker typePicker;
    private AvatarPicker uploadHelper;
    /**
     * Path of the uploaded cover. It stays null until an upload succeeds and is passed to
     * ApplyJoinClass as it is.
     */
    private String coverUrl;
    /**
     * Picker option id kept as a string: "2" for classroom and "1" for the other option. The
     * default "2" is set in onViewCreated.
     */
    private String classType;
    /**
     * Built with default values in onActivityCreated and replaced whenever the settings screen
     * returns non-empty JSON. submit reads schoolId, campusId, the org type and the group setting
     * from it.
     */
    private GroupInfo groupInfo;

    private View createClassItem;

    @Override
    protected int popBackStackSelf() {
        return R.layout.create_class_join_school;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window pans instead of resizing, and the keyboard stays hidden on entry, so the form
        // does not shift when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setTitle(R.string.add_or_create_class);

        avatarView = (RoundImageView) view.findViewById(R.id.avatar);

        // setupSearchItem keeps the row's arrow ImageView as a tag under R.id.arrow. Both search
        // rows get left-aligned text, and that arrow is swapped for a search icon.
        TextView searchGroupItem = UIAction.setupSearchItem(view, R.id.search_group_id, R.string.class_id_fmt, this);
        searchGroupItem.setGravity(Gravity.LEFT);
        ImageView r = (ImageView) searchGroupItem.getTag(R.id.arrow);
        r.setImageResource(R.drawable.ic_search_bar_search);

        TextView searchSchoolItem = UIAction.setupSearchItem(view, R.id.search_school_item, R.string.school_name_hint, this);
        searchSchoolItem.setGravity(Gravity.LEFT);
        r = (ImageView) searchSchoolItem.getTag(R.id.arrow);
        r.setImageResource(R.drawable.ic_search_bar_search);
        view.findViewById(R.id.submit).setOnClickListener(this);

        createClassItem = view.findViewById(R.id.create_class_item);

        View avatarItem = createClassItem.findViewById(R.id.avatar_item);
        avatarItem.setOnClickListener(this);

        // 选择类型
        typeText = UIAction.setupItem(view, R.id.create_type_item, R.string.reservation_type, this, Boolean.FALSE);
        // 名称
        nameText = UIAction.setupItem(view, R.id.name_item, R.string.payment_title, this, Boolean.FALSE);
        settingText = UIAction.setupItem(view, R.id.setting_item, R.string.main_left_menu_act_setting, this, Boolean.FALSE);

        // The shown text and classType start in step with the picker's option 2, so an untouched
        // form submits as a classroom.
        typeText.setText(R.string.classroom);
        classType = "2";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_group_id) {
            startActivity(NormalActivity.newSearchGroupIntent(getActivity()));
        } else if (id == R.id.search_school_item) {
            Intent intent = SearchSchoolByAreaFragment.createIntent(getActivity());
            // The callback ignores requestCode, resultCode and the intent. Any callback from the
            // school search therefore answers this screen with createResultIntent.
            startActivityForResultWithCallback(intent, 24576, new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent intent) {
                    returnResult(createResultIntent());
                }
            });

        } else if (id == R.id.avatar_item) {
            // Picking only starts when Utility.checkStorage passes.
            if (!Utility.checkStorage((Context) getActivity())) {
                return;
            }
            getUploadHelper().pick();
            return;
        } else if (id == R.id.create_type_item) {
            //显示创建班级类型选择器
            showTypePicker();
        } else if (R.id.setting_item == id) {
            // The settings screen receives the current type and the whole groupInfo as JSON, so it
            // starts from the values chosen so far.
            startActivityForResultWithCallback(CreateClassSettingFragment.createIntent(getActivity(), classType, JsonUtils.getGson().toJson(groupInfo)),
                    49152,
                    new BaseResponseFragment.ActivityResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent intent) {
                            String json = Utility.getTextExtra(intent);
                            // An empty or missing text extra leaves both groupInfo and the
                            // settings label as they were.
                            if (StringUtils.isEmpty(json)) {
                                return;
                            }
                            boolean canModify = intent.getBooleanExtra("can_modify", false);
                            // can_modify picks the label: true shows the special-setting text,
                            // while false or absent shows the default one. The returned JSON then
                            // replaces groupInfo entirely.
                            settingText.setText(canModify ? R.string.special_setting : R.string.default_setting);
                            groupInfo = JsonUtils.getGson().fromJson(json, GroupInfo.class);
                        }
                    });
        } else if (R.id.submit == id) {
            submit();
        } else {
            super.onClick(v);
        }
    }

    private void showTypePicker() {
        // The picker is built once and reused. Its listener writes both the shown text and
        // classType, so the two stay matched; for example, choosing option 1 sets classType to
        // "1".
        if (typePicker == null) {
            typePicker = OptionPicker.create(getActivity());
            typePicker.addOption(2, R.string.classroom);
            typePicker.addOption(1, R.string.search_in_group_base_info_group_title);
            typePicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
                    typeText.setText(item.getText());
                    classType = String.valueOf(item.getId());
                }
            });
        }

        typePicker.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped before any helper is
        // touched.
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
            // Codes 7001, 7002 and 7003 are routed to the AvatarPicker; all other codes go to the
            // base class.
            case 7001:
            case 7002:
            case 7003:
                getUploadHelper().onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onAvatarPicked(AvatarPicker picker, String fileType) {
        // A picked image is uploaded straight away with the cover-upload message, without asking
        // the user first.
        picker.upload(fileType, R.string.uploading_cover_page, false);
    }

    @Override
    public void onAvatarUploaded(AvatarPicker picker, String imagePath, Response r) {
        // The loading dialog is dismissed on both outcomes. A non-empty path becomes coverUrl and
        // is shown with the default cover as placeholder. An empty path leaves coverUrl unchanged
        // and hands the response to UIAction.handleError.
        dismissLoadingDialog();
        if (!StringUtils.isEmpty(imagePath)) {
            coverUrl = imagePath;
            ImageLoader.displayImage(getActivity(), coverUrl, avatarView, R.drawable.bg_default_class_cover_image);
        } else {
            UIAction.handleError(this, getContext(), r, 0);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Grants are also passed to the upload helper, which is created here if it does not exist
        // yet.
        getUploadHelper().onPermissionsGranted(requestCode, perms);
    }

    //提交
    private void submit() {
        // Classroom type "2" requires an org type in groupInfo. onActivityCreated sets none, so
        // the settings screen has to be visited first; other types skip this check.
        if ("2".equals(classType) && StringUtils.isEmpty(groupInfo.getOrgType())) {
            showShortToastResAlt(R.string.default_setting_hint);
            return;
        }
        String className = nameText.getText().toString().trim();

        // The trimmed name goes through validateNotEmpty, and a true result stops submit before
        // anything is sent.
        if (validateNotEmpty(className, 0, R.string.payment_title)) {// 名字
            return;
        }
        // schoolId is a nullable Long. When it is absent, sid stays null instead of becoming the
        // text "null" through String.valueOf.
        Long schoolId = groupInfo.schoolId;
        String sid = null;
        if (schoolId != null) {
            sid = String.valueOf(schoolId);
        }
        // Any callback from ApplyJoinClass answers this screen with createResultIntent, whatever
        // the codes are.
        startActivityForResultWithCallback(ApplyJoinClass.newJoinIntentWithSchool(getActivity(), className, sid, groupInfo.campusId
                ,groupInfo.getOrgType(), groupInfo.getGroupSetting(), coverUrl),
                4108,
                new BaseResponseFragment.ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent intent) {
                returnResult(createResultIntent());
            }
        });
    }

    public AvatarPicker getUploadHelper() {
        if (uploadHelper == null) {
            // Created on first use and then kept for later calls. The 64:45 crop ratio is set
            // once, at creation.
            uploadHelper = new AvatarPicker(getActivity(), this, this, this);
            uploadHelper.setCropRatio(64, 45);
        }
        return uploadHelper;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every numeric flag below gets 1, parsed from "1", and the join type gets "0". This runs
        // after onViewCreated, so classType is already "2" and settingText already exists.
        int groupType = Integer.parseInt("1");
        groupInfo = new GroupInfo();
        groupInfo.setMemberCanChat(Integer.valueOf(groupType));
        groupInfo.setJoinType("0");
        groupInfo.setShowMemberList(Integer.valueOf(groupType));
        groupInfo.setTeacherInviteLimit(Integer.valueOf(groupType));
        groupInfo.setTeacherCanEdit(Integer.valueOf(groupType));
        groupInfo.setTeacherVerifyJoin(Integer.valueOf(groupType));
        groupInfo.isWithdraw = groupType;
        groupInfo.setJoinRemind(Integer.valueOf(groupType));
        // The group type is copied from classType only here. Later picker changes reach the
        // settings screen and submit through classType itself.
        groupInfo.setGroupType(classType);
        settingText.setText(R.string.default_setting);
    }
}
