/*
 * Drives a form for creating a CRM client under a parent group: each row opens a picker or editor
 * with startActivityForResult, and onActivityResult stores the chosen value in a field and shows
 * it in the row's view. The views come from a CRMClientHandler that onCreate builds and
 * onViewCreated wires up, so the handler must exist before any view is read. Part of the form is
 * copied into a parcelable SavedState and read back in onViewStateRestored. submit checks the
 * required fields and at least one contact. It then uses CRMClientHandler.ClientSubmitBuilder to
 * build a CrmClientBody from metadata, relation and contact callbacks and sends it.
 * dispatchResponse handles the reply to that request.
 */
package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.AddressInfo;
import cn.soldalix.groups.logic.transport.data.AgentData;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClientContact;
import cn.soldalix.groups.logic.transport.data.CrmClientBody;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditCRMClientInfoField;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.CategoryListFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.AvatarPicker;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 新增CRM客户
 *
 */
@FragmentName("CreateCRMClientV1P1Fragment")
public class CreateCrmClientFragment extends BaseResponseFragment implements View.OnClickListener,
        ConditionChecker, AvatarPicker.AvatarPickListener, AvatarPicker.AvatarUploadListener {

    /**
     * Row that showCategories hides when a category with value "2" is chosen and shows otherwise;
     * the same pass sets isSpecialType.
     */
    private View hiddenItem;// 隐藏内容的item
    private TextView operationView;// 运营
    private TextView schoolView;// 所属学校

    /**
     * Inflates only the layout; the child views are looked up later through
     * clientHandler.initViews in onViewCreated.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_crm_client_v1p1, container, false);
    }

    private ImageView managersArrow;// 负责人右侧箭头

    /**
     * Creates the view helper and reads the launch arguments; a missing bundle leaves parentId at
     * 0 and the group strings null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clientHandler = new CRMClientHandler();
        Bundle args = getArguments();
        if (args != null) {
            parentId = args.getLong("parent_id", 0);
            parentGroupNumber = args.getString("parent_group_number");
            parentGroupName = args.getString("parent_group_name");
            // The initial name and the grade id are read only when a "text" argument is present,
            // so both stay null otherwise; gradeId is later passed to createCrmClient.
            if (args.containsKey("text")) {
                initialName = args.getString("text");
                gradeId = args.getString("grade_id");
            }
        }
    }

    /**
     * Sets up the title bar with this fragment as the click handler, then copies the handler's
     * view references into fields so the rest of the code can reach them directly.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleLeftButton(view, R.drawable.ic_back,
                this);
        UIAction.setTitleRightButton(view, R.drawable.ic_ok,
                this);
        UIAction.setTitle(this, R.string.create_group_crm_client_title);
        if (parentGroupName != null) {
            UIAction.setSubTitle(this, parentGroupName);
        }
        // Must run before the field copies below, since each copy reads a view that initViews has
        // just assigned on the handler.
        clientHandler.initViews(view, this);
        avatarView = clientHandler.avatarView;
        nameView = clientHandler.nameView;
        typeView = clientHandler.typeView;

        addressView = clientHandler.addressView;
        hiddenItem = clientHandler.hiddenItem;
        classCountView = clientHandler.classCountView;
        agentView = clientHandler.agentView;
        memberContainer = clientHandler.contactContainer;

        managersView = clientHandler.managersView;
        managersItem = clientHandler.managersItem;
        managersArrow = clientHandler.managersArrow;
        relatedCountView = clientHandler.relatedCountView;

        powerView = clientHandler.powerView;// 版本
        operationView = clientHandler.operationView;// 运营
        schoolView = clientHandler.schoolView;// 所属学校
        remarkEdit = clientHandler.remarkEdit;// 描述

        // Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
        // keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Prefills the name from the "text" argument; emptyIfNull turns a missing argument into an
        // empty field.
        nameView.setText(StringUtils.emptyIfNull(initialName));
    }

    /**
     * Copies the avatar, name, categories, address, class count, version and agent into the
     * reusable savedState and stores it under "saved_state"; text values are read from the views
     * so that what is on screen is what gets kept.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedState.avatarUrl = avatarUrl;
        savedState.name = nameView.getText().toString();
        savedState.categories = categories;
        savedState.addressComponent = addressComponent;
        savedState.address = addressView.getText().toString();
        savedState.location = location;
        savedState.place = place;
        savedState.classCount = classCountView.getText().toString();
        savedState.powerCategoryId = powerCategoryId;
        savedState.powerName = powerView.getText().toString();
        savedState.agentId = agentId;
        savedState.agentName = agentName;
        outState.putParcelable("saved_state", savedState);
    }

    /**
     * Runs after onViewCreated, so the views exist when the state is put back. Each value goes
     * back to both its field and its view, so a later submit sees the same data as the screen.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("saved_state")) {
            CRMClientHandler.SavedState savedState = savedInstanceState.getParcelable("saved_state");
            if (savedState == null)
                return;
            this.savedState = savedState;
            avatarUrl = savedState.avatarUrl;
            if (!StringUtils.isEmpty(avatarUrl)) {
                ImageLoader2.loadImage(avatarView, avatarUrl);
            }
            nameView.setText(savedState.name);
            categories = savedState.categories;
            // Re-rendering the categories also sets isSpecialType and the hidden row's visibility,
            // which submit's required-field check depends on.
            if (Utility.isNotEmpty((Collection<?>) categories)) {
                showCategories(categories);
            }

            addressComponent = savedState.addressComponent;
            addressView.setText(savedState.address);
            location = savedState.location;
            place = savedState.place;
            classCountView.setText(StringUtils.emptyIfNull(savedState.classCount));

            powerCategoryId = savedState.powerCategoryId; // 使用版本ID
            powerView.setText(StringUtils.emptyIfNull(savedState.powerName)); // 使用版本

            agentId = savedState.agentId; // 代理商ID
            agentName = savedState.agentName;
            agentView.setText(StringUtils.emptyIfNull(agentName)); // 代理商
        }
    }

    /**
     * Dispatches on the clicked view's id; most branches start an editor or picker with a request
     * code that onActivityResult switches on.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submit();
        } else if (id == R.id.avatar) {
            // Avatar picking is skipped when Utility.checkReady fails for the activity.
            if (!Utility.checkReady((Context) getActivity())) {
                return;
            }
            getImagePicker().pick();
        } else if (id == R.id.name_item) {
            Intent intent = EditCRMClientInfoField.newTextIntent(getActivity(), R.id.name_item);
            final String name = getString(R.string.crm_client_info_v1p1_name);
            EditSingleText.setupExtras(intent, name, nameView.getText().toString().trim(),
                    getString(R.string.hint_input_what, name), R.string.create_crm_client_v1p1_err_empty_name,
                    null, 1, true, 32);
            startActivityForResult(intent, 103);
        } else if (id == R.id.type_item) {
            // Collects the ids of the current categories as strings; it stays null when nothing is
            // chosen or no category has an id.
            ArrayList<String> selectedCategories = null;
            if (categories != null && !categories.isEmpty()) {
                for (CategoryResp.Category category : categories) {
                    if (category != null && category.getId() != null) {
                        if (selectedCategories == null) {
                            selectedCategories = new ArrayList<>();
                        }
                        selectedCategories.add(String.valueOf(category.getId()));
                    }
                }
            }

            Intent intent = EditCRMClientInfoField.newCategoryIntent(getActivity(), "52",
                    parentGroupNumber, true,
                    getString(R.string.crm_client_info_v1p1_type),
                    selectedCategories);
            startActivityForResult(intent, 100);
        } else if (id == R.id.address_item) {
            Intent intent = NormalActivity.newAddressIntent(getActivity(),
                    getString(R.string.crm_client_info_v1p1_address)
            );
            startActivityForResult(intent, 102);
        } else if (id == R.id.class_count_item) {
            Intent intent = EditCRMClientInfoField.newTextIntent(getActivity(), R.id.class_count_item);
            final String name = getString(R.string.crm_client_info_v1p1_class_count);
            EditSingleText.setupExtras(intent, name, classCountView.getText().toString().trim(),
                    getString(R.string.hint_input_what, name), R.string.create_crm_client_v1p1_err_empty_class_count,
                    null, 1, false, 10);
            startActivityForResult(intent, 110);
        } else if (id == R.id.power_item) {
            ArrayList<String> selectedCategories = null;
            // A powerCategoryId of 0 means no version is chosen yet, so null is passed; for
            // example, id 12 is passed as the one-element list ["12"].
            if (powerCategoryId > 0) {
                selectedCategories = new ArrayList<>(1);
                selectedCategories.add(String.valueOf(powerCategoryId));
            }

            Intent intent = EditCRMClientInfoField.newCategoryIntent(getActivity(), "53", parentGroupNumber, false,
                    getString(R.string.crm_client_info_v1p1_power), selectedCategories);
            startActivityForResult(intent, 101);
        } else if (id == R.id.remark_item) {
            Intent intent = EditCRMClientInfoField.newTextIntent(getActivity(), R.id.remark_item);
            final String name = getString(R.string.crm_client_info_v1p1_remark);
            EditSingleText.setupExtras(intent, name, remarkEdit.getText().toString().trim(),
                    getString(R.string.hint_input_what, name), 0,
                    null, 3, false, 200);
            startActivityForResult(intent, 104);
        } else if (id == R.id.managers_item) {
            // Each member picker gets the parent group and the ids from getSelectedMemberIds,
            // built from the manager (or the current user), the operation member and the related
            // members.
            Intent intent = GroupMembers.newSelectIntent(getActivity(),
                    String.valueOf(parentId), parentGroupNumber, parentGroupName, false,
                    null, getSelectedMemberIds());
            startActivityForResult(intent, 109);
        } else if (id == R.id.operation_item) { // 运营
            Intent intent = GroupMembers.newSelectIntent(getActivity(),
                    String.valueOf(parentId), parentGroupNumber, parentGroupName, false,
                    null, getSelectedMemberIds());
            startActivityForResult(intent, 111);
        } else if (id == R.id.related_item) {
            Intent intent = GroupMembers.newSelectIntent(getActivity(),
                    String.valueOf(parentId), parentGroupNumber, parentGroupName, true,
                    null, getSelectedMemberIds());
            startActivityForResult(intent, 106);
        } else if (id == R.id.channel_item) {
            Intent intent = NormalActivity.newAgentListIntent(getActivity(), parentGroupNumber, 2);
            startActivityForResult(intent, 107);
        } else if (id == R.id.add_contact_item) {
            // Resetting to -1 makes the contact result under request 108 append a new entry
            // instead of replacing one.
            editingPosition = -1;
            Intent intent = NormalActivity.newContactIntent(getActivity(), parentGroupNumber, parentGroupName,
                    "1080", null, null,
                    null, true);
            startActivityForResult(intent, 108);
        } else if (id == R.id.item) {
            // The tag is the row index set in addMemberView. An index at or past the list size is
            // ignored; for example, with 3 contacts, tag 3 returns at once.
            Integer pos = (Integer) v.getTag();
            if (classMembers == null || classMembers.size() <= pos)
                return;
            ClientContact contact = classMembers.get(pos);
            if (contact == null)
                return;

            // 编辑一条联系人信息
            editingPosition = pos;
            Intent intent = NormalActivity.newContactIntent(getActivity(), parentGroupNumber, parentGroupName,
                    "1080", null, null,
                    contact.toJson(), true);
            startActivityForResult(intent, 108);
        } else if (id == R.id.related_school) {
            Intent intent = NormalActivity.newAgentListIntent(getActivity(), parentGroupNumber, 3);
            startActivityForResult(intent, 112);
        } else if (id == R.id.online_product_manager_item) {
            Intent intent = GroupMembers.newSelectIntent(getActivity(), String.valueOf(parentId), parentGroupNumber, parentGroupName
                    , false, null, getSelectedMemberIds());
            startActivityForResult(intent, 113);
        } else if (id == R.id.category_item) {// 选择sort
            Intent intent = CategoryListFragment.newIntent(getActivity(), "217", 0, getString(R.string.create_course_sort), null);
            startActivityForResult(intent, 114);
        } else if (id == R.id.wx_group_item) {
            // The option picker is built once and kept; its listener writes the chosen label to
            // the row and the option id (1 or 0) to wxGroupType, which submit checks for null.
            if (wxGroupPicker == null) {
                wxGroupPicker = OptionPicker.create(getActivity());
                wxGroupPicker.addOption(1, R.string.have_wx_group);
                wxGroupPicker.addOption(0, R.string.not_have_wx_group);
                wxGroupPicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(OptionPicker p, OptionPicker.OptionItem item) {
                        clientHandler.wxGroupView.setText(item.getText());
                        wxGroupType = item.getId();
                    }
                });
            }

            wxGroupPicker.show();
        }
    }

    /**
     * Maps each request code back to its field. Cases that end in break leave a view and a text in
     * targetView and result, which are set together at the end. Cases that return update their own
     * views or lists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, since the views and
        // getActivity would not be usable.
        if (!isAdded()) {
            return;
        }
        // 头像选择器的请求
        if (requestCode == 7001 || requestCode == 7002
                || requestCode == 7003) {
            getImagePicker().onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Cancelled or empty results go to the base class and leave every field unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        TextView targetView;
        String result;
        switch (requestCode) {
            case 103: // 名称
                targetView = nameView;
                result = data.getStringExtra("text");
                result = StringUtils.emptyIfNull(result);
                break;
            // The result is a JSON list of categories. An empty or unparsable list keeps the
            // previous selection; otherwise it replaces categories and is rendered by
            // showCategories.
            case 100: { // 类型
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                List<CategoryResp.Category> typeList = Utility.parseList(text,
                        CategoryResp.Category.class);
                if (Utility.isEmpty((Collection<?>) typeList)) {
                    return;
                }
                categories = typeList;
                showCategories(typeList);
            }
            return;
            // Keeps the geocoded component, the coordinates and the place name for submit. Only
            // the place name is shown; submit sends the address only if both the component and the
            // location are set.
            case 102: // 地址
                final ReverseGeoCodeResult.AddressComponent addressComponent = data.getParcelableExtra("address_parcel");
                LatLng location = data.getParcelableExtra("location");
                this.addressComponent = addressComponent;
                this.location = location;
                place = data.getStringExtra("place");
                targetView = addressView;
                result = place;
                result = StringUtils.emptyIfNull(result);
                break;
            case 104:
            case 105:
                return;
            case 110: { // 目标班级数
                targetView = classCountView;
                result = data.getStringExtra("text");
                result = StringUtils.emptyIfNull(result);
            }
            break;
            // An id below 1 counts as no selection and leaves the current version unchanged;
            // otherwise the id is stored and the returned name is shown.
            case 101: { // 版本
                final long id = data.getLongExtra("category_id_long", 0);
                if (id < 1) {
                    return;
                }
                powerCategoryId = id; // 版本ID
                targetView = powerView;
                result = data.getStringExtra("category_name");
                result = StringUtils.emptyIfNull(result); // 版本名称
            }
            break;
            // Stores the chosen manager. getSelectedMemberIds is called only to rebuild
            // memberBuffer, and its return value is not used.
            case 109: { // 负责人
                final String jsonStr = data.getStringExtra("text");
                if (StringUtils.isEmpty(jsonStr)) {
                    return;
                }

                GroupRelationInfo info = GroupRelationInfo.fromJson(jsonStr);
                if (info == null) {
                    return;
                }
                managerInfo = info;

                managersView.setText(StringUtils.emptyIfNull(info.getName()));
                getSelectedMemberIds();
            }
            return;
            case 111: {// 运营
                final String jsonStr = data.getStringExtra("text");
                if (StringUtils.isEmpty(jsonStr)) {
                    return;
                }

                GroupRelationInfo info = GroupRelationInfo.fromJson(jsonStr);
                if (info == null) {
                    return;
                }

                operationMember = info;
                operationView.setText(StringUtils.emptyIfNull(info.getName()));
                getSelectedMemberIds();
            }
            return;
            // The list is cleared before parsing, so a new selection replaces the old one rather
            // than adding to it.
            case 106: { // 关联
                if (relatedMembers != null) {
                    relatedMembers.clear();
                }

                String t = data.getStringExtra("text");
                if (StringUtils.isEmpty(t)) {
                    return;
                }
                List<GroupRelationInfo> list = Utility.parseList(t, GroupRelationInfo.class);
                if (Utility.isEmpty((Collection<?>) list)) {
                    return;
                }
                if (relatedMembers == null) {
                    relatedMembers = new ArrayList<>();
                }
                relatedMembers.addAll(list);
                updateRelatedCount();
                getSelectedMemberIds();
            }
            return;
            // An agent without an id is ignored, so agentId stays at its previous value, 0 if none
            // was chosen.
            case 107: { // 渠道
                final String t = data.getStringExtra("text");
                if (StringUtils.isEmpty(t)) {
                    return;
                }

                AgentData.AgentInfo agentInfo = AgentData.AgentInfo.fromJson(t);
                if (agentInfo == null || agentInfo.getId() == null) {
                    return;
                }
                agentId = agentInfo.getId();
                agentName = agentInfo.getName();
                targetView = agentView;
                result = StringUtils.emptyIfNull(agentName);
            }
            break;
            // Handles both deleting and saving the contact at editingPosition, or adding a new one
            // when it is -1.
            case 108: { // 联系人
                // 是否是删除
                boolean isDelete = data.getBooleanExtra("IS_DELETED", false);
                if (isDelete) {
                    // 删除
                    if (editingPosition != -1 && classMembers != null && !classMembers.isEmpty() && classMembers.size() > editingPosition) {
                        ClientContact contact = classMembers.get(editingPosition);
                        if (contact != null) {
                            if (null != contact.getId()) {
                                if (deletedMembers == null) {
                                    deletedMembers = new ArrayList<>();
                                }
                                deletedMembers.add(contact);
                            }
                        }
                        classMembers.remove(editingPosition);
                        editingPosition = -1;
                        refreshMemberViews();
                    }
                    return;
                }
                final String t = data.getStringExtra("text");
                if (StringUtils.isEmpty(t)) {
                    return;
                }
                ClientContact c = ClientContact.fromJson(t);
                if (classMembers == null) {
                    classMembers = new ArrayList<>();
                }
                // When editing, the entry is swapped in place so the other contacts keep their
                // order and the row tags stay valid after the refresh.
                if (editingPosition != -1) {
                    classMembers.remove(editingPosition);
                    classMembers.add(editingPosition, c);
                } else {
                    classMembers.add(c);
                }
                refreshMemberViews();
            }
            return;
            // schoolId takes the agent's id as it is and may stay null; submit adds the school
            // metadata only when it is non-null.
            case 112: { // 所属学校
                final String t = data.getStringExtra("text");
                if (StringUtils.isEmpty(t)) {
                    return;
                }

                AgentData.AgentInfo agentInfo = AgentData.AgentInfo.fromJson(t);
                if (agentInfo == null) {
                    return;
                }

                schoolId = agentInfo.getId();
                schoolView.setText(StringUtils.emptyIfNull(agentInfo.getName()));
            }
            return;
            case 113: { // 产品经理
                final String content = data.getStringExtra("text");
                if (StringUtils.isEmpty(content)) {
                    return;
                }
                GroupRelationInfo relationInfo = GroupRelationInfo.fromJson(content);
                if (relationInfo == null) {
                    return;
                }
                productManager = relationInfo;
                clientHandler.productManagerView.setText(StringUtils.emptyIfNull(productManager.getName()));
                getSelectedMemberIds();
            }
            return;
            // Only the first category in the returned list becomes the stage.
            case 114: { // 阶段
                final String json = data.getStringExtra("json_string");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                List<CategoryResp.Category> list = Utility.parseList(json, CategoryResp.Category.class);
                if (!Utility.isNotEmpty((Collection<?>) list)) {
                    return;
                }
                stage = list.get(0);
                targetView = clientHandler.stageView;
                result = stage.getName();
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }

        // Reached only from cases that ended with break, each of which has set both targetView and
        // result.
        targetView.setText(result);
    }

    /**
     * Shows the current user as the default manager. The manager row gets this fragment as its
     * click listener, and its arrow is shown, only when ContentHelper says the current user is a
     * manager of the parent group; otherwise the arrow is hidden.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String id = getCurrentUserId();
        String name = ContentHelper.GroupMember.getMemberName(getActivity(), parentGroupNumber, id, id);
        if (name != null) {
            managersView.setText(name);
        }
        if (ContentHelper.GroupMember.isManager(getActivity(), parentGroupNumber, id, id)) {
            managersItem.setOnClickListener(this);
            managersArrow.setVisibility(View.VISIBLE);
        } else {
            managersArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Only the reply with request id 3841 is handled here; all others go to the base class.
     */
    @Override
    protected void dispatchResponse(Response response) {
        final int requestId = response.getRequestInfo().getRequestId();

        if (requestId != 3841) {
            super.dispatchResponse(response);
            return;
        }

        BaseResp resp = (GroupInfoResp) response.getData();
        // A null body or any code other than 1 counts as failure: the loading dialog is closed and
        // the error shown, so the user can submit again.
        if (resp == null || resp.getCode() != 1) {
            dismissLoadingDialog();
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }
        // On success, the parent group is synced, a toast is shown and an empty result intent is
        // returned to the caller.
        MessageService.syncGroup(getActivity(), parentGroupNumber);
        showShortToastResAlt(R.string.action_successful);
        returnResult(new Intent());
    }

    /**
     * Dismisses a showing leave dialog and releases the avatar picker so neither outlives the
     * view; getImagePicker creates a new picker if one is needed again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
        if (imagePicker != null) {
            imagePicker.release();
            imagePicker = null;
        }
    }

    /**
     * Returns false when the name, type, address, class count, version, avatar, related members
     * and agent are all empty, letting the caller leave at once. Otherwise it shows a leave
     * confirmation dialog and returns true.
     */
    @Override
    public boolean check() {
        if (nameView.length() <= 0 && typeView.length() <= 0
                && addressView.length() <= 0 && classCountView.length() <= 0
                && powerView.length() <= 0 && StringUtils.isEmpty(avatarUrl)
                && !Utility.isNotEmpty((Collection<?>) relatedMembers)
                && agentView.length() <= 0) {
            return false;
        }
        confirmDialog = UIAction.createLeaveConfirmDialog(getActivity(), this);
        confirmDialog.show();
        return true;
    }

    /**
     * Rebuilds every contact row from classMembers, so each row's tag matches the contact's
     * current index after an add, edit or delete.
     */
    private void refreshMemberViews() {
        memberContainer.removeAllViews();

        if (classMembers == null || classMembers.isEmpty()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        int index = 0;
        for (ClientContact m : classMembers) {
            addMemberView(m, index++, inflater);
        }
    }

    /**
     * Inflates one contact row, stores its index as the tag that onClick reads to pick the
     * contact, and hides the checkbox.
     */
    private void addMemberView(ClientContact m, int index,
                               LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.group_member_list_item, memberContainer, false);

        View item = view.findViewById(R.id.item);
        item.setTag(index);
        item.setOnClickListener(this);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView subjects = (TextView) view.findViewById(R.id.subjects);
        TextView mobileNum = (TextView) view.findViewById(R.id.mobile_num);
        View checkbox = view.findViewById(R.id.checkbox);

        checkbox.setVisibility(View.GONE);
        memberContainer.addView(view);

        ImageLoader2.loadAvatar(icon, m.getAvatar());
        name.setText(StringUtils.emptyIfNull(m.getName()));
        subjects.setText(StringUtils.emptyIfNull(m.getSubjects()));
        mobileNum.setText(StringUtils.emptyIfNull(m.getMobile()));

        UIAction.setItemBackground(item, R.drawable.bg_pref_item_divider);
    }

    private void updateRelatedCount() {
        Utility.showCountText(getActivity(), relatedCountView,
                relatedMembers, R.string.group_info_count_fmt);
    }

    /**
     * Joins the category names with a full-width comma and drops the last separator; for example,
     * names A and B give "A，B". isSpecialType and the hidden row are set once per category, so the
     * last non-null category decides: values "1","2" give the special type and "2","1" do not.
     */
    private void showCategories(List<CategoryResp.Category> categories) {
        final StringBuilder sb = new StringBuilder();
        for (CategoryResp.Category category : categories) {
            if (category == null) {
                continue;
            }
            String value = category.getValue();
            if (value.equals("2")) {
                isSpecialType = true;
                hiddenItem.setVisibility(View.GONE);
            } else {
                isSpecialType = false;
                hiddenItem.setVisibility(View.VISIBLE);
            }
            sb.append(StringUtils.emptyIfNull(category.getName()));
            sb.append("，");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        typeView.setText(sb.toString());
    }

    /**
     * Created on first use with this fragment as owner and listener; onDestroyView releases it and
     * sets the field back to null.
     */
    private AvatarPicker getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new AvatarPicker(getActivity(), this, this,
                    this);
        }
        return imagePicker;
    }

    /**
     * Starts the upload as soon as the picker has an image, showing the saving message.
     */
    @Override
    public void onUploadStart(AvatarPicker picker, String url) {
        picker.upload(url, R.string.saving, true);
    }

    /**
     * An empty url means the upload failed, so the error is shown and the previous avatarUrl is
     * kept.
     */
    @Override
    public void onUploadFinished(AvatarPicker picker, String url, Response response) {
        dismissLoadingDialog();
        if (!StringUtils.isEmpty(url)) {
            avatarUrl = url;
            ImageLoader2.loadImage(avatarView, url);
        } else {
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    /**
     * Forwards granted permissions to the avatar picker after the base class has handled them.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        getImagePicker().onPermissionsGranted(requestCode, perms);
    }

    /**
     * Reads a field's text through the handler; submit uses it for the name, remark and class
     * count.
     */
    public String readText(View v) {
        return clientHandler.getText(v);
    }

    /**
     * Checks the form, then builds and sends the create request; the result comes back through
     * dispatchResponse.
     */
    private void submit() {
        // A non-null value is the string resource id of the first missing field's label, formatted
        // into the "input ..." hint. isSpecialType is passed so the check matches the current
        // type.
        Integer missingField = clientHandler.checkRequiredFields(isSpecialType);
        if (missingField != null) {
            showShortToast(getFormattedString(R.string.hint_input_what, missingField.intValue()));
            return;
        }
        // At least one contact is required before anything is sent.
        if (Utility.isEmpty((Collection<?>) classMembers)) {
            showShortToastResAlt(R.string.add_crm_contact_empty_toast);
            return;
        }

        // 客户
        GroupInfo info = new GroupInfo();
        info.setName(readText(nameView));
        info.setLogo(avatarUrl);
        info.setParentId(parentId);
        info.setDescription(readText(remarkEdit));

        CRMClientHandler.ClientSubmitBuilder builder = new CRMClientHandler.ClientSubmitBuilder();
        builder.setBody(new CrmClientBody());
        builder.setGroupInfo(info);
        // Builds the metadata list when the builder asks for it, so it reflects the fields at
        // build time. Each entry is added only when its field is set: categories with an id,
        // non-empty class count, non-null school, an address with both component and location,
        // agentId above 0, a chosen stage and a chosen WeChat group option.
        builder.setMetaDataProvider(new CRMClientHandler.MetaDataProvider() {
            @Override
            public List<MetaData> getMetaData() {
                List<MetaData> result = new ArrayList<>();

                if (Utility.isNotEmpty((Collection<?>) categories)) {
                    for (CategoryResp.Category c : categories) {
                        if (c != null && c.getId() != null) {
                            result.add(new MetaData().setMetaType("m_category").setObj(c.getName()).setUserId(c.getId()));
                        }
                    }
                }

                String classNum = readText(classCountView);
                if (!StringUtils.isEmpty(classNum)) {
                    result.add(new MetaData().setMetaType("m_class_num").setObj(classNum));
                }

                if (schoolId != null) {
                    // 关联学校
                    result.add(new MetaData().setMetaType("m_client_school").setObj(schoolView.getText().toString()).setKey(String.valueOf(schoolId)));
                }

                if (addressComponent != null && location != null) {
                    AddressInfo info = new AddressInfo();
                    info.province = addressComponent.province;
                    info.city = addressComponent.city;
                    info.district = addressComponent.district;
                    // The address line is street plus street number, with a null part taken as
                    // empty.
                    info.address = StringUtils.emptyIfNull(addressComponent.street) + StringUtils.emptyIfNull(addressComponent.streetNumber);
                    info.longtitude = location.longitude;
                    info.latitude = location.latitude;
                    info.place = place;
                    result.add(new MetaData().setMetaType("m_client_address").setObj(info.toJson()));
                }

                if (agentId > 0) {
                    // 渠道
                    result.add(new MetaData().setMetaType("m_client_agent").setObj(agentName).setUserId(agentId));
                }

                if (stage != null) {
                    result.add(new MetaData().setMetaType("m_client_stage").setObj(stage.getName()).setUserId(stage.getId()));
                }

                if (wxGroupType != null) {
                    result.add(new MetaData().setMetaType("m_client_weixin_group").setObj(clientHandler.wxGroupView.getText().toString()));
                }
                return result;
            }
        });
        // Always adds a type "1" relation for the manager, using the current user when none was
        // chosen. It then adds type "2" for each non-null related member, "6" for the operation
        // member and "7" for the product manager when they are set.
        builder.setRelationProvider(new CRMClientHandler.RelationProvider() {
            @Override
            public List<GroupRelationInfo> getRelations() {
                List<GroupRelationInfo> result = new ArrayList<>();
                GroupRelationInfo info;
                // 负责人
                if (managerInfo == null) {
                    info = new GroupRelationInfo();
                    info.setType("1");
                    info.setUserId(getCurrentUserId());
                } else {
                    info = new GroupRelationInfo();
                    info.setType("1");
                    info.setUserId(managerInfo.getUserId());
                }
                result.add(info);
                // 关联
                if (Utility.isNotEmpty((Collection<?>) relatedMembers)) {
                    for (GroupRelationInfo m : relatedMembers) {
                        if (m == null) {
                            continue;
                        }
                        info = new GroupRelationInfo();
                        info.setType("2");
                        info.setUserId(m.getUserId());
                        result.add(info);
                    }
                }
                // 运营
                if (operationMember != null) {
                    info = new GroupRelationInfo();
                    info.setType("6");
                    info.setUserId(operationMember.getUserId());
                    result.add(info);
                }

                // 增加 产品经理
                if (productManager != null) {
                    info = new GroupRelationInfo();
                    info.setType("7");
                    info.setUserId(productManager.getUserId());
                    result.add(info);
                }
                return result;
            }
        });

        // Sends the current contacts plus the deleted ones marked with action "d". For example, 2
        // current and 1 deleted contact give a list of 3. The deleted objects themselves get the
        // action set.
        builder.setBodyCustomizer(new CRMClientHandler.SubmitBodyCustomizer() {
            @Override
            public void customize(CrmClientBody b) {
                if (Utility.isNotEmpty((Collection<?>) classMembers)) {
                    b.setContacts(new ArrayList<ClientContact>(classMembers));
                }

                if (Utility.isNotEmpty((Collection<?>) deletedMembers)) {
                    List<ClientContact> contactList = b.getContacts();
                    if (contactList == null) {
                        contactList = new ArrayList<>();
                    }
                    for (ClientContact contact : deletedMembers) {
                        contactList.add(contact);
                        contact.setAction("d");
                    }
                    b.setContacts(contactList);
                }
            }
        });
        CrmClientBody post = builder.build();
        // The loading dialog stays up until dispatchResponse closes it on failure or the fragment
        // returns its result.
        showLoadingById(R.string.submitting_data, false);
        ensureHandler();
        // The listener is wrapped in WeakRefResponseListener, so the pending request does not hold
        // the fragment strongly.
        new GroupRequestSender(getActivity().getApplicationContext()).createCrmClient(post, getCurrentUserId(), gradeId,
                new WeakRefResponseListener(this));
    }

    /**
     * Rebuilds memberBuffer and returns user ids in this order: the chosen manager, or the current
     * user if none, then the operation member, then the related members. For example, no manager,
     * operation O and related R1, R2 give [current, O, R1, R2].
     */
    public ArrayList<String> getSelectedMemberIds() {
        if (memberBuffer == null) {
            memberBuffer = new ArrayList<>();
        }
        final ArrayList<String> ids = new ArrayList<>();
        memberBuffer.clear();
        if (managerInfo != null) {
            memberBuffer.add(managerInfo);
        } else {
            ids.add(getCurrentUserId());
        }

        if (operationMember != null) {
            // 增加运营管理员
            memberBuffer.add(operationMember);
        }

        if (Utility.isNotEmpty((Collection<?>) relatedMembers)) {
            memberBuffer.addAll(relatedMembers);
        }

        // With no chosen members, the list holds only the current user's id.
        if (Utility.isEmpty((Collection<?>) memberBuffer)) {
            return ids;
        }
        for (final GroupRelationInfo member : memberBuffer) {
            ids.add(member.getUserId());
        }
        return ids;
    }

    /**
     * Operation member chosen under request 111; sent as a type "6" relation and counted in
     * getSelectedMemberIds.
     */
    private GroupRelationInfo operationMember;
    /**
     * Product manager chosen under request 113; sent as a type "7" relation.
     */
    private GroupRelationInfo productManager;
    private OptionPicker wxGroupPicker;
    /**
     * Id of the chosen WeChat group option, 1 or 0; null until the user picks one, in which case
     * no metadata is sent.
     */
    private Integer wxGroupType;
    private CRMClientHandler clientHandler;
    private LoadingDialog confirmDialog;
    private AvatarPicker imagePicker;
    /**
     * Categories chosen under request 100; re-rendered by showCategories and sent as "m_category"
     * metadata.
     */
    private List<CategoryResp.Category> categories;
    private ReverseGeoCodeResult.AddressComponent addressComponent;
    private String place;
    private LatLng location;
    /**
     * Contacts in display order; a row's tag is its index in this list.
     */
    private ArrayList<ClientContact> classMembers;
    private GroupRelationInfo managerInfo;
    /**
     * Reused buffer that getSelectedMemberIds clears and refills on each call.
     */
    private ArrayList<GroupRelationInfo> memberBuffer;
    private ArrayList<GroupRelationInfo> relatedMembers;
    /**
     * Contacts with a server id removed from the form; submit sends them with action "d".
     */
    private List<ClientContact> deletedMembers;

    private long parentId;
    private String parentGroupNumber;
    private String parentGroupName;
    private String initialName;
    private String gradeId;

    private ImageView avatarView;
    /**
     * Uploaded avatar url; stays null or empty until an upload succeeds and is sent as the group
     * logo.
     */
    private String avatarUrl;
    private TextView nameView;
    private TextView powerView;// 版本
    private TextView typeView;
    private TextView addressView;
    private TextView classCountView;
    private EditText remarkEdit;
    private TextView agentView;
    private CategoryResp.Category stage;

    private LinearLayout memberContainer;

    private TextView managersView;
    private TextView relatedCountView;
    private View managersItem;
    /**
     * Id of the chosen school; null means none and skips the school metadata.
     */
    private Long schoolId;//  学校

    /**
     * Id of the chosen version; 0 means none, and only ids of 1 or more are stored.
     */
    private long powerCategoryId;// 版本
    /**
     * One instance reused for every save; onViewStateRestored replaces it with the restored one.
     */
    private CRMClientHandler.SavedState savedState = new CRMClientHandler.SavedState();
    /**
     * Id of the chosen agent; 0 means none and skips the agent metadata.
     */
    private long agentId;
    private String agentName;
    /**
     * Set by showCategories when the last rendered category has value "2"; passed to the
     * required-field check.
     */
    private boolean isSpecialType;
    /**
     * Index of the contact being edited, or -1 when the contact editor was opened to add a new
     * one.
     */
    private int editingPosition = -1;
}
