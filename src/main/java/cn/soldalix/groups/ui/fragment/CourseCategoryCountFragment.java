/*
 * A category list screen for a group or course that lists the categories of one kind of content,
 * picked by the message type. onCreate copies the arguments into fields, and the later lifecycle
 * steps read them, so it must run first. onActivityCreated picks an id and calls loadCategories,
 * which sets categoryType and then either hands off to the base class or shows cached categories
 * before asking for fresh ones. Tapping a category either returns it as JSON or opens a screen
 * chosen by the message type in openCategory; those results are passed straight back with
 * finishWithResult. The right title button opens a course or version picker, and its result
 * changes the filter fields and reloads the list.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.MyCourseList;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ResourceLibMessage;
import cn.soldalix.groups.ui.SelectPraxisList;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

@FragmentName("CourseCategoryCountFragment")
public class CourseCategoryCountFragment extends ChapterTabFragment implements View.OnClickListener {

    /**
     * Falls back as the request id when courseNumber is empty, and is passed to every screen this
     * fragment opens.
     */
    protected String groupNumber;
    /**
     * Chooses the title, the categoryType sent with the request and the screen that openCategory
     * launches.
     */
    public String messageType;
    /**
     * Set to "1" when a subject is picked and "2" when a version is picked; a cancelled picker
     * uses it to decide whether to close the page.
     */
    private String resourceModel;
    private boolean isSelectPpt;
    private String mediaType;
    private String groupId;
    public String groupName;
    private String groupType;
    /**
     * Starts as an empty string and is replaced by the argument or by the course chosen in the
     * 24577 result.
     */
    private String courseType = "";
    private String courseNumber;
    private String courseName;
    private String courseUpdateTag;
    private String gradeId;
    private String gradeName;
    private String versionName;
    /**
     * Becomes true only after a version or subject comes back from the picker; it decides whether
     * attachFilterExtras adds the filter extras.
     */
    private boolean versionSelected;
    private String subjectId;
    private String subjectName;
    /**
     * Ids that are already selected, forwarded to the praxis screens so they can show them.
     */
    private ArrayList<String> selectedIds;
    private ArrayList<String> praxisCounts;
    private boolean fromVc;
    private String vcType;
    private boolean isEditClass;
    private String msgId;
    /**
     * Boxed so that null means the argument was absent; it is forwarded only when set.
     */
    private Integer position;

    @Override
    protected boolean hasSubTabs() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle is used without a null check, so this fragment must always be
        // created with arguments.
        final Bundle bundle = getArguments();
        // Each key is read only when present, so a missing key keeps the field's default (for
        // example courseType stays "" and the booleans stay false).
        if (bundle.containsKey("message_type")) {
            messageType = bundle.getString("message_type");
        }
        if (bundle.containsKey("resource_model")) {
            resourceModel = bundle.getString("resource_model");
        }
        if (bundle.containsKey("group_number")) {
            groupNumber = bundle.getString("group_number");
        }
        if (bundle.containsKey("group_id")) {
            groupId = bundle.getString("group_id");
        }
        if (bundle.containsKey("group_name")) {
            groupName = bundle.getString("group_name");
        }
        if (bundle.containsKey("group_type")) {
            groupType = bundle.getString("group_type");
        }

        if (bundle.containsKey("version_id")) {
            versionId = bundle.getString("version_id");
        }
        if (bundle.containsKey("subject_id")) {
            subjectId = bundle.getString("subject_id");
        }
        if (bundle.containsKey("selected_ids_in")) {
            selectedIds = bundle.getStringArrayList("selected_ids_in");
        }
        if (bundle.containsKey("praxis_count_from_comprehensive")) {
            praxisCounts = bundle.getStringArrayList("praxis_count_from_comprehensive");
        }
        if (bundle.containsKey("course_updata_tag")) {
            courseUpdateTag = bundle.getString("course_updata_tag");
        }
        if (bundle.containsKey("course_updata_tag")) {
            courseUpdateTag = bundle.getString("course_updata_tag");
        }

        if (bundle.containsKey("course_type")) {
            courseType = bundle.getString("course_type");
        }
        if (bundle.containsKey("course_number")) {
            courseNumber = bundle.getString("course_number");
        }
        if (bundle.containsKey("course_name")) {
            courseName = bundle.getString("course_name");
        }

        // These two are read without a containsKey check, so an absent key leaves them null; later
        // code checks mediaType against null and vcType with isEmpty.
        vcType = bundle.getString("vc_type");
        mediaType = bundle.getString("media_type");
        if (bundle.containsKey("from_vc")) {
            fromVc = bundle.getBoolean("from_vc", false);
        }
        if (bundle.containsKey("is_selcet_ppt")) {
            isSelectPpt = bundle.getBoolean("is_selcet_ppt", false);
        }
        if (bundle.containsKey("is_edit_class")) {
            isEditClass = bundle.getBoolean("is_edit_class", false);
        }
        if (bundle.containsKey("msg_id")) {
            msgId = bundle.getString("msg_id");
        }
        if (bundle.containsKey("position")) {
            position = bundle.getInt("position");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        // -1 is the marker for no match, so an unknown message type leaves the title unchanged.
        int titleRes = -1;
        if ("1047".equals(messageType)) {
            titleRes = R.string.praxis_tab_title;
        } else if ("1072".equals(messageType)) {
            titleRes = R.string.resource_tab_title;
        } else if ("1074".equals(messageType)) {
            titleRes = R.string.recorded_class_title;
        } else if ("1073".equals(messageType)) {
            titleRes = R.string.vc_lib_title;
        } else if ("1151".equals(messageType)) {
            titleRes = R.string.reading_course_ware_title;
        } else if ("1156".equals(messageType)) {
            titleRes = R.string.file_video;
        } else if ("1043".equals(messageType)) {
            titleRes = R.string.course_teach_design_simple;
        } else if ("1002".equals(messageType)) {
            titleRes = R.string.home_work_tittle;
        } else if ("1069".equals(messageType)) {
            titleRes = R.string.course_reading_assignment;
        } else if ("1181".equals(messageType)) {
            titleRes = R.string.message_type_model_essay;
        } else if ("1186".equals(messageType)) {
            titleRes = R.string.recitation_title;
        } else if ("1208".equals(messageType)) {
            titleRes = R.string.message_type_dictation;
        }
        if (titleRes != -1) {
            UIAction.setTitle(this, titleRes);
        }
        // The subtitle prefers the course name, then the group name, then an empty string.
        String title = StringUtils.isEmpty(courseName) ? groupName : courseName;
        title = StringUtils.emptyIfNull(title);
        UIAction.setSubTitle(this, title);
        // Set after the message-type title, so choosing a PPT overrides it.
        if (isSelectPpt) {
            UIAction.setTitle(this, R.string.add_ppt_file);
        }
        // Groups of type "23" get no course-change button.
        if (!"23".equals(groupType)) {
            UIAction.setRightImageButton(view, R.drawable.bg_change_course, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String id;
        // For a group and course that are not type "23", the id is the version id taken from the
        // stored course info; otherwise it is courseNumber, with groupNumber as the fallback.
        if (!"23".equals(groupType) && (StringUtils.isEmpty(courseType) || !"23".equals(courseType))) {
            CourseInfoResp.CourseInfo courseInfo = UserPreferences.getCourseInfo(getActivity(), getUserId(), groupNumber);
            // Nothing is loaded here when no course info is stored, or when a version_id already
            // came in the arguments.
            if (courseInfo == null || versionId != null) {
                return;
            }
            // The stored id is written back to versionId, so later checks in onActivityResult see
            // a version as selected.
            versionId = String.valueOf(courseInfo.getId());
            id = versionId;
        } else {
            id = !StringUtils.isEmpty(courseNumber) ? courseNumber : groupNumber;
        }
        loadCategories(id, "");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position includes header rows, so a tap on a header (position less than the header
        // count) is ignored.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int headerViewCount = listView.getHeaderViewsCount();
            if ((position - headerViewCount) < 0) {
                return;
            }
        }
        CategoryResp.Category cat = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Rows without a category or a category id do nothing.
        if (cat == null || cat.getId() == null) {
            return;
        }
        // With an update tag the screen works as a picker: it returns the category as JSON under
        // "text" and closes.
        if (!StringUtils.isEmpty(courseUpdateTag)) {
            Intent data = new Intent();
            data.putExtra("text", cat.toJson());
            finishWithResult(data);
            return;
        }
        // Otherwise the category opens with the base-class state for type, select mode and parent.
        openCategory(cat, categoryType, selectMode, parentId, parentName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
            case R.id.title_right_img_btn:
                // Unless the course type is "23", the button opens the version/subject list
                // (request 24576); a type "23" course opens course selection instead (request
                // 24577).
                if (StringUtils.isEmpty(courseType) || !"23".equals(courseType)) {
                    openMyCourseList();
                    return;
                }
                Intent intent = NormalActivity.createCourseSelectIntent(getActivity(), groupId, groupNumber, groupName, groupType, "1047");
                intent.putExtra("from_course_category", true);
                startActivityForResult(intent, 24577);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the fragment is detached, and the code below needs the
        // activity.
        if (!isAdded()) {
            return;
        }
        if (Activity.RESULT_OK != resultCode) {
            // If the version/subject picker is cancelled and no usable filter is left, the page
            // closes. For example, resourceModel "2" with an empty versionId closes, and so does
            // "1" with an empty subjectId.
            if (requestCode == 24576) {
                if (((StringUtils.isEmpty(versionId) && "2".equals(resourceModel)) ||
                        (StringUtils.isEmpty(subjectId) && "1".equals(resourceModel))) ||
                        (StringUtils.isEmpty(versionId) && StringUtils.isEmpty(subjectId))) {
                    closePage();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // The picker returns course info as JSON under "text". A missing or unparsable value, or
        // the same id as the current version or subject, leaves everything as it was.
        if (requestCode == 24576) {
            if (data == null) {
                return;
            }
            if (!data.hasExtra("text")) {
                return;
            }
            String courseJson = data.getStringExtra("text");
            if (StringUtils.isEmpty(courseJson)) {
                return;
            }
            CourseInfoResp.CourseInfo courseInfo = CourseInfoResp.CourseInfo.fromJson(courseJson);
            if (courseInfo == null) {
                return;
            }
            String catalogType = courseInfo.getType();
            String selectedId = courseInfo.getId() == null ? "" : String.valueOf(courseInfo.getId());
            if (StringUtils.isSameValue(selectedId, versionId) || StringUtils.isSameValue(selectedId, subjectId)) {
                return;
            }

            // A type "28" item switches to the subject model and clears the version; any other
            // type switches to the version model and clears the subject.
            if ("28".equals(catalogType)) {
                versionId = "";
                versionName = "";
                resourceModel = "1";
                subjectId = courseInfo.getId() == null ? "" : String.valueOf(courseInfo.getId());
                subjectName = courseInfo.getName();
            } else {
                versionId = courseInfo.getId() == null ? "" : String.valueOf(courseInfo.getId());
                versionName = courseInfo.getName();
                resourceModel = "2";
                subjectId = "";
                subjectName = "";
            }
            versionSelected = true;
            // The subtitle joins grade, subject and version with no separator, skipping empty
            // parts; a subject "A" with no grade or version gives "A".
            StringBuilder sb = new StringBuilder();
            if (!StringUtils.isEmpty(gradeName)) {
                sb.append(gradeName);
            }
            if (!StringUtils.isEmpty(subjectName)) {
                sb.append(subjectName);
            }
            if (!StringUtils.isEmpty(versionName)) {
                sb.append(versionName);
            }
            UIAction.setSubTitle(this, StringUtils.emptyIfNull(sb.toString()));
            // Reloads with versionId as the id and subjectId as the classify argument.
            setVersionSubject(versionId, subjectId, resourceModel);
        } else if (requestCode == 24577) {
            String newCourseName = data.getStringExtra("group_name");
            String newCourseNumber = data.getStringExtra("group_number");
            String newCourseType = data.getStringExtra("group_type");
            // A missing course number, or the same course, is ignored so the list is not reloaded
            // for nothing.
            if (StringUtils.isEmpty(newCourseNumber) || StringUtils.isEqual(newCourseNumber, courseNumber)) {
                return;
            }
            courseType = newCourseType;
            courseNumber = newCourseNumber;
            courseName = newCourseName;
            UIAction.setSubTitle(this, courseName);
            // Like onActivityCreated, the course number is preferred over the group number.
            String groupNo = !StringUtils.isEmpty(courseNumber) ? courseNumber : groupNumber;
            loadCategories(groupNo, "");
        } else if (requestCode == 40961 || requestCode == 45056) {
            if (data != null) {
                finishWithResult(data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets categoryType from the group type, PPT mode, select mode and message type, then loads
     * either through the base class or, for the group and course types checked below, from the
     * cache followed by a request.
     */
    @Override
    protected void loadCategories(String id, String classify) {
        // map the message type to the category type sent with the request
        if ("23".equals(groupType)) {
            // Type "23" groups default to "11" and use the per-message-type value only in select
            // mode; PPT selection always uses "15".
            if (!isSelectPpt) {
                categoryType = "11";
                if (selectMode) {
                    if ("1047".equals(messageType)) {
                        categoryType = "8";
                    } else if ("1072".equals(messageType)) {
                        categoryType = "9";
                    } else if ("1074".equals(messageType)) {
                        categoryType = "12";
                    } else if ("1073".equals(messageType)) {
                        categoryType = "13";
                    } else if ("1151".equals(messageType)) {
                        categoryType = "14";
                    } else if ("1156".equals(messageType)) {
                        categoryType = "16";
                    } else if ("1043".equals(messageType)) {
                        categoryType = "17";
                    } else if ("1002".equals(messageType)) {
                        categoryType = "19";
                    } else if ("1069".equals(messageType)) {
                        categoryType = "18";
                    } else if ("1181".equals(messageType)) {
                        categoryType = "20";
                    } else if ("1186".equals(messageType)) {
                        categoryType = "21";
                    } else if ("1208".equals(messageType)) {
                        categoryType = "22";
                    }
                }
            }else{
                categoryType = "15";
            }
        }else {
            // Other groups always map the message type, for example "1072" to "9". An unmatched
            // type leaves categoryType as it was.
            if(!isSelectPpt) {
                if ("1047".equals(messageType)) {
                    categoryType = "8";
                } else if ("1072".equals(messageType)) {
                    categoryType = "9";
                } else if ("1074".equals(messageType)) {
                    categoryType = "12";
                } else if ("1073".equals(messageType)) {
                    categoryType = "13";
                } else if ("1151".equals(messageType)) {
                    categoryType = "14";
                } else if ("1156".equals(messageType)) {
                    categoryType = "16";
                } else if ("1043".equals(messageType)) {
                    categoryType = "17";
                } else if ("1002".equals(messageType)) {
                    categoryType = "19";
                } else if ("1069".equals(messageType)) {
                    categoryType = "18";
                } else if ("1181".equals(messageType)) {
                    categoryType = "20";
                } else if ("1186".equals(messageType)) {
                    categoryType = "21";
                } else if ("1208".equals(messageType)) {
                    categoryType = "22";
                }
            }else{
                categoryType = "15";
            }
        }
        // Only groups of type "20" or "23", or courses of type "23", use the path below; all
        // others go through the base class, which is also the only path that uses classify.
        if (!"20".equals(groupType) && !"23".equals(groupType) && !"23".equals(courseType)) {
            super.loadCategories(id, classify);
            return;
        }
        // The cache key is built from the user, the id (passed twice), categoryType and
        // messageType, so each message type has its own cache entry.
        String url = DataRequest.getCategoryCacheKey(getUserId(), id, id, "", categoryType, "", "", messageType);
        CategoryResp catResp = Utility.loadCachedResponse(getActivity(), getUserId(), url, CategoryResp.class);
        // Cached categories are shown at once, but only when the stored response has code 1; the
        // network request below still runs.
        if (catResp != null && catResp.getCode() == 1) {
            ArrayList<CategoryResp.Category> datas = catResp.getCategories();
            setCategories(datas);
        }
        // With an empty id only the cache is shown and no request is sent.
        if (StringUtils.isEmpty(id)) {
            return;
        }
        showLoading();
        // Uptime in milliseconds is passed to the request as its refresh time.
        long refreshTime = SystemClock.uptimeMillis();
        // The listener wraps this fragment as the target of the response.
        new DataRequest(getActivity().getApplicationContext()).requestCategories(getUserId(), id, refreshTime, id, hasSubTabs(), categoryType, true, messageType, fromVc, new WeakRefResponseListener(this));
    }

    /**
     * The fields are stored even when the fragment is detached, so the selection is kept; a reload
     * happens only while it is attached.
     */
    private void setVersionSubject(String version, String subject, String model) {
        resourceModel = model;
        versionId = version;
        subjectId = subject;
        if (!isAdded())
            return;

        loadCategories(versionId, subjectId);
    }

    /**
     * The order of the checks decides the target screen: a flagged "1047" category first, then
     * "1073", then "1072", then every type outside the list below goes to the praxis list, and the
     * rest go to the category resource screen.
     */
    private void openCategory(CategoryResp.Category cat, String classify, boolean flag, String parentId, String parentName) {
        if (cat == null || cat.getId() == null)
            return;
        // A "1047" category without a flag does not match here and later falls through to the
        // praxis list, because "1047" is not in that list's excluded types.
        if (!StringUtils.isEmpty(cat.getFlag()) && "1047".equals(messageType)) {
            Intent intent = NormalActivity.createPraxisCategoryIntent(getActivity(), groupId, groupNumber, groupName, groupType, courseType, courseNumber, courseName, String.valueOf(cat.getId()), cat.getName(), messageType);
            if (!StringUtils.isEmpty(groupNumber)) {
                ResourceLibMessage.setGroupNumber(intent, groupNumber);
            }
            if (!StringUtils.isEmpty(courseNumber)) {
                ResourceLibMessage.setCourseNumber(intent, courseNumber);
            }

            // The selection lists are forwarded only when they are non-empty.
            if (selectedIds != null && !selectedIds.isEmpty()) {
                intent.putExtra("selected_ids_in", selectedIds);
            }

            if (praxisCounts != null && !praxisCounts.isEmpty()) {
                intent.putExtra("praxis_count_from_comprehensive", praxisCounts);
            }
            intent.putExtra("is_selected", true);
            startActivityForResult(intent, 40961);
            return;
        }
        if ("1073".equals(messageType)) {
            // Opened with 40961, so its result is passed back by onActivityResult.
            startActivityForResult(NormalActivity.createVcCategoryIntent(getActivity(), groupId, groupNumber, groupName, groupType, messageType, courseType, courseNumber, courseName, String.valueOf(cat.getId()), cat.getName()), 40961);
            return;
        }
        if ("1072".equals(messageType)) {
            Intent intent = ResourceLibMessage.createIntent(getActivity(), String.valueOf(cat.getId()), cat.getName(), classify);
            ResourceLibMessage.setGroupType(intent, groupType);
            if (!StringUtils.isEmpty(groupNumber)) {
                ResourceLibMessage.setGroupNumber(intent, groupNumber);
            }
            if (!StringUtils.isEmpty(vcType)) {
                ResourceLibMessage.setVcType(intent, vcType);
            }
            if (mediaType != null) {
                intent.putExtra("media_type", mediaType);
            }
            // The PPT flag is always forwarded here, even when false.
            intent.putExtra("is_selcet_ppt", isSelectPpt);
            // The edit-class extras go together: position and msg_id are added only in edit mode
            // and only when present.
            if (isEditClass) {
                intent.putExtra("is_edit_class", isEditClass);
                if (position != null) {
                    intent.putExtra("position", position);
                }
                if (!StringUtils.isEmpty(msgId)) {
                    intent.putExtra("msg_id", msgId);
                }
            }
            // In select mode the screen opens with 45056 and returns before any parent is set;
            // both codes are passed back the same way.
            if (flag) {
                ResourceLibMessage.setSelectMode(intent, true);
                startActivityForResult(intent, 45056);
                return;
            }
            // A parent is attached only when both its id and name are non-empty.
            if (!StringUtils.isEmpty(parentId) && !StringUtils.isEmpty(parentName)) {
                ResourceLibMessage.setParent(intent, parentId, parentName);
            }
            startActivityForResult(intent, 40961);
            return;
        }
        // Any message type not listed here, including unknown types, opens the praxis list with
        // the category type as classify.
        if (!"1151".equals(messageType) && !"1043".equals(messageType) && !"1156".equals(messageType) && !"1074".equals(messageType) && !"1002".equals(messageType) && !"1069".equals(messageType) && !"1181".equals(messageType) && !"1186".equals(messageType) && !"1208".equals(messageType)) {
            Intent intent = SelectPraxisList.createIntent(getActivity(),
                    String.valueOf(cat.getId()), cat.getName(), groupNumber, selectedIds);
            intent.putExtra("course_number", courseNumber);
            intent.putExtra("from_vc", fromVc);
            if (isEditClass) {
                intent.putExtra("is_edit_class", isEditClass);
                if (position != null) {
                    intent.putExtra("position", position);
                }
                if (!StringUtils.isEmpty(msgId)) {
                    intent.putExtra("msg_id", msgId);
                }
            }
            SelectPraxisList.setCategoryType(intent, classify);
            startActivityForResult(intent, 40961);
            return;
        }
        // Only the message types listed in the check above reach this screen; select mode adds the
        // select flag but keeps request code 40961.
        Intent intent = NormalActivity.createCategoryResourceIntent(getActivity(), groupId, groupNumber, groupName, groupType, courseType, courseNumber, courseName, String.valueOf(cat.getId()), cat.getName(), messageType);
        if (!StringUtils.isEmpty(groupNumber)) {
            ResourceLibMessage.setGroupNumber(intent, groupNumber);
        }
        if (!StringUtils.isEmpty(courseNumber)) {
            ResourceLibMessage.setCourseNumber(intent, courseNumber);
        }
        if (!StringUtils.isEmpty(vcType)) {
            ResourceLibMessage.setVcType(intent, vcType);
        }
        if (flag) {
            ResourceLibMessage.setSelectMode(intent, true);
        }
        if (isEditClass) {
            intent.putExtra("is_edit_class", isEditClass);
            if (position != null) {
                intent.putExtra("position", position);
            }
            if (!StringUtils.isEmpty(msgId)) {
                intent.putExtra("msg_id", msgId);
            }
        }
        startActivityForResult(intent, 40961);
    }

    private void openMyCourseList() {
        // Its result is handled in the 24576 branch of onActivityResult, which sets the version or
        // subject.
        Intent intent = MyCourseList.createIntent(getActivity(), groupNumber, groupName, getUserId(), "2", "");
        startActivityForResult(intent, 24576);
    }

    @Override
    public void attachFilterExtras(@Nullable Intent intent) {
        // The filter extras are added only after a picker choice, and a null intent is replaced by
        // a new one. Otherwise the intent, possibly null, is passed on as it is.
        if (versionSelected) {
            if (intent == null) {
                intent = new Intent();
            }
            intent.putExtra("version_id", versionId);
            intent.putExtra("version_name", versionName);
            intent.putExtra("subject_id", subjectId);
            intent.putExtra("subject_name", subjectName);
            intent.putExtra("grade_id", gradeId);
            intent.putExtra("grade_name", gradeName);
        }
        finishWithResult(intent);
    }
}
