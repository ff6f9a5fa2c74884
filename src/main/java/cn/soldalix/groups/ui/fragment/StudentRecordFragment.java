/*
 * Shows one student's record and lets editors change it. The record covers name, ID card, nation,
 * registration number, birthday, sex, stay, sizes, interests, target and class and school jobs.
 * onCreate reads the contact, role and archive from the arguments. Once the activity exists,
 * popBackStackSelf wires the rows according to editability, binds any cached StudentInfoResponse
 * and then asks the server for a fresh one. Sex, stay and birthday are changed in place through
 * pickers and submitted at once; other rows open editing screens whose results either set a text
 * view directly or trigger a reload. Server replies are routed in dispatchResponse by request id,
 * and a local broadcast reaches handleMessage to reload as well.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.student_records.SelectStudenPositionFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.StudentInfoRequest;
import cn.soldalix.groups.logic.transport.data.StudentInfoResponse;
import cn.soldalix.groups.logic.transport.data.StudentRecordDetail;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("StudentRecordFragment")
public class StudentRecordFragment extends BaseResponseFragment implements View.OnClickListener,
        PickerBase.PickerListener, OptionPicker.OnOptionSelectedListener, Handler.Callback {

    /**
     * Identifies the student in every load and update; onCreate closes the screen when it is
     * empty, and submitStudentInfo parses it with Long.parseLong, so it must hold a number.
     */
    private String contactId;
    private String contactName;
    private String idCardNumber;
    private Date birthDate;
    /**
     * Sex and stay codes use 0 for "not set"; bindStudentInfo fills them from the server, the
     * pickers overwrite them, and the save button compares and validates them.
     */
    private int sexCode;
    private int stayCode;
    /**
     * Birthday string exactly as the server returned it, compared with the formatted birthDate on
     * save to tell whether the birthday changed.
     */
    private String birthdayText;
    /**
     * Registered once in onViewCreated and removed in onDestroyView; null means no receiver is
     * registered.
     */
    private UIAction.CommonReceiver modifyReceiver;
    private String role;
    /**
     * Derived from role in init; decides whether rows get click listeners and arrows.
     */
    private boolean isEditable;
    /**
     * Parsed from the record JSON in bindStudentInfo and replaced only when parsing succeeds;
     * while null, the click handlers open their editors with empty values.
     */
    private StudentRecordDetail recordDetail;
    private String schoolId;
    /**
     * Passed through to loads, the cache key and most editing screens; a non-empty value also
     * shows archiveLayout for editors.
     */
    private String archiveId;
    private String targetValue;


    private TextView studentNameView;
    private TextView nationView;
    private TextView registrationView;
    private TextView idCardView;
    private TextView birthdayView;
    private TextView sexView;
    private TextView stayView;
    protected DatePickerBase datePicker;
    private TextView heightView;
    private TextView weightView;
    private TextView bmiView;
    private TextView shoeView;
    private TextView coatSizeView;
    private TextView trousersSizeText;
    private TextView interestText;
    private TextView targetText;
    private TextView classJobText;
    private TextView schoolJobText;
    private LinearLayout archiveLayout;


    /**
     * Created lazily on first use by showSexPicker and showStayPicker.
     */
    private OptionPicker sexPicker;
    private OptionPicker stayPicker;
    /**
     * Last info bound from the server, or null before the first successful bind; the save, name,
     * registration and nation handlers do nothing while it is null.
     */
    private StudentInfoRequest.StudentInfo studentInfo;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.student_record, container, false);
    }

    /**
     * Confirm from the date picker hides it and, if a date is picked, stores it and submits the
     * birthday alone; sex and stay are passed as 0, which submitStudentInfo leaves out of the
     * request.
     */
    @Override
    public void onConfirm() {

        if (datePicker == null) {
            return;
        }

        datePicker.hide();

        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        birthDate = date;
        submitStudentInfo(0, 0, birthDate);
    }

    /**
     * Option ids follow the order items were added in showSexPicker and showStayPicker: sex 0 maps
     * to MALE and 1 to FEMALE; stay 0 maps to 1 and 1 to 2. An unmatched id keeps the previous
     * code, and only the changed field is submitted.
     */
    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {

        if (picker == sexPicker) {
            int id = item.getId();
            if (id == 0) {
                sexCode = Constants.SexType.MALE;
            } else if (id == 1) {
                sexCode = Constants.SexType.FEMALE;
            }
            submitStudentInfo(sexCode, 0, null);
        } else if (picker == stayPicker) {
            int id = item.getId();
            if (id == 0) {
                stayCode = 1;
            } else if (id == 1) {
                stayCode = 2;
            }
            submitStudentInfo(0, stayCode, null);
        }
    }

    /**
     * Routes replies by request id; for the handled ids a reply with code 1 returns early, and
     * most failures fall through to the shared error handling at the end. The isAdded check drops
     * replies that arrive after the fragment is detached, when views and resources are no longer
     * usable.
     */
    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        BaseResp data;
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // For this request success needs nothing beyond closing the loading dialog.
            case 10:
                dismissLoadingDialog();
                data = (BaseResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    return;
                }
                break;
            case 2056:
                dismissLoadingDialog();
                // On success this reruns init and popBackStackSelf, which recomputes editability,
                // rewires the rows and reloads the record.
                data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    init();
                    popBackStackSelf();
                    return;
                }

                // Any non-null failure returns without the generic handling; only code 14 shows a
                // toast, using a default text when the server sent no message. The break below is
                // reached only when data is null.
                if (data != null) {
                    int code = data.getCode();
                    String msg = data.getMsg();
                    if (14 == code) {
                        if (StringUtils.isEmpty(msg)) {
                            msg = getString(R.string.person_info_un_existed);
                        }
                        showShortToast(msg);
                    }
                    return;
                }
                break;
            case 2055:
                dismissLoadingDialog();
                data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    return;
                }
                break;
            // No dismissLoadingDialog here, since requestStudentRecord loads without showing one;
            // a successful reply refreshes every bound view.
            case 12:
                StudentInfoResponse studentResp = (StudentInfoResponse) response.getData();
                if (studentResp != null && studentResp.getCode() == 1) {
                    bindStudentInfo(studentResp);
                    return;
                }
                break;
            // Unknown ids go to the base class and skip the error handling below.
            default:
                super.dispatchResponse(response);
                return;
        }
        // Reached only when a handled request failed in a way the cases above did not consume.
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }

    /**
     * Runs on the Handler that registerModifyReceiver builds with what 1, so a matching broadcast
     * triggers a reload. Returning false leaves the message to the Handler's own handling as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        if (msg.what == 1) {
            requestStudentRecord();
        }
        return false;
    }

    /**
     * popBackStackSelf needs getView() and the view fields bound in onViewCreated, so it runs here
     * rather than in onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        popBackStackSelf();
    }

    /**
     * Request codes match the startActivityForResult calls in onClick: 6 registration, 7 target,
     * 10 interest, 13 nation, 4 shoe, 8 coat, 9 trousers. Each screen returns its value in the
     * "text" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    if (data == null) {
                        return;
                    }
                    // Stored as well as shown, so the save button's change check sees the new ID
                    // card.
                    idCardNumber = data.getStringExtra("text");
                    idCardView.setText(idCardNumber);
                    return;
                }
                case 6: {
                    if (data == null) {
                        return;
                    }
                    String registration = data.getStringExtra("text");
                    registrationView.setText(registration);
                    return;
                }
                case 7: {
                    if (data == null) {
                        return;
                    }
                    // Kept in the field even when empty, but the view changes only for non-empty
                    // text.
                    targetValue = data.getStringExtra("text");
                    if (StringUtils.isEmpty(targetValue)) {
                        return;
                    }
                    targetText.setText(targetValue);
                    return;
                }
                case 10: {
                    if (data == null) {
                        return;
                    }
                    String interest = data.getStringExtra("text");
                    if (StringUtils.isEmpty(interest)) {
                        return;
                    }
                    interestText.setText(interest);
                    return;
                }
                // These codes and 5 leave the switch by break and reach the code after it, which
                // reads "text" as a new contact name; every other case returns first.
                case 2:
                case 3:
                case 4:
                case 8:
                case 9:
                case 13: {
                    // Reload the record, then apply a returned name if there is one
                    ensureHandler();
                    new UserManager(getActivity()).loadStudentInfo(getCurrentUserId(), contactId, archiveId, new WeakRefResponseListener(this));
                    break;
                }
                case 5:
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }
            // Reached only for codes 2, 3, 4, 5, 8, 9 and 13; a missing or empty "text" leaves the
            // name as it was.
            if (data == null) {
                return;
            }
            contactName = data.getStringExtra("text");
            if (StringUtils.isEmpty(contactName)) {
                return;
            }
            studentNameView.setText(contactName);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Cancelling only hides the picker; birthDate keeps its previous value.
     */
    @Override
    public void onCancel() {
        if (datePicker == null) {
            return;
        }
        datePicker.hide();
    }

    /**
     * Any click other than the birthday row hides an open date picker, and the birthday row shows
     * it. That block is the whole handling for the birthday row, whose branch below is empty.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id != R.id.birthday_layout) {
            if (datePicker != null) {
                datePicker.hide();
            }
        } else {
            if (datePicker != null) {
                datePicker.show();
            }
        }

        // The back button finishes with an empty result intent.
        if (id == R.id.title_left_img_btn) {
            Intent intent = new Intent();
            returnResult(intent);
        } else if (id == R.id.title_right_img_btn) {
            if (studentInfo == null) {
                return;
            }

            String birthday = null;

            // Formatted with the same DateUtils.formatDate that submitStudentInfo uses, then
            // compared as a string with birthdayText.
            if (birthDate != null) {
                birthday = DateUtils.formatDate(getActivity(), birthDate);
            }

            // A null stay from the server counts as 0, and sex is compared as text; for example
            // sexCode 1 matches a stored sex of "1".
            if (StringUtils.isEqual(idCardNumber, studentInfo.getIdCard()) && StringUtils.isEqual(String.valueOf(sexCode), studentInfo.getSex())
                    && stayCode == (studentInfo.getStay() == null ? 0 : studentInfo.getStay()) && StringUtils.isEqual(birthday, birthdayText)) {
                closeSelf();
                return;
            }

            int resId = 0;

            if (StringUtils.isEmpty(birthday)) {
                resId = R.string.please_input_birth;
            } else if (sexCode == 0) {
                resId = R.string.please_input_sex;
            } else if (stayCode == 0) {
                resId = R.string.please_input_stay;
            } else {
                submitStudentInfo(sexCode, stayCode, birthDate);
                return;
            }

            showShortToastResAlt(resId);
        } else if (id == R.id.student_name_layout) {
            if (studentInfo == null) {
                return;
            }

            Intent intent = NormalActivity.createEditNameIntent(getActivity(), contactId);
            intent.putExtra("IS_EDIT", true);
            EditSingleText.setupIntent(intent, getString(R.string.user_base_info_modify_name_title), contactName,
                    getString(R.string.user_base_info_name_hint), R.string.user_base_info_name_hint,
                    getString(R.string.user_base_info_name_hint), 1, true, EditLimits.NAME_MAX_LENGTH);
            startActivity(intent);

        } else if (id == R.id.registration_layout) {
            if (studentInfo == null) {
                return;
            }

            Intent intent = NormalActivity.createEditRegistrationIntent(getActivity(), contactId);
            EditSingleText.setupIntent(intent, getString(R.string.student_registration_num),
                    studentInfo == null ? "" : studentInfo.getRegistrationNo(),
                    getString(R.string.please_input_student_registration_num), R.string.please_input_student_registration_num,
                    getString(R.string.please_input_student_registration_num), 1, false, 32);
            startActivityForResult(intent, 6);
        } else if (id == R.id.student_nation_layout) {
            if (studentInfo == null) {
                return;
            }

            // Request code 13 makes onActivityResult reload the record when the selector returns
            // OK.
            Intent intent = NormalActivity.createCategorySelectIntent(getActivity(), null, StringUtils.emptyIfNull(studentInfo.getNation()), "89", contactId, contactName, 1);
            startActivityForResult(intent, 13);
        } else if (id == R.id.sex_layout) {
            showSexPicker();
        } else if (id == R.id.is_stay_layout) {
            showStayPicker();
        } else if (id == R.id.student_id_card_layout) {
            Intent intent = NormalActivity.createEditIdCardIntent(getActivity(), contactId);
            EditSingleText.setupIntent(intent, getString(R.string.student_id_card), idCardNumber,
                    getString(R.string.please_input_student_id_card), R.string.please_input_student_id_card,
                    getString(R.string.please_input_student_id_card), 1, false, 18);
            startActivity(intent);
        } else if (id == R.id.birthday_layout) {

        } else if (id == R.id.weight_layout) {

        } else if (id == R.id.height_layout) {

        } else if (id == R.id.shoe_layout) {
            // Prefills the selector from the current shoe category; a missing category or null ids
            // become empty strings. The coat and trousers branches below repeat this pattern with
            // their own title, type string, numeric argument and request code.
            CategoryResp.Category category = null;
            if (recordDetail != null) {
                category = recordDetail.getShoe();
            }
            String classifyId = "";
            String itemId = "";
            String name = "";
            if (category != null) {
                name = category.getName();
                classifyId = category.getCategoryId() == null ? "" : String.valueOf(category.getCategoryId());
                itemId = category.getId() == null ? "" : String.valueOf(category.getId());
            }
            Intent intent = NormalActivity.createArchiveCategoryIntent(getActivity(), classifyId, name, false, R.string.student_info_shoe, "90", contactId, contactName,
                    3, itemId, archiveId);
            startActivityForResult(intent, 4);
        } else if (id == R.id.coat_size_layout) {
            CategoryResp.Category category = null;
            if (recordDetail != null) {
                category = recordDetail.getCoatSize();
            }
            String classifyId = "";
            String itemId = "";
            String name = "";
            if (category != null) {
                name = category.getName();
                classifyId = category.getCategoryId() == null ? "" : String.valueOf(category.getCategoryId());
                itemId = category.getId() == null ? "" : String.valueOf(category.getId());
            }
            Intent intent = NormalActivity.createArchiveCategoryIntent(getActivity(), classifyId, name, false, R.string.student_coat_size, "91", contactId, contactName,
                    1, itemId, archiveId);
            startActivityForResult(intent, 8);
        } else if (id == R.id.trousers_size_layout) {
            CategoryResp.Category category = null;
            if (recordDetail != null) {
                category = recordDetail.getTrousersSize();
            }
            String classifyId = "";
            String itemId = "";
            String name = "";
            if (category != null) {
                name = category.getName();
                classifyId = category.getCategoryId() == null ? "" : String.valueOf(category.getCategoryId());
                itemId = category.getId() == null ? "" : String.valueOf(category.getId());
            }
            Intent intent = NormalActivity.createArchiveCategoryIntent(getActivity(), classifyId, name, false, R.string.student_trousers_size, "91", contactId, contactName,
                    2, itemId, archiveId);
            startActivityForResult(intent, 9);
        } else if (id == R.id.interest_specialty_layout) {
            // Sends the current interest text; result code 10 writes a non-empty reply into
            // interestText.
            String interests = "";
            if (recordDetail != null) {
                interests = recordDetail.getInterestSpecialty();
            }
            Intent intent = NormalActivity.createInterestSpecialtyIntent(getActivity(), contactId, contactName, interests, archiveId);
            startActivityForResult(intent, 10);
        } else if (id == R.id.target_layout) {
            // This local String shadows the targetText TextView field inside this branch.
            String targetText = "";
            if (recordDetail != null) {
                targetText = recordDetail.getTarget();
            }
            Intent intent = NormalActivity.createEditTargetIntent(getActivity(), contactId, archiveId);
            EditSingleText.setupIntent(intent, getString(R.string.student_target), targetText,
                    getString(R.string.please_input_student_target), R.string.please_input_student_target,
                    getString(R.string.please_input_student_target), 8, true, 1000);
            startActivityForResult(intent, 7);
        } else if (id == R.id.class_job_layout) {
            // The current class jobs are sent as a Gson JSON string, or null when there are none;
            // the school branch below passes 1 where this one passes 2. Both start without a
            // request code.
            String selectName = null;
            if (recordDetail != null) {
                List<CategoryResp.Category> category = recordDetail.getClassJobs();
                if (Utility.isNotEmpty(category)) {
                    selectName = JsonUtils.getGson().toJson(category);
                }
            }
            Intent intent = SelectStudenPositionFragment.createIntent(getActivity(), schoolId, 2, contactId, contactName, archiveId, selectName);
            startActivity(intent);
        } else if (id == R.id.school_job_layout) {
            String selectName = null;
            if (recordDetail != null) {
                List<CategoryResp.Category> category = recordDetail.getSchoolJobs();
                if (Utility.isNotEmpty(category)) {
                    selectName = JsonUtils.getGson().toJson(category);
                }
            }
            Intent intent = SelectStudenPositionFragment.createIntent(getActivity(), schoolId, 1, contactId, contactName, archiveId, selectName);
            startActivity(intent);
        }
    }

    /**
     * getArguments must be non-null, since its values are read directly. With an empty contactId
     * the screen closes and init is skipped, so isEditable stays false.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        contactId = bundle.getString("contact_id");
        contactName = bundle.getString("contact_name");
        role = bundle.getString("role");
        archiveId = bundle.getString("ArchiveId");
        if (StringUtils.isEmpty(contactId)) {
            closeSelf();
            return;
        }
        schoolId = bundle.getString("school_id");
        init();
    }

    /**
     * A zero code or a null date means "leave this field out", so callers can submit a single
     * field; the request always carries the id and type "1".
     */
    private void submitStudentInfo(int sex, int stayCode, Date birthDate) {
        StudentInfoRequest request = new StudentInfoRequest();

        StudentInfoRequest.StudentInfo info = new StudentInfoRequest.StudentInfo();
        // Throws NumberFormatException if contactId is not a number.
        info.setId(Long.parseLong(contactId));

        if (sex != 0) {
            info.setSex(String.valueOf(sex));
        }

        if (stayCode != 0) {
            info.setStay(stayCode);
        }

        if (birthDate != null) {
            info.setBirthday(DateUtils.formatDate(getActivity(), birthDate));
        }
        info.setType("1");
        request.setInfo(info);
        showLoadingById(R.string.submitting_data, false);
        ensureHandler();
        new UserManager(getActivity()).updateStudentInfo(request, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    /**
     * Copies the server info into the views and into the state fields that the save check compares
     * against. A null info returns early and keeps whatever was bound before.
     */
    private void bindStudentInfo(StudentInfoResponse response) {
        studentInfo = response.getInfo();

        if (studentInfo == null) {
            return;
        }

        UIAction.setSubTitle(this, StringUtils.emptyIfNull(studentInfo.getName()));
        contactName = studentInfo.getName();
        studentNameView.setText(StringUtils.emptyIfNull(contactName));

        idCardNumber = studentInfo.getIdCard();
        idCardView.setText(StringUtils.emptyIfNull(studentInfo.getIdCard()));
        nationView.setText(StringUtils.emptyIfNull(studentInfo.getNation()));

        registrationView.setText(StringUtils.emptyIfNull(studentInfo.getRegistrationNo()));

        // Sex arrives as a string and is parsed, so a non-numeric value throws; codes other than
        // MALE and FEMALE, or other than stay 1 and 2, leave the previous text in the view.
        sexCode = studentInfo.getSex() == null ? 0 : Integer.parseInt(studentInfo.getSex());
        stayCode = studentInfo.getStay() == null ? 0 : studentInfo.getStay();

        if (Constants.SexType.MALE == sexCode) {
            sexView.setText(getString(R.string.sex_man));
        } else if (Constants.SexType.FEMALE == sexCode) {
            sexView.setText(getString(R.string.sex_woman));
        }

        if (1 == stayCode) {
            stayView.setText(getString(R.string.yes));
        } else if (2 == stayCode) {
            stayView.setText(getString(R.string.no));
        }

        birthdayText = studentInfo.getBirthday();

        // With no birthday, or one that fails to parse, the picker opens on today and birthDate
        // keeps its earlier value.
        if (StringUtils.isEmpty(birthdayText)) {
            datePicker.setDate(new Date());
        } else {
            Date date = DateUtils.parseDate(getActivity(), birthdayText);
            if (date != null) {
                birthDate = date;
                datePicker.setDate(date);
                birthdayView.setText(DateUtils.formatDisplayDate(getActivity(), date));
            } else {
                datePicker.setDate(new Date());
            }
        }
        updateBmi();

        // With no record JSON the detail rows keep their old text. With JSON that fails to parse
        // they are cleared, but recordDetail keeps its earlier value.
        String jsonStr = studentInfo.getRecordJson();
        if (StringUtils.isEmpty(jsonStr)) {
            return;
        }
        StudentRecordDetail detail = StudentRecordDetail.fromJson(jsonStr);
        if (detail == null) {
            classJobText.setText("");
            interestText.setText("");
            trousersSizeText.setText("");
            targetText.setText("");
            schoolJobText.setText("");
            shoeView.setText("");
            coatSizeView.setText("");
            return;
        }
        recordDetail = detail;
        CategoryResp.Category category = recordDetail.getShoe();
        if (category != null) {
            shoeView.setText(StringUtils.emptyIfNull(category.getName()));
        } else {
            shoeView.setText("");
        }

        targetText.setText(StringUtils.emptyIfNull(recordDetail.getTarget()));

        category = recordDetail.getCoatSize();
        if (category != null) {
            coatSizeView.setText(StringUtils.emptyIfNull(category.getName()));
        } else {
            coatSizeView.setText("");
        }

        category = recordDetail.getTrousersSize();
        if (category != null) {
            trousersSizeText.setText(StringUtils.emptyIfNull(category.getName()));
        } else {
            trousersSizeText.setText("");
        }
        // Entries with status "d" are dropped, and the filtered list is written back into
        // recordDetail. For example, three entries with one "d" leave two, and the count format is
        // shown; a single survivor shows its own name.
        List<CategoryResp.Category> interestList = recordDetail.getInterests();
        if (interestList != null && !interestList.isEmpty()) {
            List<CategoryResp.Category> list = new ArrayList<>();
            for (CategoryResp.Category category1 : interestList) {
                if ("d".equals(category1.getStatus())) {
                    continue;
                }
                list.add(category1);
            }
            recordDetail.setInterests(list);
            if (!list.isEmpty()) {
                int size = list.size();
                if (size != 1) {
                    interestText.setText(getString(R.string.grow_record_item_fmt, size));
                } else {
                    interestText.setText(StringUtils.emptyIfNull(list.get(0).getName()));
                }
            } else {
                interestText.setText("");
            }
        } else {
            interestText.setText("");
        }

        List<CategoryResp.Category> list = recordDetail.getClassJobs();
        classJobText.setText(join(list));

        list = recordDetail.getSchoolJobs();
        schoolJobText.setText(join(list));
    }

    /**
     * Joins the names of entries whose status is not "d" with commas and trims the trailing comma.
     * For example, A and B build "A,B," and return "A,B"; an empty or null list gives "".
     */
    private String join(List<CategoryResp.Category> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();

        for (CategoryResp.Category category : list) {
            if ("d".equals(category.getStatus())) {
                continue;
            }
            builder.append(category.getName()).append(",");
        }
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * True only when role equals the string form of the EDITOR constant; a null role gives false.
     */
    private void init() {
        isEditable = String.valueOf(Constants.StatusConstants.EDITOR).equals(role);
    }

    /**
     * Read-only mode hides the row arrows and attaches no listeners; editable mode attaches
     * listeners, shows the arrows and shows archiveLayout when archiveId is set. It then binds the
     * cache and requests a fresh record. Without a view it returns before any of this, including
     * the load.
     */
    private void popBackStackSelf() {
        View view = getView();
        if (view == null) {
            return;
        }
        if (!isEditable) {
            view.findViewById(R.id.name_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.nation_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.registration_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.card_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.birthday_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.sex_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.stay_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.weight_index_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.shoe_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.coat_size_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.trousers_size_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.interest_specialty_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.target_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.school_job_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.class_job_arrow).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.student_name_layout).setOnClickListener(this);
            view.findViewById(R.id.student_nation_layout).setOnClickListener(this);
            view.findViewById(R.id.registration_layout).setOnClickListener(this);
            view.findViewById(R.id.student_id_card_layout).setOnClickListener(this);
            view.findViewById(R.id.birthday_layout).setOnClickListener(this);
            view.findViewById(R.id.sex_layout).setOnClickListener(this);
            view.findViewById(R.id.is_stay_layout).setOnClickListener(this);
            view.findViewById(R.id.weight_index_layout).setOnClickListener(this);
            view.findViewById(R.id.shoe_layout).setOnClickListener(this);
            view.findViewById(R.id.coat_size_layout).setOnClickListener(this);
            view.findViewById(R.id.trousers_size_layout).setOnClickListener(this);
            view.findViewById(R.id.interest_specialty_layout).setOnClickListener(this);
            view.findViewById(R.id.target_layout).setOnClickListener(this);
            view.findViewById(R.id.school_job_layout).setOnClickListener(this);
            view.findViewById(R.id.class_job_layout).setOnClickListener(this);

            view.findViewById(R.id.name_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.nation_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.registration_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.card_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.birthday_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sex_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.stay_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.weight_index_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.shoe_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.coat_size_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.trousers_size_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.interest_specialty_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.target_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.school_job_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.class_job_arrow).setVisibility(View.VISIBLE);

            // Nothing here hides archiveLayout, so once shown it stays visible after a later call.
            if (StringUtils.isNotEmpty(archiveId)) {
                archiveLayout.setVisibility(View.VISIBLE);
            }
        }
        // The height and weight rows get listeners for every role, so a click on them still hides
        // the date picker.
        view.findViewById(R.id.height_layout).setOnClickListener(this);
        view.findViewById(R.id.weight_layout).setOnClickListener(this);

        // The cached reply, if it has code 1, fills the screen before the network reply arrives
        // and replaces it.
        String userId = getCurrentUserId();
        String key = UserManager.getStudentInfoCacheKey(userId, contactId, archiveId);
        StudentInfoResponse response = Utility.loadCache(getActivity(), userId, key, StudentInfoResponse.class);
        if (response != null && response.getCode() == 1) {
            bindStudentInfo(response);
        }
        requestStudentRecord();
    }

    /**
     * Reads height and weight from their text views; either one empty clears the BMI. Height is
     * divided by 100 before squaring; for example 160 and 50 give 50 / 2.56 = 19.53, shown as
     * "19.5" with "#.#". Values are split into bands at 18.5, 25, 30, 35 and 40.
     */
    private void updateBmi() {
        String heightValue = heightView.getText().toString();
        String weightValue = weightView.getText().toString();
        if (StringUtils.isEmpty(heightValue) || StringUtils.isEmpty(weightValue)) {
            bmiView.setText("");
            return;
        }

        // Non-numeric text here throws NumberFormatException.
        double weight = Float.parseFloat(weightValue);
        double height = Double.parseDouble(heightValue) / 100;
        double bmi = weight / Math.pow(height, 2);
        DecimalFormat formatter = new DecimalFormat("#.#");
        String weightLevel;

        // The warn colour is the default; only the second band switches to second_text_color.
        bmiView.setTextColor(getResources().getColor(R.color.text_warn));

        if (bmi < 18.5) {
            weightLevel = getString(R.string.student_weight_1);
        } else if (bmi >= 18.5 && bmi < 25) {
            weightLevel = getString(R.string.student_weight_2);
            bmiView.setTextColor(getResources().getColor(R.color.second_text_color));
        } else if (bmi >= 25 && bmi < 30) {
            weightLevel = getString(R.string.student_weight_3);
        } else if (bmi >= 30 && bmi < 35) {
            weightLevel = getString(R.string.student_weight_4);
        } else if (bmi >= 35 && bmi < 40) {
            weightLevel = getString(R.string.student_weight_5);
        } else {
            weightLevel = getString(R.string.student_weight_6);
        }

        bmiView.setText(getString(R.string.student_weight_fmt, formatter.format(bmi), weightLevel));
    }

    /**
     * Registers at most once. The receiver is built with a Handler using this callback and what 1,
     * which matches the check in handleMessage.
     */
    private void registerModifyReceiver() {
        if (modifyReceiver == null) {
            modifyReceiver = new UIAction.CommonReceiver(this, new Handler(this), 1, "com.cmcc.smartschool.action.MODIFY_INFO");
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cmcc.smartschool.action.MODIFY_INFO");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(modifyReceiver, filter);
        }
    }

    /**
     * Clearing the field lets the next onViewCreated register again.
     */
    private void unregisterModifyReceiver() {
        if (modifyReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(modifyReceiver);
            modifyReceiver = null;
        }
    }

    /**
     * Uses the application context for the manager; the reply comes back through dispatchResponse.
     */
    private void requestStudentRecord() {
        ensureHandler();
        new UserManager(getActivity().getApplicationContext()).loadStudentInfo(getCurrentUserId(), contactId, archiveId, new WeakRefResponseListener(this));
    }

    /**
     * Item ids 0 and 1 are the ones onOptionSelected maps to sex codes.
     */
    private void showSexPicker() {
        if (sexPicker == null) {
            sexPicker = new OptionPicker(getActivity());
            sexPicker.setOnOptionSelectedListener(this);
            sexPicker.addItem(0, R.string.sex_man);
            sexPicker.addItem(1, R.string.sex_woman);
        }
        sexPicker.show();
    }

    private void showStayPicker() {
        if (stayPicker == null) {
            stayPicker = new OptionPicker(getActivity());
            stayPicker.setOnOptionSelectedListener(this);
            stayPicker.addItem(0, R.string.yes);
            stayPicker.addItem(1, R.string.no);
        }
        stayPicker.show();
    }

    /**
     * Paired with the registration in onViewCreated, so the receiver lives only as long as the
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterModifyReceiver();
    }

    /**
     * Binds every view field and the date picker, with future dates disabled, before
     * onActivityCreated runs popBackStackSelf, which uses them. The subtitle starts from the
     * argument name until bindStudentInfo replaces it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.student_record);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setSubTitle(this, StringUtils.emptyIfNull(contactName));

        studentNameView = (TextView) view.findViewById(R.id.student_name);
        nationView = (TextView) view.findViewById(R.id.student_nation);
        registrationView = (TextView) view.findViewById(R.id.registration);
        idCardView = (TextView) view.findViewById(R.id.student_id_card);
        idCardView.setHint(getString(R.string.hint_optional));
        birthdayView = (TextView) view.findViewById(R.id.birthday);
        sexView = (TextView) view.findViewById(R.id.sex);
        stayView = (TextView) view.findViewById(R.id.is_stay);
        datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(false);
        heightView = (TextView) view.findViewById(R.id.height);
        weightView = (TextView) view.findViewById(R.id.weight);
        bmiView = (TextView) view.findViewById(R.id.weight_index);
        shoeView = (TextView) view.findViewById(R.id.shoe);
        coatSizeView = (TextView) view.findViewById(R.id.coat_size);
        trousersSizeText = (TextView) view.findViewById(R.id.trousers_size);
        interestText = (TextView) view.findViewById(R.id.interest_specialty);
        targetText = (TextView) view.findViewById(R.id.target);
        schoolJobText = (TextView) view.findViewById(R.id.school_job);
        classJobText = (TextView) view.findViewById(R.id.class_job);
        archiveLayout = (LinearLayout) view.findViewById(R.id.archive_layout);
        registerModifyReceiver();
    }
}
