/*
 * Form for publishing a research post with a title, type, publish date and level, plus a finished
 * work for types "1" and "2". Each choice list comes from a category request handled under request
 * id 1280. Types use code "256" and are loaded when the activity is created, levels use a code
 * derived from the chosen type, and finished works use "261". dispatchResponse sorts each reply by
 * its first item's type into typeList, researchTypeList or opusList. The loadTypeThenShow and
 * loadResearchTypeThenShow flags open the matching picker when a list arrives after a tap, and
 * buildMessage checks the selections and packs them into the message's JSON content.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

@FragmentName("PublishAcademicResearch")
public class PublishAcademicResearchFragment extends PublishMessageFragment implements PickerBase.PickerListener, OptionPicker.OnOptionSelectedListener {
    //标题
    private EditText titleEdit;
    //选择类型
    private TextView typeText;
    //选择论文发布时间
    private TextView timeText;
    //论文级别
    private TextView researchTypeText;
    //论文成品
    private TextView opusText;
    //成品布局
    private View opusItem;
    //时间选择器
    private DateHourPicker datePicker;
    //选择时间
    private Date publishDate;
    //论文类型列表
    private List<CategoryResp.Category> typeList;
    //论文等级列表
    private List<CategoryResp.Category> researchTypeList;
    //论文成品列表
    private List<CategoryResp.Category> opusList;
    /* 请求逻辑 */
    private DataRequest requestLogic;
    // 论文类型选择器
    private OptionPicker typePicker;
    // 论文等级选择器
    private OptionPicker researchTypePicker;
    // 论文成品选择器
    private OptionPicker opusPicker;
    // 选中的论文类型
    private CategoryResp.Category selectType;
    // 选中的论文等级
    private CategoryResp.Category selectResearchType;
    //选中的论文成品
    private CategoryResp.Category selectOpus;
    // 是否加载论文类型后展示
    private boolean loadTypeThenShow = false;
    // 是否加载论文等级后展示
    private boolean loadResearchTypeThenShow = false;
    // 最近请求的论文等级代码
    private String researchTypeCode;

    /**
     * publishDate is set only here, so the date the picker starts on is not used until the user
     * confirms. A null picker date keeps the earlier choice.
     */
    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        if (date != null) {
            publishDate = date;
        }

        timeText.setText(DateUtils.formatDisplayDate(getActivity(), publishDate));
        datePicker.hide();
    }

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem newValue) {
        // Pickers are matched by identity, so only the most recently created picker of each kind
        // is recognised.
        if (picker == typePicker) {
            CategoryResp.Category category = (CategoryResp.Category) newValue.getData();
            if (null == category) {
                return;
            }

            typeText.setText(StringUtils.emptyIfNull(category.getName()));
            // A new type makes the old level invalid, so the level text and selection are cleared
            // before the new level list is requested.
            researchTypeText.setText("");
            selectResearchType = null;
            String type = category.getValue();
            // Only types "1" and "2" show the finished-work row and request its list with code
            // "261"; other types hide the row.
            if ("1".equals(type) || "2".equals(type)) {
                opusItem.setVisibility(View.VISIBLE);
                DataRequest requestLogic = exitDeleteMode();
                requestLogic.loadCategoriesByType(getCurrentUserId(),0, "261", false, new WeakRefResponseListener(this));
            } else {
                opusItem.setVisibility(View.GONE);
            }
            selectType = category;
            // This also records the new level code, so dispatchResponse drops level lists still
            // pending for the old type. For example, switching from "1" to "3" changes the code
            // from "257" to "259", and a late "257" reply is then ignored.
            loadResearchTypes(type);
        } else if (picker == researchTypePicker) {
            CategoryResp.Category category = (CategoryResp.Category) newValue.getData();
            if (null == category) {
                return;
            }

            researchTypeText.setText(StringUtils.emptyIfNull(category.getName()));
            selectResearchType = category;
        } else if (picker == opusPicker) {
            CategoryResp.Category category = (CategoryResp.Category) newValue.getData();
            if (null == category) {
                return;
            }
            selectOpus = category;
            opusText.setText(StringUtils.emptyIfNull(selectOpus.getName()));
        }
    }

    /**
     * Opening another picker dismisses the date picker, so the two are not shown at once.
     */
    @Override
    public void onPickerShow(int position) {
        super.onPickerShow(position);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the type list before the first tap. loadTypeThenShow is false at this point, so
        // the list's arrival opens no picker.
        DataRequest requestLogic = exitDeleteMode();
        requestLogic.loadCategoriesByType(getCurrentUserId(),0, "256", false, new WeakRefResponseListener(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_academicre_search;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_academic_research_title;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.publish_acadmic_research_text_empty_toast;
    }

    @Override
    protected int getHintResId() {
        return R.string.publish_acadmic_research_text_hint;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Both flags are reset on every click, so only a load started by the latest tap opens a
        // picker when it completes.
        loadTypeThenShow = false;
        loadResearchTypeThenShow = false;

        if (id == R.id.type_item) {
            // With no types loaded yet, the list is requested and shown on arrival; otherwise the
            // type picker opens at once.
            if (typeList == null || typeList.isEmpty()) {
                loadTypeThenShow = true;
                DataRequest requestLogic = exitDeleteMode();
                requestLogic.loadCategoriesByType(getCurrentUserId(),0, "256", false, new WeakRefResponseListener(this));
            } else {
                saveDraft();
            }
            // The level list is emptied on each type tap, so the next level tap requests it again
            // for the current type.
            if (researchTypeList != null) {
                researchTypeList.clear();
            }
        } else if (id == R.id.publish_time_item) {
            if (null != datePicker) {
                datePicker.show();
            }
        } else if (id == R.id.research_type_item) {
            // Levels depend on the type, so tapping the level item with no type chosen only shows
            // a toast.
            if (selectType == null) {
                showToast(getString(R.string.please_select_fmt_toast, getString(R.string.publish_acadmic_research_type_key)));
                return;
            }
            // An empty level list starts a request that opens the picker on arrival; the picker
            // call below shows nothing until the list is filled.
            if (researchTypeList == null || researchTypeList.isEmpty()) {
                loadResearchTypeThenShow = true;
                loadResearchTypes(selectType.getValue());
            }
            restoreDraft();
        } else if (id == R.id.opus_item) {
            // The finished-work picker opens only if its list has already arrived; no request is
            // made from here.
            focusAndShowInput();
        }

        // The superclass still receives every click, including the ones handled above.
        super.onClick(v);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleEdit = (EditText) view.findViewById(R.id.research_title);

        UIAction.setItemLabel(view, R.id.type_item, R.string.publish_acadmic_research_type_key);
        typeText = UIAction.initItemValue(view, R.id.type_item, R.string.hint_should, this);
        UIAction.setItemLabel(view, R.id.publish_time_item, R.string.publish_acadmic_research_time_key);
        timeText = UIAction.initItemValue(view, R.id.publish_time_item, R.string.hint_should, this);

        UIAction.setItemLabel(view, R.id.research_type_item, R.string.publish_acadmic_research_type_leve_key);
        researchTypeText = UIAction.initItemValue(view, R.id.research_type_item, R.string.hint_should, this);

        opusItem = view.findViewById(R.id.opus_item);
        // Stays hidden until a type of "1" or "2" is chosen.
        opusItem.setVisibility(View.GONE);
        UIAction.setItemLabel(view, R.id.opus_item, R.string.publish_acadmic_research_opus_key);
        opusText = UIAction.initItemValue(view, R.id.opus_item, R.string.hint_should, this);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // Future dates are allowed, only the day is picked, and the picker starts on today.
        datePicker.setSelectFutureEnabled(true);
        datePicker.setHourEnabled(false);
        datePicker.setDate(new Date());

    }

    // 返回请求逻辑, 首次调用时创建
    private DataRequest exitDeleteMode() {
        // Created on first use with the application context.
        if (requestLogic == null) {
            requestLogic = new DataRequest(getActivity().getApplicationContext());
        }

        return requestLogic;
    }

    /**
     * 展示论文成品选择器
     */
    private void focusAndShowInput() {

        // A new picker is built from the current list on each call; with no list, nothing is
        // shown.
        if (opusList != null && !opusList.isEmpty()) {
            opusPicker = OptionPicker.create(getActivity());
            opusPicker.setOnOptionSelectedListener(this);
            for (CategoryResp.Category category : opusList) {
                String name = category.getName();
                opusPicker.addOption(0, name, category);
            }
            opusPicker.show();
        }
    }


    //展示论文等级选择器
    private void restoreDraft() {
        // Same pattern for the level list: a fresh picker each time, and nothing shown while the
        // list is empty.
        if (researchTypeList != null && !researchTypeList.isEmpty()) {
            researchTypePicker = OptionPicker.create(getActivity());
            researchTypePicker.setOnOptionSelectedListener(this);
            for (CategoryResp.Category category : researchTypeList) {
                String name = category.getName();
                researchTypePicker.addOption(0, name, category);
            }
            researchTypePicker.show();
        }
    }


    //展示论文类型选择器
    private void saveDraft() {
        // Same pattern for the type list.
        if (typeList != null && !typeList.isEmpty()) {
            typePicker = OptionPicker.create(getActivity());
            typePicker.setOnOptionSelectedListener(this);
            for (CategoryResp.Category category : typeList) {
                String name = category.getName();
                typePicker.addOption(0, name, category);
            }
            typePicker.show();
        }
    }

    // 按群组和类型请求分类列表
    private void loadOpusList(String groupId, String type) {
        // Used for level lists, with the level code passed as type. groupId and type are added
        // only when non-empty, and isDefault is always "1".
        HashMap<String, String> params = new HashMap<>();

        if (StringUtils.isNotEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        if (StringUtils.isNotEmpty(type)) {
            params.put("type", type);
        }
        params.put("isDefault", "1");
        DataRequest requestLogic = exitDeleteMode();
        requestLogic.loadCategoriesWithParams(params, getCurrentUserId(), 0, type, true, new WeakRefResponseListener(this));
    }

    // 按论文类型请求对应的论文等级列表
    private void loadResearchTypes(String type) {
        // Type "1" maps to "257", "2" to "258", "3" to "259" and "4" to "260"; any other value
        // gives null.
        String code = null;
        if ("1".equals(type)) {
            code = "257";
        } else if ("2".equals(type)) {
            code = "258";
        } else if ("3".equals(type)) {
            code = "259";
        } else if ("4".equals(type)) {
            code = "260";
        }
        // The code is saved before the empty check, so an unknown type clears it and no level list
        // is accepted afterwards.
        researchTypeCode = code;
        if (StringUtils.isEmpty(code)) {
            return;
        }
        // The group id is looked up from the activity, the current user and groupNumber.
        loadOpusList(Utility.getGroupId(getActivity(), getCurrentUserId(), groupNumber), code);
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        // Other request ids go to the superclass. Here, a null body, a code other than 1 or an
        // empty list is ignored without any message.
        if (response.getRequestInfo().getRequestId() != 1280) {
            super.dispatchResponse(response);
        } else {
            CategoryResp resp = (CategoryResp) response.getData();
            if (null != resp && resp.getCode() == 1) {
                List<CategoryResp.Category> list = resp.getCategories();
                if (list != null && !list.isEmpty()) {

                    // The list is classified only by its first item's type.
                    String type = list.get(0).getType();
                    if ("256".equals(type)) {
                        //类型
                        typeList = list;
                        if (loadTypeThenShow) {
                            saveDraft();
                        }
                    } else if (("257".equals(type) || "259".equals(type) || "260".equals(type) || "258".equals(type)) && type.equals(researchTypeCode)) {
                        //等级
                        researchTypeList = list;
                        if (loadResearchTypeThenShow) {
                            restoreDraft();
                        }
                    } else if ("261".equals(type)) {
                        //成品
                        opusList = list;
                    }
                }
            }
        }
    }

    /**
     * Checks run in order: title, type with an id, level, publish date, then finished work for
     * types "1" and "2". The first failure is shown as a toast and null is returned, so no message
     * is built.
     */
    @Override
    protected Message buildMessage(boolean isDraft) {
        String errorTip;
        if (StringUtils.isEmpty(titleEdit.getText().toString())) {
            errorTip = getString(R.string.please_input_fmt, getString(R.string.questionnaire_title));
        } else if (selectType == null || selectType.getId() == null) {
            errorTip = getString(R.string.please_select_fmt, getString(R.string.publish_acadmic_research_type_key));
        } else if (selectResearchType == null) {
            errorTip = getString(R.string.please_select_fmt, getString(R.string.publish_acadmic_research_type_leve_key));
        } else if (publishDate == null) {
            errorTip = getString(R.string.please_select_fmt, getString(R.string.publish_acadmic_research_time_key));
        } else {

            // For types "1" and "2" a finished work is required; other types build the message
            // without it.
            String category =selectType.getValue();
            if ("1".equals(category) || "2".equals(category)) {
                if (selectOpus == null) {
                    errorTip = getString(R.string.please_select_fmt, getString(R.string.publish_acadmic_research_opus_key));
                } else {
                    // The message comes from the superclass and then gets the trimmed title.
                    Message message = super.buildMessage(isDraft);
                    message.setTitle(titleEdit.getText().toString().trim());
                    // The content holds the type id, the level id, the finished-work id where
                    // required and the formatted publish date, and is stored as the message's
                    // JSON.
                    MessageContent content = new MessageContent();
                    content.setTypeId(selectType.getId());
                    content.setLevelId(selectResearchType.getId());
                    if ("1".equals(category) || "2".equals(category)) {
                        content.setOpusId(selectOpus.getId());
                    }
                    String date = DateUtils.formatDate(getActivity(), publishDate);
                    content.setPublishTime(date);
                    message.setMsgJson(content.toJson());
                    return message;
                }
            } else {
                // Same fields as above without the finished work; the guarded finished-work line
                // is not reached for these types.
                Message message = super.buildMessage(isDraft);
                message.setTitle(titleEdit.getText().toString().trim());
                MessageContent content = new MessageContent();
                content.setTypeId(selectType.getId());
                content.setLevelId(selectResearchType.getId());
                if ("1".equals(category) || "2".equals(category)) {
                    content.setOpusId(selectOpus.getId());
                }
                String date = DateUtils.formatDate(getActivity(), publishDate);
                content.setPublishTime(date);
                message.setMsgJson(content.toJson());
                return message;
            }
        }


        // Reached only when one of the checks above set errorTip.
        showToast(errorTip);
        return null;
    }
}
