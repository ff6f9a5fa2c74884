/*
 * Collects a band wearer's sex, birthday, height, weight and school before the device is paired.
 * onViewCreated builds the rows, parses the school list from "json_string" and the prefilled
 * UserInfo from "text", and shows the current values. Taps on rows open pickers that update sex,
 * birthDay or mSchoolId and refresh their rows. The next-step button checks all five values, packs
 * them with the wearer's name into UserInfo JSON, opens ConnectVBandFragment with the user,
 * school, MAC and student extras, and finishes this page.
 */
package cn.soldalix.hardware.band;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.reflect.TypeToken;
import com.soldalix.SimpleAutowire;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 手环/胸牌佩戴人的基本信息：性别、生日、身高、体重（"text" 里已有的先带上，连同姓名），和设备所属的学校（"school_id" 没给时从
 * "json_string" 的学校里选）。下一步带着这些信息（BandRequest.UserInfo JSON）打开连接页
 * ConnectVBandFragment 并关闭本页；"cancle_ble_connect"、"from_vbadge" 照传，"is_student_push_screen"
 * 是佩戴学生的学号。
 */
@FragmentName("InputBaseInfoFragment")
public class InputBaseInfoFragment extends BaseFragment {

    /**
     * SimpleAutowire injects these from the extras under the keys shown; mJson is
     * BandRequest.UserInfo JSON that prefills the form.
     */
    @SimpleAutowire("text")
    private String mJson;
    @SimpleAutowire("userId")
    private String mUserId;
    /**
     * May be replaced by the only school in the list or by the user's pick, and it must be
     * non-empty to continue.
     */
    @SimpleAutowire("school_id")
    private String mSchoolId;
    @SimpleAutowire("address")
    private String mMac;

    private TextView sexView;
    private TextView birthdayView;
    private TextView heightView;
    private TextView weightView;
    private TextView schoolView;

    /**
     * wearerName is never displayed; it only carries the name from the incoming UserInfo to the
     * outgoing one.
     */
    private String wearerName;
    /**
     * sex holds Constants.SexType.MALE or FEMALE as a string, and birthDay holds a date string;
     * both stay null until prefilled or picked.
     */
    private String sex;
    private String birthDay;
    /**
     * The schools the user can choose from, in json_string order; the list stays empty when that
     * extra is missing.
     */
    private List<GroupRelationInfo.School> schools = new ArrayList<>();
    private boolean fromVBadge;

    public static Intent newIntent(Context context, String json, String userId, String schoolId, String macAddress) {
        Intent intent = BaseFragment.newIntent(context, InputBaseInfoFragment.class);
        IntentExtras.putExtras(intent, InputBaseInfoFragment.class, json, userId, schoolId, macAddress);
        return intent;
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.input_base_info;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments are treated as an empty bundle, so the lookups below return their
        // defaults.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        fromVBadge = args.getBoolean("from_vbadge", false);
        UIAction.setTitle(this, R.string.base_info_title);
        UIAction.addTextButton(view, R.string.next_step, this);
        sexView = UIAction.initItem(view, R.id.sex_layout, R.string.base_info_sex, this, true);
        birthdayView = UIAction.initItem(view, R.id.birthday_layout, R.string.base_info_birthday, this, true);
        // Height and weight are edit rows limited to number input; the sex, birthday and school
        // rows open pickers in onClick.
        heightView = UIAction.initEditItem(view, R.id.height_layout, R.string.base_info_height, false);
        heightView.setInputType(InputType.TYPE_CLASS_NUMBER);
        weightView = UIAction.initEditItem(view, R.id.weight_layout, R.string.base_info_weight, false);
        weightView.setInputType(InputType.TYPE_CLASS_NUMBER);
        schoolView = UIAction.initItem(view, R.id.school_layout, R.string.base_info_school, this, true);

        String schoolsJson = args.getString("json_string");
        if (!StringUtils.isEmpty(schoolsJson)) {
            List<GroupRelationInfo.School> list = JsonUtils.getGson().fromJson(schoolsJson,
                    new TypeToken<List<GroupRelationInfo.School>>() {
                    }.getType());
            // Gson returns null for the JSON literal null, hence the check.
            if (list != null) {
                schools.addAll(list);
            }
        }
        // With exactly one school and no id given, that school is taken without asking; for
        // example, one school with id 7 sets mSchoolId to "7".
        if (StringUtils.isEmpty(mSchoolId) && schools.size() == 1 && schools.get(0).id != null) {
            mSchoolId = String.valueOf(schools.get(0).id);
        }
        // 学校已定时不用选
        view.findViewById(R.id.school_layout).setVisibility(schools.size() > 1 ? View.VISIBLE : View.GONE);

        // No prefill when text is empty. Otherwise name, sex and birthday are kept, and height and
        // weight are shown only when positive, so a 0 leaves the field blank.
        BandRequest.UserInfo info = StringUtils.isEmpty(mJson) ? null
                : JsonUtils.getGson().fromJson(mJson, BandRequest.UserInfo.class);
        if (info != null) {
            wearerName = info.name;
            sex = info.sex;
            birthDay = info.birthDay;
            if (info.height > 0) {
                heightView.setText(String.valueOf(info.height));
            }
            if (info.weight > 0) {
                weightView.setText(String.valueOf(info.weight));
            }
        }
        // The rows are refreshed once here and again after each pick.
        showSex();
        birthdayView.setText(StringUtils.nullToEmpty(birthDay));
        showSchool();
    }

    private void showSex() {
        // Compares strings because sex is stored in string form; any other value, including null,
        // leaves the row empty.
        if (String.valueOf(Constants.SexType.MALE).equals(sex)) {
            sexView.setText(R.string.sex_man);
        } else if (String.valueOf(Constants.SexType.FEMALE).equals(sex)) {
            sexView.setText(R.string.sex_woman);
        } else {
            sexView.setText("");
        }
    }

    private void showSchool() {
        // Linear search by id as text: a school id of 12 matches mSchoolId "12". No match,
        // including a null mSchoolId, clears the row.
        for (GroupRelationInfo.School school : schools) {
            if (school.id != null && String.valueOf(school.id).equals(mSchoolId)) {
                schoolView.setText(StringUtils.nullToEmpty(school.name));
                return;
            }
        }
        schoolView.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sex_layout) {
            // Index 0 maps to MALE and 1 to FEMALE, matching the order of names.
            String[] names = {getString(R.string.sex_man), getString(R.string.sex_woman)};
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.base_info_sex)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sex = String.valueOf(which == 0 ? Constants.SexType.MALE : Constants.SexType.FEMALE);
                            showSex();
                        }
                    })
                    .show();
        } else if (id == R.id.birthday_layout) {
            pickBirthday();
        } else if (id == R.id.school_layout) {
            pickSchool();
        } else {
            // Other clicks go to the base class.
            super.onClick(v);
        }
    }

    private void pickBirthday() {
        // Starts from today unless the stored birthday parses; a null parse result also falls back
        // to today.
        final Calendar calendar = Calendar.getInstance();
        Date date = StringUtils.isEmpty(birthDay) ? null : DateUtils.parseDate(getActivity(), birthDay);
        if (date != null) {
            calendar.setTime(date);
        }
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The month is zero-based both from the picker and in Calendar, so it passes
                // through unchanged.
                calendar.set(year, month, dayOfMonth);
                // Stored in DateUtils.PATTERN_DATE form; this is the string sent on in UserInfo.
                birthDay = new SimpleDateFormat(DateUtils.PATTERN_DATE, Locale.getDefault()).format(calendar.getTime());
                birthdayView.setText(birthDay);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickSchool() {
        // Names follow the order of schools, so the picked index maps straight back to the list; a
        // null name shows as empty.
        String[] names = new String[schools.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = StringUtils.nullToEmpty(schools.get(i).name);
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.base_info_school)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Long id = schools.get(which).id;
                        // Picking a school without an id clears mSchoolId, which then fails the
                        // next-step check.
                        mSchoolId = id == null ? null : String.valueOf(id);
                        showSchool();
                    }
                })
                .show();
    }

    /** 下一步：各项都要填（学校要能确定），再去连接设备 */
    @Override
    protected void onRightButtonClick(View v, int id) {
        // Height and weight are read from the edit rows at click time; sex, birthday and school
        // come from the fields set by prefill or the pickers.
        String height = heightView.getText().toString().trim();
        String weight = weightView.getText().toString().trim();
        // validateNotEmpty tells (and toasts) when the value is empty
        if (validateNotEmpty(sex, 1, R.string.base_info_sex)
                || validateNotEmpty(birthDay, 1, R.string.base_info_birthday)
                || validateNotEmpty(height, 0, R.string.base_info_height)
                || validateNotEmpty(weight, 0, R.string.base_info_weight)
                || validateNotEmpty(mSchoolId, 1, R.string.base_info_school)) {
            // The chain stops at the first empty item, checked in the order sex, birthday, height,
            // weight, school, so only that item is reported.
            return;
        }
        BandRequest.UserInfo info = new BandRequest.UserInfo();
        info.name = wearerName;
        info.sex = sex;
        info.birthDay = birthDay;
        // Text that is not a number becomes 0; a digit string too long for int, such as
        // 99999999999, also gives 0.
        info.height = parseInt(height);
        info.weight = parseInt(weight);
        // "is_student_push_screen" is passed on as the student's number; null when absent.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Intent intent = ConnectVBandFragment.newIntent(getActivity(), JsonUtils.getGson().toJson(info), mUserId,
                mSchoolId, mMac, args.getString("is_student_push_screen"));
        // Defaults to true when the caller did not set "cancle_ble_connect".
        intent.putExtra("cancle_ble_connect", args.getBoolean("cancle_ble_connect", true));
        intent.putExtra("from_vbadge", fromVBadge);
        startActivity(intent);
        // Closing here means the form does not stay behind the connect page.
        finish();
    }

    /**
     * Returns 0 for empty or invalid text instead of throwing.
     */
    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
